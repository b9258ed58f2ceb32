/*
 * Jackson-mapped link between one member and one group. It holds both ids, the owner, moderator,
 * active and request-accepted flags, and the join date as a raw string. The getters and setters
 * only read and write the public annotated fields.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GroupMember {

    public int getMemberID() {
        return MemberID;
    }

    public void setMemberID(int memberID) {
        MemberID = memberID;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        GroupID = groupID;
    }

    public Boolean getIsOwner() {
        return IsOwner;
    }

    public void setIsOwner(Boolean owner) {
        IsOwner = owner;
    }

    public Boolean getIsModerator() {
        return IsModerator;
    }

    public void setIsModerator(Boolean moderator) {
        IsModerator = moderator;
    }

    public String getJoinDate() {
        return JoinDate;
    }

    public void setJoinDate(String joinDate) {
        JoinDate = joinDate;
    }

    public Boolean getIsActive() {
        return IsActive;
    }

    public void setIsActive(Boolean active) {
        IsActive = active;
    }

    public Boolean getIsRequestAccepted() {
        return IsRequestAccepted;
    }

    public void setIsRequestAccepted(Boolean requestAccepted) {
        IsRequestAccepted = requestAccepted;
    }

    @JsonProperty("MemberID")
    public int MemberID;

    @JsonProperty("GroupID")
    public int GroupID;

    /**
     * All four flags are boxed Booleans, so a key missing from the JSON leaves null. Callers
     * unboxing them, e.g. in an if, need a null check first.
     */
    @JsonProperty("IsOwner")
    public Boolean IsOwner;

    @JsonProperty("IsModerator")
    public Boolean IsModerator;

    @JsonProperty("JoinDate")
    public String JoinDate;

    @JsonProperty("IsActive")
    public Boolean IsActive;

    @JsonProperty("IsRequestAccepted")
    public Boolean IsRequestAccepted;


}
