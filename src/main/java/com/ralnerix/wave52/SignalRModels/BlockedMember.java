/*
 * Jackson-mapped record of one member blocking another. The JSON keys FromMemberID, ToMemberID and
 * BlockDate fill the public fields, and the getters and setters only read or write them.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BlockedMember {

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

    public String getBlockDate() {
        return BlockDate;
    }

    public void setBlockDate(String blockDate) {
        BlockDate = blockDate;
    }

    @JsonProperty("FromMemberID")
    public int FromMemberID;

    @JsonProperty("ToMemberID")
    public int ToMemberID;

    /**
     * Kept as the raw string from the payload; nothing here parses it.
     */
    @JsonProperty("BlockDate")
    public String BlockDate;
}
