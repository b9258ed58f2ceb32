/*
 * Jackson-mapped profile of a member within one event. It combines invitation details (event,
 * invitation id and date, status, blocked and moderator flags) with the member's own profile
 * fields. Every field is private and annotated with its JSON key, so Jackson fills it directly,
 * and the getters and setters are plain pass-throughs for the rest of the app. Keys absent from
 * the JSON leave ints at 0, booleans at false and strings at null.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EventMember {

    public int getEventID() {
        return EventID;
    }

    public void setEventID(int eventID) {
        EventID = eventID;
    }

    public boolean isBlocked() {
        return IsBlocked;
    }

    public void setIsBlocked(boolean blocked) {
        IsBlocked = blocked;
    }

    public int getInvitationID() {
        return InvitationID;
    }

    public void setInvitationID(int invitationID) {
        InvitationID = invitationID;
    }

    public boolean isModerator() {
        return IsModerator;
    }

    public void setIsModerator(boolean moderator) {
        IsModerator = moderator;
    }

    public String getInvitationDate() {
        return InvitationDate;
    }

    public void setInvitationDate(String invitationDate) {
        InvitationDate = invitationDate;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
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

    public String getCreatedOn() {
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public int getOnlineStatus() {
        return OnlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        OnlineStatus = onlineStatus;
    }

    public int getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(int accessToken) {
        AccessToken = accessToken;
    }

    public int getWebAccessToken() {
        return WebAccessToken;
    }

    public void setWebAccessToken(int webAccessToken) {
        WebAccessToken = webAccessToken;
    }

    public int getDefaultChatExpiryTime() {
        return DefaultChatExpiryTime;
    }

    public void setDefaultChatExpiryTime(int defaultChatExpiryTime) {
        DefaultChatExpiryTime = defaultChatExpiryTime;
    }

    public int getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(int countryCode) {
        CountryCode = countryCode;
    }


    /**
     * Annotating private fields lets Jackson set them without going through the setters. Jackson
     * matches the annotation's key text, e.g. "EventID", not the Java field name.
     */
    @JsonProperty("EventID")
    private int EventID;

    @JsonProperty("IsBlocked")
    private boolean IsBlocked;
    @JsonProperty("IsModerator")
    private boolean IsModerator;

    @JsonProperty("InvitationID")
    private int InvitationID;

    /**
     * Dates here and in CreatedOn stay as the payload's strings; no parsing or time zone handling
     * happens in this class.
     */
    @JsonProperty("InvitationDate")
    private String InvitationDate;

    /**
     * Plain int with no named constants here; its values are not interpreted anywhere in this
     * class.
     */
    @JsonProperty("Status")
    private int Status;

    @JsonProperty("Id")
    private int Id;

    @JsonProperty("FirstName")
    private String FirstName;

    @JsonProperty("TagLine")
    private String TagLine;

    @JsonProperty("ProfilePic")
    private String ProfilePic;

    @JsonProperty("MobileNo")
    private String MobileNo;

    @JsonProperty("CreatedOn")
    private String CreatedOn;

    @JsonProperty("OnlineStatus")
    private int OnlineStatus;

    /**
     * AccessToken and WebAccessToken are ints under the same keys as in Member, so both classes
     * read the same profile JSON shape.
     */
    @JsonProperty("AccessToken")
    private int AccessToken;

    @JsonProperty("WebAccessToken")
    private int WebAccessToken;

    /**
     * Same key and int type as Member's DefaultChatExpiryTime; this class does not fix its unit.
     */
    @JsonProperty("DefaultChatExpiryTime")
    private int DefaultChatExpiryTime;

    @JsonProperty("CountryCode")
    private int CountryCode;
}
