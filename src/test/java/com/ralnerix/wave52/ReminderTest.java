/*
 * Robolectric tests cover the local database. One sends a scheduled message from Bob through the
 * server and checks that it comes back as a reminder at its time; two check that DBhelper keeps
 * and stores user rows. count opens its own DBhelper on each call and closes both the cursor and
 * the database, so it can be polled inside waitFor. Each test starts from Robolectric's fresh
 * application state, which is why the user-table tests can expect exactly one row.
 */
package com.ralnerix.wave52;

import static com.ralnerix.wave52.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnerix.wave52.DBUtils.DBhelper;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Service.SignalRService;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static int count(String table) {
        SQLiteDatabase db = new DBhelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // table is concatenated into the SQL, so it must be a plain table name, and only constants
        // are passed.
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    @Test
    public void aScheduledMessageComesBackAtItsTimeAndLeavesTheRemindTable() throws Exception {
        // Setup is done by hand instead of in @Before, so the finally block below tears down: the
        // service first, then Bob's connection, then the server.
        startServer();
        Member me = signIn("15550000001");
        Member bob = signIn("15550000002");
        useSession(me);
        knowMember(bob);
        SignalRService service = startService();
        // A synchronized list lets the listener add from whichever thread the service calls it on
        // while the test reads it.
        final List<MessageEntity> told = Collections.synchronizedList(new ArrayList<MessageEntity>());
        service.setOnMessageReceive(new ListenerAdapter() {
            @Override
            public void onMessageReceive(MessageEntity messageEntity, Member member) {
                told.add(messageEntity);
            }
        });
        HubConnection bobConnection = hubConnection(bob);
        HubProxy bobProxy = bobConnection.createHubProxy("socketServer");
        start(bobConnection);
        try {
            final SQLController sqlController = new SQLController(RuntimeEnvironment.getApplication());
            MessageEntity scheduled = SignalRServiceTest.text(bob, me.getId(), "6001", "Dentist at three");
            // The schedule time is two seconds ahead in local time, in the pattern
            // yyyy-MM-dd'T'HH:mm:ss. Nearer than that, the reminder could fire before the first
            // wait ends.
            scheduled.setScheduleDate(LocalDateTime.now().plusSeconds(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
            bobProxy.invoke("SendMessage", scheduled, bob);
            // First the message arrives as usual, with one row in Remind waiting for its time.
            waitFor("the message and its reminder", () -> sqlController.getChatHistory(bob.getId(), 1).size() == 1 && count("Remind") == 1);

            // Sleeping three seconds puts real time past the schedule, and idling the main looper
            // for 60 seconds runs any delayed work due by then on Robolectric's clock.
            Thread.sleep(3000);
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            waitFor("the reminder in the conversation", () -> sqlController.getChatHistory(bob.getId(), 1).size() == 2);
            assertEquals(0, count("Remind"));
            assertEquals("Dentist at three", sqlController.getChatHistory(bob.getId(), 1).get(1).getContent());
            // The listener is told twice, once for the original message and once for the reminder.
            assertEquals(2, told.size());
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(shadowOf(notifications).size() > 0);
        } finally {
            service.onDestroy();
            bobConnection.stop();
            stopServer();
        }
    }

    @Test
    public void anExistingDatabaseOpensAfterAnUpgradeWithItsRows() {
        DBhelper helper = new DBhelper(RuntimeEnvironment.getApplication());
        HashMap<String, String> user = new HashMap<>();
        user.put("id", "1");
        helper.insertuserdata(user);
        // what SQLiteOpenHelper does with this file once DB_VERSION is raised
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.onUpgrade(db, DBhelper.DB_VERSION, DBhelper.DB_VERSION + 1);
        db.close();
        // The row inserted before the upgrade must still be counted afterwards.
        assertEquals(1, count("users"));
    }

    @Test
    public void insertuserdataStoresARow() {
        HashMap<String, String> user = new HashMap<>();
        user.put("id", "1");
        user.put("firstname", "Ann");
        user.put("lastname", "Lee");
        user.put("dob", "1990-01-01");
        new DBhelper(RuntimeEnvironment.getApplication()).insertuserdata(user);
        // A single row is expected because the users table starts empty in each test.
        assertEquals(1, count("users"));
    }
}
