package com.ralnerix.wave52;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.Activity.ChatScreenActivity;
import com.ralnerix.wave52.Activity.HomeActivity;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Service.SignalRService;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;
import com.ralnerix.wave52.stub.StubServer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the tests share: the server stand-in started in-process on the app's server setting, the
 * sign-in codes it prints, members signed in over HTTP or through a hub connection of their own,
 * and waiting while the main looper runs.
 */
public class TestSupport {

    public static final String URL = "http://127.0.0.1:8052/";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static PrintStream realOut;
    private static StubServer server;
    /** The server's login answers by member id, as VerificationActivity keeps them. */
    private static final java.util.Map<Integer, String> loginAnswers = new java.util.HashMap<>();

    /** Starts the server, keeping what it prints (the sign-in codes). */
    public static void startServer() throws Exception {
        final PrintStream out = System.out;
        realOut = out;
        printed.reset();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        server = StubServer.start(8052);
        // the device's media player: every sound (the notification tone) plays for a moment
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(200, 0);
            }
        });
    }

    public static void stopServer() {
        server.stop();
        server = null;
        System.setOut(realOut);
    }

    /** The last code the server printed for a number. */
    public static String codeFor(String number) {
        String out;
        synchronized (printed) {
            out = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
        Matcher matcher = Pattern.compile("code for " + number + ": (\\d{4})").matcher(out);
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** A call to the server as the given member (null: no token pair); answers the wrapper. */
    public static LoginResponse call(Member as, String path, String json) throws Exception {
        String query = as == null ? "" : (path.contains("?") ? "&" : "?") + "AccessToken=" + as.getAccessToken() + "&MemberID=" + as.getId();
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + "api.svc/" + path + query).openConnection();
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        return MAPPER.readValue(connection.getInputStream(), LoginResponse.class);
    }

    /** Signs a number in over HTTP with the code the server printed. */
    public static Member signIn(String number) throws Exception {
        call(null, "GetOTP", "{\"loginName\":\"" + number + "\"}");
        LoginResponse login = call(null, "login", "{\"loginName\":\"" + number + "\",\"password\":\"" + codeFor(number) + "\"}");
        Member member = MAPPER.readValue(login.getScalarResult(), Member.class);
        loginAnswers.put(member.getId(), login.getScalarResult());
        return member;
    }

    /** Makes the app's session that of a signed-in member, as VerificationActivity leaves it. */
    public static void useSession(Member member) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager session = new SessionManager(app);
        session.setStringPref("loginUser", loginAnswers.get(member.getId()));
        session.setBooleanPref("isLogin", true);
        session.setIntPref("memberId", member.getId());
        session.setStringPref("memberProf", member.getProfilePic());
        session.setIntPref("accessToken", member.getAccessToken());
        new SQLController(app).insertMembers(member);
    }

    /** A member known to this app's database (as a contact who is a member). */
    public static void knowMember(Member member) {
        new SQLController(RuntimeEnvironment.getApplication()).insertMembers(member);
    }

    /** Starts SignalRService as HomeActivity does, connected, and lets activities bind to it. */
    public static SignalRService startService() throws Exception {
        final SignalRService service = Robolectric.buildService(SignalRService.class).create().startCommand(0, 0).get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignalRService.class), service.onBind(null));
        final Field connection = SignalRService.class.getDeclaredField("mHubConnection");
        connection.setAccessible(true);
        waitFor("the service's hub connection", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((HubConnection) connection.get(service)).getState() == ConnectionState.Connected;
            }
        });
        return service;
    }

    private static final Logger QUIET = new Logger() {
        @Override
        public void log(String message, LogLevel level) {
        }
    };

    /** Another member's own hub connection, as the other phone's SignalRService holds it; not started yet. */
    public static HubConnection hubConnection(Member member) {
        return new HubConnection(URL, "AccessToken=" + member.getAccessToken() + "&MemberID=" + member.getId(), true, QUIET);
    }

    public static void start(HubConnection connection) throws Exception {
        connection.start(new ServerSentEventsTransport(QUIET)).get();
    }

    /** A finger on a RecyclerView row: a tap, or held for a long press. */
    public static void touch(RecyclerView list, int position, boolean longPress) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Opens the chat with another member, bound to the running service. */
    public static ChatScreenActivity openChat(Member other) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatScreenActivity.class)
                .putExtra("name", "Bob").putExtra("id", other.getId()).putExtra("tagLine", "")
                .putExtra("profile", "").putExtra("type", 1).putExtra("mobile", other.getMobileNo());
        ChatScreenActivity chat = Robolectric.buildActivity(ChatScreenActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return chat;
    }

    /** The list of one of HomeActivity's pages (0 chats, 1 contacts, 2 groups, 3 events). */
    public static RecyclerView page(HomeActivity home, int index) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        return (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.chatList);
    }

    /** The messages (not typing signs) that reach another member's hub connection. */
    public static List<MessageEntity> received(HubProxy proxy) {
        final List<MessageEntity> received = Collections.synchronizedList(new ArrayList<MessageEntity>());
        proxy.on("MessageReceived", new SubscriptionHandler2<MessageEntity, Member>() {
            @Override
            public void run(MessageEntity message, Member sender) {
                if (!message.isTyping()) {
                    received.add(message);
                }
            }
        }, MessageEntity.class, Member.class);
        return received;
    }

    /** A content provider (phone book, media store) that answers queries with the rows given. */
    public abstract static class RowsProvider extends ContentProvider {
        protected abstract Object[][] rows(Uri uri);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows(uri)) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
