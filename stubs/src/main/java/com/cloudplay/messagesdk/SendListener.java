// Stand-in for the cloud-play message SDK's report of whether a message went out.
package com.cloudplay.messagesdk;

public interface SendListener {
    void sendResult(boolean success, String sendMId);
}
