/*
 * Checks that DataEntryLauncher starts DataEntryActivity for a result from CardIOActivity, once
 * with no scan result and once with one.
 */
package io.card.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DataEntryLauncherTest {

    @Test
    public void startsManualEntryForResultWithTheScanResultOrTheFlag() {
        // This flag on the launching intent must reach the entry screen.
        Intent launching = new Intent().putExtra("io.card.payment.requireExpiry", true);
        CardIOActivity activity = Robolectric.buildActivity(CardIOActivity.class, launching).setup().get();

        // The launcher gets the activity and the activity's own launching intent.
        new DataEntryLauncher(activity, activity.getIntent()).run();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        assertEquals(DataEntryActivity.class.getName(), started.intent.getComponent().getClassName());
        // With no scan result, the manualEntryScanResult flag is set to true.
        assertTrue(started.intent.getBooleanExtra("io.card.payment.manualEntryScanResult", false));
        assertTrue(started.intent.getBooleanExtra("io.card.payment.requireExpiry", false));

        Bundle scan = new Bundle();
        scan.putString("cardNumber", "4111111111111111");
        // Second run with a scan bundle, which must come through under scanResult.
        activity.h = scan;
        new DataEntryLauncher(activity, activity.getIntent()).run();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("4111111111111111", ((Bundle) started.intent.getParcelableExtra("io.card.payment.scanResult")).getString("cardNumber"));
        // the launcher clears the result it handed on
        assertEquals(null, activity.h);
    }
}
