/*
 * Stores and reads the app's local SQLite data, including events, event members, members, local
 * contacts, friend groups, group members, blocked members, messages and reminders. Each data
 * method except insertTemp and insertTempMember calls open(), which gets a fresh writable handle
 * from DBhelper.getWritableDatabase(). It then runs its insert, update, delete or query and calls
 * close() before returning, so the shared database field is only meaningful inside one call.
 * insertTemp and insertTempMember never open and instead rely on the handle already opened by
 * getMissingMemberIds and deleteExtraGrpMember. List readers walk a Cursor from the first row to
 * the last and fill model objects by column position, so every setter sequence must follow the
 * column order of its SELECT, or of the table itself for SELECT *. Writers map model getters to
 * column names through ContentValues or bound argument arrays, and several of them replace a
 * conflicting row instead of adding a second one.
 */
package com.ralnerix.wave52.DBUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.internal.StringMap;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.SignalRModels.BlockedMember;
import com.ralnerix.wave52.SignalRModels.Event;
import com.ralnerix.wave52.SignalRModels.EventMember;
import com.ralnerix.wave52.SignalRModels.FriendGroup;
import com.ralnerix.wave52.SignalRModels.GroupMember;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;
import com.ralnerix.wave52.SignalRModels.RecentChat;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only a context between calls; the helper and database are created anew by every open() and
 * released by close(), so one instance can serve many calls in sequence but not two overlapping
 * ones.
 */
public class SQLController {

    /**
     * Replaced on every open(); close() closes whichever helper the latest open() created.
     */
    private DBhelper dbhelper;
    /**
     * Kept from the constructor and handed to each new DBhelper built in open().
     */
    private Context ourcontext;
    /**
     * Null until the first open(); after close() it still refers to the closed handle, so it may
     * only be used between an open() and the matching close().
     */
    private SQLiteDatabase database;

    /**
     * Only stores the context; no database work happens until open() is called.
     */
    public SQLController(Context c) {
        ourcontext = c;
    }

