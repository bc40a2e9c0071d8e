/*
 * Renders a stored form as a stack of screens and saves the answers as a local formsubmission row.
 * onActivityCreated picks the form by launcher id or form id, decides whether the next screen
 * comes from field answers or from screen order, and renders the first screen. renderScreen
 * inserts each screen at index 0 of container, so child 0 is the current screen that validation,
 * navigation and back handling read. submitForm gathers every stacked field as JSON, stores the
 * row, starts a background sync, records analytics, then finishes or shows a confirmation dialog
 * answered by the dialog listeners.
 */
package com.melvovio.app.modules.formleads;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.forms.FormField;
import com.melvovio.app.utils.forms.PictureFormField;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFragment extends BaseFragment {
	
	/**
	 * Item id of the Skip action, added only when a barcode argument is present.
	 */
	private int skipMenuId = 64;
	
	private DataRecord form;
	private LinearLayout container;
	private LayoutInflater inflater;
	/**
	 * One listener instance is shared by the submit button of every rendered screen.
	 */
	private View.OnClickListener submitClickListener = new NextOrSubmitListener(this);
	/**
	 * True when a first-screen field option points to another screen; then nextScreen and
	 * hasNextScreen follow field answers instead of screen order.
	 */
	private boolean multiScreen;
	private String launcherId, formId, barcode;
	
	/** Picture field waiting for the result of a camera or storage permission request. */
	public PictureFormField permissionCallback = null;
	
	void renderScreen(DataRecord screen) {
		// nextScreen returns null when no field on the current screen points onward; such a null
		// renders nothing.
		if (screen == null) {
			return;
		}
		View screenView = inflater.inflate(R.layout.form_screen, container, false);
		ViewGroup screenContainer = (ViewGroup) screenView.findViewById(R.id.screen);
		// The "+0" makes SQLite sort order_value numerically; fields come highest first and each
		// is inserted at index 0, so order values 3, 2, 1 are inserted in that order and display
		// as 1, 2, 3.
		ArrayList<DataRecord> fields = DatabaseHelper.queryList("formfields", "formscreenid", screen.getText("id"), "order_value +0 DESC");
		for (DataRecord field : fields) {
			FormField fieldView = FormField.create(this, field, getArguments());
			// Fields for which FormField.create returns null are left out.
			if (fieldView != null) {
				screenContainer.addView(fieldView, 0);
			}
		}
		
		// The screen is added before hasNextScreen runs, because the multi-screen check reads the
		// fields of child 0.
		container.addView(screenView, 0);
		// Setup submit button
		final TextView submitButton = (TextView) screenView.findViewById(R.id.submit);
		submitButton.setBackgroundColor(ThemeColors.getColor("buttonBackgroundColor"));
		submitButton.setTextColor(ThemeColors.getColor("textcolorButtons"));
		
		// The last screen shows the form's submissionbuttonlabel, or the translated submit text
		// when it has none; earlier screens show the translated next text.
		if (!hasNextScreen()) {
			submitButton.setText(form.getTextOrDefault("submissionbuttonlabel", Localization.translateDeprecated(getActivity(), "form_action_submit")));
		} else {
			submitButton.setText(Localization.translateDeprecated(getActivity(), "form_action_next"));
		}
		submitButton.setOnClickListener(submitClickListener);
	}
	
	/**
	 * Returns the fields of child 0, the newest screen, taking the screen view's first child as
	 * the field container and skipping children that are not FormField.
	 */
	private ArrayList<FormField> currentFieldViews() {
		ArrayList<FormField> fields = new ArrayList<FormField>();
		ViewGroup screenView = (ViewGroup) container.getChildAt(0);
		ViewGroup screenContainer = (ViewGroup) screenView.getChildAt(0);
		for (int i = 0, l = screenContainer.getChildCount(); i < l; i++) {
			View v = screenContainer.getChildAt(i);
			if (v instanceof FormField) fields.add((FormField) v); 
		}
		return fields;
	}
	
	/**
	 * Walks every stacked screen, newest first, so a submission includes answers from earlier
	 * screens still on the stack.
	 */
	private ArrayList<FormField> allFieldViews() {
		ArrayList<FormField> fields = new ArrayList<FormField>();
		for (int i = 0, l = container.getChildCount(); i < l; i++) {
			ViewGroup screenView = (ViewGroup) container.getChildAt(i);
			ViewGroup screenContainer = (ViewGroup) screenView.getChildAt(0);
			for (int j = 0, m = screenContainer.getChildCount(); j < m; j++) {
				View v = screenContainer.getChildAt(j);
				if (v instanceof FormField) fields.add((FormField) v); 
			}
		}
		return fields;
	}
	
	/**
	 * Multi-screen: the first field on the current screen whose getNextPageId is not "0" names the
	 * target screen, and null means none does. Linear: the formscreens row at the index equal to
	 * the number of stacked screens, so with two stacked it returns index 2; callers should check
	 * hasNextScreen first, since an index past the end makes ArrayList.get throw.
	 */
	final DataRecord nextScreen() {
		if (multiScreen) {
			View screenView = container.getChildAt(0);
			ViewGroup screenContainer = (ViewGroup) screenView.findViewById(R.id.screen);
			for (int i = 0, l = screenContainer.getChildCount(); i < l; i++) {
				View v = screenContainer.getChildAt(i);
				if (!(v instanceof FormField)) continue;
				FormField f = (FormField) v;
				String nextId = f.getNextPageId();
				if (!nextId.equals("0")) {
					return DatabaseHelper.queryFirst("formscreens", "id", nextId);
				}
			}
			return null;
		} else {
			ArrayList<DataRecord> screens = DatabaseHelper.queryRows("formscreens", "formid", form.getText("id"));
			return screens.get(container.getChildCount());
		}
	}
	
	/**
	 * Multi-screen: true if any field on the current screen reports a next screen. Linear: true
	 * while fewer screens are stacked than the form has rows, so with 3 screens, 2 stacked gives
	 * true and 3 stacked gives false.
	 */
	final boolean hasNextScreen() {
		if (multiScreen) {
			View screenView = container.getChildAt(0);
			ViewGroup screenContainer = (ViewGroup) screenView.findViewById(R.id.screen);
			for (int i = 0, l = screenContainer.getChildCount(); i < l; i++) {
				View v = screenContainer.getChildAt(i);
				if ((v instanceof FormField) && ((FormField) v).hasNextScreen()) return true; 
			}
			return false;
		} else {
			int screenCount = DatabaseHelper.rawQuery("SELECT * FROM formscreens WHERE formscreens.formid == '" + form.getText("id") + "'").size();
			return container.getChildCount() < screenCount;
		}
	}
	
	/**
	 * Checks every field on the current screen without stopping at the first failure, so every
	 * invalid field has its state updated at once.
	 */
	final boolean validateFields() {
		boolean valid = true;
		ArrayList<FormField> fields = currentFieldViews();
		for (FormField field : fields) {
			if (!field.isValid()) valid = false;
			field.updateValidationState();
		}
		return valid;
	}
	
	/**
	 * Any invalid field on any stacked screen aborts with an alert before anything is reset or
	 * saved. A field whose getJSONString returns null adds nothing, and a JSON parse error is
	 * logged and drops that field.
	 */
	final void submitForm() {
		JSONArray json = new JSONArray();
		ArrayList<FormField> fields = allFieldViews();
		for (FormField field : fields) {
			if (!field.isValid()) {
				AlertDialogs.showAlert(getActivity(), false, "", Localization.translateDeprecated(getActivity(), "form_alert_message_complete_form"));
				return;
			}
			try {
				String jsonString = field.getJSONString();
				if (jsonString != null) {
					json.put(new JSONObject(jsonString));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Fields are reset only after all of them passed validation and were serialized.
		for (FormField field : fields) {
			field.reset();
		}
		
		// The new id is one more than the highest numeric id, or 1 for an empty table: with ids 1,
		// 2 and 10 the "+0" order finds 10, so the new id is 11.
		String id = "1";
		if (DatabaseHelper.countRows("formsubmission") == 0) {
			id = "1";
		} else {
			DataRecord last = DatabaseHelper.queryFirstOrdered("formsubmission", "id +0 DESC");
			int lastId = Integer.valueOf(last.getText("id"));
			id = String.valueOf(lastId + 1);
		}
		
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("formid", form.getText("id"));
		values.put("json", json.toString());
		// The leadcode is the barcode argument, empty when none was passed.
		values.put("leadcode", getArguments().getString("barcode", ""));
		
		DatabaseHelper.insert("formsubmission", values);
	
		// The sync starts after the insert, so the new row already exists.
		new BackgroundSyncThread(getActivity()).start();
		
		// With no launcher row matching launcherId, for example when the form was opened by formid
		// alone, the module type is empty.
		String launcherModuleType = DatabaseHelper.queryFirst("launchers", "id", launcherId).getTextOrDefault("moduletypeid", "");
		
		// submittedform is always tracked; module types 60, 61, 62 and 91 each add one more event,
		// and any other type adds none.
		Analytics.tracker.track("submittedform", "form", form.getText("id"));
		
		if (launcherModuleType.equals("60")) {
			Analytics.tracker.track("sessionrated", "form", form.getText("id"));
		} else if (launcherModuleType.equals("61")) {
			Analytics.tracker.track("askedquestion", "form", form.getText("id"));
		} else if (launcherModuleType.equals("62")) {
			Analytics.tracker.track("voted", "form", form.getText("id"));
		} else if (launcherModuleType.equals("91")) {
			Analytics.tracker.track("submittedleadform", "form", form.getText("id"));
		}
		
		String eventIdToStart = form.getText("eventid");
		// Cleared on each submission and set only when this form belongs to the event's first
		// launcher with module type 99; the dialog listeners read it.
		dataCaptureCompleted = false; 
		
		// Counting first means the launcher lookup below runs only when such a launcher exists.
		int dataCaptureLaunchersCount = DatabaseHelper.count("launchers", "moduletypeid = \"99\" AND eventid", eventIdToStart);
		
		if (dataCaptureLaunchersCount > 0) {
			
			String formLauncherId = DatabaseHelper.queryFirst("launchers", "moduletypeid = \"99\" AND eventid", eventIdToStart).getText("id");
			DataRecord currentForm = DatabaseHelper.queryFirst("forms", "launcherid", formLauncherId);
			
			// When this form is that launcher's form, "1" is stored under
			// datacapturemodulecompleted in the event's preferences; commit writes it
			// synchronously.
			if (form.getText("id").equals(currentForm.getTextOrDefault("id", ""))) {
				
				SharedPreferences preferences = PreferenceHelper.getPreferences(getContext(), eventIdToStart);
				if (preferences != null) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("datacapturemodulecompleted", "1");
					editor.commit();
				}
			
				dataCaptureCompleted = true;
			}
		}
		
		// show confirmation message or redirect user to 'eventtoStart' or finish
		String confirmationText = form.getTextOrDefault("submissionconfirmationtext", "");
		// With no confirmation text, the event is launched only if data capture completed, and the
		// activity finishes either way; otherwise a confirm dialog leaves that choice to its
		// buttons.
		if (confirmationText.equals("")) {
			if (dataCaptureCompleted) {
				EventLauncher.launchEvent(this, eventIdToStart, true);
			}
			
			getActivity().finish();
		} else {
			
			// Both listeners receive the form's event id, the event to launch after the dialog.
			PositiveDialogListener positiveButtonClickListener = new PositiveDialogListener(this, eventIdToStart);
			SubmitDialogListener negativeButtonClickListener = new SubmitDialogListener(this, eventIdToStart);

			String okButtonText = Localization.translateDeprecated(getActivity(), "general_alert_button_ok");
			String cancelButtonText = Localization.translateDeprecated(getActivity(), "general_alert_button_cancel");
			
			AlertDialogs.showConfirm(getActivity(), false, "", confirmationText, okButtonText, cancelButtonText, positiveButtonClickListener, negativeButtonClickListener);
		}
	}
	
	boolean dataCaptureCompleted;
	
	@Override
	public void onResume() {
		super.onResume();
		
		Bundle arguments = getArguments();
		// Reads launcherid from the arguments rather than the field: a launcher view is tracked
		// when it is present, otherwise a form view by formId.
		String launcherId = arguments != null ? arguments.getString("launcherid", null) : null;
		if (launcherId == null) {
			Analytics.tracker.track("form", formId);
		} else {
			Analytics.tracker.track("launcher", getArguments().getString("launcherid", null));
		}
	}
	
	@Override
	public boolean allowsBackNavigation() {
		// With two or more screens stacked, the current screen at child 0 is removed and true is
		// returned, revealing the previous screen; with one screen, or the voting-closed view,
		// nothing is removed and false is returned.
		if (container.getChildCount() < 2) {
			return false;
		}
		container.removeViewAt(0);
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The launcher id is written back into the saved state under the same key as in the
		// arguments.
		outState.putString("launcherid", launcherId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// isLoaded is set when onCreateView reuses an existing view, so screens are not rendered a
		// second time into the kept container.
		if (isLoaded) {
			return;
		}
		
		Bundle b = getArguments();
		launcherId = b.getString("launcherid");
		formId = b.getString("formid");
		barcode = b.getString("barcode");
		if (barcode != null) {
			setHasOptionsMenu(true);
		}
		
		inflater = LayoutInflater.from(getActivity());
		
		// launcherid takes precedence over formid when both arguments are present.
		if (launcherId != null) {
			form = DatabaseHelper.queryFirst("forms", "launcherid", launcherId);
		} else {
			form = DatabaseHelper.queryFirst("forms", "id", formId);
		}
	
		// Forms whose first screen has options leading to other screens use the per-field flow
		ArrayList<DataRecord> rows = DatabaseHelper.rawQuery("SELECT * FROM forms INNER JOIN formscreens ON forms.id == formscreens.formid INNER JOIN formfields ON formscreens.id == formfields.formscreenid INNER JOIN formfieldoptions ON formfields.id == formfieldoptions.formfieldid WHERE formscreens.order_value == '0' AND formfieldoptions.formflow_nextscreenid != '0' AND forms.id == '" + form.getText("id") + "'");
		multiScreen = rows.size() > 0;
		
		DataRecord firstScreen = DatabaseHelper.queryFirst("formscreens", "order_value == '0' AND formscreens.formid", form.getText("id"));
		// A first screen with visible "0" is replaced by a voting-closed notice, and no screen or
		// submit button is rendered.
		if (firstScreen.getTextOrDefault("visible", "").equals("0")) {
			View votingClosed = LayoutInflater.from(getActivity()).inflate(R.layout.layout_voting_closed, container, false);
			Localization.setTextById(votingClosed, R.id.voting_closed, "form_alert_message_voting_closed");
			container.addView(votingClosed);
			
			return;
		}
		
		renderScreen(firstScreen);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are handled only while a picture field is waiting: code 64 opens its camera and
		// 65 its gallery, each only when the first permission was granted.
		if (permissionCallback != null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (requestCode == 64) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permissionCallback.openCamera();
				}
			} else if (requestCode == 65) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permissionCallback.openGallery();
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Skip records skippedleadform and closes the activity without saving anything.
		if (item.getItemId() == skipMenuId) {
			Analytics.tracker.track("skippedleadform", "form", formId);
			getActivity().finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The path is "/" while launcherId is still null.
		ContentTracker.setPath(this, "/" + ((launcherId == null) ? "" : launcherId));
		
	    // contentView and its container outlive view recreation, so the stacked screens are kept.
	    if (contentView == null) {
	        // The very first time this method is called.
	    	contentView = new FrameLayout(getActivity());
	    	this.container = new LinearLayout(getActivity());
			this.container.setOrientation(LinearLayout.VERTICAL);
			
			// Padding of 10dp on each side, converted to pixels.
			int pxMargin = TextFormatter.dpToPx(10.0f, getActivity());
			this.container.setPadding(pxMargin, pxMargin, pxMargin, pxMargin);
			
			((ViewGroup) contentView).addView(this.container);
	    } else {
	        // Other than the first time this method is called.
	        ViewGroup parent = (ViewGroup) contentView.getParent();
	        // A view can have only one parent, so the reused view is detached from its old parent
	        // before being returned.
	        if (parent != null) {
	            parent.removeView(contentView);
	        }
	        isLoaded = true;
	    }
	    return contentView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The Skip item is always shown in the action bar with its text.
		if (barcode != null) {
			MenuItem item = menu.add(Menu.NONE, skipMenuId, Menu.NONE, Localization.translateDeprecated(getActivity(), "leadtracking_action_skip"));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
}
