/*
 * Abstract base view for one form field. create reads the field's type id from its data record and
 * builds the matching subclass. Each subclass inflates its own layout into this FrameLayout.
 * Subclasses must supply a validity check, a way to show validation state on screen, and a JSON
 * string of the entered value. By default a field reports no next screen and "0" as its next page
 * id, and reset does nothing.
 */
package com.melvovio.app.utils.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;

public abstract class FormField extends FrameLayout {
    /**
     * Background colour that subclasses paint on their container when a required field fails
     * validation.
     */
    protected int highlightColor = Color.parseColor("#b31b1b");

    public static FormField create(Fragment fragment, DataRecord field, Bundle formDraftData) {
        // A record without a type id gets "-1", which reaches the default case and yields null. A
        // non-numeric id makes parseInt throw NumberFormatException instead.
        return createByType(Integer.parseInt(field.getTextOrDefault("formfieldtypeid", "-1")),
                fragment, field, formDraftData);
    }

    // Maps the form field type id to the view that renders it; unknown types give null.
    private static FormField createByType(int index, Fragment fragment, DataRecord field, Bundle formDraftData) {
        // Ids 11, 14, 18, 19 and anything above 20 have no case, so like any other unlisted id
        // they give null rather than a view.
        switch (index) {
            case 1:
                return new TextField(fragment, field, formDraftData);
            case 2:
                return new PasswordField(fragment, field, formDraftData);
            case 3:
                return new RadioFormField(fragment, field, formDraftData);
            case 4:
                return new CheckboxField(fragment, field, formDraftData);
            case 5:
                return new MultilineFormField(fragment, field, formDraftData);
            case 6:
                return new SelectFormField(fragment, field, formDraftData);
            case 7:
                return new TelephoneFormField(fragment, field, formDraftData);
            case 8:
                return new EmailField(fragment, field, formDraftData);
            case 9:
                return new DateFormField(fragment, field, formDraftData);
            case 10:
                return new LabelFormField(fragment, field, formDraftData);
            case 12:
                return new PickerField(fragment, field, formDraftData);
            case 13:
                return new DecimalField(fragment, field, formDraftData);
            case 15:
                return new PictureFormField(fragment, field, formDraftData);
            case 16:
                return new BarcodeFormField(fragment, field, formDraftData);
            case 17:
                return new LookupFormField(fragment, field, formDraftData);
            case 20:
                return new PictureField(fragment, field, formDraftData);
            default:
                return null;
        }
    }

    public FormField(Fragment fragment, DataRecord field, Bundle formDraftData) {
        // Only the fragment's activity is used here, as the view's context. The record and draft
        // data are left for subclasses to keep.
        super(fragment.getActivity());
    }

    /**
     * Whether this field can lead to another screen of the form.
     */
    public boolean hasNextScreen() {
        return false;
    }

    public abstract boolean isValid();

    public abstract void updateValidationState();

    public void reset() {
    }

    /**
     * "0" stands for no following screen, the same value RadioFormField.hasNextScreen treats as no
     * branch.
     */
    public String getNextPageId() {
        return "0";
    }

    public abstract String getJSONString();
}
