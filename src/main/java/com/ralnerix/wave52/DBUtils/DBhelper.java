/*
 * Defines the SQLite schema for a local database file of members, contacts, friends, groups,
 * blocks, devices, invitations, messages, reminders and events, and writes rows into a users
 * table. Column and table names are public string constants. Private CREATE statements are built
 * from them, so the schema and any query code that uses the constants stay in step. Android's
 * SQLiteOpenHelper calls onCreate once for a new file and onUpgrade when DB_VERSION rises; both
 * run the same idempotent statements. insertuserdata is the only write path here, opening a
 * writable handle per call and closing it afterwards.
 */
package com.ralnerix.wave52.DBUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

/**
 * Nothing is opened when an instance is built; the file is opened or created on the first
 * getWritableDatabase or getReadableDatabase call, which is when onCreate or onUpgrade runs.
 */
public class DBhelper extends SQLiteOpenHelper
{

    /**
     * File name inside the app's private database directory; a different name yields a separate,
     * empty database.
     */
    public static final String DB_NAME = "newdb.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a higher value here
     * triggers onUpgrade on the next open.
     */
    public static final int DB_VERSION = 1;

    /**
     * The same column name is used in Member, LocalContact, GroupMember, TempMember, MemberDevice,
     * MemberInvitation and Temp, so it means a different role per table: key in Member, a plain
     * value elsewhere.
     */
    public static final String MEMBER_ID = "MemberID";
    public static final String MOBILE_NO = "MobileNo";

    public static final String FIRST_NAME = "FirstName";
    /**
     * The constant name differs from the stored column name "Token"; queries must use the constant
     * so both agree.
     */
    public static final String TOCKEN = "Token";
    public static final String PROFILE_PIC = "ProfilePic";

    public static final String ONLINE_STATUS = "OnlineStatus";
    public static final String ACCESS_TOKEN = "AccessToken";
    public static final String TAG_LINE = "TagLine";
    public static final String CREATED_ON = "CreatedOn";
    public static final String DEFAULT_CHATEXPIRY_TIME = "DefaultChatExpiryTime";

    /**
     * FRIEND_ID and GROUP_ID both resolve to "Id", so each table that uses either has a column
     * literally named Id.
     */
    public static final String FRIEND_ID = "Id";
    public static final String FROM_MEMBER_ID = "FromMemberID";
    public static final String TO_MEMBER_ID = "ToMemberID";
    public static final String REQUEST_DATE = "RequestDate";
    public static final String REQUEST_STATUS = "RequestStatus";
    public static final String UPDATE_DATE = "UpdateDate";
    public static final String IS_ACTIVE = "IsActive";

    /**
     * Also used in GroupMember and TempMember, where the column holding the group is therefore
     * named Id rather than something group-specific.
     */
    public static final String GROUP_ID = "Id";
    public static final String GROUP_NAME = "GroupName";
    public static final String OWNER_ID = "OwnerID";
    public static final String TOTAL_MEMBERS = "TotalMembers";
    public static final String ONLINE_MEMBERS = "OnlineMembers";

    public static final String IS_OWNER = "IsOwner";
    public static final String IS_MODERATOR = "IsModerator";
    public static final String JOIN_DATE = "JoinDate";
    public static final String IS_REQUEST_ACCEPTED = "IsRequestAccepted";

    public static final String IS_BLOCKED = "IsBlocked";
    public static final String BLOCKDATE = "BlockDate";

    public static final String DEVICE_ID = "DeviceID";
    public static final String DEVICE_TYPE = "DeviceType";
    public static final String IS_FBID = "IsFBID";
    public static final String INVITATION_DATE = "InvitationDate";
    public static final String IS_ACCEPTED = "IsAccepted";
    public static final String ACCEPTED_DATE = "AcceptedDate";

    public static final String INVITE_EMAIL_ID = "InviteEmailID";

    public static final String CONTENT_TYPE = "ContentType";

