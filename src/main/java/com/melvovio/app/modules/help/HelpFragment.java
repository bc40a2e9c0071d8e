/*
 * Shows a scrolling list of help cells, each with a translated title, a description and an icon,
 * chosen by the "screen" argument. onCreate maps the screen to a tracking page id and registers
 * the fragment with ContentTracker. onCreateView builds the Section list for that screen: lead and
 * checkin share the scanning tips, while attendee, moderator and speaker get question actions,
 * with like and dislike behind flags. addHelpCells then inflates one row per Section into
 * contentLayout. It reads the screen field set in onCreateView to choose the alternating layout,
 * so it must run after that field is set.
 */
package com.melvovio.app.modules.help;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;

public class HelpFragment extends BaseFragment {

    private LinearLayout contentLayout;
    private LayoutInflater inflater;
    /**
     * Set in onCreateView; addHelpCells reads it to pick the alternation order.
     */
    String screen;
    /**
     * Tracking page id from pageIdFor; null for an unknown screen.
     */
    String pageId;

    /**
     * title and description are localization keys, translated when the cell is built; iconRes is a
     * drawable resource id.
     */
    private class Section {
        public String title;
        public String description;
        public int iconRes;
        public Section(String title, String description, int iconRes){
            this.title = title;
            this.description = description;
            this.iconRes = iconRes;
        }
    }

