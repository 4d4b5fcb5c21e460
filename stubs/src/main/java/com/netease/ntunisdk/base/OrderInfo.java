// Stand-in for the game-SDK framework's payment order (the channel plug-ins here take no payment).
package com.netease.ntunisdk.base;

public class OrderInfo {
}
