/*
 * Jackson target pairing a list of group members, as Member entries, with a connections value kept
 * as one raw string.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class GroupMembersResponse {

    public String getConnections() {
        return connections;
    }

    public void setConnections(String connections) {
        this.connections = connections;
    }

    @JsonProperty("connections")
    String connections;

    @JsonProperty("groupMembers")
    public ArrayList<Member> groupMembers;


}