    /**
     * Does nothing without a host context. It appends to contentLayout with the stored inflater,
     * so onCreateView must have set contentLayout, inflater and screen first.
     */
    private void addHelpCells(ArrayList<Section> list) {
        Context context = getHostContext();
        if (context != null) {
            for (int i = 0; i < list.size(); i++) {
                Section item = list.get(i);
                // determine layout of cell
                int res;
                // arrange simple help items alternately
                if(screen.equalsIgnoreCase("attendee") || screen.equalsIgnoreCase("moderator") || screen.equalsIgnoreCase("speaker")){
                    // On the question screens the first row is inverted: i=0 gives
                    // cell_help_inverted, i=1 cell_help. Other screens start with cell_help at
                    // i=0.
                    res = i % 2 != 0 ? R.layout.cell_help : R.layout.cell_help_inverted;
                }else{
                    res = i % 2 == 0 ? R.layout.cell_help : R.layout.cell_help_inverted;
                }

                // build cell with inflater
                LinearLayout line = (LinearLayout) inflater.inflate(res, null);
                TextView labelTitle = line.findViewById(R.id.title);
                labelTitle.setText(Localization.translateDeprecated(context, item.title));
                TextView description = (TextView) line.findViewById(R.id.description);
                description.setText(Localization.translateDeprecated(context, item.description));
                // always draw the icon
                ImageView ivIcon = line.findViewById(R.id.image);
                ivIcon.setImageResource(item.iconRes);

                // dividing line at bottom, except for last item
                if(i == list.size() - 1){
                    // A single item is also the last one, so it shows no divider.
                    line.findViewById(R.id.line).setVisibility(View.GONE);
                }
                contentLayout.addView(line);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the hierarchy be freed; clearing contentView too means
        // the next onCreateView inflates a new one.
        inflater = null;
        contentLayout = null;
        contentView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Parse arguments
        ArrayList<Section> items = new ArrayList<>();
        Bundle args = getArguments();
        // The arguments must hold "screen": a null bundle or a missing key makes this line or the
        // equals calls below throw.
        String screen = args.getString("screen");
        // Like and dislike rows show only when these flags are true; both default to false and
        // only the attendee, moderator and speaker branches read them.
        boolean showLike = args.getBoolean("showlike", false);
        boolean showDislike = args.getBoolean("dislike", false);
        this.screen = screen;

        // content view must only be inflated once, keep whole viewhierarchy from being destroyed
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.layout_scrollview, container, false);
        } else {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        // Looked up after the reuse check so it points into the contentView that is returned.
        contentLayout = (LinearLayout)contentView.findViewById(R.id.content);
        // Kept for addHelpCells, which builds the cells after this method has picked the items.
        this.inflater = getLayoutInflater(savedInstanceState);

        // Any other screen than these shows no items (pageIdFor leaves its pageId unset).
        if (screen.equals("lead")) {
            // Titles and descriptions here are localization keys, not display text.
            items.add(new Section("checkin_label_explain_wifi_title", "checkin_label_explain_wifi_text", R.drawable.help_wifi));
            items.add(new Section("leadtracking_label_explain_darklocation_title", "leadtracking_label_explain_darklocation_text", R.drawable.help_dark_location));
            items.add(new Section("leadtracking_label_explain_reflection_title", "leadtracking_label_explain_reflection_text", R.drawable.help_reflection));
            items.add(new Section("leadtracking_label_explain_print_quality_title", "leadtracking_label_explain_print_quality_text", R.drawable.help_print));
            items.add(new Section("leadtracking_label_explain_manual_input_title", "leadtracking_label_explain_manual_input_text", R.drawable.help_manual_input));

        } else if (screen.equals("checkin")) {
            // same items as lead
            items.add(new Section("checkin_label_explain_wifi_title", "checkin_label_explain_wifi_text", R.drawable.help_wifi));
            items.add(new Section("leadtracking_label_explain_darklocation_title", "leadtracking_label_explain_darklocation_text", R.drawable.help_dark_location));
            items.add(new Section("leadtracking_label_explain_reflection_title", "leadtracking_label_explain_reflection_text", R.drawable.help_reflection));
            items.add(new Section("leadtracking_label_explain_print_quality_title", "leadtracking_label_explain_print_quality_text", R.drawable.help_print));
            items.add(new Section("leadtracking_label_explain_manual_input_title", "leadtracking_label_explain_manual_input_text", R.drawable.help_manual_input));
        }else if (screen.equals("attendee")) {
            if(showLike) {
                items.add(new Section(AppConstants.LIKE_TITLE, AppConstants.LIKE_TEXT, R.drawable.help_icon_like));
            }
            if(showDislike) {
                items.add(new Section(AppConstants.DISLIKE_TITLE, AppConstants.DISLIKE_TEXT, R.drawable.help_icon_dislike));
            }
        }else if (screen.equals("moderator")) {
            if(showLike) {
                items.add(new Section(AppConstants.LIKE_TITLE, AppConstants.LIKE_TEXT, R.drawable.help_icon_like));
            }
            if(showDislike) {
                items.add(new Section(AppConstants.DISLIKE_TITLE, AppConstants.DISLIKE_TEXT, R.drawable.help_icon_dislike));
            }
            // Moderators get up to seven rows: optional like and dislike, then approve, deny, send
            // to speaker, sent to screen and answered.
            items.add(new Section(AppConstants.APPROVE_TITLE, AppConstants.APPROVE_TEXT, R.drawable.help_icon_approve_question));
            items.add(new Section(AppConstants.DENY_TITLE, AppConstants.DENY_TEXT, R.drawable.help_icon_deny_question));
            items.add(new Section(AppConstants.SEND_SPEAKER_TITLE, AppConstants.SEND_SPEAKER_TEXT, R.drawable.help_icon_send_to_speaker));
            items.add(new Section(AppConstants.SENT_SCREEN_TITLE, AppConstants.SENT_SCREEN_TEXT, R.drawable.help_icon_sent_to_screen));
            items.add(new Section(AppConstants.ANSWERED_TITLE, AppConstants.ANSWERED_TEXT, R.drawable.help_icon_mark_as_answered));
        }else if (screen.equals("speaker")) {
            if(showLike) {
                items.add(new Section(AppConstants.LIKE_TITLE, AppConstants.LIKE_TEXT, R.drawable.help_icon_like));
            }
            if(showDislike) {
                items.add(new Section(AppConstants.DISLIKE_TITLE, AppConstants.DISLIKE_TEXT, R.drawable.help_icon_dislike));
            }
            // Speakers get at most three rows, with answered always last.
            items.add(new Section(AppConstants.ANSWERED_TITLE, AppConstants.ANSWERED_TEXT, R.drawable.help_icon_mark_as_answered));
        }
        addHelpCells(items);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so pageId is derived here from the "screen" argument.
        Bundle args = getArguments();
        pageId = pageIdFor(args != null ? args.getString("screen") : null);
        ContentTracker.trackFragment(this, ContentTracker.buildTrackingId(pageId, "help", null));
    }

    private static String pageIdFor(String screen) {
        // Each known screen maps to a fixed tracking id; attendee, moderator and speaker share
        // one, and any other value, null included, gives null.
        if ("lead".equals(screen)) return "91";
        if ("checkin".equals(screen)) return "93";
        if ("attendee".equals(screen) || "moderator".equals(screen) || "speaker".equals(screen)) return "102";
        return null;
    }
}
