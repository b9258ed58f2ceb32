// The hub of the stand-in for the Wave52 server: SignalR hub "socketServer" over server-sent events.
//
// The protocol, laid out like ASP.NET SignalR 2 and reduced to what the app's client stand-in
// (stubs/signalr) and this server use; every request carries AccessToken=..&MemberID=.. of a
// signed-in member, else 401:
//   GET  signalr/negotiate?clientProtocol=1.5&connectionData=[{"name":"socketserver"}]&AccessToken=..&MemberID=..
//        -> {"ConnectionToken":"..","ConnectionId":".."}
//   GET  signalr/connect?transport=serverSentEvents&connectionToken=..&connectionData=..&AccessToken=..&MemberID=..
//        -> text/event-stream, kept open: "data: initialized" first, then one event per server call:
//           data: {"M":[{"H":"socketServer","M":"MethodName","A":[args...]}]}
//   POST signalr/send?transport=serverSentEvents&connectionToken=..&AccessToken=..&MemberID=..
//        form body data={"H":"socketServer","M":"SendMessage","A":[args...],"I":n}
//        -> {"I":"n"} or {"I":"n","E":"error"}
//   POST signalr/abort?transport=serverSentEvents&connectionToken=..&AccessToken=..&MemberID=..
//        -> ends that connection's stream and forgets it (the client's stop())
// Methods the app calls: SendMessage(MessageEntity, Member), MessageRead(msgId, messageClientId,
// fromMemberId), MarkAllRead(memberId). A dead stream is noticed when a write to it fails.
package com.ralnerix.wave52.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.stub.Wire.FriendGroup;
import com.ralnerix.wave52.stub.Wire.GroupMember;
import com.ralnerix.wave52.stub.Wire.Member;
import com.ralnerix.wave52.stub.Wire.Message;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Hub {
    private final StubServer server;
    private final ObjectMapper mapper;
    private final Map<String, Connection> connections = new HashMap<>();

    Hub(StubServer server, ObjectMapper mapper) {
        this.server = server;
        this.mapper = mapper;
    }

    /** Handles signalr/{what}; runs under the server's lock like every api call. */
    void handle(HttpExchange ex, String what, Map<String, String> q, byte[] body) throws IOException {
        Member me = server.signedIn(q);
        Connection c = connections.get(q.get("connectionToken"));
        if (me == null) {
            StubServer.send(ex, 401, "not signed in");
        } else if (what.equals("negotiate")) {
            String token = UUID.randomUUID().toString();
            connections.put(token, new Connection(me.Id));
            // Negotiate answers with only the token and a connection id. ASP.NET SignalR 2 also
            // returns fields such as Url, ProtocolVersion, KeepAliveTimeout and TryWebSockets.
            StubServer.send(ex, 200, mapper.writeValueAsString(
                    StubServer.obj("ConnectionToken", token, "ConnectionId", UUID.randomUUID().toString())));
        } else if (c == null || c.memberId != me.Id) {
            StubServer.send(ex, 400, "unknown connection");
        } else if (what.equals("connect")) {
            ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(200, 0);
            c.exchange = ex;
            c.out = ex.getResponseBody();
            // After "initialized", nothing is written until a server call, whereas SignalR 2 sends
            // periodic keep-alive frames. There is also no start step here: a signalr/start
            // request with a valid connection reaches the 404 branch, while SignalR 2 clients from
            // protocol 1.4 send start after connecting.
            if (!write(c, "initialized")) {
                connections.values().remove(c);
            }
        } else if (what.equals("send")) {
            JsonNode call = mapper.readTree(StubServer.query(new String(body, StandardCharsets.UTF_8)).get("data"));
            Map<String, Object> reply = StubServer.obj("I", call.path("I").asText());
            try {
                invoke(me, call.path("M").asText(), call.path("A"));
            } catch (RuntimeException e) {
                // The exception's own message always goes back to the caller. SignalR 2 instead
                // sends a generic hub error text unless detailed errors are switched on.
                reply.put("E", String.valueOf(e.getMessage()));
            }
            StubServer.send(ex, 200, mapper.writeValueAsString(reply));
        } else if (what.equals("abort")) {
            connections.values().remove(c);
            if (c.exchange != null) {
                c.exchange.close();
            }
            StubServer.send(ex, 200, "aborted");
        } else {
            StubServer.send(ex, 404, "not found");
        }
    }

    private void invoke(Member me, String method, JsonNode a) {
        switch (method.toLowerCase(Locale.ENGLISH)) {
            case "sendmessage":
                sendMessage(me, mapper.convertValue(a.get(0), Message.class));
                break;
            case "messageread":
                call(a.get(2).asInt(), "MessageStatus", a.get(0).asInt(), a.get(1).textValue(), 3);
                break;
            case "markallread":
                call(a.get(0).asInt(), "AllChatRead", me.Id);
                break;
            default:
                throw new IllegalArgumentException("Unknown hub method " + method);
        }
    }

    private void sendMessage(Member me, Message m) {
        m.FromMemberID = me.Id;
        m.SenderName = me.FirstName;
        m.SenderProfilePic = me.ProfilePic;
        List<Integer> to = new ArrayList<>();
        if (m.MessageType == 2) {
            FriendGroup g = server.groups.get(m.ToMemberID);
            if (g != null) {
                m.GroupName = g.GroupName;
                m.GroupProfilePic = g.ProfilePic;
            }
            for (GroupMember gm : server.membersOf(m.ToMemberID)) {
                if (gm.MemberID != me.Id) {
                    to.add(gm.MemberID);
                }
            }
        } else {
            to.add(m.ToMemberID);
        }
        Member sender = server.pub(me);
        if (m.IsTyping) {
            for (int id : to) {
                call(id, "MessageReceived", m, sender);
            }
            return;
        }
        m.Id = ++server.lastMessageId;
        server.messages.add(m);
        call(me.Id, "MessageStatus", m.Id, m.MessageClientID, 1);
        boolean reached = false;
        for (int id : to) {
            reached |= call(id, "MessageReceived", m, sender);
        }
        if (reached) {
            call(me.Id, "MessageStatus", m.Id, m.MessageClientID, 2);
        }
    }

    /** Calls a client method on every live connection of the member; true when one took it. */
    boolean call(int memberId, String method, Object... args) {
        String event;
        try {
            event = mapper.writeValueAsString(StubServer.obj("M",
                    Collections.singletonList(StubServer.obj("H", "socketServer", "M", method, "A", args))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        boolean reached = false;
        for (Iterator<Connection> it = connections.values().iterator(); it.hasNext(); ) {
            Connection c = it.next();
            if (c.memberId == memberId && c.out != null) {
                if (write(c, event)) {
                    reached = true;
                } else {
                    it.remove();
                }
            }
        }
        return reached;
    }

    void closeAll() {
        for (Connection c : connections.values()) {
            if (c.exchange != null) {
                c.exchange.close();
            }
        }
        connections.clear();
    }

    private static boolean write(Connection c, String data) {
        try {
            c.out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
            c.out.flush();
            return true;
        } catch (IOException e) {
            c.exchange.close();
            return false;
        }
    }

    private static final class Connection {
        final int memberId;
        HttpExchange exchange;
        OutputStream out;

        Connection(int memberId) {
            this.memberId = memberId;
        }
    }
}
