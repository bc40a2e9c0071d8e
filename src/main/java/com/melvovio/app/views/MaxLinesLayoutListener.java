package com.melvovio.app.views;

import android.text.Layout;
import android.view.ViewTreeObserver;

/**
 * After the cell is laid out, cuts a title that runs over the line limit at the end of the last
 * allowed line and ends it with "...". Runs once.
 */
class MaxLinesLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Cell cell;
    final int maxLines;

    MaxLinesLayoutListener(Cell cell, int maxLines) {
        this.cell = cell;
        this.maxLines = maxLines;
    }

    @Override
    public void onGlobalLayout() {
        cell.titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        Layout layout = cell.titleView.getLayout();
        if (layout == null || layout.getLineCount() <= maxLines) {
            return;
        }
        int end = layout.getLineEnd(maxLines - 1);
        CharSequence text = cell.titleView.getText();
        cell.titleView.setText(text.subSequence(0, Math.max(0, end - 3)) + "...");
    }
}
