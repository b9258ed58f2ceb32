/*
 * A Runnable that takes the given CardIOActivity out of fullscreen and starts DataEntryActivity
 * for a result. It builds the new intent from the stored intent and the activity's current state,
 * then attaches either the activity's scan result or a manual-entry flag. Finally it merges in the
 * launching intent's extras and adds flags so the entry screen leaves no history or recents entry.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

final class DataEntryLauncher implements Runnable
{
    private CardIOActivity activity;
    private Intent intent;

    /**
     * Only stores the references. The activity's fields are read when run executes, not at
     * construction.
     */
    DataEntryLauncher(CardIOActivity activity, Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run()
    {
        // leave fullscreen before opening the manual entry screen
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets the window extend past the screen bounds while the next screen opens.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Intent dataEntryIntent = new Intent(activity, DataEntryActivity.class);
        q.a(intent, dataEntryIntent, activity.e);
        if(activity.e != null)
        {
            activity.e.c();
            // Any earlier static value that is still unrecycled is recycled before it is
            // overwritten, so the replaced reference is not left behind unrecycled.
            if(CardIOActivity.a != null && !CardIOActivity.a.isRecycled())
                CardIOActivity.a.recycle();
            CardIOActivity.a = activity.e.b();
        }
        // A present scan result travels under the scanResult key; otherwise the entry screen is
        // told it is a manual-entry session.
        if(activity.h != null)
        {
            dataEntryIntent.putExtra("io.card.payment.scanResult", activity.h);
            CardIOActivity.access$4700(activity, null);
        } else
        {
            dataEntryIntent.putExtra("io.card.payment.manualEntryScanResult", true);
        }
        // putExtras copies every extra from the intent that launched the activity, and its values
        // overwrite any keys already set above with the same name.
        dataEntryIntent.putExtras(activity.getIntent());
        // NO_HISTORY finishes the entry screen once the user leaves it, and EXCLUDE_FROM_RECENTS
        // keeps it out of the recent-apps list.
        dataEntryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The result is delivered to the activity's onActivityResult tagged with request code 10.
        activity.startActivityForResult(dataEntryIntent, 10);
    }

}
