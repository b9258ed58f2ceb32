/*
 * Stand-in for card.io's intent helper q: copies the launching intent's extras into the
 * manual-entry intent, as the real helper carries the caller's options on.
 */
package io.card.payment;

import android.content.Intent;

class q {
    static void a(Intent from, Intent to, CardIOActivity.Preview preview) {
        if (from != null && from.getExtras() != null) {
            to.putExtras(from.getExtras());
        }
    }
}
