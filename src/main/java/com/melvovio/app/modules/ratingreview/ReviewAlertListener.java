/*
 * Ends the rating flow when OK is tapped on the success alert: dismisses it, then opens the detail
 * screen or stores the rating depending on showDetail, and in both cases returns RESULT_OK with
 * the type and closes the fragment.
 */
package com.melvovio.app.modules.ratingreview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class ReviewAlertListener implements AlertDialog2.IPositiveButtonClickListener {

    final RatingReviewFragment fragment;

    ReviewAlertListener(RatingReviewFragment ratingReviewActivity) {
        fragment = ratingReviewActivity;
    }


    @Override
    public void onPositiveButtonClick(View view, AlertDialog2 alertDialog) {
        alertDialog.dismiss();
        if(fragment.showDetail) {
            fragment.navigateToDetail();
        }
        else {
            fragment.submitRating(fragment.type, fragment.itemId, fragment.ratingBar.getRating(), fragment.reviewText.getText().toString());
        }
        Intent intent = new Intent();
        intent.putExtra("KEY_TYPE", fragment.type);
        fragment.deliverActivityResult(Activity.RESULT_OK, intent);
        fragment.closeScreen();
    }
}