    /**
     * Table names are case-insensitive in SQLite, but these exact strings are what the CREATE
     * statements and callers share.
     */
    public static final String TABLE_MEMBER = "Member";
    public static final String TABLE_LOCAL_CONTACTS = "LocalContact";
    public static final String TABLE_FRIEND = "Friend";
    public static final String TABLE_FRIEND_GROUP = "FriendGroup";
    public static final String TABLE_GROUP_MEMBER = "GroupMember";
    public static final String TABLE_BLOCKED_MEMBER = "BlockedMember";
    public static final String TABLE_MEMBER_DEVICE = "MemberDevice";
    public static final String TABLE_MEMBER_INVITATION = "MemberInvitation";

    // Message table
    public static final String READ_DATE = "ReadDate";

    public static final String SCHEDULE_DATE = "ScheduleDate";

    public static final String SCHEDULE_OFFSET_DAYS = "ScheduleOffsetDays";

    public static final String TABLE_MESSAGE = "Message";

    public static final String CONTENT = "Content";

    public static final String MESSAGE_DATE = "MessageDate";

    public static final String MESSAGE_ID = "MessageID";

    public static final String MESSAGE_TYPE = "MessageType";

    public static final String MEDIA_FILE_NAME = "MediaFileName";

    public static final String LOCAL_FILE_PATH = "LocalFilePath";

    public static final String IS_DOWNLOADED = "IsDownloaded";

    public static final String IS_UPLOADED = "IsUploaded";

    public static final String IS_SNAP_CHAT = "IsSnapChat";

    public static final String CHAT_EXPIRY_TIME = "ChatExpiryTime";

    public static final String MEDIA_FILE_SIZE = "MediaFileSize";

    public static final String MESSAGE_STATUS = "MessageStatus";

    public static final String REC_DATE = "RecDate";

    /**
     * NOT NULL in both Message and Remind, so every inserted message row must carry this value or
     * the insert fails.
     */
    public static final String MESSAGE_CLIENT_ID = "MessageClientID";

    /**
     * A list of member ids stored as one text value of up to 200 characters; any splitting or
     * joining happens outside this class.
     */
    public static final String MEMBER_ID_LIST = "MemberIDList";

    public static final String IS_DELETED = "IsDeleted";

    // EVENT
    public static final String TABLE_EVENT = "EVENT";
    /**
     * Event columns carry an "event" prefix, and event-member columns an "eventMember" prefix, so
     * they never collide with the shared member column names above.
     */
    public static final String EVENT_ID = "eventId";
    public static final String EVENT_TITLE = "eventTitle";
    public static final String EVENT_DESCRIPTION = "eventDescription";
    public static final String EVENT_LOCATION = "eventLocation";
    public static final String EVENT_LATITUDE = "eventLatitude";
    public static final String EVENT_LONGITUDE = "eventLongitude";
    public static final String EVENT_STARTDATE = "eventStartDate";
    public static final String EVENT_ENDDATE = "eventEndDate";
    public static final String EVENT_OWNERID = "eventOwnerId";
    public static final String EVENT_CREATEDON = "eventCreatedOn";
    public static final String EVENT_ALLOWOTHERTOINVITE = "eventAllowOtherToInvite";
    public static final String EVENT_TOTALINVITED = "eventTotalInvited";
    public static final String EVENT_PROFILEPIC = "eventProfilePic";
    public static final String EVENT_STATUS = "eventStatus";


    // EventMember
    public static final String TABLE_EVENT_MEMBER = "EVENT_MEMBER";
    /**
     * These columns copy a member's profile fields into each event-member row, so updating Member
     * does not change them.
     */
    public static final String EVENT_MEMBER_invitationID = "eventMemberInvitationId";
    public static final String EVENT_MEMBER_isModerator = "eventMemberIsModerator";
    public static final String EVENT_MEMBER_invitationDate = "eventMemberInvitationDate";
    public static final String EVENT_MEMBER_status = "eventMemberStatus";
    public static final String EVENT_MEMBER_id = "eventMemberId";
    public static final String EVENT_MEMBER_firstName = "eventMemberFirstName";
    public static final String EVENT_MEMBER_tagLine = "eventMemberTagLine";
    public static final String EVENT_MEMBER_profilePic = "eventMemberProfilePic";
    public static final String EVENT_MEMBER_mobileNo = "eventMemberMobileNumber";
    public static final String EVENT_MEMBER_createdOn = "eventMemberCratedOn";
    public static final String EVENT_MEMBER_onlineStatus = "eventMemberOnlineStatus";
    public static final String EVENT_MEMBER_accessToken = "eventMemberAccessToken";
    public static final String EVENT_MEMBER_webAccessToken = "eventMemberWebAccessToken";
    public static final String EVENT_MEMBER_defaultChatExpiryTime = "eventMemberDefaultChatExpiryTime";


