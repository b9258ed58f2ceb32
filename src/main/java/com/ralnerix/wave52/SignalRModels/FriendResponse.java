/*
 * Jackson target for a payload with three lists: recent chats and friends as Member entries, and
 * groups as FriendGroup entries.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class FriendResponse {

    @JsonProperty("RecentChats")
    public ArrayList<Member> RecentChats;

    @JsonProperty("Friends")
    public ArrayList<Member> Friends;

    @JsonProperty("Groups")
    public ArrayList<FriendGroup> Groups;
}
