/*
 * Jackson target for group payloads. GroupMembers and grpMembers are separate keys, and each stays
 * null unless its key appears.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class GroupResponse {

    @JsonProperty("Groups")
    public ArrayList<FriendGroup> Groups;

    @JsonProperty("GroupMembers")
    public ArrayList<GroupMember> GroupMembers;

    @JsonProperty("frndGroup")
    public FriendGroup frndGroup;

    @JsonProperty("grpMembers")
    public ArrayList<GroupMember> grpMembers;
}
