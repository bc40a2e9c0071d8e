/*
 * Lets the user compose a status message. onCreateView inflates or reuses the layout, and
 * onViewCreated enables the options menu and fills in the avatar, localized labels and three
 * preset buttons. The shared statusEditText field holds the text. Preset listeners copy their text
 * into that field, and the text watcher invalidates the menu on each change, so
 * onCreateOptionsMenu shows Save only while the field is non-empty. Choosing Save starts
 * SaveStatusTask with the current text.
 */
package com.melvovio.app.modules.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.questsoftwareevents300001293.R;

public class StatusFragment extends BaseFragment {
	/**
	 * Shared with the preset listeners and the text watcher. It is assigned in populateStatus, so
	 * it stays null until onViewCreated runs.
	 */
	EditText statusEditText;
  private int saveMenuId = 1;

	private void populateStatus() {
		// Assigned before the context check so it is set even if populateStatus returns early,
		// since onCreateOptionsMenu reads it.
		this.statusEditText = (EditText) contentView.findViewById(R.id.editText);

		final Context context = this.getContext();

		if (context == null) {
			return; // Fail silently
		}
		
		final DataRecord userRecord = PreferenceHelper.getUserRecord(context);

		final RoundedImageView imageView = (RoundedImageView) this.contentView.findViewById(R.id.image);
		final TextView initials = (TextView) this.contentView.findViewById(R.id.initial);

		// With an image URL, the rounded image gets a white border of width 4 and the initials are
		// hidden. Otherwise, initials built from first name and name take its place.
		if (userRecord.hasValue("imageurl")) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setBorderWidth(4);
			imageView.setColor(Color.WHITE);
			initials.setVisibility(View.GONE);
			new ImageLoader(this.getActivity()).load(userRecord.getText("imageurl"), imageView);
		} else {
			imageView.setVisibility(View.GONE);
			initials.setVisibility(View.VISIBLE);
			initials.setText(StringUtils.initials(userRecord.getText("firstname"), userRecord.getText("name")));
		}

		Localization.setHintById(this.contentView, R.id.editText, "status_placeholder_whatsonyourmind");
		Localization.setTextById(this.contentView, R.id.textView, "status_label_select_predefined_status");

		Localization.setTextById(this.contentView, R.id.preset_1, "status_label_predefined_looking_to_network");
		Localization.setTextById(this.contentView, R.id.preset_2, "status_label_predefined_having_great_time");
		Localization.setTextById(this.contentView, R.id.preset_3, "status_label_predefined_busy");
		
		final TextView preset1 = (TextView) this.contentView.findViewById(R.id.preset_1);
		// The cast requires a GradientDrawable background on each preset view. All three presets
		// get the same two theme colors.
		final GradientDrawable drawable1 = (GradientDrawable) preset1.getBackground();
		drawable1.setColor(ThemeColors.getColor("navbarColor"));
		preset1.setTextColor(ThemeColors.getColor("navigationColor"));

		preset1.setOnClickListener(new PresetClickListener1(this, preset1));
		
		final TextView preset2 = (TextView) this.contentView.findViewById(R.id.preset_2);
		preset2.setTextColor(ThemeColors.getColor("navigationColor"));
		final GradientDrawable drawable2 = (GradientDrawable) preset2.getBackground();
		drawable2.setColor(ThemeColors.getColor("navbarColor"));

		preset2.setOnClickListener(new PresetClickListener2(this, preset2));

		final TextView preset3 = (TextView) this.contentView.findViewById(R.id.preset_3);
		preset3.setTextColor(ThemeColors.getColor("navigationColor"));
		final GradientDrawable drawable3 = (GradientDrawable) preset3.getBackground();
		drawable3.setColor(ThemeColors.getColor("navbarColor"));

		preset3.setOnClickListener(new PresetClickListener3(this, preset3));

		this.statusEditText.addTextChangedListener(new StatusTextWatcher(this));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// shouldInflate chooses between inflating afresh and reusing the view kept from earlier. A
		// reused view must first be removed from its old parent, because Android throws when
		// adding a view that already has one.
		if (DeviceUtils.shouldInflate(this.contentView)) {
			this.contentView = inflater.inflate(R.layout.fragment_status, container, false);
		} else {
			// Reuse the existing view and detach it from its previous parent
			this.isLoaded = true;
			if (this.contentView.getParent() != null)
				((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
		}
		
		return this.contentView;
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.setHasOptionsMenu(true);
		this.populateStatus();
	}

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == this.saveMenuId) {
      new SaveStatusTask(this).execute(this.statusEditText.getText().toString());
    }
    
    return super.onOptionsItemSelected(item);
  }
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    ContentTracker.track(this, ContentTracker.createRecord("90", "detail", null));
	}

  @Override public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    
    // Save is added only for non-empty text. Because the watcher invalidates the menu on every
    // change, typing one character shows the item and clearing the field hides it again.
    if (!this.statusEditText.getText().toString().equals("")) {
      final MenuItem menuItem = menu.add(Menu.NONE, this.saveMenuId, Menu.NONE, Localization.translateDeprecated(this.getContext(), "status_action_save"));
      menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }
      
  }
}