    /**
     * Builds a new helper on every call rather than reusing one, and returns this so a caller can
     * chain a query onto it; a failure to open the database propagates as SQLException.
     */
    public SQLController open() throws SQLException {
        dbhelper = new DBhelper(ourcontext);
        database = dbhelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database before its helper; calling this before any open() dereferences null
     * fields and throws NullPointerException.
     */
    public void close() {
        database.close();
        dbhelper.close();
    }

    /*Insert all event data into the table EVENT*/
    public void insertEvent(Event event) {
        // Uses a plain insert, so a row rejected by a table constraint is not replaced;
        // SQLiteDatabase.insert then returns -1, and that result is not checked here.
        open();
        ContentValues val = new ContentValues();
        val.put("eventId", event.getId());
        val.put("eventTitle", event.getTitle());
        val.put("eventDescription", event.getDescription());
        val.put("eventLocation", event.getLocation());
        // The three date fields pass through Util.getDate before storage, while getEventList later
        // hands the stored strings straight to the setters without converting them back.
        val.put("eventStartDate", Util.getDate(event.getStartDate()));
        val.put("eventEndDate", Util.getDate(event.getEndDate()));
        val.put("eventOwnerId", event.getOwnerID());
        val.put("eventCreatedOn", Util.getDate(event.getCreatedOn()));
        // A Boolean in ContentValues is stored by SQLite as 1 or 0, and getEventList turns any
        // value above 0 back into true.
        val.put("eventAllowOtherToInvite", event.isAllowOtherToInvite());
        val.put("eventTotalInvited", event.getTotalInvited());
        val.put("eventProfilePic", event.getProfilePic());
        val.put("eventStatus", event.getStatus());
        database.insert("EVENT", null, val);
        close();
    }

    /*Insert all event data into the table EVENT*/
    public void insertEvents(ArrayList<Event> events) {
        // The database is opened once for the whole batch rather than once per event; an empty
        // list just opens and closes it again.
        open();

        for (Event event : events) {
            ContentValues val = new ContentValues();
            val.put("eventId", event.getId());
            val.put("eventTitle", event.getTitle());
            val.put("eventDescription", event.getDescription());
            val.put("eventLocation", event.getLocation());
            val.put("eventStartDate", Util.getDate(event.getStartDate()));
            val.put("eventEndDate", Util.getDate(event.getEndDate()));
            val.put("eventOwnerId", event.getOwnerID());
            val.put("eventCreatedOn", Util.getDate(event.getCreatedOn()));
            val.put("eventAllowOtherToInvite", event.isAllowOtherToInvite());
            val.put("eventTotalInvited", event.getTotalInvited());
            val.put("eventProfilePic", event.getProfilePic());
            val.put("eventStatus", event.getStatus());
            // With CONFLICT_REPLACE, a row clashing with an existing unique or primary key in the
            // schema deletes the old row and inserts this one, so re-sending an event updates it.
            // The "eventId" argument is only the null-column hack and matters only for an empty
            // ContentValues, which never occurs here.
            database.insertWithOnConflict("EVENT", "eventId", val, SQLiteDatabase.CONFLICT_REPLACE);
        }
        close();
    }


    /**
     * Returns every stored event with the highest eventId first; an empty table yields an empty
     * list, not null.
     */
    public ArrayList<Event> getEventList() {
        open();

        ArrayList<Event> eventList = new ArrayList<Event>();
        // The order of this list fixes the cursor column indexes read below: eventId is column 0
        // and eventAllowOtherToInvite is column 10. Reordering one without the other would put
        // values into the wrong setters.
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add("eventId");
        parameters.add("eventTitle");
        parameters.add("eventDescription");
        parameters.add("eventLocation");
        parameters.add("eventStartDate");
        parameters.add("eventEndDate");
        parameters.add("eventOwnerId");
        parameters.add("eventTotalInvited");
        parameters.add("eventProfilePic");
        parameters.add("eventStatus");
        parameters.add("eventAllowOtherToInvite");

        // Sorting by eventId descending turns stored ids 3, 9 and 5 into the order 9, 5, 3.
        String select = "SELECT " + TextUtils.join(",", parameters) + " FROM EVENT order by eventId desc";

        Cursor eventCursor = database.rawQuery(select, null);
        // On an empty result moveToFirst finds no row and isAfterLast is already true, so the loop
        // body never runs.
        eventCursor.moveToFirst();
        while (!eventCursor.isAfterLast()) {
            Event event = new Event();
            // i starts at -1 so that the first ++i reads column 0, and each later ++i moves one
            // column to the right in step with the SELECT list.
            int i = -1;
            event.setId(eventCursor.getInt(++i));
            event.setTitle(eventCursor.getString(++i));
            event.setDescription(eventCursor.getString(++i));
            event.setLocation(eventCursor.getString(++i));
            event.setStartDate(eventCursor.getString(++i));
            event.setEndDate(eventCursor.getString(++i));
            event.setOwnerID(eventCursor.getInt(++i));
            event.setTotalInvited(eventCursor.getInt(++i));
            event.setProfilePic(eventCursor.getString(++i));
            event.setStatus(eventCursor.getInt(++i));
            // Any stored value greater than 0 becomes true; 0 or a NULL, which getInt reads as 0,
            // becomes false.
            event.setAllowOtherToInvite((eventCursor.getInt(++i) > 0) ? true : false);

            eventList.add(event);
            eventCursor.moveToNext();
        }

        close();

        return eventList;

    }


    /*Insert all event member data into the table EVENT_MEMBER*/
    public void insertEventMember(EventMember eventMember) {
        // Plain insert into EVENT_MEMBER; unlike insertEventMembers, it does not replace an
        // existing row with the same key.
        open();
        ContentValues val = new ContentValues();
        val.put("eventMemberInvitationId", eventMember.getInvitationID());
        // The moderator flag is stored as 1 or 0 and read back by getEventMemberList as true when
        // greater than 0.
        val.put("eventMemberIsModerator", eventMember.isModerator());
        val.put("eventMemberInvitationDate", Util.getDate(eventMember.getInvitationDate()));
        val.put("eventMemberStatus", eventMember.getStatus());
        val.put("eventMemberId", eventMember.getId());
        val.put("eventMemberFirstName", eventMember.getFirstName());
        val.put("eventMemberTagLine", eventMember.getTagLine());
        val.put("eventMemberProfilePic", eventMember.getProfilePic());
        val.put("eventMemberMobileNumber", eventMember.getMobileNo());
        // The created-on value is stored as received, whereas the invitation date is converted
        // with Util.getDate first.
        val.put("eventMemberCratedOn", eventMember.getCreatedOn());
        val.put("eventMemberOnlineStatus", eventMember.getOnlineStatus());
        val.put("eventMemberAccessToken", eventMember.getAccessToken());
        val.put("eventMemberWebAccessToken", eventMember.getWebAccessToken());
        val.put("eventMemberDefaultChatExpiryTime", eventMember.getDefaultChatExpiryTime());
        database.insert("EVENT_MEMBER", null, val);
        close();
    }


    /*Insert all event member data into the table EVENT_MEMBER*/
    public void insertEventMembers(ArrayList<EventMember> eventMembers) {
        open();
        // Each member gets its own ContentValues, and all of them are written through the single
        // handle opened above.
        for (EventMember eventMember : eventMembers) {
            ContentValues val = new ContentValues();
            val.put("eventMemberInvitationId", eventMember.getInvitationID());
            val.put("eventMemberIsModerator", eventMember.isModerator());
            val.put("eventMemberInvitationDate", Util.getDate(eventMember.getInvitationDate()));
            val.put("eventMemberStatus", eventMember.getStatus());
            val.put("eventMemberId", eventMember.getId());
            val.put("eventMemberFirstName", eventMember.getFirstName());
            val.put("eventMemberTagLine", eventMember.getTagLine());
            val.put("eventMemberProfilePic", eventMember.getProfilePic());
            val.put("eventMemberMobileNumber", eventMember.getMobileNo());
            val.put("eventMemberCratedOn", eventMember.getCreatedOn());
            val.put("eventMemberOnlineStatus", eventMember.getOnlineStatus());
            val.put("eventMemberAccessToken", eventMember.getAccessToken());
            val.put("eventMemberWebAccessToken", eventMember.getWebAccessToken());
            val.put("eventMemberDefaultChatExpiryTime", eventMember.getDefaultChatExpiryTime());

            // Replace-on-conflict lets the same member arrive again and overwrite the stored row
            // when the schema declares a unique key it clashes with; "eventMemberId" serves only
            // as the null-column hack.
            database.insertWithOnConflict("EVENT_MEMBER", "eventMemberId", val, SQLiteDatabase.CONFLICT_REPLACE);
        }
        close();
    }

    /**
     * Returns every stored event member, without filtering by event.
     */
    public ArrayList<EventMember> getEventMemberList() {
        open();
        ArrayList<EventMember> memberList = new ArrayList<EventMember>();
        ArrayList<String> parameters = new ArrayList<String>();
        // Column order here sets the read order below: invitation id at index 0, moderator flag at
        // 1, and so on up to the chat expiry time at 13.
        parameters.add("eventMemberInvitationId");
        parameters.add("eventMemberIsModerator");
        parameters.add("eventMemberInvitationDate");
        parameters.add("eventMemberStatus");
        parameters.add("eventMemberId");
        parameters.add("eventMemberFirstName");
        parameters.add("eventMemberTagLine");
        parameters.add("eventMemberProfilePic");
        parameters.add("eventMemberMobileNumber");
        parameters.add("eventMemberCratedOn");
        parameters.add("eventMemberOnlineStatus");
        parameters.add("eventMemberAccessToken");
        parameters.add("eventMemberWebAccessToken");
        parameters.add("eventMemberDefaultChatExpiryTime");

        // With no ORDER BY clause, rows come back in whatever order SQLite produces.
        String select = "SELECT " + TextUtils.join(",", parameters) + " FROM EVENT_MEMBER";
        Cursor memberCursor = database.rawQuery(select, null);
        memberCursor.moveToFirst();

        while (!memberCursor.isAfterLast()) {
            EventMember eventMember = new EventMember();
            int i = -1;
            eventMember.setInvitationID(memberCursor.getInt(++i));
            eventMember.setIsModerator((memberCursor.getInt(++i) > 0) ? true : false);
            eventMember.setInvitationDate(memberCursor.getString(++i));
            eventMember.setStatus(memberCursor.getInt(++i));
            eventMember.setId(memberCursor.getInt(++i));
            eventMember.setFirstName(memberCursor.getString(++i));
            eventMember.setTagLine(memberCursor.getString(++i));
            eventMember.setProfilePic(memberCursor.getString(++i));
            eventMember.setMobileNo(memberCursor.getString(++i));
            eventMember.setCreatedOn(memberCursor.getString(++i));
            eventMember.setOnlineStatus(memberCursor.getInt(++i));
            // Both access tokens are read as integers, which matches the integer setters on
            // EventMember.
            eventMember.setAccessToken(memberCursor.getInt(++i));
            eventMember.setWebAccessToken(memberCursor.getInt(++i));
            eventMember.setDefaultChatExpiryTime(memberCursor.getInt(++i));

            memberList.add(eventMember);
            memberCursor.moveToNext();
        }
        close();
        return memberList;
    }


    /*UPdate the event table from the queryParam*/
    public Boolean updateEvent(int keyId, ContentValues values) {
        // Only the columns present in values are changed; their keys must be EVENT column names.
        open();
        // keyId is an int, so the clause has the form "eventId = 42" and matches at most the rows
        // with that id.
        String whereClause = "eventId = " + keyId;
        // update returns the number of rows changed, so the result is false when no event has that
        // id, for example 0 rows giving false.
        Boolean flag = database.update("EVENT", values, whereClause, null) > 0;
        close();
        return flag;
    }

    /*UPdate the member table from the queryParam*/
    public Boolean updateMember(int keyId, ContentValues values) {
        open();
        // Matches rows of the Member table by its MemberID column, with the same
        // true-when-any-row-changed result as updateEvent.
        String whereClause = "MemberID = " + keyId;
        Boolean flag = database.update("Member", values, whereClause, null) > 0;
        close();
        return flag;
    }


    /*Remove the event from the table*/
    public Boolean removeEvent(int keyId) {
        open();
        String whereClause = "eventId = " + keyId;
        // delete returns the number of removed rows, so the result is true only if at least one
        // event had that id.
        Boolean flag = database.delete("EVENT", whereClause, null) > 0;
        close();
        return flag;
    }


    /**
     * Writes each group membership with INSERT OR REPLACE, so a membership that clashes with an
     * existing unique key overwrites the stored row instead of failing.
     */
    public void insertGroupMembers(ArrayList<GroupMember> list) {
        ArrayList<String> parameters = new ArrayList<String>();
        String insertStatement = "INSERT OR REPLACE INTO GroupMember";

        // These seven names line up with the seven values bound per row below; the group id goes
        // into the GroupMember column called Id.
        parameters.add("MemberID");
        parameters.add("Id");
        parameters.add("IsOwner");
        parameters.add("IsModerator");
        parameters.add("JoinDate");
        parameters.add("IsActive");
        parameters.add("IsRequestAccepted");

        // Opened after the column list is built, and kept open for the whole loop.
        open();

        for (GroupMember groupMember : list) {
            // Booleans are bound as 1 or 0 and the join date as its String.valueOf text, in
            // exactly the column order listed above.
            Object[] val = new Object[]{
                    groupMember.getMemberID(),
                    groupMember.getGroupID(),
                    (groupMember.getIsOwner()) ? 1 : 0,
                    (groupMember.getIsModerator()) ? 1 : 0,
                    String.valueOf(groupMember.getJoinDate()),
                    (groupMember.getIsActive()) ? 1 : 0,
                    (groupMember.getIsRequestAccepted()) ? 1 : 0
            };

            // The statement text is identical on every pass; the seven ? placeholders are bound
            // from val in order.
            String query = insertStatement + " (" + TextUtils.join(",", parameters) + ") VALUES (?,?,?,?,?,?,?)";
            // Logs each generated statement under the class's simple name.
            Log.e(getClass().getSimpleName(), query);
            database.execSQL(query, val);
        }

        close();
    }

    /**
     * Replaces the whole BlockedMember table with the given list: every row is deleted first, so
     * an empty list leaves the table empty.
     */
    public void insertBlockedMembers(ArrayList<BlockedMember> list) {
        open();
        // Passing null as the where clause deletes all rows, so blocks missing from the new list
        // disappear.
        database.delete("BlockedMember", null, null);
        for (BlockedMember blockedMember : list) {
            ContentValues val = new ContentValues();
            val.put("FromMemberID", blockedMember.getFromMemberID());
            val.put("ToMemberID", blockedMember.getToMemberID());
            val.put("BlockDate", blockedMember.getBlockDate());
            database.insert("BlockedMember", null, val);
        }
        close();
    }

    /**
     * Adds one block without clearing the table; whether a repeated pair creates a second row
     * depends on the table's constraints.
     */
    public void insertBlockedMember(BlockedMember blockedMember) {
        open();
        ContentValues val = new ContentValues();
        val.put("FromMemberID", blockedMember.getFromMemberID());
        val.put("ToMemberID", blockedMember.getToMemberID());
        val.put("BlockDate", blockedMember.getBlockDate());
        database.insert("BlockedMember", null, val);
        close();
    }


    /**
     * Same upsert as insertGroupMembers, but it reads each field from a Gson StringMap by key, and
     * the group id comes from the key "GroupID".
     */
    public void insertGroupMemberMaps(ArrayList<StringMap> list) {
        ArrayList<String> parameters = new ArrayList<String>();
        String insertStatement = "INSERT OR REPLACE INTO GroupMember";

        parameters.add("MemberID");
        parameters.add("Id");
        parameters.add("IsOwner");
        parameters.add("IsModerator");
        parameters.add("JoinDate");
        parameters.add("IsActive");
        parameters.add("IsRequestAccepted");

        open();

        for (StringMap groupMember : list) {
            // MemberID and GroupID are bound as the objects the map holds; the four flags and
            // JoinDate are converted to text first.
            Object[] val = new Object[]{
                    groupMember.get("MemberID"),
                    groupMember.get("GroupID"),
                    groupMember.get("IsOwner").toString().equalsIgnoreCase("true") ? 1 : 0,
                    groupMember.get("IsModerator").toString().equalsIgnoreCase("true") ? 1 : 0,
                    groupMember.get("JoinDate").toString(),
                    groupMember.get("IsActive").toString().equalsIgnoreCase("true") ? 1 : 0,
                    groupMember.get("IsRequestAccepted").toString().equalsIgnoreCase("true") ? 1 : 0
            };

            // The placeholders are filled from val in the same order as the column list above.
            String query = insertStatement + " (" + TextUtils.join(",", parameters) + ") VALUES (?,?,?,?,?,?,?)";
            database.execSQL(query, val);
        }

        close();
    }

    /*Insert all group data into the table FriendGroup*/
    public void insertGroups(List<FriendGroup> list) {
        // Plain inserts, so a group whose row clashes with a stored key is rejected rather than
        // updated; the insert result is not checked.
        open();

        for (FriendGroup friendGroup : list) {
            ContentValues val = new ContentValues();
            val.put("Id", friendGroup.getId());
            val.put("GroupName", friendGroup.getGroupName());
            val.put("OwnerID", friendGroup.getOwnerID());
            val.put("ProfilePic", friendGroup.getProfilePic());
            val.put("CreatedOn", friendGroup.getCreatedOn());
            // Stores the active flag, member counts and creation value as the getters return them,
            // with no conversion.
            val.put("IsActive", friendGroup.getIsActive());
            val.put("OnlineMembers", friendGroup.getOnlineMembers());
            val.put("TotalMembers", friendGroup.getTotalMembers());

            database.insert("FriendGroup", null, val);
        }
        close();
    }


    /**
     * Single-group form of insertGroups, using the same columns and the same plain insert.
     */
    public void insertGroups(FriendGroup friendGroup) {
        open();
        ContentValues val = new ContentValues();
        val.put("Id", friendGroup.getId());
        val.put("GroupName", friendGroup.getGroupName());
        val.put("OwnerID", friendGroup.getOwnerID());
        val.put("ProfilePic", friendGroup.getProfilePic());
        val.put("CreatedOn", friendGroup.getCreatedOn());
        val.put("IsActive", friendGroup.getIsActive());
        val.put("OnlineMembers", friendGroup.getOnlineMembers());
        val.put("TotalMembers", friendGroup.getTotalMembers());

        database.insert("FriendGroup", null, val);

        close();
    }

    /*Insert all member data into the table Member*/
    public void insertMembers(List<Member> list) {
        // Upserts each member into Member within one open/close pair.
        open();

        for (Member member : list) {
            ContentValues val = new ContentValues();
            // The model's id becomes MemberID, the column that the other Member queries filter and
            // join on.
            val.put("MemberID", member.getId());
            val.put("FirstName", member.getFirstName());
            val.put("MobileNo", member.getMobileNo());
            val.put("CreatedOn", member.getCreatedOn());
            val.put("Token", member.getToken());
            val.put("ProfilePic", member.getProfilePic());
            val.put("OnlineStatus", member.getOnlineStatus());
            val.put("AccessToken", member.getAccessToken());
            val.put("TagLine", member.getTagLine());
            val.put("DefaultChatExpiryTime", member.getDefaultChatExpiryTime());

            // CONFLICT_REPLACE makes a repeated member overwrite the stored row when the schema
            // declares the clashing key; "MemberID" is only the null-column hack.
            database.insertWithOnConflict("Member", "MemberID", val, SQLiteDatabase.CONFLICT_REPLACE);
        }
        close();
    }


    /*Insert the member data into the table Member*/
    public void insertMembers(Member member) {
        // Same upsert as the list form, for a single member.
        open();

        ContentValues val = new ContentValues();
        val.put("MemberID", member.getId());
        val.put("FirstName", member.getFirstName());
        val.put("MobileNo", member.getMobileNo());
        val.put("CreatedOn", member.getCreatedOn());
        val.put("Token", member.getToken());
        val.put("ProfilePic", member.getProfilePic());
        val.put("OnlineStatus", member.getOnlineStatus());
        val.put("AccessToken", member.getAccessToken());
        val.put("TagLine", member.getTagLine());
        val.put("DefaultChatExpiryTime", member.getDefaultChatExpiryTime());


        database.insertWithOnConflict("Member", "MemberID", val, SQLiteDatabase.CONFLICT_REPLACE);

        close();
    }


    /*Insert the member data into the table LocalContact*/
    public void insertLocalMembers(Member member) {
        // Writes a contact into LocalContact rather than Member.
        open();

        ContentValues val = new ContentValues();
        // MemberID is always 0 here, whatever the member's own id. getContacts relies on this: it
        // sorts rows with MemberId=0 after the server members.
        val.put("MemberID", 0);
        val.put("FirstName", member.getFirstName());
        val.put("MobileNo", member.getMobileNo());
        val.put("CreatedOn", member.getCreatedOn());
        val.put("Token", member.getToken());
        val.put("ProfilePic", member.getProfilePic());
        val.put("OnlineStatus", member.getOnlineStatus());
        val.put("AccessToken", member.getAccessToken());
        val.put("TagLine", member.getTagLine());
        val.put("DefaultChatExpiryTime", member.getDefaultChatExpiryTime());


        // Replacement happens only on a clash with a unique key that the LocalContact schema
        // defines; "MobileNo" is only the null-column hack.
        database.insertWithOnConflict("LocalContact", "MobileNo", val, SQLiteDatabase.CONFLICT_REPLACE);

        close();
    }


    /**
     * Returns every stored member except the one whose MemberID equals id, in the order SQLite
     * returns them.
     */
    public ArrayList<Member> getServerContacts(int id) {
        open();

        ArrayList<Member> contactList = new ArrayList<Member>();
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add("MemberID");
        parameters.add("FirstName");
        parameters.add("MobileNo");
        parameters.add("CreatedOn");
        parameters.add("Token");
        parameters.add("ProfilePic");
        parameters.add("OnlineStatus");
        parameters.add("AccessToken");
        parameters.add("TagLine");
        parameters.add("DefaultChatExpiryTime");

        // The selection is built as text, so id 12 gives "MemberID!=12"; the projection array
        // fixes the column order read in the loop.
        Cursor contactCursor = database.query("Member", parameters.toArray(new String[parameters.size()]), "MemberID!=" + id
                , null, null, null, null);
        contactCursor.moveToFirst();
        while (!contactCursor.isAfterLast()) {
            Member contact = new Member();
            int i = -1;
            contact.setId(contactCursor.getInt(++i));
            contact.setFirstName(contactCursor.getString(++i));
            contact.setMobileNo(contactCursor.getString(++i));
            contact.setCreatedOn(contactCursor.getString(++i));
            contact.setToken(contactCursor.getString(++i));
            contact.setProfilePic(contactCursor.getString(++i));
            contact.setOnlineStatus(contactCursor.getInt(++i));
            contact.setAccessToken(contactCursor.getInt(++i));
            contact.setTagLine(contactCursor.getString(++i));
            contact.setDefaultChatExpiryTime(contactCursor.getInt(++i));

            contactList.add(contact);
            contactCursor.moveToNext();
        }
        close();
        return contactList;
    }


    /**
     * Merges local contacts with server members, excluding the member whose MemberId equals id.
     */
    public ArrayList<Member> getContacts(int id) {
        open();

        ArrayList<Member> contactList = new ArrayList<Member>();

        // Local contacts not yet registered, plus server members; server members first, then by name
        String select = "Select * From (select * from LocalContact where MobileNo not in(select MobileNo from LocalContact intersect select MobileNo from Member)  UNION select * from Member where MemberId != " + id + " ) Order by MemberId=0,lower(Firstname)";


        // INTERSECT collects the mobile numbers present in both tables, and NOT IN drops those
        // numbers from the LocalContact side, so a contact who is also a server member appears
        // once, from Member. In the ordering, MemberId=0 is 0 for server rows and 1 for local
        // rows, so a member with id 7 sorts before any local contact. Within each part,
        // lower(Firstname) makes "alice" and "Bob" sort alphabetically regardless of case.
        Cursor contactCursor = database.rawQuery(select, null);

        contactCursor.moveToFirst();
        while (!contactCursor.isAfterLast()) {
            Member contact = new Member();
            int i = -1;
            // SELECT * is read by position, so this only fills the right fields if LocalContact
            // and Member both keep the columns in the order MemberID, FirstName, MobileNo,
            // CreatedOn, Token, ProfilePic, OnlineStatus, AccessToken, TagLine,
            // DefaultChatExpiryTime.
            contact.setId(contactCursor.getInt(++i));
            contact.setFirstName(contactCursor.getString(++i));
            contact.setMobileNo(contactCursor.getString(++i));
            contact.setCreatedOn(contactCursor.getString(++i));
            contact.setToken(contactCursor.getString(++i));
            contact.setProfilePic(contactCursor.getString(++i));
            contact.setOnlineStatus(contactCursor.getInt(++i));
            contact.setAccessToken(contactCursor.getInt(++i));
            contact.setTagLine(contactCursor.getString(++i));
            contact.setDefaultChatExpiryTime(contactCursor.getInt(++i));

            contactList.add(contact);
            contactCursor.moveToNext();
        }
        close();
        return contactList;

    }


    /**
     * idString must be a comma-separated list of ids, such as "4,9". It is pasted into the clause
     * to give "MemberID NOT IN ( 4,9 )", and every member except those ids is returned.
     */
    public ArrayList<Member> getFilterContacts(String idString) {
        open();

        ArrayList<Member> contactList = new ArrayList<Member>();
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add("MemberID");
        parameters.add("FirstName");
        parameters.add("MobileNo");
        parameters.add("CreatedOn");
        parameters.add("Token");
        parameters.add("ProfilePic");
        parameters.add("OnlineStatus");
        parameters.add("AccessToken");
        parameters.add("TagLine");
        parameters.add("DefaultChatExpiryTime");

        Cursor contactCursor = database.query("Member", parameters.toArray(new String[parameters.size()]), "MemberID NOT IN ( " + idString + " )"
                , null, null, null, null);
        contactCursor.moveToFirst();
        while (!contactCursor.isAfterLast()) {
            Member contact = new Member();
            int i = -1;
            // Reads the same ten columns in the same order as getServerContacts.
            contact.setId(contactCursor.getInt(++i));
            contact.setFirstName(contactCursor.getString(++i));
            contact.setMobileNo(contactCursor.getString(++i));
            contact.setCreatedOn(contactCursor.getString(++i));
            contact.setToken(contactCursor.getString(++i));
            contact.setProfilePic(contactCursor.getString(++i));
            contact.setOnlineStatus(contactCursor.getInt(++i));
            contact.setAccessToken(contactCursor.getInt(++i));
            contact.setTagLine(contactCursor.getString(++i));
            contact.setDefaultChatExpiryTime(contactCursor.getInt(++i));

            contactList.add(contact);
            contactCursor.moveToNext();
        }
        close();
        return contactList;
    }

    /**
     * Adds every message in the list to Message with plain inserts inside one open/close pair.
     */
    public void insertMessages(List<MessageEntity> list) {
        open();

        for (MessageEntity message : list) {
            ContentValues val = new ContentValues();
            val.put("MessageID", message.getId());
            val.put("FromMemberID", message.getFromMemberID());
            val.put("ToMemberID", message.getToMemberID());
            val.put("Content", message.getContent());
            // This list form converts MessageDate with Util.getDate, whereas the single-message
            // insertMessages stores the date as it was received.
            val.put("MessageDate", Util.getDate(message.getMessageDate()));
            val.put("ReadDate", message.getReadDate());
            val.put("ContentType", message.getContentType());
            val.put("ScheduleDate", message.getScheduleDate());
            val.put("ScheduleOffsetDays", message.getScheduleOffsetDays());
            val.put("MessageType", message.getMessageType());
            val.put("MediaFileName", message.getMediaFileName());
            val.put("LocalFilePath", message.getLocalFilePath());
            // IsDownloaded and IsUploaded are not written here. getChatHistory still reads them
            // from positions 12 and 13, so they hold whatever the table has for those columns.
            val.put("IsSnapChat", message.getIsSnapChat());
            val.put("ChatExpiryTime", message.getChatExpiryTime());
            val.put("MediaFileSize", message.getMediaFileSize());
            val.put("MessageStatus", message.getMessageStatus());
            val.put("RecDate", message.getRecDate());
            val.put("MessageClientID", message.getMessageClientID());
            val.put("MemberIDList", message.getMemberIDList());
            val.put("IsDeleted", message.getIsDeleted());


            // Plain insert: a row rejected by a constraint makes insert return -1, which is
            // ignored.
            database.insert("Message", null, val);


        }
        close();
    }

    /**
     * Upserts one message. Its date is stored unconverted, and a clash on a unique key replaces
     * the stored row.
     */
    public void insertMessages(MessageEntity message) {
        open();

        ContentValues val = new ContentValues();
        val.put("MessageID", message.getId());
        val.put("FromMemberID", message.getFromMemberID());
        val.put("ToMemberID", message.getToMemberID());
        val.put("Content", message.getContent());
        val.put("MessageDate", message.getMessageDate());
        val.put("ReadDate", message.getReadDate());
        val.put("ContentType", message.getContentType());
        val.put("ScheduleDate", message.getScheduleDate());
        val.put("ScheduleOffsetDays", message.getScheduleOffsetDays());
        val.put("MessageType", message.getMessageType());
        val.put("MediaFileName", message.getMediaFileName());
        val.put("LocalFilePath", message.getLocalFilePath());
        val.put("IsSnapChat", message.getIsSnapChat());
        val.put("ChatExpiryTime", message.getChatExpiryTime());
        val.put("MediaFileSize", message.getMediaFileSize());
        val.put("MessageStatus", message.getMessageStatus());
        val.put("RecDate", message.getRecDate());
        val.put("MessageClientID", message.getMessageClientID());
        val.put("MemberIDList", message.getMemberIDList());
        val.put("IsDeleted", message.getIsDeleted());


        // Replace-on-conflict allows a message to be stored again with an updated status.
        // updateMessages and deleteMessage later find rows by MessageClientID, and
        // "MessageClientID" here is only the null-column hack.
        database.insertWithOnConflict("Message", "MessageClientID", val, SQLiteDatabase.CONFLICT_REPLACE);

        close();
    }

    /**
     * Stores a copy of a message in the Remind table; getRemindMessages returns the copy once its
     * scheduled time today has passed.
     */
    public void insertReminder(MessageEntity message) {
        open();

        ContentValues val = new ContentValues();
        val.put("MessageID", message.getId());
        val.put("FromMemberID", message.getFromMemberID());
        val.put("ToMemberID", message.getToMemberID());
        val.put("Content", message.getContent());
        val.put("MessageDate", message.getMessageDate());
        val.put("ReadDate", message.getReadDate());
        val.put("ContentType", message.getContentType());
        // getRemindMessages compares ScheduleDate using SQLite's date() and time() functions, so
        // the value must be text in a format those functions parse, or the reminder never matches.
        val.put("ScheduleDate", message.getScheduleDate());
        // The stored offset is always -1, whatever the message carried.
        val.put("ScheduleOffsetDays", -1);
        val.put("MessageType", message.getMessageType());
        val.put("MediaFileName", message.getMediaFileName());
        val.put("LocalFilePath", message.getLocalFilePath());
        val.put("IsSnapChat", message.getIsSnapChat());
        val.put("ChatExpiryTime", message.getChatExpiryTime());
        val.put("MediaFileSize", message.getMediaFileSize());
        val.put("MessageStatus", message.getMessageStatus());
        val.put("RecDate", message.getRecDate());
        val.put("MessageClientID", message.getMessageClientID());
        val.put("MemberIDList", message.getMemberIDList());
        val.put("IsDeleted", message.getIsDeleted());

        // Remind rows are read back with SELECT * by position, so Remind must keep Message's
        // column layout for the fields to land correctly.
        database.insert("Remind", null, val);
        close();
    }

    /**
     * Builds the group chat list: one entry per friend group whose Id differs from id, carrying
     * its last-message preview and unread count.
     */
    public ArrayList<FriendGroup> getGroupRecentChat(int id) {
        ArrayList<FriendGroup> chatList = new ArrayList<FriendGroup>();

        open();
        String select ="SELECT  Id,GroupName , OwnerId,ProfilePic,(CASE isSnapChat WHEN 1 THEN \"Poof\" ELSE CASE contentType WHEN 1 THEN Content ELSE CASE contentType WHEN 2 THEN \"Image\" ELSE CASE contentType WHEN 3 THEN \"Audio\" ELSE CASE contentType WHEN 4 THEN \"Video\" ELSE  \"Document\" END\n" +
                "END END END END)as Content,MessageDate,IFNULL((SELECT count() as unreadCount from Message Msg2 \n" +
                "Where  Msg2.ToMemberID=F.Id and Msg2.MessageStatus=2 AND MessageType=2 Group by Msg2.ToMemberID),0)as unReadCount,MessageClientId\n" +
                " From FriendGroup F , Message M \n" +
                "  where  (M.ToMemberID=F.Id) and M.MessageType = 2 and F.Id <> "+id+" Group By F.Id \n" +
                "      Union All\n" +
                "      SELECT   Id,GroupName , OwnerId,ProfilePic,\"\" as Content,\"\" as MessageDate,\"\" as MessageClientId,0 as unReadCount From FriendGroup F \n" +
                "  where  (Id Not In (SELECT  Id From FriendGroup F1 , Message M1 \n" +
                "  where  (M1.ToMemberID=F1.Id) and M1.MessageType = 2 and F1.Id <> "+id+" Group By F1.Id))  Group By F.Id order by M.MessageClientId desc";

        // The first branch covers groups that have group messages, meaning MessageType 2 sent to
        // the group's Id. Its unread count is the number of those messages with MessageStatus 2,
        // and IFNULL turns "no rows" into 0. The CASE turns a message into preview text: snap-chat
        // gives "Poof", content type 1 gives the text itself, 2 gives "Image", 3 "Audio", 4
        // "Video", and anything else "Document". The UNION ALL branch adds groups without such
        // messages, with an empty preview.
        Log.e(getClass().getSimpleName(), "select group " + select);
        Cursor chatCursor = database.rawQuery(select, null);

        chatCursor.moveToFirst();
        while (!chatCursor.isAfterLast()) {
            FriendGroup group = new FriendGroup();
            int i = -1;
            // Reads columns 0 to 6: id, name, owner, picture, preview text, message date and
            // unread count.
            group.setId(chatCursor.getInt(++i));
            group.setGroupName(chatCursor.getString(++i));
            group.setOwnerID(chatCursor.getInt(++i));
            group.setProfilePic(chatCursor.getString(++i));
            group.setLastMsg(chatCursor.getString(++i));
            // The message date is stored in the group's createdOn field, which is how the caller
            // receives the time of the last message.
            group.setCreatedOn(chatCursor.getString(++i));
            group.setUnreadCount(chatCursor.getInt(++i));
            chatList.add(group);
            chatCursor.moveToNext();
        }
        close();

        return chatList;

    }

    /**
     * Builds a one-row-per-member list of direct conversations, made up of members other than id
     * who sent or received any message, ordered by MessageClientID descending.
     */
    public ArrayList<Member> getRecentChatOld(int id) {
        ArrayList<Member> chatlist = new ArrayList<Member>();

        open();
        String select = "SELECT MemberId,FirstName,MobileNo,ProfilePic,TagLine,(CASE isSnapChat WHEN 1 THEN \"Poof\" ELSE CASE contentType WHEN 1 THEN Content ELSE CASE contentType WHEN 2 THEN \"Image\" ELSE CASE contentType WHEN 3 THEN \"Audio\" ELSE CASE contentType WHEN 4 THEN \"Video\" ELSE  \"Document\" END\n" +
                "END END END END )as Content,IFNULL((\n" +
                "SELECT count() as UnReadMsg from Member M2 , Message Msg2 \n" +
                "Where Msg2.FromMemberID=M.MemberID and M2.MemberID <> "+id+" ANd  Msg2.MessageStatus=2 Group By M2.MemberID) ,0)as unread,MessageDate,MessageStatus,FromMemberID,ToMemberID,MessageClientID,MessageId from Member M , Message Msg \n" +
                "Where (Msg.FromMemberID=M.MemberID OR Msg.ToMemberID=M.MemberID) and M.MemberID <> "+id+" Group By M.MemberID ORDER BY MSG.MessageClientID DESC";

        // The query uses the same CASE preview mapping as the group query, where a snap-chat gives
        // "Poof", a type 1 message shows its text, and types 2 to 4 show "Image", "Audio" or
        // "Video". The loop reads only its first eight columns, so the status, sender, receiver
        // and id columns that follow are not used.
        Log.e(getClass().getSimpleName(), "query " + select);
        Cursor chatCursor = database.rawQuery(select, null);

        chatCursor.moveToFirst();
        while (!chatCursor.isAfterLast()) {
            Member contact = new Member();
            int i = -1;
            contact.setId(chatCursor.getInt(++i));
            contact.setFirstName(chatCursor.getString(++i));
            contact.setMobileNo(chatCursor.getString(++i));
            contact.setProfilePic(chatCursor.getString(++i));
            contact.setTagLine(chatCursor.getString(++i));
            // Column 5 is the preview text produced by the CASE expression, not necessarily the
            // raw message content.
            contact.setContent(chatCursor.getString(++i));
            contact.setUnReadCount(chatCursor.getInt(++i));
            contact.setMessageDate(chatCursor.getString(++i));

            chatlist.add(contact);
            chatCursor.moveToNext();
        }
        close();

        return chatlist;
    }

    /**
     * Produces a single chat list that mixes direct conversations and groups, so the caller can
     * show both in one list.
     */
    public ArrayList<RecentChat> getRecentChat(int id) {
        ArrayList<RecentChat> chatlist = new ArrayList<RecentChat>();

        open();
        // Member chats, group chats, and groups without messages
        String select = " SELECT MemberId,FirstName,0 as OwnerId,MobileNo,ProfilePic,TagLine,(CASE isSnapChat WHEN 1 THEN \"Poof\" ELSE CASE contentType WHEN 1 THEN Content ELSE CASE contentType WHEN 2 THEN \"Image\" ELSE CASE contentType WHEN 3 THEN \"Audio\" ELSE CASE contentType WHEN 4 THEN \"Video\" ELSE  \"Document\" END\n" +
                "                                                  END END END END )as Content,IFNULL((\n" +
                "                                                  SELECT count() as UnReadMsg from Member M2 , Message Msg2 \n" +
                "                                                  Where Msg2.FromMemberID=M.MemberID and M2.MemberID <>  "+id+" ANd  Msg2.MessageStatus=2 AND MessageType=1 Group By M2.MemberID) ,0)as unReadCount,MessageDate,MessageStatus,FromMemberID,ToMemberID,MessageClientID,MessageId from Member M , Message Msg \n" +
                "                                                  Where (Msg.FromMemberID=M.MemberID OR Msg.ToMemberID=M.MemberID) and M.MemberID <> "+id+" AND MessageType=1 Group By M.MemberID \n" +
                "union all\n" +
                " SELECT  Id as MemberId,GroupName as FirstName, OwnerId,0 as MobileNo,ProfilePic,0 as TagLine,(CASE isSnapChat WHEN 1 THEN \"Poof\" ELSE CASE contentType WHEN 1 THEN Content ELSE CASE contentType WHEN 2 THEN \"Image\" ELSE CASE contentType WHEN 3 THEN \"Audio\" ELSE CASE contentType WHEN 4 THEN \"Video\" ELSE  \"Document\" END\n" +
                "                                                  END END END END)as Content,IFNULL((SELECT count() as unreadCount from Message Msg2 \n" +
                "                                                  Where  Msg2.ToMemberID=F.Id and Msg2.MessageStatus=2 AND MessageType=2 Group by Msg2.ToMemberID),0)as unReadCount,MessageDate,MessageStatus,FromMemberID,ToMemberID,MessageClientID,MessageId\n" +
                "                                                   From FriendGroup F , Message M \n" +
                "                                                    where  (M.ToMemberID=F.Id) and M.MessageType = 2 and F.Id <> "+id+" Group By F.Id \n" +
                "                                                        Union All\n" +
                "                                                        SELECT   Id as MemberId,GroupName as FirstName, OwnerId,0 as MobileNo,ProfilePic,0 as TagLine,\"\" as Content,0 as unReadCount,\"\" as MessageDate,\"\" as MessageStatus,\"\" as FromMemberID,\"\" as ToMemberID,\"\" as MessageClientID,\"\" as MessageId From FriendGroup F \n" +
                "                                                    where  (Id Not In (SELECT  Id From FriendGroup F1 , Message M1 \n" +
                "                                                    where  (M1.ToMemberID=F1.Id) and M1.MessageType = 2 and F1.Id <>  "+id+" Group By F1.Id))  Group By F.Id order by M.MessageClientId desc";

        // All three UNION ALL branches return the same fourteen columns in the same order. Member
        // rows set OwnerId to 0, while group rows put Id in MemberId, GroupName in FirstName and 0
        // in MobileNo and TagLine. The last branch lists groups with no group messages, with an
        // empty preview and an unread count of 0.
        Log.e(getClass().getSimpleName(), "query " + select);
        Cursor chatCursor = database.rawQuery(select, null);

        chatCursor.moveToFirst();
        while (!chatCursor.isAfterLast()) {
            RecentChat contact = new RecentChat();
            int i = -1;
            // For a group row this holds the group's Id, because the query aliases it as MemberId.
            contact.setMemberId(chatCursor.getInt(++i));
            contact.setFirstName(chatCursor.getString(++i));
            // OwnerId is 0 for direct-chat rows and the group's owner for group rows.
            contact.setOwnerId(chatCursor.getInt(++i));
            contact.setMobileNo(chatCursor.getString(++i));
            contact.setProfilePic(chatCursor.getString(++i));
            contact.setTagLine(chatCursor.getString(++i));
            contact.setContent(chatCursor.getString(++i));
            // Column 7 is the unread count: for a member it counts messages from that member with
            // MessageStatus 2 and MessageType 1, and for a group it counts group messages with
            // status 2 sent to that group.
            contact.setUnreadCount(chatCursor.getInt(++i));
            contact.setMessageDate(chatCursor.getString(++i));

            chatlist.add(contact);
            chatCursor.moveToNext();
        }
        close();

        return chatlist;
    }

    /**
     * Returns every message of the given type that was sent by or to memberId, ordered by
     * MessageClientID; for example memberId 7 with type 1 yields the direct messages exchanged
     * with member 7.
     */
    public ArrayList<MessageEntity> getChatHistory(int memberId, int messageType) {
        ArrayList<MessageEntity> chatHistory = new ArrayList<MessageEntity>();

        open();

        // The parentheses keep the OR together, so the type filter applies to both directions
        // instead of only to ToMemberID.
        String select = "SELECT  * FROM Message WHERE (FromMemberID=" + memberId + " OR ToMemberID=" + memberId + " )AND MessageType=" + messageType
                + " Order by MessageClientID";

        Log.e(getClass().getSimpleName(), "url " + select);
        Cursor historyCursor = database.rawQuery(select, null);
        historyCursor.moveToFirst();
        while (!historyCursor.isAfterLast()) {
            MessageEntity message = new MessageEntity();
            int i = -1;
            // SELECT * is read by position across 22 columns: 0 MessageID through 11
            // LocalFilePath, 12 and 13 the download and upload flags, 14 IsSnapChat, and finally
            // 19 MessageClientID, 20 MemberIDList and 21 IsDeleted.
            message.setId(historyCursor.getInt(++i));
            message.setFromMemberID(historyCursor.getInt(++i));
            message.setToMemberID(historyCursor.getInt(++i));
            message.setContent(historyCursor.getString(++i));
            message.setMessageDate(historyCursor.getString(++i));
            message.setReadDate(historyCursor.getString(++i));
            message.setContentType(historyCursor.getInt(++i));
            message.setScheduleDate(historyCursor.getString(++i));
            message.setScheduleOffsetDays(historyCursor.getInt(++i));
            message.setMessageType(historyCursor.getInt(++i));
            message.setMediaFileName(historyCursor.getString(++i));
            message.setLocalFilePath(historyCursor.getString(++i));
            // Flag columns become true when greater than 0, and a NULL reads as 0 and therefore
            // false.
            message.setIsDownloaded((historyCursor.getInt(++i) > 0) ? true : false);
            message.setIsUploaded((historyCursor.getInt(++i) > 0) ? true : false);
            message.setIsSnapChat((historyCursor.getInt(++i) > 0) ? true : false);
            message.setChatExpiryTime(historyCursor.getInt(++i));
            message.setMediaFileSize(historyCursor.getInt(++i));
            message.setMessageStatus(historyCursor.getInt(++i));
            message.setRecDate(historyCursor.getString(++i));
            message.setMessageClientID(historyCursor.getString(++i));
            message.setMemberIDList(historyCursor.getString(++i));
            message.setIsDeleted((historyCursor.getInt(++i) > 0) ? true : false);
            chatHistory.add(message);

            historyCursor.moveToNext();
        }
        close();

        return chatHistory;
    }

    /**
     * Returns text messages (ContentType 1) sent by memberId that still have MessageStatus 0.
     * updateAllPendingMessages later sets exactly this set of rows to status 1.
     */
    public ArrayList<MessageEntity> getPendingMessages(int memberId) {
        ArrayList<MessageEntity> pendingChat = new ArrayList<MessageEntity>();

        open();

        String select = "SELECT  * FROM Message WHERE FromMemberID=" + memberId + " AND ContentType=1 AND MessageStatus = 0";

        Cursor pendingCursor = database.rawQuery(select, null);
        pendingCursor.moveToFirst();
        while (!pendingCursor.isAfterLast()) {
            MessageEntity message = new MessageEntity();
            int i = -1;
            // Same positional mapping as getChatHistory, since both read SELECT * from Message.
            message.setId(pendingCursor.getInt(++i));
            message.setFromMemberID(pendingCursor.getInt(++i));
            message.setToMemberID(pendingCursor.getInt(++i));
            message.setContent(pendingCursor.getString(++i));
            message.setMessageDate(pendingCursor.getString(++i));
            message.setReadDate(pendingCursor.getString(++i));
            message.setContentType(pendingCursor.getInt(++i));
            message.setScheduleDate(pendingCursor.getString(++i));
            message.setScheduleOffsetDays(pendingCursor.getInt(++i));
            message.setMessageType(pendingCursor.getInt(++i));
            message.setMediaFileName(pendingCursor.getString(++i));
            message.setLocalFilePath(pendingCursor.getString(++i));
            message.setIsDownloaded((pendingCursor.getInt(++i) > 0) ? true : false);
            message.setIsUploaded((pendingCursor.getInt(++i) > 0) ? true : false);
            message.setIsSnapChat((pendingCursor.getInt(++i) > 0) ? true : false);
            message.setChatExpiryTime(pendingCursor.getInt(++i));
            message.setMediaFileSize(pendingCursor.getInt(++i));
            message.setMessageStatus(pendingCursor.getInt(++i));
            message.setRecDate(pendingCursor.getString(++i));
            message.setMessageClientID(pendingCursor.getString(++i));
            message.setMemberIDList(pendingCursor.getString(++i));
            message.setIsDeleted((pendingCursor.getInt(++i) > 0) ? true : false);
            pendingChat.add(message);

            pendingCursor.moveToNext();
        }
        close();

        return pendingChat;
    }

    /**
     * Returns the reminders that are due: rows whose scheduled date is today and whose scheduled
     * time is at or before the current local time.
     */
    public ArrayList<MessageEntity> getRemindMessages() {
        ArrayList<MessageEntity> remindChat = new ArrayList<MessageEntity>();

        open();

        // With the current local time 10:00, a reminder scheduled for 09:30 today matches and one
        // for 11:00 today does not yet. A row dated on another day never matches, because its date
        // must equal today's. The '+0 hours' modifier leaves the time unchanged.
        String select = "SELECT  * FROM Remind WHERE time(scheduledate) <= time('now', 'localtime','+0 hours') and date(scheduledate)=date('now', 'localtime')";

        Log.e(getClass().getSimpleName(), "query " + select);
        Cursor remindCursor = database.rawQuery(select, null);
        remindCursor.moveToFirst();
        while (!remindCursor.isAfterLast()) {
            MessageEntity message = new MessageEntity();
            int i = -1;
            message.setId(remindCursor.getInt(++i));
            message.setFromMemberID(remindCursor.getInt(++i));
            message.setToMemberID(remindCursor.getInt(++i));
            message.setContent(remindCursor.getString(++i));
            message.setMessageDate(remindCursor.getString(++i));
            message.setReadDate(remindCursor.getString(++i));
            message.setContentType(remindCursor.getInt(++i));
            message.setScheduleDate(remindCursor.getString(++i));
            message.setScheduleOffsetDays(remindCursor.getInt(++i));
            message.setMessageType(remindCursor.getInt(++i));
            message.setMediaFileName(remindCursor.getString(++i));
            message.setLocalFilePath(remindCursor.getString(++i));
            message.setIsDownloaded((remindCursor.getInt(++i) > 0) ? true : false);
            message.setIsUploaded((remindCursor.getInt(++i) > 0) ? true : false);
            message.setIsSnapChat((remindCursor.getInt(++i) > 0) ? true : false);
            message.setChatExpiryTime(remindCursor.getInt(++i));
            message.setMediaFileSize(remindCursor.getInt(++i));
            message.setMessageStatus(remindCursor.getInt(++i));
            message.setRecDate(remindCursor.getString(++i));
            // Each returned reminder gets a fresh client id from the current clock in milliseconds
            // rather than the stored one, so column 19 is never read.
            message.setMessageClientID(System.currentTimeMillis() + "");
            // Explicit indexes are needed because the counter stopped at 18 (RecDate) and column
            // 19 was skipped, which leaves MemberIDList at 20 and IsDeleted at 21.
            message.setMemberIDList(remindCursor.getString(20));
            message.setIsDeleted((remindCursor.getInt(21) > 0) ? true : false);
            remindChat.add(message);

            remindCursor.moveToNext();
        }
        close();

        return remindChat;
    }

    /**
     * Returns the members belonging to group grpId, filling only their id, first name and profile
     * picture; members missing from the Member table are not returned.
     */
    public ArrayList<Member> getGroupMembers(int grpId) {
        ArrayList<Member> memberlist = new ArrayList<Member>();

        open();

        // The subquery gets the group's member ids from GroupMember, where the group id is stored
        // in the Id column.
        String select = "select MemberId,Firstname,ProfilePic from Member where MemberID in(Select MemberID from GroupMember where Id = " + grpId + ")";

        Cursor memberCursor = database.rawQuery(select, null);
        memberCursor.moveToFirst();
        while (!memberCursor.isAfterLast()) {
            Member contact = new Member();
            int i = -1;
            contact.setId(memberCursor.getInt(++i));
            contact.setFirstName(memberCursor.getString(++i));
            contact.setProfilePic(memberCursor.getString(++i));
            memberlist.add(contact);

            memberCursor.moveToNext();
        }
        close();

        return memberlist;
    }

    /**
     * Returns only the MemberID values stored in GroupMember for group grpId, including ids that
     * have no row in Member.
     */
    public ArrayList<Integer> getGroupMembersID(int grpId) {
        ArrayList<Integer> memberlist = new ArrayList<Integer>();

        open();

        String select = "Select MemberID from GroupMember where Id = " + grpId;

        Cursor memberCursor = database.rawQuery(select, null);
        memberCursor.moveToFirst();
        while (!memberCursor.isAfterLast()) {
            memberlist.add(memberCursor.getInt(0));
            memberCursor.moveToNext();
        }
        close();

        return memberlist;
    }

    public Boolean updateGroupMember(int groupId, int ownerId, ContentValues values) {
        open();
        // Matches a single membership by group and member; despite its name, ownerId can be any
        // member id in that group.
        String whereClause = "Id = " + groupId + " AND MemberID = " + ownerId;
        Boolean flag = database.update("GroupMember", values, whereClause, null) > 0;
        close();
        return flag;
    }

    public Boolean updateGroup(int keyId, ContentValues values) {
        open();
        // Matches the group row by its Id and reports true only if at least one row changed.
        String whereClause = "Id = " + keyId;
        Boolean flag = database.update("FriendGroup", values, whereClause, null) > 0;
        close();
        return flag;
    }

    public Boolean updateMessages(String keyId, ContentValues values) {
        open();
        // keyId is spliced into the clause unquoted, so it must be text SQLite reads as a literal,
        // such as a digits-only client id, for the comparison to match.
        String whereClause = "MessageClientID = " + keyId;
        Boolean flag = database.update("Message", values, whereClause, null) > 0;
        close();
        return flag;
    }

    public Boolean updateAllMessages(int keyId, ContentValues values) {
        open();
        // Changes every message addressed to keyId, whatever its type or status.
        String whereClause = "ToMemberID = " + keyId;
        Boolean flag = database.update("Message", values, whereClause, null) > 0;

        close();
        return flag;
    }

    public Boolean updateAllLocalMessages(int keyId, ContentValues values) {
        open();
        // Changes every message sent by keyId, whatever its type or status.
        String whereClause = "FromMemberID = " + keyId;
        Boolean flag = database.update("Message", values, whereClause, null) > 0;

        close();
        return flag;
    }

    /**
     * Returns the highest non-zero MessageId stored, or 0 when there is none.
     */
    public int getLastMessageId() {

        int messageid = 0;
        open();

        // Rows with MessageId 0 are skipped, so a table that holds only such rows also yields 0.
        String select = "SELECT MessageId FROM Message WHERE MessageId <> 0  Order By MessageId DESC Limit 1";

        Cursor pendingCursor = database.rawQuery(select, null);
        pendingCursor.moveToFirst();
        // With no matching row, moveToFirst leaves the cursor on no row, and getInt throws
        // Android's CursorIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException. The
        // catch therefore leaves messageid at 0.
        try {
            messageid = pendingCursor.getInt(0);
        } catch (IndexOutOfBoundsException e) {
            // no stored message yet
        }
        close();

        return messageid;
    }

    /**
     * Returns the largest group Id in FriendGroup, or 0 when the table is empty, by the same
     * exception path as getLastMessageId.
     */
    public int getLastGroupId() {

        int groupId = 0;
        open();

        String select = "SELECT Id FROM FriendGroup Order By Id DESC Limit 1";

        Cursor pendingCursor = database.rawQuery(select, null);
        pendingCursor.moveToFirst();
        try {
            groupId = pendingCursor.getInt(0);
        } catch (IndexOutOfBoundsException e) {
            // no stored group yet
        }
        close();

        return groupId;
    }

    public Boolean updateAllPendingMessages(int memberId) {
        open();
        ContentValues values = new ContentValues();
        // Status moves from 0 to 1 only for rows matching the same filter as getPendingMessages,
        // so a later getPendingMessages call no longer returns them.
        values.put("MessageStatus", 1);
        String whereClause = "FromMemberID = " + memberId + " AND MessageStatus=0 AND ContentType=1";
        Boolean flag = database.update("Message", values, whereClause, null) > 0;

        close();
        return flag;
    }

    public Boolean deleteBlockMember(int fromId, int toId) {
        open();
        // The direction matters here: only the block from fromId against toId is removed, and a
        // block made in the opposite direction remains.
        String whereClause = "FromMemberID=" + fromId + " AND ToMemberID=" + toId;
        Boolean flag = database.delete("BlockedMember", whereClause, null) > 0;
        close();
        return flag;
    }

    public Boolean deleteMessage(String keyId) {
        open();
        // Like updateMessages, keyId is pasted in unquoted, so it must be a literal SQLite can
        // parse.
        String whereClause = "MessageClientID=" + keyId;
        Boolean flag = database.delete("Message", whereClause, null) > 0;
        close();
        return flag;
    }

    public Boolean deleteAllMessage(int keyId, int type) {

        open();
        // Removes the whole conversation with keyId for one message type; for example keyId 5 with
        // type 1 deletes every type 1 message from or to member 5.
        String whereClause = "( FromMemberID=" + keyId + " OR ToMemberID=" + keyId + " ) AND MessageType = " + type;
        Boolean flag = database.delete("Message", whereClause, null) > 0;
        close();
        return flag;
    }

    /**
     * Deletes each listed client id with its own statement, all inside one open/close pair; an
     * empty list deletes nothing.
     */
    public void deleteMessages(List<String> keyId) {
        open();
        for (String id : keyId) {
            String whereClause = "MessageClientID=" + id;
            database.delete("Message", whereClause, null);
        }
        close();
    }

    /**
     * Keeps only the given members in group grpId. For example, if the group stores members 1, 2
     * and 3 and the list holds 1 and 3, member 2's row is deleted. Rows of other groups are never
     * touched.
     */
    public void deleteExtraGrpMember(int grpId, ArrayList<GroupMember> members) {

        open();

        // Runs on the handle opened just above; insertTempMember first clears TempMember, so only
        // this list is compared.
        insertTempMember(members);

        // The NOT IN test compares MemberID only, so a member listed for any group in TempMember
        // keeps their row in grpId.
        String query = " DELETE From GroupMember Where MemberID NOT IN (select MemberID from TempMember)" +
                " and Id=" + grpId;

        database.execSQL(query);

        close();
    }

    /*Delete the member from the member group table*/
    public Boolean deleteGroupMember(int memId, int grpId) {
        open();

        // Removes a single membership; the member's row in Member and the group itself are left as
        // they are.
        String whereClause = "MemberID = " + memId + " AND Id = " + grpId;
        Boolean flag = database.delete("GroupMember", whereClause, null) > 0;
        close();
        return flag;
    }

    /*Delete the member*/
    public Boolean deleteMember(int memId) {
        open();

        // Removes the row only from Member; GroupMember rows and messages referring to this id
        // remain.
        String whereClause = "MemberID = " + memId;
        Boolean flag = database.delete("Member", whereClause, null) > 0;
        close();
        return flag;
    }

    /*Delete all the member from the group*/
    public Boolean deleteAllMember(int grpId) {
        open();

        // Removes every membership of the group while leaving the FriendGroup row in place.
        String whereClause = "Id = " + grpId;
        Boolean flag = database.delete("GroupMember", whereClause, null) > 0;
        close();
        return flag;
    }

    /*Delete the group from the group table*/
    public Boolean deleteGroup(int grpId) {
        open();

        // Removes only the FriendGroup row; its memberships are cleared separately through
        // deleteAllMember.
        String whereClause = "Id=" + grpId;
        Boolean flag = database.delete("FriendGroup", whereClause, null) > 0;
        close();
        return flag;
    }


    /*Get the user data from the table member*/
    public String getUserData(String column, int memberId) {
        // Returns one column's value for a member, or "" when no row matches or reading fails;
        // column is inserted into the SELECT list as written, so it must be valid SQL for Member.
        String result = "";
        open();

        String select = "select " + column + " from Member where MemberID = " + memberId;
        Cursor getData = database.rawQuery(select, null);

        try {
            // Checking the count first avoids reading from a cursor with no rows; any exception
            // raised while reading is swallowed, and result then stays "".
            if(getData.getCount() > 0){
                getData.moveToFirst();
                result = getData.getString(0);
            }

        } catch (IndexOutOfBoundsException e) {

        }catch (Exception e){

        }


        close();
        return result;
    }


    /*Get the event data from the table event*/
    public String getEventData(String column, int eventId) {
        // Returns one column's value for an event, or "" when the id matches nothing; column is
        // inserted into the SQL as written.
        String result = "";
        open();

        String select = "select " + column + " from EVENT where eventId = " + eventId;
        Cursor getData = database.rawQuery(select, null);
        getData.moveToFirst();

        try {
            // Without a count check, an empty result relies on getString throwing the
            // out-of-bounds exception caught below.
            result = getData.getString(0);
        } catch (IndexOutOfBoundsException e) {
            // no matching event
        }

        close();
        return result;
    }


    /*Get the group data from the table group*/
    public String getGroupData(String column, int grpId) {
        // Returns one column's value for a group, or "" when no group has that Id, using the same
        // exception path as getEventData.
        String result = "";
        open();

        String select = "select " + column + " from FriendGroup where Id = " + grpId;
        Cursor getData = database.rawQuery(select, null);
        getData.moveToFirst();

        try {
            result = getData.getString(0);
        } catch (IndexOutOfBoundsException e) {
            // no matching group
        }

        close();
        return result;
    }

    /*Is the user is block*/
    public Boolean isUserBLocked(int fromid, int toid) {
        open();

        // Checks whether fromid has blocked toid; for example isUserBLocked(5, 9) looks for the
        // row FromMemberID 5, ToMemberID 9.
        String select = "select count(*) from BlockedMember where FromMemberID = " + fromid + " AND ToMemberID = "
                + toid;
        Cursor getData = database.rawQuery(select, null);
        getData.moveToFirst();
        // count(*) always returns exactly one row, so moveToFirst succeeds even when nothing
        // matches, and result is then 0.
        int result = getData.getInt(0);
        close();

        return (result > 0) ? true : false;

    }

    /*Is the me is block*/
    public Boolean isMeBLocked(int fromid, int toid) {
        open();

        // The ids are swapped compared with isUserBLocked: isMeBLocked(5, 9) looks for
        // FromMemberID 9, ToMemberID 5, meaning that 9 has blocked 5.
        String select = "select count(*) from BlockedMember where FromMemberID = " + toid + " AND ToMemberID = "
                + fromid;
        Cursor getData = database.rawQuery(select, null);
        getData.moveToFirst();
        int result = getData.getInt(0);
        close();

        return (result > 0) ? true : false;

    }


    /*Is group available in table*/
    public Boolean isGroupAvailable(int groupId) {
        open();

        // The count is 0 or more, and any count above zero counts as available.
        String select = "select count(*) from FriendGroup where Id = " + groupId;
        Cursor getData = database.rawQuery(select, null);
        getData.moveToFirst();
        int result = getData.getInt(0);
        close();

        return (result > 0) ? true : false;

    }


    /*Is member is available in table*/
    public Boolean isMemberAvailable(int memberId) {
        open();

        // True when Member holds at least one row with this MemberID, without checking GroupMember
        // or LocalContact.
        String select = "select count(*) from Member where MemberID = " + memberId;
        Cursor getData = database.rawQuery(select, null);
        getData.moveToFirst();
        int result = getData.getInt(0);
        close();

        return (result > 0) ? true : false;

    }

    /**
     * Returns the ids from memberIds that have no row in Member; for example, input 3, 4 and 8
     * with members 3 and 8 stored gives 4.
     */
    public ArrayList<Integer> getMissingMemberIds(ArrayList<Integer> memberIds) {
        open();

        ArrayList<Integer> members = new ArrayList<>();
        // Temp is emptied first so that ids left from an earlier call do not show up as missing in
        // this one.
        database.delete("Temp",null,null);
        // Runs on the handle opened above, since insertTemp does not open one itself.
        insertTemp(memberIds);
        String select = "select MemberID from Temp where MemberID NOT IN (select MemberID from Member)";
        Cursor memberCursor = database.rawQuery(select, null);
        memberCursor.moveToFirst();
        while (!memberCursor.isAfterLast()) {
            members.add(memberCursor.getInt(0));
            memberCursor.moveToNext();
        }
        close();

        return members;

    }

    /**
     * Needs an already open database and does not clear Temp first; getMissingMemberIds clears it
     * before calling this.
     */
    public void insertTemp(ArrayList<Integer> members){

        for (int id : members) {

            ContentValues val = new ContentValues();
            val.put("MemberID", id);

            database.insert("Temp", null, val);
        }

    }

    /**
     * Needs an already open database. It clears TempMember first, so the table ends up holding
     * exactly this list, which deleteExtraGrpMember then compares against.
     */
    public void insertTempMember(ArrayList<GroupMember> list){
        database.delete("TempMember", null, null);

        for (GroupMember groupMember : list) {
            ContentValues val = new ContentValues();
            val.put("MemberID", groupMember.getMemberID());
            val.put("Id", groupMember.getGroupID());
            val.put("IsOwner", groupMember.getIsOwner());
            val.put("IsModerator", groupMember.getIsModerator());
            val.put("JoinDate", groupMember.getJoinDate());
            val.put("IsActive", groupMember.getIsActive());
            val.put("IsRequestAccepted", groupMember.getIsRequestAccepted());

            database.insert("TempMember", null, val);

        }

    }
    /**
     * Deletes the same due reminders that getRemindMessages returns, so it belongs after those
     * reminders have been read and handled; called first, it would delete them unread.
     */
    public void deleteRemindMessages(){
        open();

        String whereClause = "time(scheduledate) <= time('now', 'localtime','+0 hours') and date(scheduledate)=date('now', 'localtime')";
        database.delete("Remind", whereClause, null);
        close();
    }


    /**
     * Deletes the event rows with this id, like removeEvent, but without reporting whether any row
     * was removed.
     */
    public void deleteEvet(int id){
        open();

        String whereClause = "eventId = " + id;
        database.delete("EVENT", whereClause, null);
        close();
    }

    /**
     * Copies the first name from LocalContact onto every Member row with the same MobileNo, so
     * members show the names saved in local contacts.
     */
    public void updateName(){

        open();
        database.beginTransaction();
        // The EXISTS filter limits the update to members who have a matching local contact;
        // without it, the subquery would set FirstName to NULL for every other member.
        String query = "Update Member Set FirstName = (select FirstName from LocalContact l where l.MobileNo = Member.MobileNo) \n" +
                "where exists (select * from LocalContact \n" +
                "                where LocalContact.MobileNo = Member.MobileNo );";


        database.execSQL(query);

        // Marking the transaction successful before endTransaction makes it commit; if
        // endTransaction ran without this mark, the update would be rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();
        close();
    }


}