    /**
     * Remind is built with the same column list as Message, so a row can be copied between the two
     * tables column for column.
     */
    public static final String TABLE_REMIND = "Remind";

    /**
     * AUTOINCREMENT makes SQLite hand out MemberID values that are never reused, even after rows
     * are deleted, when the insert omits the id.
     */
    private static final String CREATE_TABLE_MEMBER = "create table if not exists " + TABLE_MEMBER
            + "(" + MEMBER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + FIRST_NAME + " VARCHAR(50) NOT NULL ,"
            + MOBILE_NO + " VARCHAR(15) NOT NULL ,"
            + CREATED_ON + " DATETIME NOT NULL ,"
            + TOCKEN + " VARCHAR(100) ,"
            + PROFILE_PIC + " VARCHAR(100) ,"
            + ONLINE_STATUS + " INTEGER ,"
            + ACCESS_TOKEN + " INTEGER ,"
            + TAG_LINE + " VARCHAR(200) ,"
            + DEFAULT_CHATEXPIRY_TIME + " INTEGER );";


    /**
     * Keyed by MobileNo, so a second row with an already stored number is rejected; MemberID here
     * is required but may repeat.
     */
    private static final String CREATE_TABLE_LOCAL_CONTACTS = "create table if not exists " + TABLE_LOCAL_CONTACTS
            + "(" + MEMBER_ID + " INTEGER NOT NULL, "
            + FIRST_NAME + " VARCHAR(50) NOT NULL ,"
            + MOBILE_NO + " VARCHAR(15) PRIMARY KEY ,"
            + CREATED_ON + " DATETIME  ,"
            + TOCKEN + " VARCHAR(100) ,"
            + PROFILE_PIC + " VARCHAR(100) ,"
            + ONLINE_STATUS + " INTEGER ,"
            + ACCESS_TOKEN + " INTEGER ,"
            + TAG_LINE + " VARCHAR(200) ,"
            + DEFAULT_CHATEXPIRY_TIME + " INTEGER );";

    /**
     * Id is generated by SQLite; nothing stops two rows for the same FromMemberID and ToMemberID
     * pair.
     */
    private static final String CREATE_TABLE_FRIEND = "create table if not exists " + TABLE_FRIEND
            + "(" + FRIEND_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + FROM_MEMBER_ID + " INTEGER NOT NULL ,"
            + TO_MEMBER_ID + " INTEGER NOT NULL ,"
            + REQUEST_DATE + " DATETIME ,"
            + REQUEST_STATUS + " INTEGER(11) ,"
            + UPDATE_DATE + " DATETIME ,"
            + IS_BLOCKED + " BOOLEAN );";

    /**
     * CreatedOn, GroupName and OwnerID are NOT NULL, so a group insert must supply all three.
     */
    private static final String CREATE_TABLE_FRIEND_GROUP = "create table if not exists " + TABLE_FRIEND_GROUP
            + "(" + GROUP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + GROUP_NAME + " VARCHAR(50) NOT NULL ,"
            + OWNER_ID + " INTEGER NOT NULL ,"
            + PROFILE_PIC + " VARCHAR(15) ,"
            + CREATED_ON + " DATETIME NOT NULL ,"
            + IS_ACTIVE + " BOOLEAN ,"
            + ONLINE_MEMBERS + " INTEGER ,"
            + TOTAL_MEMBERS + " INTEGER );";

