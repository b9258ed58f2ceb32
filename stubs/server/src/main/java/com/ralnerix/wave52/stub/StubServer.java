// A stand-in for the Wave52 app's server: one small in-memory program for local runs and tests.
//
// README
// Start: mvn -q -f stubs/server/pom.xml compile exec:java   (port 8052 on 127.0.0.1; -Dexec.args=PORT for
// another), or in-process: StubServer.start(port) ... stop(). Every answer is computed from what
// members sent before; nothing survives a restart.
// Keeps (in memory): members (signed in by a code that is printed, "code for <loginName>: 1234", in
// place of an SMS), their phone-book numbers, blocks, groups and group members, events and
// invitations, chat messages, feedback; files (profile pictures, chat media) in a temp folder.
// Answers: POST api.svc/<call>?AccessToken=<int>&MemberID=<int> with a JSON body (GET api.svc/friends/{id}),
// always as {"IsSuccess","Message","ScalarResult" (the payload as a JSON string),"ResponseCode"};
// a call whose token pair matches no signed-in member is refused, except GetOTP and login.
// GET upload/profile/NAME, upload/Images|Videos|Audios|Documents/NAME and thumb?img=NAME serve
// stored files without a token; double slashes in paths are fine. The hub is in Hub.java.
// Leaves out: real SMS, video stills (a video's NAME.jpg is simply missing, 404), image scaling
// (thumb serves the uploaded image as it is; NAME_large.jpg is the same bytes as NAME.jpg),
// recent chats (always []), reminders, online counts, the server's own chat deletion, any checks
// beyond the token pair.
package com.ralnerix.wave52.stub;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.stub.Wire.BlockedMember;
import com.ralnerix.wave52.stub.Wire.Event;
import com.ralnerix.wave52.stub.Wire.EventMember;
import com.ralnerix.wave52.stub.Wire.FriendGroup;
import com.ralnerix.wave52.stub.Wire.GroupMember;
import com.ralnerix.wave52.stub.Wire.Member;
import com.ralnerix.wave52.stub.Wire.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs an in-memory HTTP server whose single handler normalises the request path and routes it
 * three ways: paths under signalr/ go to the hub, paths under api.svc/ go to api, and any other
 * path is looked up as a stored upload file. Member, group, event, invitation and message state
 * lives in this object's maps and lists, and here it is touched under the object's lock, since api
 * is synchronized and the hub is entered inside synchronized (this). A client first calls GetOTP
 * and then login with the printed code, which is removed once it succeeds; login sets the
 * AccessToken that signedIn later checks together with MemberID on every other call. Each api.svc
 * answer goes out with HTTP status 200 even on failure, as an envelope built by ok or fail, and ok
 * turns the payload into a JSON string unless it is already a String. Changes that concern other
 * members are pushed to them through hub.call.
 */
public final class StubServer {
    private static final DateTimeFormatter WIRE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter EVENT_DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    private static final List<String> MEDIA = Arrays.asList("Images", "Videos", "Audios", "Documents");

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final SecureRandom random = new SecureRandom();
    private final Hub hub = new Hub(this, mapper);
    private final Path files;
    private HttpServer http;
    private ExecutorService threads;

    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<Integer, Set<String>> numbers = new HashMap<>();
    private final List<BlockedMember> blocks = new ArrayList<>();
    final Map<Integer, FriendGroup> groups = new LinkedHashMap<>();
    private final List<GroupMember> groupMembers = new ArrayList<>();
    private final Map<Integer, Event> events = new LinkedHashMap<>();
    private final List<EventMember> invitations = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    private final List<JsonNode> feedback = new ArrayList<>();
    private int lastMemberId, lastGroupId, lastEventId, lastInvitationId;
    int lastMessageId;

    private StubServer() throws IOException {
        files = Files.createTempDirectory("wave52-stub");
    }

