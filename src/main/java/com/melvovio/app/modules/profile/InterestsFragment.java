package com.melvovio.app.modules.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.Cell;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

/**
 * The user's interests (tags): one cell per interest, a click deletes it; tags typed in the
 * editor (comma-separated, saved on Done) are added.
 */
public class InterestsFragment extends BaseFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_interests, container, false);
		} else {
			isLoaded = true;
			if (contentView.getParent() != null)
				((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final EditText editText = (EditText) contentView.findViewById(R.id.editText);
		editText.setOnEditorActionListener(new TagEditorActionListener(new TagEditor(this)));
		reloadContent();
	}

	/** Shows the interests of the user that are not deleted. */
	void reloadContent() {
		final Context context = getContext();
		if (context == null || contentView == null) {
			return;
		}
		final LinearLayout container = (LinearLayout) contentView.findViewById(R.id.container);
		container.removeAllViews();
		final List<DataRecord> interests = DatabaseHelper.queryAll("interests", "isdeleted = '0' AND registrantid", PreferenceHelper.getUserId(context));
		for (DataRecord interest : interests) {
			final Cell cell = new Cell(context, interest.getTextOrDefault("name", ""), true);
			cell.setOnClickListener(new InterestEntry(this, interest));
			container.addView(cell);
		}
	}
}