    /**
     * With no primary key, the same member can be added to the same group more than once; the
     * TempMember table below has the same columns plus a composite key.
     */
    private static final String CREATE_TABLE_GROUP_MEMBER = "create table if not exists " + TABLE_GROUP_MEMBER
            + "(" + MEMBER_ID + " INTEGER NOT NULL , "
            + GROUP_ID + " INTEGER NOT NULL ,"
            + IS_OWNER + " BOOLEAN ,"
            + IS_MODERATOR + " BOOLEAN ,"
            + JOIN_DATE + " DATETIME NOT NULL ,"
            + IS_ACTIVE + " BOOLEAN ,"
            + IS_REQUEST_ACCEPTED + " BOOLEAN  NOT NULL);";

    /**
     * The composite key on (MemberID, Id) allows one row per member per group; a second insert for
     * the same pair fails.
     */
    private static final String CREATE_TABLE_TEMP_MEMBER = "create table if not exists " + "TempMember"
            + "(" + MEMBER_ID + " INTEGER NOT NULL , "
            + GROUP_ID + " INTEGER NOT NULL ,"
            + IS_OWNER + " BOOLEAN ,"
            + IS_MODERATOR + " BOOLEAN ,"
            + JOIN_DATE + " DATETIME NOT NULL ,"
            + IS_ACTIVE + " BOOLEAN ,"
            + IS_REQUEST_ACCEPTED + " BOOLEAN  NOT NULL,"
            + " " + " " + "PRIMARY KEY (" + MEMBER_ID + " , "
            + GROUP_ID + " ));";


    /**
     * Keyed on the ordered pair, so member 5 blocking member 9 and member 9 blocking member 5 are
     * two separate rows, while repeating either one fails.
     */
    private static final String CREATE_TABLE_BLOCKED_MEMBER = "create table if not exists " + TABLE_BLOCKED_MEMBER
            + "(" + FROM_MEMBER_ID + " INTEGER , "
            + TO_MEMBER_ID + " INTEGER ,"
            + BLOCKDATE + " DATETIME ,"
            + " " + " " + "PRIMARY KEY (" + FROM_MEMBER_ID + " , "
            + TO_MEMBER_ID + " ));";

    /**
     * No key, so one member can hold several device rows, including repeats of the same device id.
     */
    private static final String CREATE_TABLE_MEMBER_DEVICE = "create table if not exists " + TABLE_MEMBER_DEVICE
            + "(" + MEMBER_ID + " INTEGER NOT NULL , "
            + DEVICE_ID + " VARCHAR(150) NOT NULL ,"
            + DEVICE_TYPE + " INTEGER  NOT NULL);";

    /**
     * AcceptedDate is NOT NULL even though IsAccepted may be null, so an invitation row must carry
     * some AcceptedDate value from the start.
     */
    private static final String CREATE_TABLE_MEMBER_INVITATION = "create table if not exists " + TABLE_MEMBER_INVITATION
            + "(" + MEMBER_ID + " INTEGER NOT NULL,"
            + INVITE_EMAIL_ID + " VARCHAR(100) NOT NULL ,"
            + IS_FBID + "  BOOLEAN,"
            + INVITATION_DATE + " DATETIME NOT NULL ,"
            + IS_ACCEPTED + " BOOLEAN ,"
            + ACCEPTED_DATE + " DATETIME NOT NULL);";

