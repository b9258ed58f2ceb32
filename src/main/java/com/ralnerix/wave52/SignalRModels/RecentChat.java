/*
 * Holds one row of a recent-chats list: the other member's ID and profile details, the latest
 * message date and content, and an unread count. Rows are identified by MemberId alone, so list
 * lookups that rely on equals find an existing row for a member regardless of its other values.
 * Fields are package-private and carry no JSON annotations.
 */
package com.ralnerix.wave52.SignalRModels;

public class RecentChat {

    String MobileNo;

    int MemberId;

    int OwnerId;

    String ProfilePic;
    String TagLine;
    String FirstName;
    String MessageDate;
    String Content;

    int UnreadCount;

    /**
     * Only MobileNo is set, to an empty string; the other String fields start null and the ints
     * start at 0.
     */
    public RecentChat()
    {
        MobileNo = "";
    }

    public int getMemberId() {
        return MemberId;
    }

    public void setMemberId(int memberId) {
        MemberId = memberId;
    }

    public int getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(int ownerId) {
        OwnerId = ownerId;
    }

    public int getUnreadCount() {
        return UnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        UnreadCount = unreadCount;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getTagLine() {
        return TagLine;
    }

    public void setTagLine(String tagLine) {
        TagLine = tagLine;
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getMessageDate() {
        return MessageDate;
    }

    public void setMessageDate(String messageDate) {
        MessageDate = messageDate;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    /**
     * Compares MemberId only. For example, two rows for member 7 with unread counts 2 and 5 are
     * equal, so List.contains or indexOf would find either one when searching with the other.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RecentChat)) {
            return false;
        }
        RecentChat c = (RecentChat) obj;
        return this.getMemberId() == c.getMemberId();
    }

}
