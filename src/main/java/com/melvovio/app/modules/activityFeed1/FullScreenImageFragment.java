/*
 * Shows one image full screen on a black background, with the poster's profile picture or initials
 * and their name above it. onCreate reads the names and URLs from the fragment arguments into
 * fields, and finishes the host activity when there is no image URL. onViewCreated then fills the
 * views from those fields, so the arguments must be set before the fragment is created.
 */
package com.melvovio.app.modules.activityFeed1;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.questsoftwareevents300001293.R;

public class FullScreenImageFragment extends BaseFragment {

    /**
     * Filled only from the arguments in onCreate; they stay null when the fragment has no
     * arguments.
     */
    private String firstName, lastName, imageUrl, profileUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_full_screen_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hide the action bar while the image is shown full screen
        if(getActivity() instanceof BaseActivity)
        {
            AppCompatActivity activity = (BaseActivity) getActivity();

            if(activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().hide();
            }
        }

        view.setBackgroundColor(Color.BLACK);

        RoundedImageView profilePicture = view.findViewById(R.id.iv_profile_picture);
        TextView initials = view.findViewById(R.id.tv_initial);
        TextView name = view.findViewById(R.id.tv_name);
        name.setTextColor(Color.WHITE);
        ImageView ivImage = view.findViewById(R.id.iv_image);
        View btnClose = view.findViewById(R.id.iv_close);

        btnClose.setOnClickListener(new CloseClickListener(this));

        // With no profile URL the initials stand in for the picture, and only one of the two views
        // is left visible.
        if(StringUtils.isBlank(profileUrl)) {
            profilePicture.setVisibility(View.GONE);
            initials.setVisibility(View.VISIBLE);
            initials.setText(StringUtils.initials(firstName, lastName));
        }
        else {
            profilePicture.setVisibility(View.VISIBLE);
            initials.setVisibility(View.GONE);
            ImageUtil.loadImageWithSize(getContext(), profilePicture, profileUrl, R.drawable.icon_exhibitors);
        }

        // A space is added only after a non-blank first name: "Ann" and "Lee" give "Ann Lee",
        // "Ann" alone gives "Ann ", and two blank names give an empty label.
        StringBuilder sb = new StringBuilder();
        if(!StringUtils.isBlank(firstName)) {
            sb.append(firstName);
            sb.append(" ");
        }

        if(!StringUtils.isBlank(lastName)) {
            sb.append(lastName);
        }

        name.setText(sb);

        ImageUtil.loadImageSimple(getContext(), ivImage, imageUrl);
        ViewStyler.applyStyle((ViewGroup) view);
        // This runs after applyStyle, so any color that pass gave the initials is replaced by the
        // theme's textcolor.
        initials.setTextColor(ThemeColors.getColor("textcolor"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if(arguments != null) {
            // Missing keys default to empty strings rather than null.
            firstName = arguments.getString("KEY_FIRST_NAME", "");
            lastName = arguments.getString("KEY_LAST_NAME", "");
            imageUrl = arguments.getString("KEY_IMAGE_URL", "");
            profileUrl = arguments.getString("KEY_PROFILE_URL", "");
        }

        // Nothing to show without an image
        if(StringUtils.isBlank(imageUrl)) {
            // This ends the whole host activity, not only this fragment.
            getActivity().finish();
        }
    }
}
