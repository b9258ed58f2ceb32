package com.ralnerix.wave52.EmojiLibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The chat bubble's text view. Emoji are plain Unicode characters that the platform font draws,
 * so it shows its text as a TextView does.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
