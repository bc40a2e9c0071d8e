/*
 * Display-only form item that shows an image taken from the source held in the record's "label"
 * text. It collects no input: it is always valid, has no highlight state, and produces no JSON.
 */
package com.melvovio.app.utils.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.questsoftwareevents300001293.R;

public class PictureField extends FormField {
	private DataRecord attributes;

	public PictureField(Fragment frag, DataRecord record, Bundle savedState) {
		super(frag, record, savedState);
		this.attributes = record;
		buildView();
	}

	public void buildView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.form_picture_input, this);
		
		// The label holds the picture source and is not shown
		findViewById(R.id.label).setVisibility(View.GONE);
		
		ImageView imgView = (ImageView) findViewById(R.id.picture);
		new ImageLoader(getContext()).loadImage(attributes.getText("label"), imgView);

	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void updateValidationState() {
		
		
	}

	@Override
	public String getJSONString() {
		// Callers that gather every field's JSON receive null from this field instead of a string.
		return null;
	}

}
