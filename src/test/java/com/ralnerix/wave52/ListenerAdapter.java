/*
 * Implements every SignalRService.OnMessageReceive callback as a no-op, so a test can subclass it
 * anonymously and override only the callback it records, as ReminderTest does with
 * onMessageReceive.
 */
package com.ralnerix.wave52;

import com.ralnerix.wave52.Service.SignalRService;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

/** A SignalRService listener that ignores everything; tests override what they watch. */
public class ListenerAdapter implements SignalRService.OnMessageReceive {
    @Override
    public void onMessageReceive(MessageEntity messageEntity, Member member) {
    }

    @Override
    public void isTyping(MessageEntity messageEntity) {
    }

    @Override
    public void messageStatus(int msgId, String clientMessageId, int status) {
    }

    @Override
    public void allChatRead(int memberId) {
    }

    @Override
    public void refreshList(int type) {
    }

    @Override
    public void onSnapMsgDownload(MessageEntity messageEntity, Member member) {
    }
}
