package com.melvovio.app.modules.ratingreview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.lang.ref.WeakReference;

/**
 * The overview of a session's or speaker's ratings (RatingApi.openOverview / openDetail): its
 * name, the average rating and the number of ratings where ratings are shown (KEY_SHOW_RATING),
 * and the user's own review where reviews are shown (KEY_SHOW_REVIEW), read from the event
 * platform each time the screen shows.
 */
public class RatingOverviewFragment extends BaseFragment {

    String type;
    String itemId;
    boolean showRating;
    boolean showReview;
    RatingBar ratingBar;
    TextView ratingValue;
    TextView ratingDescription;
    TextView review;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating_overview, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        type = args.getString("KEY_TYPE", "");
        itemId = args.getString("KEY_ID", "");
        showRating = args.getBoolean("KEY_SHOW_RATING", false);
        showReview = args.getBoolean("KEY_SHOW_REVIEW", false);
        ((TextView) view.findViewById(R.id.tv_name)).setText(args.getString("KEY_NAME", ""));
        ratingBar = view.findViewById(R.id.ratingBar);
        ratingValue = view.findViewById(R.id.tv_rating_value);
        ratingDescription = view.findViewById(R.id.tv_rating_description);
        review = view.findViewById(R.id.tv_review);
        view.findViewById(R.id.view_rating).setVisibility(showRating ? View.VISIBLE : View.GONE);
        ratingDescription.setVisibility(showRating ? View.VISIBLE : View.GONE);
        review.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        new OverviewTask(this).execute();
    }

    void show(DataRecord rating, DataRecord ownReview) {
        if (rating != null) {
            String average = rating.getTextOrDefault("averagerating", "0");
            try {
                ratingBar.setRating(Float.parseFloat(average));
            } catch (NumberFormatException e) {
                ratingBar.setRating(0f);
            }
            ratingValue.setText(average);
            ratingDescription.setText(String.format(Localization.translateDeprecated(getContext(), "rating_label_ratings_android"),
                    rating.getTextOrDefault("numberofrates", "0")));
        }
        if (showReview && ownReview != null && ownReview.hasValue("review")) {
            review.setVisibility(View.VISIBLE);
            review.setText(ownReview.getText("review"));
        }
    }

    /** Reads the rating and the review in the background; a closed screen drops the result. */
    private static class OverviewTask extends AsyncTask<Void, Void, DataRecord[]> {

        private final WeakReference<RatingOverviewFragment> fragmentRef;
        private final Context context;
        private final String type;
        private final String itemId;
        private final boolean showReview;

        OverviewTask(RatingOverviewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            context = fragment.getContext().getApplicationContext();
            type = fragment.type;
            itemId = fragment.itemId;
            showReview = fragment.showReview;
        }

        @Override
        protected DataRecord[] doInBackground(Void... voids) {
            RatingApi api = new RatingApi();
            return new DataRecord[]{api.getRating(context, type, itemId), showReview ? api.getReview(context, type, itemId) : null};
        }

        @Override
        protected void onPostExecute(DataRecord[] result) {
            RatingOverviewFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getView() != null) {
                fragment.show(result[0], result[1]);
            }
        }
    }
}
