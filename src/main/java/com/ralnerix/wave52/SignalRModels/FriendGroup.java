/*
 * Chat group record that Jackson fills from JSON and that Android can pass between components as a
 * Parcelable. UnreadCount and LastMsg are ignored by Jackson, and callers set them through their
 * setters. Parcelling carries only Id, GroupName, ProfilePic, OwnerID, CreatedOn, OnlineMembers
 * and TotalMembers, written and read in the same order. As a result, IsActive, UnreadCount and
 * LastMsg come back as null, 0 and null. Identity is the Id alone for both equals and hashCode.
 */
package com.ralnerix.wave52.SignalRModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FriendGroup implements Parcelable {

    @JsonIgnore
    public int UnreadCount;

    @JsonIgnore
    public String LastMsg;

    /**
     * Boxed Boolean, so it stays null when the JSON omits the key; unbox it only after a null
     * check.
     */
    @JsonProperty("IsActive")
    public Boolean IsActive;

    @JsonProperty("OnlineMembers")
    public int OnlineMembers;

    @JsonProperty("TotalMembers")
    public int TotalMembers;

    @JsonProperty("CreatedOn")
    public String CreatedOn;

    @JsonProperty("OwnerID")
    public int OwnerID;

    @JsonProperty("ProfilePic")
    public String ProfilePic;

    @JsonProperty("GroupName")
    public String GroupName;

    @JsonProperty("Id")
    public  int Id;

    public int getUnreadCount() {
        return UnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        UnreadCount = unreadCount;
    }

    public String getLastMsg() {
        return LastMsg;
    }

    public void setLastMsg(String lastMsg) {
        LastMsg = lastMsg;
    }

    public int getTotalMembers() {
        return TotalMembers;
    }

    public void setTotalMembers(int totalMembers) {
        TotalMembers = totalMembers;
    }

    public int getOnlineMembers() {
        return OnlineMembers;
    }

    public void setOnlineMembers(int onlineMembers) {
        OnlineMembers = onlineMembers;
    }

    public Boolean getIsActive() {
        return IsActive;
    }

    public void setIsActive(Boolean isActive) {
        IsActive = isActive;
    }

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public int getOwnerID() {
        return OwnerID;
    }

    public void setOwnerID(int ownerID) {
        OwnerID = ownerID;
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public FriendGroup() {
    }


    /**
     * Must read fields in exactly the order writeToParcel writes them; reading a string where an
     * int was written would shift every later field.
     */
    protected FriendGroup(Parcel in) {
        Id = in.readInt();
        GroupName = in.readString();;
        ProfilePic = in.readString();;
        OwnerID = in.readInt();;
        CreatedOn = in.readString();;
        OnlineMembers = in.readInt();
        TotalMembers =in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(GroupName);;
        dest.writeString(ProfilePic);;
        dest.writeInt(OwnerID);;
        dest.writeString(CreatedOn);;
        dest.writeInt(OnlineMembers);
        dest.writeInt(TotalMembers);

    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel, so it
     * must stay public static final.
     */
    @SuppressWarnings("unused")
    public static final Creator<FriendGroup> CREATOR = new Creator<FriendGroup>() {
        @Override
        public FriendGroup createFromParcel(Parcel in) {
            return new FriendGroup(in);
        }

        @Override
        public FriendGroup[] newArray(int size) {
            return new FriendGroup[size];
        }
    };


    /**
     * Two groups with the same Id are equal even if every other field differs. For example, Id 5
     * named "A" equals Id 5 named "B", so list lookups match on Id.
     */
    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof FriendGroup)) {
            return false;
        }
        FriendGroup user = (FriendGroup) obj;
        if (this.Id == user.Id) {
            return true;
        }
        return false;
    }

    /**
     * Returning Id keeps hashCode consistent with equals, which compares only Id.
     */
    @Override
    public int hashCode() {
        return Id;
    }



}
