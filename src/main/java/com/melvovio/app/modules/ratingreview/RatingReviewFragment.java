/*
 * Shows a form where the user rates and/or reviews one item given by the fragment arguments, then
 * posts it off the main thread. onViewCreated reads the arguments, closes the screen when type or
 * id is blank or neither rating nor review is allowed, and shows and styles only the sections the
 * flags enable. The submit menu item runs submit, which checks input and starts a
 * RatingReviewTask. The task shows a progress dialog, calls sendRatingRequest in the background
 * and hands the DataRecord to handleSubmitResult on the main thread. Success opens an alert whose
 * ReviewAlertListener ends the flow; an already-rated failure ends it here with RESULT_OK.
 */
package com.melvovio.app.modules.ratingreview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

import java.lang.ref.WeakReference;

public class RatingReviewFragment extends BaseFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    /**
     * ratingBar, reviewText, type, itemId and showDetail have package access because
     * ReviewAlertListener reads them directly when the alert's button is pressed.
     */
    RatingBar ratingBar;
    EditText reviewText;
    private ImageView anonymousToggle;

    /**
     * The four allow/moderation flags default to false and are filled from the arguments in
     * onViewCreated; submit and sendRatingRequest read them.
     */
    private boolean allowRating;

    private boolean allowReview;

    private boolean allowAnonymous;

    private boolean moderation;

    String type;
    String itemId;
    private boolean showReview;
    private boolean showRating;

    /**
     * imageUrl, company and function are only set for types other than "2", so they stay null for
     * type "2" when passed on by navigateToDetail.
     */
    private String imageUrl;
    private String userName;
    private String company;
    private String function;

    boolean showDetail;

    private TextView ratingLabel;

    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so a dismissed
     * dialog is rebuilt on the next request.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the latest request; submit cancels any earlier one so only the newest result reaches
     * handleSubmitResult, and onDestroy cancels it too.
     */
    private RatingReviewTask reviewTask;

    /**
     * A null record or one without KEY_STATUS only shows a generic toast and leaves the screen
     * open so the user can retry.
     */
    private void handleSubmitResult(DataRecord dataRecord) {
        if(dataRecord == null) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getContext(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            return;
        }

        if(dataRecord.hasValue("KEY_STATUS")) {
            if("STATUS_SUCCESS".equals(dataRecord.getText("KEY_STATUS"))) {
                // On success the screen stays open; the alert's listener later closes it, and
                // moderation only changes which title and message are shown.
                if(moderation) {
                    showAlert(
                            Localization.translateDeprecated(getContext(), "rating_alert_title_moderation"),
                            Localization.translateDeprecated(getContext(), "rating_alert_message_moderation")
                    );
                }
                else {
                    showAlert(
                            Localization.translateDeprecated(getContext(), "rating_alert_title_thanks"),
                            Localization.translateDeprecated(getContext(), "rating_alert_message_thanks")
                    );
                }
            }
            else {
                // getTextOrDefault with "" makes a missing KEY_ERROR fall to the generic branch;
                // an already-rated error is treated as done and closes the screen, but without
                // calling submitRating.
                if("STATUS_FAILED".equals(dataRecord.getText("KEY_STATUS")) && "ERROR_ALREADY_RATED".equals(dataRecord.getTextOrDefault("KEY_ERROR", ""))) {
                    Toast.makeText(getContext(), Localization.translateDeprecated(getContext(), "rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
                    if(showDetail) {
                        navigateToDetail();
                    }
                    // KEY_TYPE is returned so the caller can tell which kind of item was rated;
                    // ReviewAlertListener builds the same result.
                    Intent intent = new Intent();
                    intent.putExtra("KEY_TYPE", type);
                    deliverActivityResult(Activity.RESULT_OK, intent);
                    closeScreen();
                }
                else {
                    Toast.makeText(getContext(), Localization.translateDeprecated(getContext(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            Toast.makeText(getContext(), Localization.translateDeprecated(getContext(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a showing dialog is dismissed and cleared; a dialog that was never shown is kept and
     * reused by showProgress.
     */
    private void dismissProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Package access so ReviewAlertListener can close the screen after handling the alert.
     */
    final void closeScreen() {
        Navigator.close(this);
    }

    private void submit() {
        // The network check runs before input checks, so offline users see the connection alert
        // even with empty input.
        if(!DeviceUtils.isNetworkAvailable(getContext())) {
            showConnectionError();
            return;
        }
        // When rating is allowed the stars are required and the review is optional; the review is
        // required only when rating is not allowed. Example: allowRating true, 0 stars, some text
        // gives the invalid-rating toast.
        if(allowRating && 0 >= ratingBar.getRating()) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getContext(), "rating_error_invalid_rating"), Toast.LENGTH_SHORT).show();
            return;
        }
        else if(!allowRating && allowReview && StringUtils.isBlank(reviewText.getText().toString())) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getContext(), "rating_error_please_enter_review"), Toast.LENGTH_SHORT).show();
            return;
        }

        // cancel(true) makes the old task run onCancelled instead of onPostExecute, so its result
        // is never handled.
        if(reviewTask != null) {
            reviewTask.cancel(true);
            reviewTask = null;
        }
        reviewTask = new RatingReviewTask(this);
        reviewTask.execute();
    }

    /**
     * Runs on the background thread via doInBackground; it forwards the allow flags with the
     * current stars, review text and the toggle's selected state as the anonymous choice.
     */
    private DataRecord sendRatingRequest() {

        return new RatingApi().postRatingReview(getContext().getApplicationContext(), type, itemId, allowRating, allowReview, allowAnonymous, ratingBar.getRating(), reviewText.getText().toString(), anonymousToggle.isSelected());
    }

    final void navigateToDetail() {
        // Forwards the values read in onViewCreated; for type "2" imageUrl, company and function
        // are still null.
        new RatingApi().openDetail(getActivity(), type, itemId, userName, showRating, showReview, imageUrl, company, function, allowRating, allowReview);
    }

    /**
     * Static with a WeakReference so a pending request does not keep the fragment alive; each
     * callback skips its work once the fragment has been collected.
     */
    private static class RatingReviewTask extends AsyncTask<Void, Void, DataRecord> {

        private WeakReference<RatingReviewFragment> activityRef;

        public RatingReviewTask(RatingReviewFragment activity) {
            activityRef = new WeakReference<RatingReviewFragment>(activity);
        }

        /**
         * Called instead of onPostExecute after cancel, so the progress dialog is closed and the
         * result is dropped.
         */
        @Override
        protected void onCancelled(DataRecord dataRecord) {
            super.onCancelled(dataRecord);
            if(activityRef.get() == null) {
                return;
            }
            activityRef.get().dismissProgress();
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog is up before the request
         * starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().showProgress();
        }

        @Override
        protected DataRecord doInBackground(Void... params) {
            // A collected fragment yields null, which handleSubmitResult would report as the
            // generic error.
            if(activityRef.get() == null) {
                return null;
            }
            return activityRef.get().sendRatingRequest();
        }

        @Override
        protected void onPostExecute(DataRecord dataRecord) {
            super.onPostExecute(dataRecord);
            if(activityRef.get() == null) {
                return;
            }
            // The progress dialog is dismissed before the result is handled so the toast or alert
            // is not hidden behind it.
            activityRef.get().dismissProgress();
            activityRef.get().handleSubmitResult(dataRecord);
        }
    }

    /**
     * Returns early if a dialog is already showing; setCancelable(false) keeps the user from
     * dismissing it while the request is pending.
     */
    private void showProgress() {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        else if(progressDialog.isShowing()) {
            return;
        }
        progressDialog.setMessage(Localization.translateDeprecated(getActivity(), "photosharer_alert_message_uploading"));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showConnectionError() {
        AlertDialogs.showAlert(getContext(), false, Localization.translateDeprecated(getContext(), "general_alert_title_error"), Localization.translateDeprecated(getContext(), "general_alert_message_please_check_your_connection"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logs a launcher event for module "106" with a title built from the current event id.
        super.onCreate(savedInstanceState);
        //analytics
        String analyticsName = ModuleNames.getLauncherTitle("106", EventManager.getInstance().getEventId());
        Analytics.tracker.trackEvent("launcher", analyticsName, "RatingReview");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run at this point in the fragment lifecycle, so itemId is set
        // unless the arguments were missing, in which case it is null.
        ContentTracker.trackPageView(this, ContentTracker.buildPageInfo("106", "detail", itemId));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is nothing to rate, so the screen closes before any field or
        // view is touched.
        if(getArguments() == null) {
            closeScreen();
            return;
        }
        setHasOptionsMenu(true);
        // Missing string arguments default to "" and missing flags to false, so the check below
        // catches absent values.
        type = getArguments().getString("KEY_TYPE", "");
        itemId = getArguments().getString("KEY_ID", "");
        allowRating = getArguments().getBoolean("KEY_ALLOW_RATING", false);
        allowReview = getArguments().getBoolean("KEY_ALLOW_REVIEW", false);
        showReview = getArguments().getBoolean("KEY_SHOW_REVIEW", false);
        showRating = getArguments().getBoolean("KEY_SHOW_RATING", false);
        allowAnonymous = getArguments().getBoolean("KEY_ALLOW_ANONYMOUS", false);


        // Example: type "1", id "42", both allow flags false closes the screen, since there would
        // be nothing to submit.
        if(StringUtils.isBlank(type) || StringUtils.isBlank(itemId) || (!allowRating && !allowReview)) {
            closeScreen();
            return;
        }
        moderation = getArguments().getBoolean("KEY_MODERATION", false);
        showDetail = getArguments().getBoolean("KEY_SHOW_DETAIL", false);

        int textColorInt = ThemeColors.getColor("textcolor");
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        reviewText = (EditText) view.findViewById(R.id.et_review);
        anonymousToggle = (ImageView) view.findViewById(R.id.iv_post_anonymously);

        // toHexString gives the ARGB colour as hex and substring(2) drops the alpha, for example
        // 0xFF333333 to "333333"; this assumes an alpha of at least 0x10 so the string has eight
        // digits.
        String textColor = Integer.toHexString(textColorInt).substring(2);
        if (allowRating) {
            //rating
            ratingBar.setVisibility(View.VISIBLE);
            //speech bubble
            ratingLabel = (TextView) view.findViewById(R.id.tv_rating);
            // The prefix 0x1A (26 of 255) gives about 10% opacity of the text colour for the label
            // background and star layers.
            int backgroundColorInt = Color.parseColor("#1A" + textColor);

            ratingLabel.setBackgroundColor(backgroundColorInt);
            ratingLabel.setTextColor(textColorInt);
            ratingLabel.setVisibility(View.VISIBLE);
            // The label starts at 0 stars; onRatingChanged keeps it in step with the bar from then
            // on.
            ratingLabel.setText(String.format(Localization.translateDeprecated(getContext(), "rating_label_stars_android"), "0"));
            ratingBar.setOnRatingBarChangeListener(this);

            // The cast requires the progress drawable to be a LayerDrawable; layer index 2 gets
            // the action colour with SRC_ATOP and every other layer gets the translucent text
            // colour with SRC_IN.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            final int num = stars.getNumberOfLayers();
            for (int i = 0; i < num; i++) {
                if (i == 2) {
                    Drawable layer = stars.getDrawable(i);
                    layer.setColorFilter(ThemeColors.getColor("actionImageOverlayColor"), PorterDuff.Mode.SRC_ATOP);
                } else {
                    Drawable layer = stars.getDrawable(i);
                    layer.setColorFilter(backgroundColorInt, PorterDuff.Mode.SRC_IN);
                }
            }
            // On API levels above 23 the mTouchProgressOffset field of RatingBar's superclass is
            // set to 0.3 through reflection; if the field is missing or not accessible the error
            // is only printed and setup goes on.
            if (android.os.Build.VERSION.SDK_INT > 23) {
                try {
                    java.lang.reflect.Field fld = RatingBar.class.getSuperclass().getDeclaredField("mTouchProgressOffset");
                    fld.setAccessible(true);
                    fld.set(ratingBar, (float) 0.3);
                } catch (NoSuchFieldException nsfe) {
                    nsfe.printStackTrace();
                } catch (IllegalAccessException illae) {
                    illae.printStackTrace();
                }
            }
        }
        if (allowReview) {
            TextView label = (TextView) view.findViewById(R.id.tv_label_review);
            label.setVisibility(View.VISIBLE);
            label.setBackgroundColor(ThemeColors.getColor("seperatorBackgroundColor"));
            label.setText(Localization.translateDeprecated(getContext(), "rating_label_review"));
            label.setTextColor(ThemeColors.getColor("separatorTextColor"));

            reviewText.setVisibility(View.VISIBLE);
            reviewText.setHint(Localization.translateDeprecated(getContext(), "rating_placeholder_review"));
        }
        if(allowAnonymous) {
            // The prefix 0xB2 (178 of 255) gives about 70% opacity of the text colour for the
            // anonymous label.
            int anonymousNameColor = Color.parseColor("#B2" + textColor);
            view.findViewById(R.id.view_separator).setVisibility(View.VISIBLE);

            TextView anonymousLabel = (TextView) view.findViewById(R.id.tv_post_anonymously);
            anonymousLabel.setVisibility(View.VISIBLE);
            anonymousLabel.setTextColor(anonymousNameColor);
            String anonymouslyText = Localization.translateDeprecated(getContext(), "rating_checkbox_anonymous");
            anonymousLabel.setText(anonymouslyText);

            anonymousToggle.setVisibility(View.VISIBLE);
            anonymousToggle.setContentDescription(anonymouslyText);
            // The toggle's selected state, flipped in onClick, is what sendRatingRequest sends as
            // the anonymous choice.
            anonymousToggle.setOnClickListener(this);
        }

        // Type "2" shows only the name as a title and hides the profile block, so only KEY_NAME is
        // read in this branch.
        if("2".equals(type)) {
            //hide user profile details
            view.findViewById(R.id.view_user_profile).setVisibility(View.GONE);
            TextView rateWhatView = (TextView) view.findViewById(R.id.tv_rating_title);
            rateWhatView.setVisibility(View.VISIBLE);
            userName = getArguments().getString("KEY_NAME", "");
            rateWhatView.setText(userName);
        }
        else {
            //hide rate what textview
            view.findViewById(R.id.tv_rating_title).setVisibility(View.GONE);
            view.findViewById(R.id.view_user_profile).setVisibility(View.VISIBLE);

            imageUrl = getArguments().getString("KEY_IMAGE_URL", "");
            userName = getArguments().getString("KEY_NAME", "");
            if (StringUtils.isBlank(imageUrl)) {
                view.findViewById(R.id.iv_profile_picture).setVisibility(View.GONE);
                view.findViewById(R.id.tv_initial).setVisibility(View.VISIBLE);
                // Initials are set only for a non-blank name; otherwise the initials view is shown
                // with whatever text the layout gives it.
                if (!StringUtils.isBlank(userName)) {
                    ((TextView) view.findViewById(R.id.tv_initial)).setText(TextFormatter.getInitials(userName));
                }
            } else {
                view.findViewById(R.id.iv_profile_picture).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_initial).setVisibility(View.GONE);

                ImageUtil.loadImage(getContext().getApplicationContext(), (ImageView) view.findViewById(R.id.iv_profile_picture), imageUrl);
            }
            if (StringUtils.isBlank(userName)) {
                view.findViewById(R.id.tv_name).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.tv_name)).setText(userName);
            }

            // Joins function and company with ", " only when both are present. Example: "Lead" and
            // "Team A" give "Lead, Team A"; only "Team A" gives "Team A".
            StringBuilder detailsBuilder = new StringBuilder();

            function = getArguments().getString("KEY_FUNCTION", "");
            if (!StringUtils.isBlank(function)) {
                detailsBuilder.append(function);
            }
            company = getArguments().getString("KEY_COMPANY", "");
            if (!StringUtils.isBlank(company)) {
                if (!StringUtils.isBlank(detailsBuilder.toString())) {
                    detailsBuilder.append(", ");
                }
                detailsBuilder.append(company);
            }

            if (StringUtils.isBlank(detailsBuilder.toString())) {
                view.findViewById(R.id.tv_description).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.tv_description)).setText(detailsBuilder);
            }
        }

        // The toggle starts unselected on every view creation, so a recreated view never carries
        // over an anonymous choice.
        anonymousToggle.setSelected(false);
        ViewStyler.styleViewGroup((ViewGroup) view);
        // Keeps the soft keyboard hidden when the screen opens, even though the review field may
        // be visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onClick(View v) {

        // The selected state is the anonymous flag itself; the image is swapped to match, tinted
        // with the action colour when checked.
        switch (v.getId()) {
            case R.id.iv_post_anonymously:
                if(v.isSelected()) {
                    v.setSelected(false);

                    anonymousToggle.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(v.getContext(), R.drawable.ic_uncheck));
                }
                else {
                    v.setSelected(true);
                    anonymousToggle.setImageDrawable(ViewStyler.getTintedDrawable(v.getContext(), R.drawable.ic_check, ThemeColors.getColor("actionImageOverlayColor")));
                }

                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 777 matches the id of the submit item added in onCreateOptionsMenu.
        if(item.getItemId() == 777) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_rating_review, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, 777, 0, Localization.translateDeprecated(getActivity(), "rating_action_submit")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Called by ReviewAlertListener after a successful submit when no detail screen is opened;
     * passes the current event id along with the values.
     */
    void submitRating(String type, String itemId, float rating, String reviewText) {
        new RatingApi().storeRating(getContext().getApplicationContext(), type, itemId, EventManager.getInstance().getEventId(), rating, reviewText);
    }

    private void showAlert(String title, String message) {
        // Each alert gets its own listener bound to this fragment, which ends the flow when its
        // button is pressed.
        ReviewAlertListener reviewAlertListener = new ReviewAlertListener(this);
        AlertDialogs.showAlertWithButton(getActivity(), false, title, message, Localization.translateDeprecated(getActivity(), "general_alert_button_ok"), reviewAlertListener);
    }



    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // fromUser is not checked, so changes made in code also trigger the toast. Values between
        // 0 and 1 show the toast but leave the label unchanged; otherwise the label shows
        // Math.round(rating), for example 3.5 shows 4.
        if(1 > rating) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getContext(), "rating_error_invalid_rating"), Toast.LENGTH_SHORT).show();
            if(ratingLabel != null && rating == 0.0) {
                ratingLabel.setText(String.format(Localization.translateDeprecated(getContext(), "rating_label_stars_android"), Math.round(rating)));
            }
        }
        else {
            if(ratingLabel != null) {
                ratingLabel.setText(String.format(Localization.translateDeprecated(getContext(), "rating_label_stars_android"), Math.round(rating)));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing and cancelling here stops a late result from touching the destroyed fragment
        // and leaves no dialog on the window.
        dismissProgress();
        if(reviewTask != null) {
            reviewTask.cancel(true);
            reviewTask = null;
        }
    }

}
