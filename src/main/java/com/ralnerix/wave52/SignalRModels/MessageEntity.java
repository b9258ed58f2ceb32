/*
 * Extends Message with display data for a conversation: sender and group names, profile pictures,
 * a preformatted time, a typing flag, and a local isPoofView flag that has no JSON key. Two
 * entities are treated as the same message when their MessageClientID values match.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MessageEntity extends Message {

    @JsonProperty("SenderName")
    private String SenderName;

    @JsonProperty("GroupName")
    private String GroupName;

    @JsonProperty("IsTyping")
    public boolean IsTyping;

    public boolean isTyping() {
        return IsTyping;
    }

    public void setIsTyping(boolean isTyping) {
        IsTyping = isTyping;
    }

    @JsonProperty("GroupProfilePic")
    private String GroupProfilePic;

    @JsonProperty("FormattedTime")
    private String FormattedTime;

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getGroupProfilePic() {
        return GroupProfilePic;
    }

    public void setGroupProfilePic(String groupProfilePic) {
        GroupProfilePic = groupProfilePic;
    }

    @JsonProperty("SenderProfilePic")
    private String SenderProfilePic;

    public String getSenderProfilePic() {
        return SenderProfilePic;
    }

    public void setSenderProfilePic(String senderProfilePic) {
        SenderProfilePic = senderProfilePic;
    }
    public String getSenderName() {
        return SenderName;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public String getFormattedTime()
    {
        return FormattedTime;
    }

    public void setFormattedTime(String formattedTime) {
        FormattedTime = formattedTime;
    }
    private boolean isPoofView;

    /**
     * Equality uses MessageClientID alone. For example, two entities whose client ID is "x" are
     * equal even if their Content differs. A null argument or any other type fails the instanceof
     * check and returns false. This entity's own MessageClientID must be non-null, because equals
     * is called on it.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MessageEntity)) {
            return false;
        }
        MessageEntity c = (MessageEntity) obj;
        return this.getMessageClientID().equals(c.getMessageClientID());

    }

    public boolean isPoofView() {
        return isPoofView;
    }

    public void setIsPoofView(boolean isPoofView) {
        this.isPoofView = isPoofView;
    }
}
