/*
 * Carries one event as the server's JSON sends it. Each public field is tied by @JsonProperty to
 * its capitalized key so that Jackson can fill it, and plain getters and setters work on the same
 * fields.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An event with its owner and the viewer's invitation status. Serializable so that it can travel
 * in an Intent extra to the details screen.
 */
public class Event implements Serializable {

    /**
     * The server's event id; EventTest passes it as the "EventId" extra beside the whole object.
     */
    @JsonProperty("Id")
    public int Id;

    @JsonProperty("Title")
    public String Title;

    @JsonProperty("Description")
    public String Description;

    @JsonProperty("Location")
    public String Location;

    /**
     * Dates stay as the server's strings, such as the yyyy-MM-dd'T'00:00:00 form EventTest
     * expects; Util's date helpers accept this 'T' form.
     */
    @JsonProperty("StartDate")
    public String StartDate;

    @JsonProperty("EndDate")
    public String EndDate;

    @JsonProperty("OwnerID")
    public int OwnerID;

    @JsonProperty("CreatedOn")
    public String CreatedOn;

    @JsonProperty("AllowOtherToInvite")
    public boolean AllowOtherToInvite;

    @JsonProperty("TotalInvited")
    public int TotalInvited;

    @JsonProperty("ProfilePic")
    public String ProfilePic;

    /**
     * In EventTest a fresh invitation reads 1, an accepted one reads 3 and a declined one reads 2.
     */
    @JsonProperty("Status")
    public int Status;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public int getOwnerID() {
        return OwnerID;
    }

    public void setOwnerID(int ownerID) {
        OwnerID = ownerID;
    }

    /**
     * CreatedOn has a getter but no setter; Jackson still fills it through its annotated public
     * field.
     */
    public String getCreatedOn() {
        return CreatedOn;
    }

    public boolean isAllowOtherToInvite() {
        return AllowOtherToInvite;
    }

    public void setAllowOtherToInvite(boolean allowOtherToInvite) {
        AllowOtherToInvite = allowOtherToInvite;
    }

    public int getTotalInvited() {
        return TotalInvited;
    }

    public void setTotalInvited(int totalInvited) {
        TotalInvited = totalInvited;
    }

    public String getProfilePic() {
        return ProfilePic;
    }

    public void setProfilePic(String profilePic) {
        ProfilePic = profilePic;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
