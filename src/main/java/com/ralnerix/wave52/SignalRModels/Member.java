/*
 * Chat member profile that Jackson fills from JSON, that Android can pass between components as a
 * Parcelable, and that Java serialization can also write. Besides profile fields, it carries
 * per-chat data: last message content and date, message type and unread count. It also holds two
 * client-only values, a checked flag and an int adapterPos, with no JSON key annotated for them.
 * Parcelling covers only twelve fields, in a fixed order, and equality and hashing use Id alone.
 */
package com.ralnerix.wave52.SignalRModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Member implements Parcelable, java.io.Serializable {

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

    public Boolean getIsBlocked() {
        return IsBlocked;
    }

    public void setIsBlocked(Boolean blocked) {
        IsBlocked = blocked;
    }

    public Boolean getIsAppMinimized() {
        return IsAppMinimized;
    }

    public void setIsAppMinimized(Boolean appMinimized) {
        IsAppMinimized = appMinimized;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getMessageDate() {
        return MessageDate;
    }

    public void setMessageDate(String messageDate) {
        MessageDate = messageDate;
    }

    /**
     * Boxed Booleans, so IsAppMinimized and IsBlocked are null when their keys are absent, and
     * also after unparcelling, since writeToParcel skips them.
     */
    @JsonProperty("IsAppMinimized")
    public Boolean IsAppMinimized;

    @JsonProperty("IsBlocked")
    public Boolean IsBlocked;

    @JsonProperty("DefaultChatExpiryTime")
    public int DefaultChatExpiryTime;

    /**
     * The fields from here to Token have package access, so classes in this package can read them
     * without the getters.
     */
    @JsonProperty("CountryCode")
    int CountryCode;

    @JsonProperty("MessageDate")
    String MessageDate;
    @JsonProperty("Content")
    String Content;

    @JsonProperty("AccessToken")
    int AccessToken;

    @JsonProperty("WebAccessToken")
    int WebAccessToken;

    @JsonProperty("OnlineStatus")
    int OnlineStatus;

    @JsonProperty("Id")
    int Id;

    @JsonProperty("FirstName")
    String FirstName;

    @JsonProperty("TagLine")
    String TagLine;

    @JsonProperty("ProfilePic")
    String ProfilePic;

    /**
     * Starts as an empty string rather than null. A member built by the no-arg constructor, or
     * parsed from JSON without MobileNo, yields "" from getMobileNo.
     */
    @JsonProperty("MobileNo")
    String MobileNo = "";

    @JsonProperty("CreatedOn")
    String CreatedOn;

    @JsonProperty("Token")
    String Token;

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

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public int getOnlineStatus() {
        return OnlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        OnlineStatus = onlineStatus;
    }

    public int getWebAccessToken() {
        return WebAccessToken;
    }

    public void setWebAccessToken(int webAccessToken) {
        WebAccessToken = webAccessToken;
    }

    public int getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(int accessToken) {
        AccessToken = accessToken;
    }


    public Member() {
    }

    /**
     * Reads the twelve values in exactly the order writeToParcel writes them. IsAppMinimized,
     * IsBlocked, DefaultChatExpiryTime, CountryCode, MessageType, UnReadCount, checked and
     * adapterPos are not carried, so a copy has them at null, 0 or false.
     */
    protected Member(Parcel in) {
        Id = in.readInt();
        FirstName = in.readString();
        TagLine = in.readString();
        ProfilePic = in.readString();
        // Overwrites the "" initial value; a null MobileNo written to the parcel reads back as
        // null.
        MobileNo = in.readString();
        CreatedOn = in.readString();
        Token = in.readString();
        OnlineStatus = in.readInt();
        AccessToken = in.readInt();
        WebAccessToken = in.readInt();
        MessageDate=in.readString();
        Content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(FirstName);
        dest.writeString(TagLine);
        dest.writeString(ProfilePic);
        dest.writeString(MobileNo);
        dest.writeString(CreatedOn);
        dest.writeString(Token);
        dest.writeInt(OnlineStatus);
        dest.writeInt(AccessToken);
        dest.writeInt(WebAccessToken);
        dest.writeString(MessageDate);
        dest.writeString(Content);

    }

    @SuppressWarnings("unused")
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    /**
     * Matches on Id only. For example, a friend entry and a recent-chat entry with Id 42 are
     * equal, so collection lookups and removals treat them as the same member.
     */
    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof Member)) {
            return false;
        }
        Member user = (Member) obj;
        if (this.Id == user.Id) {
            return true;
        }
        return false;
    }

    /**
     * Returns Id so equal members hash alike, which keeps HashSet and HashMap use consistent with
     * equals.
     */
    @Override
    public int hashCode() {
        return Id;
    }

    public int getMessageType() {
        return MessageType;
    }

    public void setMessageType(int messageType) {
        MessageType = messageType;
    }

    /**
     * Only JSON and Java serialization carry MessageType; parcelling drops it.
     */
    @JsonProperty("MessageType")
    public int MessageType;




    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Client-side selection state, starting false. toggleChecked flips it, false to true to false,
     * and parcelling drops it.
     */
    private boolean checked = false;

    public void toggleChecked(){
        checked = !checked;
    }

    /**
     * Stored for callers as given; nothing here validates it, and parcelling drops it.
     */
    private int adapterPos;

    public int getAdapterPos() {
        return adapterPos;
    }

    public void setAdapterPos(int adapterPos) {
        this.adapterPos = adapterPos;
    }

    /**
     * Private but annotated, so Jackson fills it from "UnReadCount" without public field access.
     */
    @JsonProperty("UnReadCount")
    private int UnReadCount;

    public int getUnReadCount() {
        return UnReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        UnReadCount = unReadCount;}
}
