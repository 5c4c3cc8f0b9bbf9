package com.lanlaro.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can strike its text through, for an old price next to a sale price.
 */
public class StrikeTextView extends TextView {

    public StrikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Strikes the text through (true) or not (false). */
    public void setStrikeFlag(boolean strike) {
        if (strike) {
            // The OR sets only the strike bit and keeps the other paint flags.
            setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // ANDing with the complement clears only the strike bit.
            setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
