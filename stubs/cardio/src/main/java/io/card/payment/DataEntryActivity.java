/*
 * Stand-in for card.io's manual card-entry screen: an empty activity that DataEntryLauncher starts.
 */
package io.card.payment;

import android.app.Activity;

public class DataEntryActivity extends Activity {
}