    /**
     * MessageID is a plain INTEGER and not a key, so it may be null or repeat; MessageDate,
     * FromMemberID, ContentType and MessageClientID must be supplied.
     */
    private static final String CREATE_TABLE_MESSAGE = "create table if not exists " + TABLE_MESSAGE
            + "(" + MESSAGE_ID + " INTEGER ,"
            + FROM_MEMBER_ID + " INTEGER NOT NULL,"
            + TO_MEMBER_ID + "  INTEGER,"
            + CONTENT + " VARCHAR(2500),"
            + MESSAGE_DATE + " DATETIME NOT NULL ,"
            + READ_DATE + " DATETIME ,"
            + CONTENT_TYPE + " INTEGER NOT NULL,"
            + SCHEDULE_DATE + " DATETIME ,"
            + SCHEDULE_OFFSET_DAYS + " INTEGER ,"
            + MESSAGE_TYPE + " INTEGER ,"
            + MEDIA_FILE_NAME + " VARCHAR(35),"
            + LOCAL_FILE_PATH + " VARCHAR(250),"
            + IS_DOWNLOADED + " BOOLEAN ,"
            + IS_UPLOADED + " BOOLEAN ,"
            + IS_SNAP_CHAT + " BOOLEAN ,"
            + CHAT_EXPIRY_TIME + " INTEGER ,"
            + MEDIA_FILE_SIZE + " INTEGER,"
            + MESSAGE_STATUS + " INTEGER,"
            + REC_DATE + " DATETIME,"
            + MESSAGE_CLIENT_ID + " VARCHAR(20) NOT NULL,"
            + MEMBER_ID_LIST + " VARCHAR(200),"
            + IS_DELETED + " BOOLEAN);";

    /**
     * Column list identical to Message, including the NOT NULL rules.
     */
    private static final String CREATE_TABLE_REMIND = "create table if not exists " + TABLE_REMIND
            + "(" + MESSAGE_ID + " INTEGER ,"
            + FROM_MEMBER_ID + " INTEGER NOT NULL,"
            + TO_MEMBER_ID + "  INTEGER,"
            + CONTENT + " VARCHAR(2500),"
            + MESSAGE_DATE + " DATETIME NOT NULL ,"
            + READ_DATE + " DATETIME ,"
            + CONTENT_TYPE + " INTEGER NOT NULL,"
            + SCHEDULE_DATE + " DATETIME ,"
            + SCHEDULE_OFFSET_DAYS + " INTEGER ,"
            + MESSAGE_TYPE + " INTEGER ,"
            + MEDIA_FILE_NAME + " VARCHAR(35),"
            + LOCAL_FILE_PATH + " VARCHAR(250),"
            + IS_DOWNLOADED + " BOOLEAN ,"
            + IS_UPLOADED + " BOOLEAN ,"
            + IS_SNAP_CHAT + " BOOLEAN ,"
            + CHAT_EXPIRY_TIME + " INTEGER ,"
            + MEDIA_FILE_SIZE + " INTEGER,"
            + MESSAGE_STATUS + " INTEGER,"
            + REC_DATE + " DATETIME,"
            + MESSAGE_CLIENT_ID + " VARCHAR(20) NOT NULL,"
            + MEMBER_ID_LIST + " VARCHAR(200),"
            + IS_DELETED + " BOOLEAN);";

    /**
     * Written with literal lower-case column names rather than constants; insertuserdata uses the
     * same literals as ContentValues keys.
     */
    private static final String CREATE_TABLE_USERS = "create table if not exists users (id INTEGER, firstname VARCHAR(50), lastname VARCHAR(50), dob VARCHAR(20));";
    /**
     * A single required MemberID column with no key, so the same id can appear many times.
     */
    private static final String CREATE_TABLE_TEMP = "create table if not exists " + "Temp"
            + "(" + MEMBER_ID + " INTEGER NOT NULL);";

    /**
     * eventId is INTEGER PRIMARY KEY, which makes it the row id: a supplied value is stored as is,
     * an omitted one is assigned by SQLite, and a repeated value fails.
     */
    private static final String CREATE_TABLE_EVENT = "create table if not exists " + TABLE_EVENT
            + "(" + EVENT_ID + " INTEGER PRIMARY KEY ,"
            + EVENT_TITLE + " VARCHAR(50),"
            + EVENT_DESCRIPTION + " VARCHAR(250),"
            + EVENT_LOCATION + " VARCHAR(50),"
            + EVENT_LATITUDE + " VARCHAR(50),"
            + EVENT_LONGITUDE + " VARCHAR(50),"
            + EVENT_STARTDATE + " DATETIME,"
            + EVENT_ENDDATE + " DATETIME,"
            + EVENT_OWNERID + " INTEGER,"
            + EVENT_CREATEDON + " DATETIME,"
            + EVENT_ALLOWOTHERTOINVITE + " BOOLEAN,"
            + EVENT_TOTALINVITED + " INTEGER,"
            + EVENT_PROFILEPIC + " VARCHAR(100),"
            + EVENT_STATUS + " INTEGER );";


