/*
 * Jackson data model for one chat message, with some client-side transfer state alongside it. Each
 * serialized field carries a @JsonProperty key that matches its own PascalCase name, so JSON keys
 * and fields line up one to one. Fields marked @JsonIgnore (upload progress, the upload and
 * download flags, the local file path and the progress flag) are never read from or written to
 * JSON and exist only in memory. Every field is reached through a plain getter and setter with no
 * validation or conversion, and several fields are also public, so callers can bypass the
 * accessors entirely.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Message {

    @JsonProperty("Id")
    public int Id;

    @JsonProperty("FromMemberID")
    public int FromMemberID;

    @JsonProperty("ToMemberID")
    public int ToMemberID;

    /**
     * A single String, not a collection; nothing in this class splits or checks its contents.
     */
    @JsonProperty("MemberIDList")
    public String MemberIDList;

    /**
     * A Boolean wrapper, so it stays null when the key is absent. getIsDeleted then returns null,
     * and unboxing that result to boolean would throw.
     */
    @JsonProperty("IsDeleted")
    public Boolean IsDeleted;

    @JsonProperty("MessageClientID")
    public String MessageClientID;

    @JsonProperty("Content")
    public String Content;

    /**
     * Dates are kept as raw strings in whatever format the JSON carries; nothing here parses or
     * compares them.
     */
    @JsonProperty("MessageDate")
    public String MessageDate;

    /**
     * The int fields here and below default to 0 when their key is missing from the JSON.
     */
    @JsonProperty("MessageStatus")
    public int MessageStatus;

    @JsonProperty("ContentType")
    public int ContentType;

    @JsonProperty("MessageType")
    public int MessageType;


    @JsonProperty("RecDate")
    public String RecDate;

    @JsonProperty("MediaFileName")
    public String MediaFileName;

    @JsonProperty("MediaFileSize")
    public int MediaFileSize;

    @JsonProperty("ReadDate")
    public String ReadDate;

    @JsonProperty("GroupID")
    public int GroupID;

    /**
     * Starts as false rather than null, unlike IsDeleted. A payload without this key leaves it
     * false, while an explicit JSON null still sets it to null.
     */
    @JsonProperty("IsSnapChat")
    public Boolean IsSnapChat = false;


    @JsonProperty("ChatExpiryTime")
    public int ChatExpiryTime;

    /**
     * Ignored by Jackson, so progress set on one instance is lost when the message is serialized
     * and read back.
     */
    @JsonIgnore
    public int UploadProgress;

    @JsonProperty("ScheduleOffsetDays")
    public int ScheduleOffsetDays;


    /**
     * Returns the ScheduleDate field declared further down; member order in a Java class does not
     * affect this.
     */
    public String getScheduleDate() {
        return ScheduleDate;
    }

    /**
     * Kept separately from ScheduleDate under its own JSON key; no code here copies one into the
     * other, so they can disagree.
     */
    @JsonProperty("strScheduleDate")
    public String strScheduleDate;


    public String getStrScheduleDate() {
        return strScheduleDate;
    }

    public void setStrScheduleDate(String strScheduleDate) {
        this.strScheduleDate = strScheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        ScheduleDate = scheduleDate;
    }

    @JsonProperty("ScheduleDate")
    public String ScheduleDate;

    public int getScheduleOffsetDays() {
        return ScheduleOffsetDays;
    }

    public void setScheduleOffsetDays(int scheduleOffsetDays) {
        ScheduleOffsetDays = scheduleOffsetDays;
    }

    /**
     * Both flags are local only and start false; they change only through setIsUploaded and
     * setIsDownloaded.
     */
    @JsonIgnore
    private boolean isUploaded, isDownloaded;


    /**
     * Local only, so it starts null on any message built from JSON until setLocalFilePath is
     * called.
     */
    @JsonIgnore
    private String localFilePath;


    /**
     * Public, and shares its name with the isProgress() method below; Java allows a field and a
     * method to have the same name.
     */
    @JsonIgnore
    public boolean isProgress;


    public boolean isProgress() {
        return isProgress;
    }

    public void setIsProgress(boolean isProgress) {
        this.isProgress = isProgress;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getUploadProgress() {
        return UploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        UploadProgress = uploadProgress;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        GroupID = groupID;
    }

    public Boolean getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public String getMessageClientID() {
        return MessageClientID;
    }

    public void setMessageClientID(String messageClientID) {
        MessageClientID = messageClientID;
    }

    public int getMessageStatus() {
        return MessageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        MessageStatus = messageStatus;
    }

    public String getRecDate() {
        return RecDate;
    }

    public void setRecDate(String recDate) {
        RecDate = recDate;
    }

    public String getMediaFileName() {
        return MediaFileName;
    }

    public void setMediaFileName(String mediaFileName) {
        MediaFileName = mediaFileName;
    }

    public int getMediaFileSize() {
        return MediaFileSize;
    }

    public void setMediaFileSize(int mediaFileSize) {
        MediaFileSize = mediaFileSize;
    }

    public Boolean getIsSnapChat() {
        return IsSnapChat;
    }

    public void setIsSnapChat(Boolean isSnapChat) {
        IsSnapChat = isSnapChat;
    }

    public int getChatExpiryTime() {
        return ChatExpiryTime;
    }

    public void setChatExpiryTime(int chatExpiryTime) {
        ChatExpiryTime = chatExpiryTime;
    }


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }


    public int getFromMemberID() {
        return FromMemberID;
    }

    public void setFromMemberID(int fromMemberID) {
        FromMemberID = fromMemberID;
    }

    public int getToMemberID() {
        return ToMemberID;
    }

    public void setToMemberID(int toMemberID) {
        ToMemberID = toMemberID;
    }

    public String getMemberIDList() {
        return MemberIDList;
    }

    public void setMemberIDList(String memberIDList) {
        MemberIDList = memberIDList;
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

    public String getReadDate() {
        return ReadDate;
    }

    public void setReadDate(String readDate) {
        ReadDate = readDate;
    }

    public int getContentType() {
        return ContentType;
    }

    public void setContentType(int contentType) {
        ContentType = contentType;
    }

    public int getMessageType() {
        return MessageType;
    }

    public void setMessageType(int messageType) {
        MessageType = messageType;
    }

    /**
     * Reads the private flag declared near the top of the class. It stays false until
     * setIsDownloaded(true) is called.
     */
    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }


    public boolean isUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

}
