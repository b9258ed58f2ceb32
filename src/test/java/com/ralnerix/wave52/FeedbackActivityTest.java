/*
 * Drives the feedback screen under Robolectric with a comment filled in. Submit is pressed first
 * with no email and then with a malformed one, and each time the email field's error text is
 * checked. The main looper is then drained to confirm that no dialog came up.
 */
package com.ralnerix.wave52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.ralnerix.wave52.Activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void submitRefusesAnEmptyThenAnInvalidEmail() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText mail = (EditText) activity.findViewById(R.id.email_txt);
        ((EditText) activity.findViewById(R.id.comment_txt)).setText("Nice app");

        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("Enter your Email-id", String.valueOf(mail.getError()));

        mail.setText("not-an-address");
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("Enter valid Email-id", String.valueOf(mail.getError()));

        // Runs any work posted to the main thread first, so a dialog queued by either submit would
        // already exist when checked.
        ShadowLooper.idleMainLooper();
        // nothing was sent: no progress dialog came up and the screen stays
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
