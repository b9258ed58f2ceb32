/*
 * Stand-in for card.io's CardIOActivity (the card scanner screen), whose real internals are not
 * served by any registry. It holds only the fields and methods that DataEntryLauncher uses, under
 * the names it uses them by; it scans nothing.
 */
package io.card.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;

public class CardIOActivity extends Activity {

    /** The picture of the last scanned card, handed on to the manual-entry screen. */
    static Bitmap a;

    /** The camera preview, or null when no camera runs. */
    Preview e;

    /** The scan result, or null when nothing was scanned. */
    Parcelable h;

    /** Sets the scan result; the launcher clears it after handing it on. */
    static Parcelable access$4700(CardIOActivity activity, Parcelable result) {
        activity.h = result;
        return result;
    }

    /** The preview: stops the camera (c) and gives its last frame (b). */
    static class Preview {
        Bitmap frame;

        void c() {
        }

        Bitmap b() {
            return frame;
        }
    }
}
