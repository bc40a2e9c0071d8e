package com.melvovio.app.views.loopdcontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The container app's button, whose label the localization sets.
 */
public class LoopdContainerButton extends Button {

    public LoopdContainerButton(Context context) {
        super(context);
    }

    public LoopdContainerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to its normal state: enabled and not pressed. */
    public void resetState() {
        setEnabled(true);
        setPressed(false);
    }
}
