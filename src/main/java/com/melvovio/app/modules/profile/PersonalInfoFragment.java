package com.melvovio.app.modules.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.localization.Localization;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own details (the personal info cell of My profile), each in a field; the save menu
 * item sends them (SavePersonalInfoTask), which closes the screen.
 */
public class PersonalInfoFragment extends BaseFragment {

	static final String[] FIELDS = {"firstname", "name", "function", "company", "email"};
	private final int saveMenuId = 1;
	final List<EditText> inputs = new ArrayList<EditText>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		int padding = TextFormatter.dpToPx(16, context);
		form.setPadding(padding, padding, padding, padding);
		DataRecord user = PreferenceHelper.getUserRecord(context);
		inputs.clear();
		for (String field : FIELDS) {
			TextView label = new TextView(context);
			label.setText(Localization.translateDeprecated(context, "profile_label_" + field));
			form.addView(label);
			EditText input = new EditText(context);
			input.setText(user.getTextOrDefault(field, ""));
			form.addView(input);
			inputs.add(input);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(form);
		contentView = scroll;
		setHasOptionsMenu(true);
		return contentView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem item = menu.add(Menu.NONE, saveMenuId, Menu.NONE, Localization.translateDeprecated(getContext(), "profile_action_save"));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == saveMenuId) {
			String[] values = new String[FIELDS.length];
			for (int i = 0; i < FIELDS.length; i++) {
				values[i] = inputs.get(i).getText().toString().trim();
			}
			new SavePersonalInfoTask(this).execute(values);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
