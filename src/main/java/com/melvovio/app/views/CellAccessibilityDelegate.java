package com.melvovio.app.views;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

/**
 * Announces a clickable cell as a button.
 */
class CellAccessibilityDelegate extends View.AccessibilityDelegate {
    final Cell cell;

    CellAccessibilityDelegate(Cell cell) {
        this.cell = cell;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(Button.class.getName());
        info.setClickable(true);
    }
}
