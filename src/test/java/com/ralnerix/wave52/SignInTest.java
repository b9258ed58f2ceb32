package com.ralnerix.wave52;

import static com.ralnerix.wave52.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnerix.wave52.Activity.LoginActivity;
import com.ralnerix.wave52.Activity.SyncActivity;
import com.ralnerix.wave52.Activity.VerificationActivity;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.SignalRModels.Member;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A fresh server per test; startServer also resets the captured output that codeFor searches.
     */
    @Before
    public void start() throws Exception {
        startServer();
    }

    @After
    public void stop() {
        stopServer();
    }

    @Test
    public void theCodeTheServerSentSignsInAndStartsTheSync() throws Exception {
        // The number is typed with spaces; the verification intent must carry it as
        // "+15550000001", spaces removed and plus kept.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.number_edt)).setText("+1 555 000 0001");
        login.findViewById(R.id.next_btn).performClick();
        // The click's work finishes off the main thread, so waitFor idles the main looper every 20
        // ms until a start is queued, failing after 15 seconds; peek leaves the intent queued for
        // getNextStartedActivity to take.
        waitFor("the verification screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent verify = shadowOf(login).getNextStartedActivity();
        assertEquals("+15550000001", verify.getStringExtra("e164number"));

        // Reusing the login screen's intent hands VerificationActivity the same e164number extra.
        final VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        ((EditText) verification.findViewById(R.id.code)).setText(codeFor("15550000001"));
        verification.findViewById(R.id.verify_btn).performClick();
        waitFor("the sync screen", () -> shadowOf(verification).peekNextStartedActivity() != null);
        assertEquals(SyncActivity.class.getName(), shadowOf(verification).getNextStartedActivity().getComponent().getClassName());
        // A new SessionManager reads the preferences the activity wrote.
        SessionManager session = new SessionManager(verification);
        assertTrue(session.getBooleanPref("isLogin"));
        // Only presence is checked: a positive member id and a nonzero token.
        assertTrue(session.getIntPref("memberId") > 0 && session.getIntPref("accessToken") != 0);
    }

    @Test
    public void anEmptyNumberAndAWrongLengthCodeAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The field is left empty; the assertions follow at once with no wait, so the refusal must
        // happen within the click itself.
        login.findViewById(R.id.next_btn).performClick();
        assertEquals("Enter your mobile number with its country code", String.valueOf(((EditText) login.findViewById(R.id.number_edt)).getError()));
        assertNull(shadowOf(login).getNextStartedActivity());

        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class,
                new Intent().putExtra("e164number", "+15550000001")).setup().get();
        ((EditText) verification.findViewById(R.id.code)).setText("123");
        verification.findViewById(R.id.verify_btn).performClick();
        assertEquals("Please Enter 4-Digit Code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verification).getNextStartedActivity());
    }

    /** The phone book: a member's number and a number nobody signed in with. */
    public static class PhoneBook extends RowsProvider {
        @Override
        protected Object[][] rows(Uri uri) {
            // Rows must follow the projection the app queries with, name then number, since
            // RowsProvider builds its cursor from that projection; Bob's number is punctuated
            // unlike the "15550000002" he signed in with.
            return new Object[][]{{"Bob", "+1 (555) 000-0002"}, {"Carol", "+1 555 999 9999"}};
        }
    }

    @Test
    public void syncKeepsAMemberAsFriendAndAnotherNumberAsLocalContact() throws Exception {
        // Registering under the contacts authority routes the app's phone-book queries to
        // PhoneBook.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        // Both numbers sign in on the server, but only me becomes the app's session, so sync must
        // learn Bob's member id from the server.
        Member me = signIn("15550000001");
        signIn("15550000002");
        useSession(me);

        final SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        final TextView proceed = (TextView) sync.findViewById(R.id.txt_continue);
        // The continue label turns visible when sync is done.
        waitFor("the sync to finish", () -> proceed.getVisibility() == TextView.VISIBLE);
        assertEquals(sync.getString(R.string.btn_continue), proceed.getText().toString());

        ArrayList<Member> contacts = new SQLController(RuntimeEnvironment.getApplication()).getContacts(me.getId());
        // Bob comes first with a member id; Carol, who never signed in, is kept with id 0.
        assertEquals(2, contacts.size());
        assertEquals("Bob", contacts.get(0).getFirstName());
        assertTrue(contacts.get(0).getId() > 0);
        assertEquals("Carol", contacts.get(1).getFirstName());
        assertEquals(0, contacts.get(1).getId());
    }
}
