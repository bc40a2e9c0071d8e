package com.melvovio.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row built from the given layout, whose texts are set by view id, such as a label and a hint.
 */
public class InfoHintCell extends LinearLayout {

    public InfoHintCell(Context context, int layoutRes) {
        super(context);
        LayoutInflater.from(context).inflate(layoutRes, this);
    }

    public void setTextById(int id, String text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
