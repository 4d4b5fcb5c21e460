// Stand-in for the cloud-play message SDK's receiver of messages from the host client.
package com.cloudplay.messagesdk;

import com.cloudplay.messagesdk.entity.MessageInfo;

public interface MessageHandler {
    void onReceiveMessage(MessageInfo messageInfo);
}
