package com.melvovio.app.views;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.DateFormat;

import com.melvovio.app.utils.IdNamePair;
import com.melvovio.app.utils.localization.Localization;

import java.util.Calendar;
import java.util.List;

/**
 * Builds and shows the app's dialogs. An alert without button texts gets an OK button that only
 * closes it; a button with a null listener only closes the dialog.
 */
public class AlertDialogs {

    /**
     * Alert with an OK button.
     */
    public static AlertDialog2 show(Context context, boolean cancelable, String title, String message) {
        return show(context, cancelable, title, message, Localization.translateDeprecated(context, "general_alert_button_ok"), null, null, null);
    }

    /**
     * Alert with up to two buttons; an empty or null button text leaves that button out.
     */
    public static AlertDialog2 show(Context context, boolean cancelable, String title, String message, String positiveText, String negativeText,
                                    AlertDialog2.IPositiveButtonClickListener positiveListener, AlertDialog2.INegativeButtonClickListener negativeListener) {
        AlertDialog2 dialog = new AlertDialog2(context, cancelable);
        dialog.setTitleText(title);
        dialog.setLabelText(message);
        dialog.setPositiveButtonText(positiveText);
        dialog.setNegativeButtonText(negativeText);
        dialog.setPositiveButtonListener(positiveListener);
        dialog.setNegativeButtonListener(negativeListener);
        dialog.show();
        return dialog;
    }

    /**
     * Alert with one button.
     */
    public static AlertDialog2 show(Context context, boolean cancelable, String title, String message, String buttonText,
                                    AlertDialog2.IPositiveButtonClickListener listener) {
        return show(context, cancelable, title, message, buttonText, null, listener, null);
    }

    /**
     * Alert with a text field, prefilled with text; the listeners read it back with getInputText.
     */
    public static AlertDialog2 showInputDialog(Context context, boolean cancelable, String title, String message, String text, int inputType, String hint,
                                               String positiveText, String negativeText,
                                               AlertDialog2.IPositiveButtonClickListener positiveListener, AlertDialog2.INegativeButtonClickListener negativeListener) {
        AlertDialog2 dialog = new AlertDialog2(context, cancelable);
        dialog.setTitleText(title);
        dialog.setLabelText(message);
        dialog.setInputText(text);
        dialog.setInputType(inputType);
        dialog.setInputHint(hint);
        dialog.setPositiveButtonText(positiveText);
        dialog.setNegativeButtonText(negativeText);
        dialog.setPositiveButtonListener(positiveListener);
        dialog.setNegativeButtonListener(negativeListener);
        dialog.show();
        return dialog;
    }

    /**
     * A list of names; a tap closes the dialog and hands the item's id and name to the listener.
     */
    public static void showListDialog(Context context, String title, final List<IdNamePair> items, final ListItemClickListener listener) {
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(items.get(which).getId(), items.get(which).getName());
                }
            }
        });
        builder.show();
    }

    /**
     * A time picker, starting at the current time.
     */
    public static void showTimePicker(Context context, TimePickerDialog.OnTimeSetListener listener) {
        Calendar now = Calendar.getInstance();
        showTimePicker(context, listener, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public static void showTimePicker(Context context, TimePickerDialog.OnTimeSetListener listener, int hour, int minute) {
        new TimePickerDialog(context, listener, hour, minute, DateFormat.is24HourFormat(context)).show();
    }

    /**
     * The colour laid at the given percentage over white (0 gives white, 100 the colour itself): a
     * light tint of it, opaque, that keeps dark text and icons readable.
     */
    public static int adjustColor(int color, int percent) {
        float f = Math.max(0, Math.min(percent, 100)) / 100f;
        int r = Math.round(255 + (Color.red(color) - 255) * f);
        int g = Math.round(255 + (Color.green(color) - 255) * f);
        int b = Math.round(255 + (Color.blue(color) - 255) * f);
        return Color.rgb(r, g, b);
    }

    public static AlertDialog2 showAlert(Context context, boolean cancelable, String title, String message) {
        return show(context, cancelable, title, message);
    }

    public static AlertDialog2 showMessage(Context context, boolean cancelable, String title, String message) {
        return show(context, cancelable, title, message);
    }

    public static AlertDialog2 showDialog(Context context, boolean cancelable, String title, String message) {
        return show(context, cancelable, title, message);
    }

    public static AlertDialog2 showAlert(Context context, boolean cancelable, String title, String message, String positiveText, String negativeText,
                                         AlertDialog2.IPositiveButtonClickListener positiveListener, AlertDialog2.INegativeButtonClickListener negativeListener) {
        return show(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }

    public static AlertDialog2 showAlertDialog(Context context, boolean cancelable, String title, String message, String positiveText, String negativeText,
                                               AlertDialog2.IPositiveButtonClickListener positiveListener, AlertDialog2.INegativeButtonClickListener negativeListener) {
        return show(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }

    public static AlertDialog2 showConfirm(Context context, boolean cancelable, String title, String message, String positiveText, String negativeText,
                                           AlertDialog2.IPositiveButtonClickListener positiveListener, AlertDialog2.INegativeButtonClickListener negativeListener) {
        return show(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }

    public static AlertDialog2 showConfirmDialog(Context context, boolean cancelable, String title, String message, String positiveText, String negativeText,
                                                 AlertDialog2.IPositiveButtonClickListener positiveListener, AlertDialog2.INegativeButtonClickListener negativeListener) {
        return show(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }

    public static AlertDialog2 showDialog(Context context, boolean cancelable, String title, String message, String positiveText, String negativeText,
                                          AlertDialog2.IPositiveButtonClickListener positiveListener, AlertDialog2.INegativeButtonClickListener negativeListener) {
        return show(context, cancelable, title, message, positiveText, negativeText, positiveListener, negativeListener);
    }

    public static AlertDialog2 showAlert(Context context, boolean cancelable, String title, String message, String buttonText,
                                         AlertDialog2.IPositiveButtonClickListener listener) {
        return show(context, cancelable, title, message, buttonText, listener);
    }

    public static AlertDialog2 showAlertWithButton(Context context, boolean cancelable, String title, String message, String buttonText,
                                                   AlertDialog2.IPositiveButtonClickListener listener) {
        return show(context, cancelable, title, message, buttonText, listener);
    }

    public static AlertDialog2 showMessageWithButton(Context context, boolean cancelable, String title, String message, String buttonText,
                                                     AlertDialog2.IPositiveButtonClickListener listener) {
        return show(context, cancelable, title, message, buttonText, listener);
    }

    public static AlertDialog2 showDialog(Context context, boolean cancelable, String title, String message, String text, int inputType, String hint,
                                          String positiveText, String negativeText,
                                          AlertDialog2.IPositiveButtonClickListener positiveListener, AlertDialog2.INegativeButtonClickListener negativeListener) {
        return showInputDialog(context, cancelable, title, message, text, inputType, hint, positiveText, negativeText, positiveListener, negativeListener);
    }

    public static void showDialog(Context context, List<IdNamePair> items, ListItemClickListener listener) {
        showListDialog(context, null, items, listener);
    }

    public interface ListItemClickListener {
        void onItemClick(int id, String name);
    }
}
