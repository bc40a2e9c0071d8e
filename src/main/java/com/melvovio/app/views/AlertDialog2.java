package com.melvovio.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's alert: a title, a label, an optional input field and up to two buttons. The texts,
 * input type and listeners are set before the dialog is shown; onCreate builds the view from them.
 * A button whose text is empty is not shown. A button without a listener only closes the dialog.
 */
public class AlertDialog2 extends Dialog {

    protected Context context;

    private String titleText;
    private String labelText;
    private String inputText;
    private String inputHint;
    private int inputType;
    private String positiveButtonText;
    private String negativeButtonText;
    private IPositiveButtonClickListener positiveButtonListener;
    private INegativeButtonClickListener negativeButtonListener;

    private EditText inputView;

    public AlertDialog2(Context context, boolean cancelable) {
        super(context);
        this.context = context;
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = dp(16);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        if (!TextUtils.isEmpty(titleText)) {
            TextView title = new TextView(getContext());
            title.setText(titleText);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setPadding(0, 0, 0, pad / 2);
            root.addView(title);
        }
        if (!TextUtils.isEmpty(labelText)) {
            TextView label = new TextView(getContext());
            label.setText(labelText);
            label.setPadding(0, 0, 0, pad / 2);
            root.addView(label);
        }
        // The field is there for input dialogs only: those with an input type.
        if (inputType != 0) {
            inputView = new EditText(getContext());
            inputView.setInputType(inputType);
            inputView.setHint(inputHint);
            if (inputText != null) {
                inputView.setText(inputText);
            }
            root.addView(inputView);
        }

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        if (!TextUtils.isEmpty(negativeButtonText)) {
            Button negative = new Button(getContext());
            negative.setId(android.R.id.button2);
            negative.setText(negativeButtonText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeButtonListener != null) {
                        negativeButtonListener.onNegativeClick(v, AlertDialog2.this);
                    } else {
                        dismiss();
                    }
                }
            });
            buttons.addView(negative);
        }
        if (!TextUtils.isEmpty(positiveButtonText)) {
            Button positive = new Button(getContext());
            positive.setId(android.R.id.button1);
            positive.setText(positiveButtonText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveButtonListener != null) {
                        positiveButtonListener.onPositiveButtonClick(v, AlertDialog2.this);
                    } else {
                        dismiss();
                    }
                }
            });
            buttons.addView(positive);
        }
        root.addView(buttons);
        setContentView(root);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setInputHint(String inputHint) {
        this.inputHint = inputHint;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public void setPositiveButtonListener(IPositiveButtonClickListener positiveButtonListener) {
        this.positiveButtonListener = positiveButtonListener;
    }

    public void setNegativeButtonListener(INegativeButtonClickListener negativeButtonListener) {
        this.negativeButtonListener = negativeButtonListener;
    }

    /**
     * The text typed into the field, or the text set before the dialog was shown.
     */
    public String getInputText() {
        return inputView != null ? inputView.getText().toString() : inputText;
    }

    public String getEnteredCode() {
        return getInputText();
    }

    public String getResult() {
        return getInputText();
    }

    public interface IPositiveButtonClickListener {
        void onPositiveButtonClick(View view, AlertDialog2 dialog);
    }

    public interface INegativeButtonClickListener {
        void onNegativeClick(View view, AlertDialog2 dialog);
    }
}