    /**
     * No primary key, so the same member can appear several times for the same invitation.
     */
    private static final String CREATE_TABLE_EVENT_MEMBER = "create table if not exists " + TABLE_EVENT_MEMBER
            + "(" + EVENT_MEMBER_invitationID + " INTEGER ,"
            + EVENT_MEMBER_isModerator + " BOOLEAN,"
            + EVENT_MEMBER_invitationDate + " DATETIME,"
            + EVENT_MEMBER_status + " INTEGER,"
            + EVENT_MEMBER_id + " INTEGER NOT NULL,"
            + EVENT_MEMBER_firstName + " VARCHAR(50),"
            + EVENT_MEMBER_tagLine + " VARCHAR(100),"
            + EVENT_MEMBER_profilePic + " VARCHAR(100),"
            + EVENT_MEMBER_mobileNo + " VARCHAR(15),"
            + EVENT_MEMBER_createdOn + " DATETIME,"
            + EVENT_MEMBER_onlineStatus + " INTEGER,"
            + EVENT_MEMBER_accessToken + " VARCHAR(150),"
            + EVENT_MEMBER_webAccessToken + " VARCHAR(100),"
            + EVENT_MEMBER_defaultChatExpiryTime + " INTEGER );";


    public DBhelper(Context context)
    {
        // A null cursor factory makes queries return SQLite's default cursor type.
        super(context, DB_NAME, null, DB_VERSION);
    }


    /**
     * Runs inside the helper's open transaction when the file has no stored version; none of the
     * statements declares a foreign key, so their order does not change the resulting schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE_BLOCKED_MEMBER);

        db.execSQL(CREATE_TABLE_FRIEND);

        db.execSQL(CREATE_TABLE_FRIEND_GROUP);

        db.execSQL(CREATE_TABLE_GROUP_MEMBER);

        db.execSQL(CREATE_TABLE_MEMBER);

        db.execSQL(CREATE_TABLE_MEMBER_DEVICE);

        db.execSQL(CREATE_TABLE_MEMBER_INVITATION);

        db.execSQL(CREATE_TABLE_MESSAGE);

        db.execSQL(CREATE_TABLE_TEMP);

        db.execSQL(CREATE_TABLE_EVENT);

        db.execSQL(CREATE_TABLE_EVENT_MEMBER);

        db.execSQL(CREATE_TABLE_TEMP_MEMBER);

        db.execSQL(CREATE_TABLE_REMIND);

        db.execSQL(CREATE_TABLE_LOCAL_CONTACTS);
        db.execSQL(CREATE_TABLE_USERS);
    }


    /**
     * Because every statement uses "if not exists", rerunning them only adds tables absent from
     * the file; existing tables keep their rows and their old columns, so a column added to a
     * CREATE string reaches only freshly created databases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Create the tables that are missing
        onCreate(db);
    }


    /*
     * Inserts a row into the users table
     * */
    public void insertuserdata(HashMap<String, String> queryValues)
    {
        // The first call on a new or older file runs onCreate or onUpgrade before returning.
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Logs at error level under the tag "id"; concatenating with "" turns a missing key into
        // the text "null" instead of throwing.
        Log.e("id", "" + queryValues.get("id"));
        // Values go in as strings; the INTEGER affinity of the id column turns text such as "42"
        // into the integer 42, and a key absent from the map stores NULL.
        values.put("id", queryValues.get("id"));
        values.put("firstname", queryValues.get("firstname"));
        values.put("lastname", queryValues.get("lastname"));
        values.put("dob", queryValues.get("dob"));
        // On a constraint or other failure, SQLiteDatabase.insert logs the error and returns -1
        // instead of throwing, and that result is not passed back to the caller.
        database.insert("users", null, values);
        // Each call closes the handle it opened, so the next call to this method or
        // getWritableDatabase opens it again.
        database.close();
    }


}
