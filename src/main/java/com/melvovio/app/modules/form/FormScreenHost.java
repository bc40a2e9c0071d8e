package com.melvovio.app.modules.form;

import com.melvovio.app.utils.DataRecord;

/**
 * The screen of a form API form that hosts its fields: it hears each field's value and whether the
 * field is filled, and whether the required fields are all filled.
 */
interface FormScreenHost {

    void setFieldFilled(String fieldId, boolean filled);

    void saveValue(DataRecord field, Object value);

    void onRequiredFilled();

    void onRequiredCleared();
}