    /** Starts the server on 127.0.0.1:port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.http.createContext("/", server::handle);
        server.threads = Executors.newCachedThreadPool();
        server.http.setExecutor(server.threads);
        server.http.start();
        return server;
    }

    public void stop() {
        synchronized (this) {
            hub.closeAll();
        }
        http.stop(0);
        threads.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8052;
        StubServer server = start(port);
        System.out.println("Wave52 stub server on http://127.0.0.1:" + port + "/ (files in " + server.files + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) {
        try {
            // from the raw text: java.net.URI reads a leading "//" as the start of a host name
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            String path = URLDecoder.decode(target[0].replace("+", "%2B"), "UTF-8").replaceAll("/+", "/").replaceFirst("^/", "");
            Map<String, String> q = query(target.length > 1 ? target[1] : null);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("signalr/")) {
                synchronized (this) {
                    hub.handle(ex, path.substring("signalr/".length()), q, body);
                }
                return;
            }
            if (path.startsWith("api.svc/")) {
                Map<String, Object> answer;
                try {
                    answer = api(path.substring("api.svc/".length()), q, body);
                } catch (RuntimeException | IOException e) {
                    answer = fail(e.toString());
                }
                send(ex, 200, mapper.writeValueAsString(answer));
                return;
            }
            String[] parts = path.split("/");
            Path file = null;
            if (parts.length == 3 && parts[0].equals("upload") && (parts[1].equals("profile") || MEDIA.contains(parts[1]))) {
                file = file(parts[1], parts[2]);
            } else if (path.equals("thumb") && q.containsKey("img")) {
                file = file("Images", q.get("img"));
            }
            if (file != null && Files.isRegularFile(file)) {
                byte[] bytes = Files.readAllBytes(file);
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            } else {
                send(ex, 404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private synchronized Map<String, Object> api(String call, Map<String, String> q, byte[] body) throws IOException {
        String name = call.toLowerCase(Locale.ENGLISH);
        JsonNode in = name.equals("uploadmedia") || body.length == 0 ? mapper.createObjectNode() : mapper.readTree(body);
        if (name.equals("getotp")) {
            String login = in.path("loginName").asText();
            String code = String.valueOf(1000 + random.nextInt(9000));
            codes.put(login, code);
            System.out.println("code for " + login + ": " + code);
            return ok(null, "A code was sent to " + login);
        }
        if (name.equals("login")) {
            String login = in.path("loginName").asText();
            if (!in.path("password").asText().equals(codes.get(login))) {
                return fail("Invalid code");
            }
            codes.remove(login);
            Member me = null;
            for (Member m : members.values()) {
                if (m.MobileNo.equals(login)) {
                    me = m;
                }
            }
            if (me == null) {
                me = new Member();
                me.Id = ++lastMemberId;
                me.FirstName = login;
                me.MobileNo = login;
                me.CreatedOn = now();
                members.put(me.Id, me);
            }
            me.AccessToken = 1 + random.nextInt(Integer.MAX_VALUE - 1);
            return ok(me, "Signed in");
        }
        Member me = signedIn(q);
        if (me == null) {
            return fail("Refused: AccessToken and MemberID do not match a signed-in member");
        }
        if (name.startsWith("friends/")) {
            int id = Integer.parseInt(name.substring("friends/".length()));
            Set<String> book = numbers.getOrDefault(id, Collections.<String>emptySet());
            List<Member> friends = new ArrayList<>();
            for (Member m : members.values()) {
                if (m.Id != id && book.contains(digits(m.MobileNo))) {
                    friends.add(pub(m));
                }
            }
            return ok(obj("RecentChats", new ArrayList<>(), "Friends", friends, "Groups", groupsOf(me.Id, 0)), null);
        }
        switch (name) {
            case "synccontacts": {
                Set<String> book = numbers.computeIfAbsent(me.Id, k -> new HashSet<>());
                for (JsonNode n : in.path("mobileNoList")) {
                    if (!digits(n.asText()).isEmpty()) {
                        book.add(digits(n.asText()));
                    }
                }
                return ok(null, "Contacts synced");
            }
            case "editprofile": {
                JsonNode m = in.path("member");
                me.FirstName = text(m, "FirstName", me.FirstName);
                me.TagLine = text(m, "TagLine", me.TagLine);
                me.ProfilePic = savePic(in, me.ProfilePic);
                for (Map.Entry<Integer, Set<String>> e : numbers.entrySet()) {
                    if (e.getKey() != me.Id && e.getValue().contains(digits(me.MobileNo))) {
                        hub.call(e.getKey(), "profileEdit", pub(me));
                    }
                }
                return ok(me, "Profile updated");
            }
            case "members": {
                List<Member> list = new ArrayList<>();
                for (int id : ids(in.path("idList"))) {
                    if (members.containsKey(id)) {
                        list.add(pub(members.get(id)));
                    }
                }
                return ok(list, null);
            }
            case "blockmember": {
                int other = in.path("memberID").asInt();
                unblock(me.Id, other);
                BlockedMember b = new BlockedMember();
                b.FromMemberID = me.Id;
                b.ToMemberID = other;
                b.BlockDate = now();
                blocks.add(b);
                hub.call(other, "iamBlocked", me.Id);
                return ok(null, "Blocked");
            }
            case "unblockmember": {
                int other = in.path("memberID").asInt();
                unblock(me.Id, other);
                hub.call(other, "iamUnBlocked", me.Id);
                return ok(null, "Unblocked");
            }
            case "myblockedcontacts": {
                List<BlockedMember> list = new ArrayList<>();
                for (BlockedMember b : blocks) {
                    if (b.FromMemberID == me.Id || b.ToMemberID == me.Id) {
                        list.add(b);
                    }
                }
                return ok(list, null);
            }
            case "chats": {
                int last = in.path("lastMessageID").asInt();
                List<Message> page = new ArrayList<>();
                for (Message m : messages) {
                    boolean mine = m.FromMemberID == me.Id
                            || (m.MessageType == 2 ? membership(m.ToMemberID, me.Id) != null : m.ToMemberID == me.Id);
                    if (m.Id > last && mine && page.size() < 50) {
                        page.add(m);
                    }
                }
                return ok(page, null);
            }
            case "deletefullchat":
                return ok(null, "Chat deleted");
            case "feedback":
                feedback.add(in);
                return ok(null, "Thank you for your feedback");
            case "uploadmedia": {
                String folder = q.get("folder");
                if (!MEDIA.contains(folder)) {
                    return fail("Unknown folder " + folder);
                }
                String fileName = String.valueOf(q.get("fileName"));
                String ext = fileName.replaceAll("^.*?(\\.[A-Za-z0-9]+)?$", "$1");
                String stored = UUID.randomUUID().toString().replace("-", "") + ext;
                Files.createDirectories(files.resolve(folder));
                Files.write(files.resolve(folder).resolve(stored), body);
                return ok(stored, "Uploaded");
            }
            case "groups": {
                List<FriendGroup> list = groupsOf(me.Id, in.path("lastGroupID").asInt());
                List<GroupMember> all = new ArrayList<>();
                for (FriendGroup g : list) {
                    all.addAll(membersOf(g.Id));
                }
                return ok(obj("Groups", list, "GroupMembers", all), null);
            }
            case "grouplist": {
                List<FriendGroup> list = new ArrayList<>();
                for (int id : ids(in.path("idList"))) {
                    if (groups.containsKey(id)) {
                        list.add(groups.get(id));
                    }
                }
                return ok(list, null);
            }
            case "groupmembers":
                return ok(membersOf(in.path("groupID").asInt()), null);
            case "creategroup": {
                FriendGroup g = new FriendGroup();
                g.Id = ++lastGroupId;
                g.GroupName = in.path("group").path("GroupName").asText();
                g.OwnerID = me.Id;
                g.CreatedOn = now();
                g.ProfilePic = savePic(in, g.ProfilePic);
                groups.put(g.Id, g);
                join(g, me.Id, true);
                for (int id : ids(in.path("invitedMembers"))) {
                    join(g, id, false);
                }
                List<GroupMember> list = membersOf(g.Id);
                for (GroupMember gm : list) {
                    if (gm.MemberID != me.Id) {
                        hub.call(gm.MemberID, "GroupCreated", g, list);
                    }
                }
                return ok(obj("frndGroup", g, "grpMembers", list), "Group created");
            }
            case "editgroup": {
                FriendGroup g = groups.get(in.path("group").path("Id").asInt());
                if (g == null) {
                    return fail("No such group");
                }
                g.GroupName = text(in.path("group"), "GroupName", g.GroupName);
                g.ProfilePic = savePic(in, g.ProfilePic);
                for (GroupMember gm : membersOf(g.Id)) {
                    if (gm.MemberID != me.Id) {
                        hub.call(gm.MemberID, "groupUpdated", g);
                    }
                }
                return ok(g, "Group updated");
            }
            case "addtogroup": {
                FriendGroup g = groups.get(in.path("groupID").asInt());
                if (g == null) {
                    return fail("No such group");
                }
                for (int id : ids(in.path("invitedMembers"))) {
                    join(g, id, false);
                }
                List<GroupMember> list = membersOf(g.Id);
                for (GroupMember gm : list) {
                    if (gm.MemberID != me.Id) {
                        hub.call(gm.MemberID, "membersAddedToGroup", g, list);
                    }
                }
                return ok(obj("frndGroup", g, "grpMembers", list), "Members added");
            }
            case "removefromgroup": {
                FriendGroup g = groups.get(in.path("groupID").asInt());
                int gone = in.path("memberID").asInt();
                GroupMember leaving = g == null ? null : membership(g.Id, gone);
                if (leaving == null) {
                    return fail("Not a member of this group");
                }
                List<GroupMember> told = membersOf(g.Id);
                groupMembers.remove(leaving);
                List<GroupMember> rest = membersOf(g.Id);
                int newOwner = 0;
                if (g.OwnerID == gone && !rest.isEmpty()) {
                    GroupMember next = rest.get(0);
                    next.IsOwner = true;
                    next.IsModerator = true;
                    g.OwnerID = newOwner = next.MemberID;
                }
                g.TotalMembers = rest.size();
                for (GroupMember gm : told) {
                    hub.call(gm.MemberID, "groupMemberLeft", g.Id, gone, newOwner);
                }
                return ok(null, gone == me.Id ? "You left the group" : "Member removed");
            }
            case "events": {
                int last = in.path("lastEventID").asInt();
                List<Event> list = new ArrayList<>();
                for (Event e : events.values()) {
                    if (e.Id > last && statusOf(e, me.Id) != 0) {
                        list.add(view(e, me.Id));
                    }
                }
                return ok(list, null);
            }
            case "createvent": {
                Event e = new Event();
                e.Id = ++lastEventId;
                e.OwnerID = me.Id;
                e.CreatedOn = now();
                fill(e, in);
                events.put(e.Id, e);
                invite(e, ids(in.path("invitedMembers")));
                return ok(view(e, me.Id), "Event created");
            }
            case "editevent": {
                Event e = events.get(in.path("evnt").path("Id").asInt());
                if (e == null) {
                    return fail("No such event");
                }
                fill(e, in);
                for (EventMember inv : invitationsOf(e.Id)) {
                    hub.call(inv.Id, "eventUpdated", view(e, inv.Id));
                }
                return ok(view(e, me.Id), "Event updated");
            }
            case "eventinvite": {
                Event e = events.get(in.path("eventID").asInt());
                if (e == null) {
                    return fail("No such event");
                }
                invite(e, ids(in.path("invitedMembers")));
                return ok(null, "Invited");
            }
            case "eventmembers": {
                List<EventMember> list = new ArrayList<>();
                for (EventMember inv : invitationsOf(in.path("eventID").asInt())) {
                    list.add(eventMember(inv));
                }
                int size = in.path("pageSize").asInt() > 0 ? in.path("pageSize").asInt() : Math.max(list.size(), 1);
                int from = Math.min((Math.max(in.path("pageIndex").asInt(), 1) - 1) * size, list.size());
                return ok(list.subList(from, Math.min(from + size, list.size())), null);
            }
            case "eventdelete": {
                int id = in.path("eventID").asInt();
                events.remove(id);
                for (EventMember inv : invitationsOf(id)) {
                    hub.call(inv.Id, "eventDeleted", id);
                }
                invitations.removeIf(inv -> inv.EventID == id);
                return ok(null, "Event deleted");
            }
            case "updateinvitation": {
                Event e = events.get(in.path("eventID").asInt());
                EventMember inv = e == null ? null : invitation(e.Id, me.Id);
                if (inv == null) {
                    return fail("Not invited to this event");
                }
                inv.Status = in.path("status").asInt();
                hub.call(e.OwnerID, "eventInvitationChanged", eventMember(inv), e.Id, inv.Status);
                return ok(null, "Invitation updated");
            }
            case "removefromevent": {
                int id = in.path("eventID").asInt();
                int member = in.path("memberID").asInt();
                invitations.removeIf(inv -> inv.EventID == id && inv.Id == member);
                if (events.containsKey(id)) {
                    events.get(id).TotalInvited = invitationsOf(id).size();
                }
                return ok(null, "Invitation removed");
            }
            default:
                return fail("Unknown call " + call);
        }
    }

    // ---- members and groups

    /** The member whose MemberID and AccessToken are in the query, or null. */
    synchronized Member signedIn(Map<String, String> q) {
        try {
            Member m = members.get(Integer.parseInt(q.get("MemberID")));
            return m != null && m.AccessToken != 0 && m.AccessToken == Integer.parseInt(q.get("AccessToken")) ? m : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A copy: convertValue hands the same object back when the types match (Jackson before 2.10). */
    private <T> T copy(T value, Class<T> type) {
        try {
            return mapper.treeToValue(mapper.valueToTree(value), type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The member as others see it: without the access token. */
    Member pub(Member m) {
        Member p = copy(m, Member.class);
        p.AccessToken = 0;
        return p;
    }

    private void unblock(int from, int to) {
        blocks.removeIf(b -> b.FromMemberID == from && b.ToMemberID == to);
    }

    List<GroupMember> membersOf(int groupId) {
        List<GroupMember> list = new ArrayList<>();
        for (GroupMember gm : groupMembers) {
            if (gm.GroupID == groupId) {
                list.add(gm);
            }
        }
        return list;
    }

    private GroupMember membership(int groupId, int memberId) {
        for (GroupMember gm : membersOf(groupId)) {
            if (gm.MemberID == memberId) {
                return gm;
            }
        }
        return null;
    }

    private List<FriendGroup> groupsOf(int memberId, int afterId) {
        List<FriendGroup> list = new ArrayList<>();
        for (FriendGroup g : groups.values()) {
            if (g.Id > afterId && membership(g.Id, memberId) != null) {
                list.add(g);
            }
        }
        return list;
    }

    private void join(FriendGroup g, int memberId, boolean owner) {
        if (members.containsKey(memberId) && membership(g.Id, memberId) == null) {
            GroupMember gm = new GroupMember();
            gm.MemberID = memberId;
            gm.GroupID = g.Id;
            gm.IsOwner = owner;
            gm.IsModerator = owner;
            gm.JoinDate = now();
            groupMembers.add(gm);
        }
        g.TotalMembers = membersOf(g.Id).size();
    }

    // ---- events

    private void fill(Event e, JsonNode in) throws IOException {
        JsonNode ev = in.path("evnt");
        e.Title = text(ev, "Title", e.Title);
        e.Description = text(ev, "Description", e.Description);
        e.Location = text(ev, "Location", e.Location);
        if (ev.hasNonNull("strStartDate")) {
            e.StartDate = LocalDate.parse(ev.get("strStartDate").asText(), EVENT_DATE).atStartOfDay().format(WIRE_DATE);
        }
        if (ev.hasNonNull("strEndDate")) {
            e.EndDate = LocalDate.parse(ev.get("strEndDate").asText(), EVENT_DATE).atStartOfDay().format(WIRE_DATE);
        }
        e.AllowOtherToInvite = ev.path("AllowOtherToInvite").asBoolean(e.AllowOtherToInvite);
        e.ProfilePic = savePic(in, e.ProfilePic);
    }

    private void invite(Event e, List<Integer> ids) {
        List<Integer> added = new ArrayList<>();
        for (int id : ids) {
            if (members.containsKey(id) && id != e.OwnerID && invitation(e.Id, id) == null) {
                EventMember inv = new EventMember();
                inv.EventID = e.Id;
                inv.InvitationID = ++lastInvitationId;
                inv.InvitationDate = now();
                inv.Status = 1;
                inv.Id = id;
                invitations.add(inv);
                added.add(id);
            }
        }
        e.TotalInvited = invitationsOf(e.Id).size();
        for (int id : added) {
            hub.call(id, "eventInvitation", view(e, id));
        }
    }

    private List<EventMember> invitationsOf(int eventId) {
        List<EventMember> list = new ArrayList<>();
        for (EventMember inv : invitations) {
            if (inv.EventID == eventId) {
                list.add(inv);
            }
        }
        return list;
    }

    private EventMember invitation(int eventId, int memberId) {
        for (EventMember inv : invitationsOf(eventId)) {
            if (inv.Id == memberId) {
                return inv;
            }
        }
        return null;
    }

    /** 3 for the owner, the invitation's status for an invitee, else 0. */
    private int statusOf(Event e, int memberId) {
        EventMember inv = invitation(e.Id, memberId);
        return e.OwnerID == memberId ? 3 : inv == null ? 0 : inv.Status;
    }

    private Event view(Event e, int viewer) {
        Event v = copy(e, Event.class);
        v.Status = statusOf(e, viewer);
        return v;
    }

    private EventMember eventMember(EventMember inv) {
        EventMember v = copy(inv, EventMember.class);
        Member m = members.get(inv.Id);
        v.FirstName = m.FirstName;
        v.TagLine = m.TagLine;
        v.ProfilePic = m.ProfilePic;
        v.MobileNo = m.MobileNo;
        v.CreatedOn = m.CreatedOn;
        return v;
    }

    // ---- files, JSON and HTTP

    /** Saves profilePicBinary (base64) as NAME.jpg and NAME_large.jpg; empty keeps the current name. */
    private String savePic(JsonNode in, String current) throws IOException {
        String base64 = in.path("profilePicBinary").asText("");
        if (base64.isEmpty() || base64.equals("null")) {
            return current;
        }
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        String name = UUID.randomUUID().toString().replace("-", "");
        Files.createDirectories(files.resolve("profile"));
        Files.write(files.resolve("profile").resolve(name + ".jpg"), bytes);
        Files.write(files.resolve("profile").resolve(name + "_large.jpg"), bytes);
        return name + ".jpg";
    }

    /** The stored file folder/name; only the last part of name counts. */
    private Path file(String folder, String name) {
        Path last = Paths.get(name).getFileName();
        return last == null ? null : files.resolve(folder).resolve(last.toString());
    }

    private Map<String, Object> ok(Object payload, String message) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("IsSuccess", true);
        answer.put("Message", message == null ? "OK" : message);
        answer.put("ScalarResult", payload == null || payload instanceof String ? payload : mapper.writeValueAsString(payload));
        answer.put("ResponseCode", 200);
        return answer;
    }

    private static Map<String, Object> fail(String message) {
        return obj("IsSuccess", false, "Message", message, "ScalarResult", null, "ResponseCode", 400);
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String text(JsonNode node, String key, String fallback) {
        return node.hasNonNull(key) ? node.get(key).asText() : fallback;
    }

    private static List<Integer> ids(JsonNode array) {
        List<Integer> list = new ArrayList<>();
        for (JsonNode n : array) {
            list.add(n.asInt());
        }
        return list;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static String now() {
        return LocalDateTime.now().format(WIRE_DATE);
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
