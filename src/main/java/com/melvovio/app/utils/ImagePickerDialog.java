/*
 * Builds a chooser of up to three labelled actions, translating each label when its setter is
 * called. show() collects the visible labels. If exactly one is visible and it is not the third,
 * show() runs that option at once. Otherwise it opens an AlertDialog whose clicks go through
 * SourceSelectListener back to dispatch, which finds the Runnable for the chosen label. The
 * setters return this for chaining and must all come before show().
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerDialog {
    private Context context;

    private Runnable firstAction, secondAction, thirdAction;

    private String firstLabel, secondLabel, thirdLabel;

    private boolean showFirst = true;
    private boolean showThird = false;
    private boolean cameraRollAllowed = false;

    public ImagePickerDialog(Context context) {
        this.context = context;
        // Whether the second option is shown depends only on the allow_import_from_camera_roll
        // resource flag, not on any setter.
        cameraRollAllowed = this.context.getResources().getBoolean(R.bool.allow_import_from_camera_roll);
    }

    public ImagePickerDialog setShowThird(boolean showThird) {
        this.showThird = showThird;
        return this;
    }

    public ImagePickerDialog setFirstOption(String label, Runnable action) {
        this.firstAction = action;
        this.firstLabel = Localization.translateDeprecated(this.context, label);
        return this;
    }

    public ImagePickerDialog setSecondOption(String label, Runnable action) {
        this.secondAction = action;
        this.secondLabel = Localization.translateDeprecated(this.context, label);
        return this;
    }

    public ImagePickerDialog setThirdOption(String label, Runnable action) {
        this.thirdAction = action;
        this.thirdLabel = Localization.translateDeprecated(this.context, label);
        return this;
    }

    public void show() {
        java.util.List<CharSequence> list = new ArrayList<CharSequence>();
        if (showFirst) list.add(firstLabel);
        if(cameraRollAllowed) list.add(secondLabel);
        if (showThird) list.add(thirdLabel);
        CharSequence seq[] = list.toArray(new CharSequence[list.size()]);

        // For example, with the camera roll flag off and showThird false, the list holds only the
        // first label, so its action runs with no dialog; a lone third option still gets a dialog.
        if (seq.length == 1 && !seq[0].equals(thirdLabel)) {
            dispatch(seq[0]);
        } else
        {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setItems(seq, new SourceSelectListener(this, seq));
            builder.show();
        }
    }

    /**
     * Options are matched by label text, not by position, so if two labels translate to the same
     * string, every action with that label runs.
     */
    void dispatch(CharSequence option) {
        if (option.equals(secondLabel)) {
            secondAction.run();
        }
        if (option.equals(firstLabel)) {
            firstAction.run();
        }
        if (option.equals(thirdLabel)) {
            thirdAction.run();
        }
    }
}
