// Wire shapes of the stand-in for the Wave52 server: public fields named exactly like the JSON
// properties the app's model classes know (the app reads answers with a default Jackson ObjectMapper,
// which fails on unknown properties), so these classes emit nothing else.
package com.ralnerix.wave52.stub;

final class Wire {
    private Wire() {
    }

    static final class Member {
        public int Id;
        public String FirstName;
        public String TagLine = "";
        public String ProfilePic = "";
        public String MobileNo;
        public String CreatedOn;
        public int AccessToken;
    }

    static final class FriendGroup {
        public int Id;
        public String GroupName;
        public String ProfilePic = "";
        public int OwnerID;
        public String CreatedOn;
        public int TotalMembers;
        public int OnlineMembers;
        public boolean IsActive = true;
    }

    static final class GroupMember {
        public int MemberID;
        public int GroupID;
        public boolean IsOwner;
        public boolean IsModerator;
        public String JoinDate;
        public boolean IsActive = true;
        public boolean IsRequestAccepted = true;
    }

    static final class Event {
        public int Id;
        public String Title;
        public String Description;
        public String Location;
        public String StartDate;
        public String EndDate;
        public int OwnerID;
        public String CreatedOn;
        public boolean AllowOtherToInvite;
        public int TotalInvited;
        public String ProfilePic = "";
        /** The viewer's invitation status: 1 invited, 2 declined, 3 accepted (the owner: 3). */
        public int Status;
    }

    /** An invitation; Id is the invited member, whose details are filled in when it goes out. */
    static final class EventMember {
        public int EventID;
        public int InvitationID;
        public String InvitationDate;
        public int Status;
        public int Id;
        public String FirstName;
        public String TagLine;
        public String ProfilePic;
        public String MobileNo;
        public String CreatedOn;
    }

    static final class BlockedMember {
        public int FromMemberID;
        public int ToMemberID;
        public String BlockDate;
    }

    /** The app's MessageEntity (Message plus display details). */
    static final class Message {
        public int Id;
        public int FromMemberID;
        public int ToMemberID;
        public String MemberIDList;
        public Boolean IsDeleted = false;
        public String MessageClientID;
        public String Content;
        public String MessageDate;
        public int MessageStatus;
        public int ContentType;
        public int MessageType;
        public String RecDate;
        public String MediaFileName;
        public int MediaFileSize;
        public String ReadDate;
        public int GroupID;
        public Boolean IsSnapChat = false;
        public int ChatExpiryTime;
        public int ScheduleOffsetDays;
        public String strScheduleDate;
        public String ScheduleDate;
        public String SenderName;
        public String GroupName;
        public boolean IsTyping;
        public String GroupProfilePic;
        public String FormattedTime;
        public String SenderProfilePic;
    }
}
