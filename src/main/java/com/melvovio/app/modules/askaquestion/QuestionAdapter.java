/*
 * Shows a list of question records in a RecyclerView and turns taps on each row into changes to
 * those records and calls to a QuestionActionListener. Every row is inflated from one layout that
 * holds an attendee bar, a speaker bar and a moderator bar. The view holder constructor picks
 * which bar to show from the shared static role and moderation mode. Binding fills in who asked,
 * the status, the question text and the vote counts, and uses opacity to show state: full alpha
 * means active and half alpha means inactive. When a button is tapped, onClick reads the TagObject
 * stored at bind time and reads the button's current alpha to decide which way to toggle. It then
 * writes the new values into the record, rebinds the row and notifies the listener. Binding the
 * last row of a full page asks the listener for the next page.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.Database;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.questsoftwareevents300001293.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One adapter instance is the click listener for every tagged button in every row, so all row
 * actions meet in onClick. The QuestionListener side of the adapter is setQuestions, which lets
 * the data source replace the list.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> implements View.OnClickListener, QuestionListener {
    /**
     * Starts as an empty list so getItemCount returns 0 when the constructor gets null.
     * setQuestions replaces the reference as a whole, and clicks change the records inside it in
     * place.
     */
    List<ConfigRecord> questions = new ArrayList<>();
    QuestionActionListener actionListener;
    /**
     * Set in onAttachedToRecyclerView and used only as the anchor for the offline Snackbar. It
     * stays null until the adapter is attached.
     */
    RecyclerView recyclerView;
    private Context context;
    private FragmentActivity activity;
    /**
     * Boxed Float values. In onClick, "v.getAlpha() != fullAlpha" unboxes this value and compares
     * numbers, so an icon set to 1f at bind reads back as equal. Both 1 and 0.5 are exact in
     * float.
     */
    private Float fullAlpha = 1f;
    private Float halfAlpha = .5f;
    /**
     * Offset of the first item of the next page, computed in onBindViewHolder as the last bound
     * position plus one.
     */
    private int loadFromPosition = 0;
    private boolean readOnly;
    private ConfigRecord settings;
    /**
     * Set to the offset of the most recent load-more request each time one is made. It is
     * volatile, so a write from the main thread is visible to reads on other threads.
     */
    volatile int pendingLoadPosition = -1;
    /**
     * Static, so it is shared by every QuestionAdapter. Each constructor call overwrites it, and
     * view holders built afterwards read the new value. It compares case-insensitively with the
     * ROLE_ constants and must exactly match an enum name for Role.valueOf.
     */
    private static String roleName = AppConstants.ROLE_ATTENDEE;
    /**
     * Static and shared like roleName. It starts empty and changes only when the settings record
     * has a "moderation" value.
     */
    private static String moderationMode = "";
    /**
     * Number of items per page. It sets the threshold for load-more and is passed to onLoadMore as
     * the request size.
     */
    private int pageSize = 10;
    /**
     * Both flags default to true. The constructor clears them only when settings carries the key
     * with a value other than "1". The view holder constructor uses them to hide the like and
     * dislike buttons.
     */
    private boolean allowLike = true;
    private boolean allowDislike = true;
    /**
     * Parses the server's creation timestamps for the elapsed-time label.
     */
    private final SimpleDateFormat dateFormat;

    /**
     * The settings record sets the moderation mode and the two vote toggles, and pageSize sets the
     * paging threshold. The role string is stored in a static field, so it also changes the role
     * seen by every other instance.
     */
    public QuestionAdapter(List<ConfigRecord> questions, FragmentActivity activity, QuestionActionListener listener, String role, ConfigRecord settings, int pageSize) {
        // If the list is null, the empty default stays in place, so the adapter shows nothing
        // instead of failing in getItemCount.
        if (questions != null) {
            this.questions = questions;
        }
        this.actionListener = listener;
        this.context = activity;
        roleName = role;
        this.settings = settings;
        this.activity = activity;
        // The pattern has a literal space between the date and the time. Locale.ENGLISH keeps
        // parsing independent of the device language.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        // Timestamps are read as GMT. The Date that results is an absolute instant, which
        // formatElapsedShort turns into a relative label.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.pageSize = pageSize;
        // With no settings record, moderationMode, allowLike and allowDislike keep their defaults:
        // empty, true and true.
        if (settings != null) {
            if (settings.hasValue("moderation"))
                moderationMode = settings.getText("moderation");
            if (settings.hasValue("allowlike"))
                allowLike = settings.getText("allowlike").equalsIgnoreCase("1");
            if (settings.hasValue("allowdislike"))
                allowDislike = settings.getText("allowdislike").equalsIgnoreCase("1");
        }
    }

    /**
     * Read-only mode shows the delete button on every row and blocks every other action in onClick
     * and openDetail. notifyDataSetChanged rebinds all rows so the delete button's visibility
     * updates at once.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }

    /**
     * Keeps the RecyclerView so that onClick has a view to attach offline Snackbars to.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Binding runs in this order: attach tags and listeners, timestamp, questioner identity,
     * status label and moderation alphas, answered state, screen and speaker controls, question
     * text, vote counts and alphas, delete button, and finally the load-more check. Later steps
     * can overwrite earlier ones; for example, the answered label replaces the status label.
     */
    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, final int position) {
        ConfigRecord question = questions.get(position);
        // A single TagObject per bind carries the record and the adapter position at bind time.
        // onClick reads the position from it for notifyItemChanged, so the tag must be replaced on
        // each bind.
        TagObject object = new TagObject(question, holder, position);
        // Each clickable view gets the same tag and uses this adapter as its listener, so the view
        // id alone tells onClick which action was tapped.
        holder.likeButtonAttendee.setTag(object);
        holder.likeButtonAttendee.setOnClickListener(this);
        holder.dislikeButtonAttendee.setTag(object);
        holder.dislikeButtonAttendee.setOnClickListener(this);
        holder.likeButtonSpeaker.setTag(object);
        holder.likeButtonSpeaker.setOnClickListener(this);
        holder.dislikeButtonSpeaker.setTag(object);
        holder.dislikeButtonSpeaker.setOnClickListener(this);
        // The moderator like and dislike icons are tagged but get no listener. Their surrounding
        // layouts are the click targets, and onClick only needs the icons' alpha.
        holder.likeButtonModerator.setTag(object);
        holder.dislikeButtonModerator.setTag(object);
        holder.likeLayoutModerator.setTag(object);
        holder.likeLayoutModerator.setOnClickListener(this);
        holder.dislikeLayoutModerator.setTag(object);
        holder.dislikeLayoutModerator.setOnClickListener(this);
        holder.markAnsweredButtonSpeaker.setTag(object);
        holder.markAnsweredButtonSpeaker.setOnClickListener(this);
        // In the moderator bar, the layout is the registered target and the icon only holds the
        // tag. onClick swaps a tapped layout for its first child to read the icon's alpha.
        holder.approveButton.setTag(object);
        ((View) holder.approveLayout).setTag(object);
        ((View) holder.approveLayout).setOnClickListener(this);
        holder.denyButton.setTag(object);
        ((View) holder.denyLayout).setTag(object);
        ((View) holder.denyLayout).setOnClickListener(this);
        holder.sendToSpeakerButton.setTag(object);
        ((View) holder.sendToSpeakerLayout).setTag(object);
        ((View) holder.sendToSpeakerLayout).setOnClickListener(this);
        ((View) holder.sendToScreenLayout).setTag(object);
        ((View) holder.sendToScreenLayout).setOnClickListener(this);
        holder.sendToScreenButton.setTag(object);
        ((View) holder.markAsAnsweredLayout).setTag(object);
        ((View) holder.markAsAnsweredLayout).setOnClickListener(this);
        holder.markAsAnsweredButtonModerator.setTag(object);
        holder.deleteButton.setTag(object);
        holder.deleteButton.setOnClickListener(this);
        holder.topLayout.setTag(object);
        holder.topLayout.setOnClickListener(this);
        holder.deleteButton.setContentDescription("general_action_delete");

        // With no creation timestamp, or one that does not parse, timeText is left as it was. The
        // ParseException is printed and binding goes on.
        if (question.hasValue("question_timestampcreated")) {
            String timeStamp = question.getText("question_timestampcreated");
            try {
                Date time = dateFormat.parse(timeStamp);
                // The parsed instant in epoch milliseconds is turned into a short elapsed-time
                // label.
                timeStamp = AppDateFormatter.formatElapsedShort(activity, time.getTime());
                holder.timeText.setText(timeStamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Looks up the asker in the local registrant table by id. A record whose values map is
        // empty is treated as "not found" below.
        String registrantID = question.getText("question_registrantid");
        ConfigRecord registrant = Database.Helper.findRecord("registrant", "id", registrantID);
        String anonymous = question.getText("question_anonymous");
        String registrantName = question.getText("question_askedbyname");
        String companyName = question.getText("question_askedbycompany");
        // An anonymous flag of "1" hides the asker's identity, whatever the local registrant
        // record holds. It shows the generic anonymous image and the translated anonymous label.
        if (anonymous.equalsIgnoreCase("1")) {
            holder.avatarImage.setVisibility(View.GONE);
            holder.anonymousImage.setVisibility(View.VISIBLE);
            holder.profileInitial.setVisibility(View.GONE);
            holder.questionerName.setVisibility(View.GONE);
            holder.questionerCompany.setVisibility(View.GONE);
            holder.anonymousName.setVisibility(View.VISIBLE);
            holder.anonymousName.setText(Strings.Localization.translateDeprecated(context, AppConstants.KEY_ANONYMOUS));
        } else {
            // When the registrant is not in the local database, the code falls back to the name
            // and company stored on the question. The anonymous image is shown because no avatar
            // URL is known.
            if (registrant.values.size() == 0) {
                holder.avatarImage.setVisibility(View.GONE);
                holder.anonymousImage.setVisibility(View.VISIBLE);
                holder.profileInitial.setVisibility(View.GONE);
                // The name and company line is shown only when the question carries a name. The
                // company text is set only when it is present.
                if (registrantName != null) {
                    holder.questionerName.setText(registrantName);
                    if (companyName != null) {
                        holder.questionerCompany.setText(companyName);
                    }
                    holder.questionerName.setVisibility(View.VISIBLE);
                    holder.questionerCompany.setVisibility(View.VISIBLE);
                    holder.anonymousName.setVisibility(View.GONE);
                } else {
                    holder.questionerName.setVisibility(View.GONE);
                    holder.questionerCompany.setVisibility(View.GONE);
                    holder.anonymousName.setVisibility(View.VISIBLE);
                    holder.anonymousName.setText(Strings.Localization.translateDeprecated(context, AppConstants.KEY_ANONYMOUS));
                }
            } else {
                // A registrant with an image URL gets an avatar loaded through ImageUtil. The
                // callback gets this adapter, the holder and the registrant, so it can react once
                // the image has loaded.
                if (registrant.hasValue("imageurl")) {
                    holder.avatarImage.setVisibility(View.VISIBLE);
                    holder.profileInitial.setVisibility(View.GONE);
                    String imageUrl = registrant.getText("imageurl");
                    AvatarCallback avatarCallback = new AvatarCallback(this, holder, registrant);
                    ImageUtil.loadImageCallbackFirst(context, imageUrl, holder.avatarImage, avatarCallback);
                } else {
                    // Without an image, the profileInitial text shows the capitalized first name
                    // joined directly to the capitalized last name.
                    holder.avatarImage.setVisibility(View.GONE);
                    holder.profileInitial.setVisibility(View.VISIBLE);
                    String firstName = registrant.getText("firstname");
                    String lastName = registrant.getText("name");
                    String name = TextFormatter.capitalize(firstName) + TextFormatter.capitalize(lastName);
                    holder.profileInitial.setText(name);
                }
                // Both parts default to "", so the result is never null and is at least a single
                // space. The trim check below treats a registrant with neither name as having no
                // name.
                String registrantNameAnonymous = registrant.getTextOrDefault("firstname", "") + " " + registrant.getTextOrDefault("name", "");
                if (registrantNameAnonymous != null) {
                    // For example, first name "" and last name "" give " ", which trims to length
                    // 0. The row then falls through to the anonymous label and image.
                    if (registrantNameAnonymous.trim().length() > 0) {
                        holder.questionerName.setVisibility(View.VISIBLE);
                        holder.questionerCompany.setVisibility(View.VISIBLE);
                        holder.questionerName.setText(registrantNameAnonymous);
                        holder.anonymousName.setVisibility(View.GONE);
                        // With a company, the name and company are shown on two lines. Without
                        // one, the full name moves into the single anonymousName view and both
                        // two-line views are hidden.
                        if (registrant.hasValue("company")) {
                            String companyNameRegistrant = registrant.getText("company");
                            holder.questionerCompany.setText(companyNameRegistrant);
                        } else {
                            holder.questionerName.setVisibility(View.GONE);
                            holder.questionerCompany.setVisibility(View.GONE);
                            holder.anonymousName.setVisibility(View.VISIBLE);
                            holder.anonymousName.setText(registrantNameAnonymous);
                        }
                    } else {
                        holder.questionerName.setVisibility(View.GONE);
                        holder.questionerCompany.setVisibility(View.GONE);
                        holder.anonymousName.setVisibility(View.VISIBLE);
                        holder.anonymousName.setText(Strings.Localization.translateDeprecated(context, AppConstants.KEY_ANONYMOUS));
                        // A registrant with no name is shown like an anonymous asker, with the
                        // avatar hidden and the anonymous image shown.
                        holder.avatarImage.setVisibility(View.GONE);
                        holder.anonymousImage.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
        // Sets the raw status first. The four known statuses below replace it with a translated
        // label, so any other status value is shown as stored.
        String questionStatus = question.getText("question_questionstatus");
        holder.questionStatus.setText(questionStatus);
        String questionStatus2 = question.getText("question_questionstatus");
        if (questionStatus2 != null) {
            // Opacity records the moderation state, and onClick reads it back. For pending, all
            // three buttons are dimmed. For sent-to-speaker, approve and send are full. For
            // approved, only approve is full. For denied, only deny is full.
            if ((questionStatus2.equalsIgnoreCase(AppConstants.STATUS_PENDING))) {
                holder.questionStatus.setText(Strings.Localization.translateDeprecated(context, AppConstants.KEY_STATUS_PENDING));
                holder.approveButton.setAlpha(halfAlpha);
                holder.sendToSpeakerButton.setAlpha(halfAlpha);
                holder.denyButton.setAlpha(halfAlpha);
            } else if (questionStatus2.equalsIgnoreCase(AppConstants.STATUS_SENT_TO_SPEAKER)) {
                holder.questionStatus.setText(Strings.Localization.translateDeprecated(context, AppConstants.KEY_STATUS_SENT_TO_SPEAKER));
                holder.approveButton.setAlpha(fullAlpha);
                holder.sendToSpeakerButton.setAlpha(fullAlpha);
                holder.denyButton.setAlpha(halfAlpha);
            } else if (questionStatus2.equalsIgnoreCase(AppConstants.STATUS_APPROVED)) {
                holder.questionStatus.setText(Strings.Localization.translateDeprecated(context, AppConstants.KEY_STATUS_APPROVED));
                holder.sendToSpeakerButton.setAlpha(halfAlpha);
                holder.approveButton.setAlpha(fullAlpha);
                holder.denyButton.setAlpha(halfAlpha);
            } else if (questionStatus2.equalsIgnoreCase(AppConstants.STATUS_DENIED)) {
                holder.questionStatus.setText(Strings.Localization.translateDeprecated(context, AppConstants.KEY_STATUS_DENIED));
                holder.sendToSpeakerButton.setAlpha(halfAlpha);
                holder.approveButton.setAlpha(halfAlpha);
                holder.denyButton.setAlpha(fullAlpha);
            }
            // For moderators, the approved, sent-to-speaker and denied cases set the same alphas
            // as the block above. Pending keeps the all-dimmed values set there.
            if (roleName.equalsIgnoreCase(AppConstants.ROLE_MODERATOR)) {
                if (questionStatus2.equalsIgnoreCase(AppConstants.STATUS_APPROVED)) {
                    holder.approveButton.setAlpha(fullAlpha);
                    holder.denyButton.setAlpha(halfAlpha);
                    holder.sendToSpeakerButton.setAlpha(halfAlpha);
                } else if (questionStatus2.equalsIgnoreCase(AppConstants.STATUS_SENT_TO_SPEAKER)) {
                    holder.approveButton.setAlpha(fullAlpha);
                    holder.sendToSpeakerButton.setAlpha(fullAlpha);
                    holder.denyButton.setAlpha(halfAlpha);
                } else if (questionStatus2.equalsIgnoreCase(AppConstants.STATUS_DENIED)) {
                    holder.denyButton.setAlpha(fullAlpha);
                    holder.sendToSpeakerButton.setAlpha(halfAlpha);
                    holder.approveButton.setAlpha(halfAlpha);
                }
            }
            // Attendees do not see the status of an unanswered question when moderation is by
            // speaker or off, because nothing is being approved. Any other mode shows it. For
            // answered questions, visibility is left as it was.
            if (roleName.equalsIgnoreCase(AppConstants.ROLE_ATTENDEE)) {
                String questionisAnswered = question.getText("question_isanswered");
                if (questionisAnswered.equalsIgnoreCase("0")) {
                    if (moderationMode != null) {
                        if (moderationMode.equalsIgnoreCase(AppConstants.MODERATION_SPEAKER) || moderationMode.equalsIgnoreCase(AppConstants.MODERATION_NONE)) {
                            holder.questionStatus.setVisibility(View.GONE);
                        } else {
                            holder.questionStatus.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        // This comes after the status block, so an answered question always shows the answered
        // label instead of its moderation status. The whole card is dimmed to 0.4. The code calls
        // equalsIgnoreCase on the value directly, so it expects question_isanswered to be present.
        String status = question.getText("question_isanswered");
        if (status.equalsIgnoreCase("1")) {
            holder.cardView.setAlpha(0.4f);
            holder.questionStatus.setText(Strings.Localization.translateDeprecated(context, AppConstants.KEY_ANSWERED));
            // Full alpha on the moderator's mark-as-answered icon shows the answered state. The
            // mark-as-answered case in onClick uses the record's flag, not this alpha, to decide
            // which way to toggle.
            holder.markAsAnsweredButtonModerator.setAlpha(fullAlpha);
        } else {
            holder.cardView.setAlpha(1.0f);
            holder.markAsAnsweredButtonModerator.setAlpha(halfAlpha);
        }
        // Full alpha on the send-to-screen icon marks a question shown on the external screen.
        // onClick reads that alpha to choose between sending and removing.
        String showOnScreen = question.getText("question_showonexternalscreen");
        if (roleName.equalsIgnoreCase(AppConstants.ROLE_MODERATOR)) {
            if (showOnScreen.equalsIgnoreCase("1")) {
                holder.sendToScreenButton.setAlpha(fullAlpha);
            } else {
                holder.sendToScreenButton.setAlpha(halfAlpha);
            }
        }
		// This runs on every bind, so a row's speaker id sets the send-to-speaker layout's
		// visibility and overrides what the view holder constructor set for the moderation mode.
		String speakerID = question.getText("question_speakerid");
        if (speakerID == null) {
            holder.sendToSpeakerLayout.setVisibility(View.GONE);
        } else {
            holder.sendToSpeakerLayout.setVisibility(View.VISIBLE);
        }
        // The description is unescaped from Unicode escapes and then rendered as HTML, so markup
        // in the question shows as styled text in the row.
        holder.questionText.setText(Html.fromHtml(StringUtils.unescapeUnicode(question.get("question_description", false))));


        // The same count goes to all three role bars, because which bar is visible was fixed when
        // the view holder was built.
        String likeCount = question.getText("like_count");
        holder.likeCountAttendee.setText(likeCount);
        holder.likeCountSpeaker.setText(likeCount);
        holder.likeCountModerator.setText(likeCount);

        // The translated pattern gets the count in its placeholder, so screen readers announce a
        // sentence instead of a bare number.
        String likeCountA11Y = String.format(Strings.Localization.translate("activityfeed_message_users_liked"), likeCount);
        holder.likeCountAttendee.setContentDescription(likeCountA11Y);
        holder.likeCountSpeaker.setContentDescription(likeCountA11Y);
        holder.likeCountModerator.setContentDescription(likeCountA11Y);

        String dislikeCount = question.getText("dislike_count");
        holder.dislikeCountAttendee.setText(dislikeCount);
        holder.dislikeCountSpeaker.setText(dislikeCount);
        holder.dislikeCountModerator.setText(dislikeCount);

        String dislikeCountA11Y = String.format(Strings.Localization.translate("askaquestion_users_disliked"), dislikeCount);
        holder.dislikeCountAttendee.setContentDescription(dislikeCountA11Y);
        holder.dislikeCountSpeaker.setContentDescription(dislikeCountA11Y);
        holder.dislikeCountModerator.setContentDescription(dislikeCountA11Y);

        // Stores the current user's vote as "like", "dislike", the text "null", or a Java null.
        // The last two both dim every vote control. For example, "like" gives full alpha to the
        // like icons and counts and half alpha to the dislike ones.
        String likeDislike = question.getText("like_dislike");

        if (likeDislike != null) {
            if (likeDislike.equalsIgnoreCase("like")) {
                holder.likeButtonAttendee.setAlpha(fullAlpha);
                holder.likeButtonSpeaker.setAlpha(fullAlpha);
                holder.likeButtonModerator.setAlpha(fullAlpha);
                holder.dislikeButtonAttendee.setAlpha(halfAlpha);
                holder.dislikeButtonSpeaker.setAlpha(halfAlpha);
                holder.dislikeButtonModerator.setAlpha(halfAlpha);
                holder.likeCountModerator.setAlpha(fullAlpha);
                holder.likeCountAttendee.setAlpha(fullAlpha);
                holder.likeCountSpeaker.setAlpha(fullAlpha);
                holder.dislikeCountAttendee.setAlpha(halfAlpha);
                holder.dislikeCountModerator.setAlpha(halfAlpha);
                holder.dislikeCountSpeaker.setAlpha(halfAlpha);
            } else if (likeDislike.equalsIgnoreCase("dislike")) {
                holder.dislikeButtonAttendee.setAlpha(fullAlpha);
                holder.dislikeButtonSpeaker.setAlpha(fullAlpha);
                holder.dislikeButtonModerator.setAlpha(fullAlpha);
                holder.likeButtonAttendee.setAlpha(halfAlpha);
                holder.likeButtonSpeaker.setAlpha(halfAlpha);
                holder.likeButtonModerator.setAlpha(halfAlpha);
                holder.likeCountModerator.setAlpha(halfAlpha);
                holder.likeCountAttendee.setAlpha(halfAlpha);
                holder.likeCountSpeaker.setAlpha(halfAlpha);
                holder.dislikeCountAttendee.setAlpha(fullAlpha);
                holder.dislikeCountModerator.setAlpha(fullAlpha);
                holder.dislikeCountSpeaker.setAlpha(fullAlpha);
            } else if (likeDislike.equalsIgnoreCase("null")) {
                holder.likeButtonAttendee.setAlpha(halfAlpha);
                holder.likeButtonSpeaker.setAlpha(halfAlpha);
                holder.likeButtonModerator.setAlpha(halfAlpha);
                holder.dislikeButtonAttendee.setAlpha(halfAlpha);
                holder.dislikeButtonSpeaker.setAlpha(halfAlpha);
                holder.dislikeButtonModerator.setAlpha(halfAlpha);
                holder.likeCountModerator.setAlpha(halfAlpha);
                holder.likeCountAttendee.setAlpha(halfAlpha);
                holder.likeCountSpeaker.setAlpha(halfAlpha);
                holder.dislikeCountAttendee.setAlpha(halfAlpha);
                holder.dislikeCountModerator.setAlpha(halfAlpha);
                holder.dislikeCountSpeaker.setAlpha(halfAlpha);
            }
        } else {
            holder.likeButtonAttendee.setAlpha(halfAlpha);
            holder.likeButtonSpeaker.setAlpha(halfAlpha);
            holder.likeButtonModerator.setAlpha(halfAlpha);
            holder.dislikeButtonAttendee.setAlpha(halfAlpha);
            holder.dislikeButtonSpeaker.setAlpha(halfAlpha);
            holder.dislikeButtonModerator.setAlpha(halfAlpha);
            holder.likeCountModerator.setAlpha(halfAlpha);
            holder.likeCountAttendee.setAlpha(halfAlpha);
            holder.likeCountSpeaker.setAlpha(halfAlpha);
            holder.dislikeCountAttendee.setAlpha(halfAlpha);
            holder.dislikeCountModerator.setAlpha(halfAlpha);
            holder.dislikeCountSpeaker.setAlpha(halfAlpha);
        }
        // The delete icon appears only in read-only mode, which matches onClick allowing delete
        // even when other actions are blocked.
        if (readOnly) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Load-more fires when the last row is bound and the list holds at least pageSize items.
        // For example, with pageSize 10 and 10 items, binding position 9 requests offset 10 and
        // size 10. With 7 items, 7 > 9 is false and nothing is requested. It fires again each time
        // the last row is rebound.
        if (position == questions.size() - 1 && questions.size() > pageSize - 1) {
            loadFromPosition = position + 1;
            pendingLoadPosition = loadFromPosition;
            actionListener.onLoadMore(loadFromPosition, pageSize);
        }
    }

    /**
     * Opens the question detail screen with the event id, the question id and the current role.
     * Both answer branches use the same translated title. In read-only mode the call does nothing.
     */
    private void openDetail(ConfigRecord question) {
        if (!readOnly) {
            Intent intent = new Intent();
            intent.putExtra("eventid", question.getText("eventid"));
            intent.putExtra("questionid", question.getText("id"));
            intent.putExtra("registrant_role", roleName);
            if (question.hasValue("question_answer") && question.getText("question_answer").length() > 0) {
                Navigator.navigateTo(activity, intent, Navigator.DETAIL_ACTIVITY, Strings.Localization.translateDeprecated(context, AppConstants.KEY_DETAIL_TITLE));
            } else {
                Navigator.navigateTo(activity, intent, Navigator.DETAIL_ACTIVITY, Strings.Localization.translateDeprecated(context, AppConstants.KEY_DETAIL_TITLE));
            }
        }
    }

    /**
     * Every row uses one layout that contains all three role bars. The view holder constructor
     * decides which bar is visible.
     */
    @Override
    public QuestionAdapter.QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_list_attendee_item, parent, false);
        return new QuestionViewHolder(itemView);
    }


    /**
     * Handles every button in every row. It first requires moderation rights, then handles delete,
     * which read-only mode allows, and then every other action, which read-only mode blocks. Each
     * action checks that the device is online, changes the record in place, rebinds and calls the
     * listener.
     */
    @Override
    public void onClick(View v) {

        // Every view this adapter registers carries a TagObject from onBindViewHolder, so the cast
        // holds for them. The row's itemView uses a separate ItemClickListener.
        TagObject template = (TagObject) v.getTag();
        ConfigRecord config = template.getQuestion();
        int position = template.getPosition();
        String isAnswered = config.getText("question_isanswered");
        // All of the actions below run only when canModerate returns true, including the attendee
        // and speaker like buttons. When it returns false, a tap does nothing.
        if (UserUtils.PreferenceHelper.canModerate(context)) {

            // Delete is checked before the read-only guard, so it works in read-only mode, where
            // it is the only visible action. Offline, it shows a Snackbar instead of the
            // confirmation dialog.
            if (v.getId() == R.id.iv_delete_question) {
                if (DeviceUtils.isOnline(context)) {
                    confirmDelete(position, config);
                } else {
                    Snackbar.make(recyclerView, Strings.Localization.translateDeprecated(activity, AppConstants.KEY_OFFLINE_MESSAGE), Snackbar.LENGTH_LONG).show();
                }
            } else if (!readOnly) {
                switch (v.getId()) {
                    case R.id.rel_approve_question_moderator:
                    case R.id.iv_approve_question_moderator:
                        if (DeviceUtils.isOnline(context)) {
                            // A tap on the surrounding layout is replaced by its first child so
                            // the icon's alpha can be read. This relies on the icon being the
                            // layout's child at index 0.
                            if (v instanceof RelativeLayout) {
                                RelativeLayout relativeLayout = (RelativeLayout) v;
                                v = (View) relativeLayout.getChildAt(0);
                            }

                            // Only unanswered questions change status. Tapping on an answered one
                            // opens its detail instead.
                            if (isAnswered.equalsIgnoreCase("0")) {
                                // Full alpha means the question is already approved, so a second
                                // tap does nothing. Otherwise the status is written, the row is
                                // rebound so approve turns full alpha, and then the listener is
                                // told.
                                if (v.getAlpha() != fullAlpha) {
                                    config.values.put("question_questionstatus", "approved");
                                    notifyItemChanged(position);
                                    actionListener.onApprove(config);
                                }
                            } else {
                                openDetail(config);
                            }
                        } else {
                            Snackbar.make(recyclerView, Strings.Localization.translateDeprecated(activity, AppConstants.KEY_OFFLINE_MESSAGE), Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.rel_deny_question_moderator:
                    case R.id.iv_deny_question_moderator:
                        if (DeviceUtils.isOnline(context)) {
                            if (v instanceof RelativeLayout) {
                                RelativeLayout relativeLayout = (RelativeLayout) v;
                                v = (View) relativeLayout.getChildAt(0);
                            }
                            if (isAnswered.equalsIgnoreCase("0")) {
                                // Works like approve: denying an already-denied question, whose
                                // deny icon is at full alpha, does nothing.
                                if (v.getAlpha() != fullAlpha) {
                                    config.values.put("question_questionstatus", "denied");
                                    notifyItemChanged(position);
                                    actionListener.onDeny(config);
                                }
                            } else {
                                openDetail(config);
                            }
                        } else {
                            Snackbar.make(recyclerView, Strings.Localization.translateDeprecated(activity, AppConstants.KEY_OFFLINE_MESSAGE), Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.rel_send_to_speaker_question_moderator:
                    case R.id.iv_send_to_speaker_question_moderator:
                        if (DeviceUtils.isOnline(context)) {
                            if (v instanceof RelativeLayout) {
                                RelativeLayout relativeLayout = (RelativeLayout) v;
                                v = (View) relativeLayout.getChildAt(0);
                            }
                            if (isAnswered.equalsIgnoreCase("0")) {
                                // Sending to the speaker is a toggle. At half alpha it sets
                                // "senttospeaker" and calls onSendToSpeaker. At full alpha it sets
                                // the status back to pending and calls onRemoveFromSpeaker.
                                if (v.getAlpha() != fullAlpha) {
                                    config.values.put("question_questionstatus", "senttospeaker");
                                    notifyItemChanged(position);
                                    actionListener.onSendToSpeaker(config);

                                } else {
                                    config.values.put("question_questionstatus", AppConstants.STATUS_PENDING);
                                    notifyItemChanged(position);
                                    actionListener.onRemoveFromSpeaker(config);

                                }
                            } else {
                                openDetail(config);
                            }
                        } else {
                            Snackbar.make(recyclerView, Strings.Localization.translateDeprecated(activity, AppConstants.KEY_OFFLINE_MESSAGE), Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.rel_mark_as_question_moderator:
                    case R.id.iv_mark_as_answered_question_moderator:
                    case R.id.iv_question_mark_as_answered_speaker:
                        if (DeviceUtils.isOnline(context)) {
                            // The answered flag is toggled from the record itself, not from an
                            // icon alpha. "0" becomes "1" and calls onMarkAnswered. Any other
                            // value becomes "0" and calls onUnmarkAnswered.
                            if (isAnswered.equalsIgnoreCase("0")) {
                                if (isAnswered.equalsIgnoreCase("0")) {
                                    config.values.put("question_isanswered", "1");
                                    notifyItemChanged(position);
                                    actionListener.onMarkAnswered(config);
                                }
                            } else {
                                config.values.put("question_isanswered", "0");
                                notifyItemChanged(position);
                                actionListener.onUnmarkAnswered(config);
                            }
                        } else {
                            Snackbar.make(recyclerView, Strings.Localization.translateDeprecated(activity, AppConstants.KEY_OFFLINE_MESSAGE), Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.rel_send_to_screen_question_moderator:
                    case R.id.iv_send_to_screen_question_moderator:
                        if (DeviceUtils.isOnline(context)) {
                            if (v instanceof RelativeLayout) {
                                RelativeLayout relativeLayout = (RelativeLayout) v;
                                v = (View) relativeLayout.getChildAt(0);
                            }

                            // Showing on screen is a toggle chosen by the icon's alpha. The
                            // answered flag is written back unchanged, and every row is rebound
                            // instead of only this position.
                            if (v.getAlpha() != fullAlpha) {
                                config.values.put("question_showonexternalscreen", "1");
                                config.values.put("question_isanswered", isAnswered);
                                notifyDataSetChanged();
                                actionListener.onSendToScreen(config);
                            } else {
                                config.values.put("question_showonexternalscreen", "0");
                                config.values.put("question_isanswered", isAnswered);
                                notifyDataSetChanged();
                                actionListener.onRemoveFromScreen(config);
                            }
                        } else {
                            Snackbar.make(recyclerView, Strings.Localization.translateDeprecated(activity, Strings.Localization.translateDeprecated(context, AppConstants.KEY_OFFLINE_MESSAGE)), Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.rel_like_question_moderator:
                    case R.id.iv_like_question_moderator:
                    case R.id.iv_like_question_speaker:
                    case R.id.iv_like_question_attendee:

                        if (DeviceUtils.isOnline(context)) {
                            // Voting needs a settings record that has "allowlike". If the key is
                            // missing, the tap does nothing, even though the holder shows like
                            // buttons by default. Answered questions open the detail screen, and
                            // an allowlike other than "1" does nothing.
                            if (settings != null && settings.hasValue("allowlike")) {
                                if (isAnswered.equalsIgnoreCase("0")) {
                                    String settingLikeDislike = settings.getText("allowlike");
                                    if (settingLikeDislike.equalsIgnoreCase("1")) {
                                        String likeDislike = config.getText("like_dislike");
                                        // Like states: from no vote, like count +1. From dislike,
                                        // like count +1 and dislike count -1 (floored at 0). From
                                        // like, the vote is cleared and like count -1 (floored at
                                        // 0). The counts must hold integer text, because
                                        // Integer.parseInt throws on anything else.
                                        if (likeDislike == null) {
                                            int likeCount = (Integer.parseInt(config.getText("like_count")));
                                            likeCount = likeCount + 1;
                                            config.values.put("like_dislike", "like");
                                            config.values.put("like_count", likeCount + "");
                                            notifyItemChanged(position);
                                            actionListener.onLike(config);
                                            Analytics.instance.logEvent("addlikequestion", "question", config.getText("id"));
                                        } else {
                                            if (likeDislike.equalsIgnoreCase("dislike")) {
                                                // For example, like_count "3", dislike_count "1" and
                                                // vote "dislike" become "4", "0" and "like". The row
                                                // rebinds with the like controls at full alpha
                                                // before onLike and the analytics event run.
                                                int likeCount = (Integer.parseInt(config.getText("like_count")));
                                                likeCount = likeCount + 1;
                                                config.values.put("like_dislike", "like");
                                                config.values.put("like_count", likeCount + "");
                                                if (likeDislike.equalsIgnoreCase("dislike")) {
                                                    int likeCount2 = (Integer.parseInt(config.getText("dislike_count")));
                                                    likeCount2 = likeCount2 - 1;
                                                    if (likeCount2 < 0)
                                                        likeCount2 = 0;
                                                    config.values.put("dislike_count", likeCount2 + "");
                                                }
                                                notifyItemChanged(position);
                                                actionListener.onLike(config);
                                                Analytics.instance.logEvent("addlikequestion", "question", config.getText("id"));
                                            } else {
                                                if (likeDislike.equalsIgnoreCase("like")) {
                                                    int likeCount = (Integer.parseInt(config.getText("like_count")));
                                                    likeCount = likeCount - 1;
                                                    if (likeCount < 0)
                                                        likeCount = 0;
                                                    // Removing a like stores a Java null, so the next
                                                    // tap takes the null branch and adds the like again.
                                                    config.values.put("like_dislike", null);
                                                    config.values.put("like_count", likeCount + "");
                                                    notifyItemChanged(position);
                                                    actionListener.onRemoveLike(config);
                                                    Analytics.instance.logEvent("removelikequestion", "question", config.getText("id"));
                                                } else {
                                                    // The text "null" is handled like a missing vote.
                                                    // The two forms can both appear in records, and
                                                    // binding shows both as no vote.
                                                    if (likeDislike.equalsIgnoreCase("null")) {
                                                        int likeCount = (Integer.parseInt(config.getText("like_count")));
                                                        likeCount = likeCount + 1;
                                                        config.values.put("like_dislike", "like");
                                                        config.values.put("like_count", likeCount + "");
                                                        notifyItemChanged(position);
                                                        actionListener.onLike(config);
                                                        Analytics.instance.logEvent("addlikequestion", "question", config.getText("id"));
                                                    }
                                                }
                                            }
                                        }

                                    }
                                } else {
                                    openDetail(config);
                                }
                            }
                        } else {
                            Snackbar.make(recyclerView, Strings.Localization.translateDeprecated(activity, AppConstants.KEY_OFFLINE_MESSAGE), Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.rel_dislike_question_moderator:
                    case R.id.iv_dislike_question_moderator:
                    case R.id.iv_dislike_question_speaker:
                    case R.id.iv_dislike_question_attendee:
                        if (DeviceUtils.isOnline(context)) {
                            // Mirrors the like case: "allowdislike" must be present and equal to
                            // "1", and answered questions open the detail screen.
                            if (settings != null && settings.hasValue("allowdislike")) {
                                if (isAnswered.equalsIgnoreCase("0")) {
                                    String settingLikeDislike = settings.getText("allowdislike");
                                    if (settingLikeDislike.equalsIgnoreCase("1")) {
                                        String likeDislike = config.getText("like_dislike");
                                        // Dislike states: from no vote, dislike count +1. From
                                        // like, dislike count +1 and like count -1 (floored at 0).
                                        // From dislike, the vote is cleared and dislike count -1
                                        // (floored at 0).
                                        if (likeDislike == null) {
                                            int dislikeCount = (Integer.parseInt(config.getText("dislike_count")));
                                            dislikeCount = dislikeCount + 1;
                                            config.values.put("like_dislike", "dislike");
                                            config.values.put("dislike_count", dislikeCount + "");
                                            notifyItemChanged(position);
                                            actionListener.onDislike(config);
                                            Analytics.instance.logEvent("adddislikequestion", "question", config.getText("id"));
                                        } else {

                                            if (likeDislike.equalsIgnoreCase("like")) {
                                                // For example, like_count "2", dislike_count "0" and
                                                // vote "like" become like "1", dislike "1" and vote
                                                // "dislike". Then onDislike and the analytics event
                                                // run.
                                                int dislikeCount = (Integer.parseInt(config.getText("dislike_count")));
                                                dislikeCount = dislikeCount + 1;
                                                config.values.put("like_dislike", "dislike");
                                                config.values.put("dislike_count", dislikeCount + "");
                                                if (likeDislike.equalsIgnoreCase("like")) {
                                                    int likeCount2 = (Integer.parseInt(config.getText("like_count")));
                                                    likeCount2 = likeCount2 - 1;
                                                    if (likeCount2 < 0)
                                                        likeCount2 = 0;
                                                    config.values.put("like_count", likeCount2 + "");
                                                }
                                                notifyItemChanged(position);
                                                actionListener.onDislike(config);
                                                Analytics.instance.logEvent("adddislikequestion", "question", config.getText("id"));
                                            } else {
                                                if (likeDislike.equalsIgnoreCase("dislike")) {
                                                    int dislikeCount = (Integer.parseInt(config.getText("dislike_count")));
                                                    dislikeCount = dislikeCount - 1;
                                                    if (dislikeCount < 0)
                                                        dislikeCount = 0;
                                                    // Clearing a dislike stores a Java null, so the next
                                                    // tap takes the null branch and adds the dislike
                                                    // again.
                                                    config.values.put("like_dislike", null);
                                                    config.values.put("dislike_count", dislikeCount + "");
                                                    notifyItemChanged(position);
                                                    actionListener.onRemoveDislike(config);
                                                    Analytics.instance.logEvent("removedislikequestion", "question", config.getText("id"));
                                                } else {
                                                    if (likeDislike.equalsIgnoreCase("null")) {
                                                        int dislikeCount = (Integer.parseInt(config.getText("dislike_count")));
                                                        dislikeCount = dislikeCount + 1;
                                                        config.values.put("like_dislike", "dislike");
                                                        config.values.put("dislike_count", dislikeCount + "");
                                                        notifyItemChanged(position);
                                                        actionListener.onDislike(config);
                                                        Analytics.instance.logEvent("adddislikequestion", "question", config.getText("id"));
                                                    }
                                                }
                                            }
                                        }

                                    }
                                } else {
                                    openDetail(config);
                                }
                            }
                        } else {
                            Snackbar.make(recyclerView, Strings.Localization.translateDeprecated(activity, AppConstants.KEY_OFFLINE_MESSAGE), Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    // A tap on the top area of the row opens the detail screen for the tagged
                    // question, which openDetail blocks in read-only mode.
                    case R.id.relative_layout_question_top:
                        openDetail(((TagObject) v.getTag()).getQuestion());
                        break;
                }
            }
        }
    }

    /**
     * Asks the user to confirm before deleting, using translated title, message and button labels.
     * The position and record at bind time go to DeleteConfirmListener, which handles the
     * confirmed delete.
     */
    private void confirmDelete(final int org, final ConfigRecord question) {
        AlertDialogs.showConfirmDialog(context, false, Strings.Localization.translateDeprecated(context, AppConstants.KEY_DELETE_TITLE), Strings.Localization.translateDeprecated(context, AppConstants.KEY_DELETE_MESSAGE), Strings.Localization.translateDeprecated(context, AppConstants.KEY_DELETE_CONFIRM), Strings.Localization.translateDeprecated(context, AppConstants.KEY_CANCEL),
                new DeleteConfirmListener(this, org, question), null);
    }

    /**
     * Replaces the list reference at once, but posts the refresh to a Handler. The no-argument
     * Handler is bound to the calling thread's Looper, so this must be called on a thread that has
     * one, and the refresh runs on a later turn of that loop.
     */
    @Override
    public void setQuestions(List<ConfigRecord> question, boolean isLoadMore) {
        questions = question;
        Handler refreshHandler = new Handler();
        refreshHandler.post(new RefreshTask(this, isLoadMore));
    }

    /**
     * An inner class, so it reads the adapter's current allowLike, allowDislike, roleName and
     * moderationMode. It looks up views and sets role visibility once per created holder, not on
     * each bind, so holders that already exist keep the role they were built with.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        String logTag = "QuestionViewHolder";
        TextView profileInitial;
        private TextView questionStatus;
        /**
         * Same value as the adapter's halfAlpha. It gives every control a dimmed starting state
         * until the first bind sets real alphas.
         */
        private Float dimAlpha = .5f;
        private TextView likeCountAttendee;
        private TextView dislikeCountAttendee;
        private TextView questionText;
        private TextView questionerName;
        private TextView questionerCompany;
        private TextView anonymousName;
        private RelativeLayout topLayout;
        private ImageView dislikeButtonAttendee;
        private ImageView likeButtonAttendee;
        private View rowView;
        private ImageView anonymousImage;
        private TextView likeCountSpeaker;
        private TextView dislikeCountSpeaker;
        private ImageView likeButtonSpeaker;
        private ImageView dislikeButtonSpeaker;
        private ImageView markAnsweredButtonSpeaker;
        RoundedImageView avatarImage;
        private TextView likeCountModerator;
        private TextView dislikeCountModerator;
        private ImageView likeButtonModerator;
        private ImageView dislikeButtonModerator;
        private RelativeLayout approveLayout;
        private ImageView approveButton;
        private RelativeLayout denyLayout;
        private ImageView denyButton;
        private RelativeLayout sendToSpeakerLayout;
        private ImageView sendToSpeakerButton;
        private RelativeLayout sendToScreenLayout;
        private ImageView sendToScreenButton;
        private RelativeLayout markAsAnsweredLayout;
        private ImageView markAsAnsweredButtonModerator;
        private LinearLayout attendeeOptions;
        private LinearLayout speakerOptions;
        private RelativeLayout moderatorOptions;
        private RelativeLayout likeLayoutAttendee;
        private RelativeLayout dislikeLayoutAttendee;
        private RelativeLayout likeLayoutSpeaker;
        private RelativeLayout likeLayoutModerator;
        private RelativeLayout dislikeLayoutModerator;
        private RelativeLayout dislikeLayoutSpeaker;
        private TextView timeText;
        private ImageView deleteButton;
        private View dividerLine;
        private View approveDivider;
        private View denyDivider;
        private View sentToSpeakerDivider;
        private CardView cardView;

        /**
         * Finds every view in the shared layout, hides vote controls that are turned off, sets the
         * starting dim, accessibility labels, tints and text colors, and then shows the bar for
         * the role.
         */
        public QuestionViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            // A separate listener for the whole row. The buttons inside use the adapter's onClick
            // through their own tags.
            itemView.setOnClickListener(new ItemClickListener(this, QuestionAdapter.this));

            avatarImage = itemView.findViewById(R.id.rounded_image_attendee_item);
            questionerName = itemView.findViewById(R.id.tv_questioner_name);
            questionerCompany = itemView.findViewById(R.id.tv_questioner_company_name);
            questionStatus = itemView.findViewById(R.id.tv_question_status);
            questionText = itemView.findViewById(R.id.tv_question);

            likeCountAttendee = itemView.findViewById(R.id.tv_likeCount_question_attendee);
            dislikeCountAttendee = itemView.findViewById(R.id.tv_DislikeCount_question_attendee);
            likeButtonAttendee = itemView.findViewById(R.id.iv_like_question_attendee);
            dislikeButtonAttendee = itemView.findViewById(R.id.iv_dislike_question_attendee);
            deleteButton = itemView.findViewById(R.id.iv_delete_question);
            profileInitial = itemView.findViewById(R.id.tv_profile_initial);
            anonymousName = itemView.findViewById(R.id.tv_questioner_name_anonymous);
            topLayout = itemView.findViewById(R.id.relative_layout_question_top);
            anonymousImage = itemView.findViewById(R.id.image_view_anonymous);
            dividerLine = itemView.findViewById(R.id.ln_line);
            approveDivider = itemView.findViewById(R.id.line_before_approve);
            denyDivider = itemView.findViewById(R.id.line_before_deny);
            sentToSpeakerDivider = itemView.findViewById(R.id.line_after_sent_to_speaker);

            likeCountSpeaker = itemView.findViewById(R.id.tv_likeCount_question_speaker);
            dislikeCountSpeaker = itemView.findViewById(R.id.tv_dislikeCount_question_speaker);
            likeButtonSpeaker = itemView.findViewById(R.id.iv_like_question_speaker);
            dislikeButtonSpeaker = itemView.findViewById(R.id.iv_dislike_question_speaker);
            markAnsweredButtonSpeaker = itemView.findViewById(R.id.iv_question_mark_as_answered_speaker);

            likeLayoutModerator = itemView.findViewById(R.id.rel_like_question_moderator);
            dislikeLayoutModerator = itemView.findViewById(R.id.rel_dislike_question_moderator);
            likeCountModerator = itemView.findViewById(R.id.tv_likeCount_question_moderator);
            dislikeCountModerator = itemView.findViewById(R.id.tv_dislikeCount_question_moderator);
            likeButtonModerator = itemView.findViewById(R.id.iv_like_question_moderator);
            dislikeButtonModerator = itemView.findViewById(R.id.iv_dislike_question_moderator);
            approveLayout = itemView.findViewById(R.id.rel_approve_question_moderator);
            approveButton = itemView.findViewById(R.id.iv_approve_question_moderator);
            denyLayout = itemView.findViewById(R.id.rel_deny_question_moderator);
            denyButton = itemView.findViewById(R.id.iv_deny_question_moderator);
            sendToSpeakerLayout = itemView.findViewById(R.id.rel_send_to_speaker_question_moderator);
            sendToSpeakerButton = itemView.findViewById(R.id.iv_send_to_speaker_question_moderator);
            sendToScreenLayout = itemView.findViewById(R.id.rel_send_to_screen_question_moderator);
            sendToScreenButton = itemView.findViewById(R.id.iv_send_to_screen_question_moderator);
            markAsAnsweredLayout = itemView.findViewById(R.id.rel_mark_as_question_moderator);
            markAsAnsweredButtonModerator = itemView.findViewById(R.id.iv_mark_as_answered_question_moderator);
            attendeeOptions = itemView.findViewById(R.id.linear_layout_attendee_options);
            speakerOptions = itemView.findViewById(R.id.linear_layout_speaker_options);
            moderatorOptions = itemView.findViewById(R.id.relative_layout_moderator_options);

            likeLayoutAttendee = itemView.findViewById(R.id.rel_like_attendee);
            dislikeLayoutAttendee = itemView.findViewById(R.id.rel_dislike_attendee);

            likeLayoutSpeaker = itemView.findViewById(R.id.rel_like_speaker);
            dislikeLayoutSpeaker = itemView.findViewById(R.id.rel_dislike_speaker);

            timeText = itemView.findViewById(R.id.mTextViewTime);
            cardView = itemView.findViewById(R.id.card_view);

            // With liking turned off, all three like layouts are hidden, so the like cases in
            // onClick cannot be reached from the visible views.
            if (!allowLike) {
                likeLayoutModerator.setVisibility(View.GONE);

                likeLayoutAttendee.setVisibility(View.GONE);
                likeLayoutSpeaker.setVisibility(View.GONE);
            }

            if (!allowDislike) {
                dislikeLayoutModerator.setVisibility(View.GONE);

                dislikeLayoutAttendee.setVisibility(View.GONE);
                dislikeLayoutSpeaker.setVisibility(View.GONE);
            }

            // Only for attendees, the divider is hidden when both vote types are off, because
            // their bar would then have nothing to separate.
            if (roleName.equalsIgnoreCase(AppConstants.ROLE_ATTENDEE)) {
                if (!allowDislike && !allowLike) {
                    dividerLine.setVisibility(View.GONE);

                }
            }

            // Starts every action icon dimmed. onBindViewHolder then raises the ones whose state
            // is active for the bound question.
            likeButtonAttendee.setAlpha(dimAlpha);
            dislikeButtonAttendee.setAlpha(dimAlpha);

            likeButtonSpeaker.setAlpha(dimAlpha);
            dislikeButtonSpeaker.setAlpha(dimAlpha);
            markAnsweredButtonSpeaker.setAlpha(dimAlpha);

            dislikeButtonModerator.setAlpha(dimAlpha);
            markAsAnsweredButtonModerator.setAlpha(dimAlpha);
            likeButtonModerator.setAlpha(dimAlpha);
            approveButton.setAlpha(dimAlpha);
            denyButton.setAlpha(dimAlpha);
            sendToSpeakerButton.setAlpha(dimAlpha);
            sendToScreenButton.setAlpha(dimAlpha);

            // The translated labels are set as content descriptions, so the icon-only buttons can
            // be read by screen readers.
            String like = Strings.Localization.translateDeprecated(context, "general_action_like");
            String dislike = Strings.Localization.translateDeprecated(context, "general_action_dislike");
            String markAsAnswered = Strings.Localization.translateDeprecated(context, "ask_a_question_info_label_mark_as_answered");
            String approve = Strings.Localization.translateDeprecated(context, "ask_a_question_info_label_approve_question");
            String deny = Strings.Localization.translateDeprecated(context, "ask_a_question_info_label_deny_question");
            String sendToSpeaker = Strings.Localization.translateDeprecated(context, "ask_a_question_label_status_senttospeaker");
            String sendToScreen = Strings.Localization.translateDeprecated(context, "ask_a_question_info_label_send_to_monitor");

            likeButtonAttendee.setContentDescription(like);
            dislikeButtonAttendee.setContentDescription(dislike);
            likeButtonSpeaker.setContentDescription(like);
            dislikeButtonSpeaker.setContentDescription(dislike);
            markAnsweredButtonSpeaker.setContentDescription(markAsAnswered);
            dislikeButtonModerator.setContentDescription(dislike);
            markAsAnsweredButtonModerator.setContentDescription(markAsAnswered);
            likeButtonModerator.setContentDescription(like);
            approveButton.setContentDescription(approve);
            denyButton.setContentDescription(deny);
            sendToSpeakerButton.setContentDescription(sendToSpeaker);
            sendToScreenButton.setContentDescription(sendToScreen);

            // Takes the icon tint from the theme's action overlay color and applies it to each
            // question action drawable.
            int iconColor = ThemeColors.getColor("actionImageOverlayColor");
            int overridenColor = ThemeColors.getColor("actionImageOverlayColor");
            if (overridenColor == -1) iconColor = overridenColor;

            ViewStyler.applyIconTint(activity, R.drawable.question_action_icon_like, iconColor);
            ViewStyler.applyIconTint(activity, R.drawable.question_action_icon_dislike, iconColor);
            ViewStyler.applyIconTint(activity, R.drawable.question_action_icon_approve, iconColor);
            ViewStyler.applyIconTint(activity, R.drawable.question_action_icon_deny, iconColor);
            ViewStyler.applyIconTint(activity, R.drawable.question_action_icon_send_to_speaker, iconColor);
            ViewStyler.applyIconTint(activity, R.drawable.question_action_icon_send_to_screen, iconColor);
            ViewStyler.applyIconTint(activity, R.drawable.question_action_icon_mark_as_answered, iconColor);

            /** Text Styles */
            ViewStyler.applyTextStyle(questionerName);
            ViewStyler.applyTextStyle(questionStatus);
            ViewStyler.applyTextStyle(questionText);
            ViewStyler.applyTextStyle(likeCountAttendee);
            ViewStyler.applyTextStyle(dislikeCountAttendee);
            ViewStyler.applyTextStyle(likeCountSpeaker);
            ViewStyler.applyTextStyle(dislikeCountSpeaker);
            ViewStyler.applyTextStyle(likeCountModerator);
            ViewStyler.applyTextStyle(dislikeCountModerator);
            ViewStyler.applyTextStyle(anonymousName);
            ViewStyler.applyTextStyle(timeText);

            // The status and count texts also start dimmed. Binding changes the count alphas to
            // match the user's vote.
            questionStatus.setAlpha(dimAlpha);
            likeCountAttendee.setAlpha(dimAlpha);
            dislikeCountAttendee.setAlpha(dimAlpha);
            likeCountModerator.setAlpha(dimAlpha);
            dislikeCountModerator.setAlpha(dimAlpha);
            likeCountSpeaker.setAlpha(dimAlpha);
            dislikeCountSpeaker.setAlpha(dimAlpha);

            /** Text Colors */
            ViewStyler.applyTextColor(R.id.tv_questioner_name, ThemeColors.getColor("textcolor"), rowView);
            ViewStyler.applyTextColor(R.id.tv_questioner_company_name, ThemeColors.getColor("textcolor"), rowView);
            ViewStyler.applyTextColor(R.id.tv_question_status, ThemeColors.getColor("textcolor"), rowView);
            ViewStyler.applyTextColor(R.id.tv_question, ThemeColors.getColor("textcolor"), rowView);
            ViewStyler.applyTextColor(R.id.tv_likeCount_question_attendee, ThemeColors.getColor("actionImageOverlayColor"), rowView);
            ViewStyler.applyTextColor(R.id.tv_DislikeCount_question_attendee, ThemeColors.getColor("actionImageOverlayColor"), rowView);
            ViewStyler.applyTextColor(R.id.tv_likeCount_question_speaker, ThemeColors.getColor("actionImageOverlayColor"), rowView);
            ViewStyler.applyTextColor(R.id.tv_dislikeCount_question_speaker, ThemeColors.getColor("actionImageOverlayColor"), rowView);
            ViewStyler.applyTextColor(R.id.tv_likeCount_question_moderator, ThemeColors.getColor("actionImageOverlayColor"), rowView);
            ViewStyler.applyTextColor(R.id.tv_dislikeCount_question_moderator, ThemeColors.getColor("actionImageOverlayColor"), rowView);
            ViewStyler.applyTextColor(R.id.mTextViewTime, ThemeColors.getColor("textcolor"), rowView);
            ViewStyler.applyTextColor(R.id.tv_questioner_name_anonymous, ThemeColors.getColor("textcolor"), rowView);

            // Zero is a fully transparent color, so the card behind the row shows through.
            rowView.setBackgroundColor(0);

            /** Role Based Permissions **/
            switch (Role.valueOf(roleName)) {
                // The switch maps roleName through Role.valueOf, which matches names exactly,
                // including case. A role string that is not exactly attendee, moderator or speaker
                // throws IllegalArgumentException here.
                case attendee:
                    attendeeOptions.setVisibility(View.VISIBLE);
                    speakerOptions.setVisibility(View.GONE);
                    moderatorOptions.setVisibility(View.GONE);
                    break;
                // Speakers get their own bar, and the status label is hidden, because moderation
                // status is not shown to them.
                case speaker:
                    attendeeOptions.setVisibility(View.GONE);
                    moderatorOptions.setVisibility(View.GONE);
                    speakerOptions.setVisibility(View.VISIBLE);
                    questionStatus.setVisibility(View.GONE);
                    break;
                // Moderators get the moderator bar without the divider. A null moderation mode
                // hides approve, deny and send-to-speaker along with their dividers.
                case moderator:
                    attendeeOptions.setVisibility(View.GONE);
                    speakerOptions.setVisibility(View.GONE);
                    moderatorOptions.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.GONE);
                    if (moderationMode == null) {
                        approveLayout.setVisibility(View.GONE);
                        denyLayout.setVisibility(View.GONE);
                        sendToSpeakerLayout.setVisibility(View.GONE);
                        approveDivider.setVisibility(View.GONE);
                        denyDivider.setVisibility(View.GONE);
                        sentToSpeakerDivider.setVisibility(View.GONE);
                    } else {
                        // With moderation off, moderators see the attendee bar instead, so they
                        // can only vote.
                        if (moderationMode.equalsIgnoreCase(AppConstants.MODERATION_NONE)) {
                            attendeeOptions.setVisibility(View.VISIBLE);
                            speakerOptions.setVisibility(View.GONE);
                            moderatorOptions.setVisibility(View.GONE);
                        } else if (moderationMode.equalsIgnoreCase(AppConstants.MODERATION_SPEAKER)) {
                            approveLayout.setVisibility(View.GONE);
                            denyLayout.setVisibility(View.GONE);
                            approveDivider.setVisibility(View.GONE);
                            denyDivider.setVisibility(View.GONE);
                            sendToSpeakerLayout.setVisibility(View.VISIBLE);
                        } else if (moderationMode.equalsIgnoreCase(AppConstants.MODERATION_MODERATOR)) {
                            // full moderation keeps the layout as inflated
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The constant names are lowercase so Role.valueOf(roleName) works on the role strings given
     * to the adapter.
     */
    enum Role {
        attendee,
        moderator,
        speaker
    }

    /**
     * The tag that links each tapped view back to its question record and the adapter position at
     * bind time.
     */
    class TagObject {
        private ConfigRecord question;
        private QuestionViewHolder holder;
        private int position;

        public TagObject(ConfigRecord question, QuestionViewHolder holder, int position) {
            this.question = question;
            this.holder = holder;
            this.position = position;
        }

        /**
         * The position at the last bind. onClick passes it to notifyItemChanged to rebind the
         * changed row and to confirmDelete.
         */
        public int getPosition() {
            return position;
        }

        /**
         * Returns the record object held in the adapter's list, so changes made through it are
         * seen by the next bind.
         */
        public ConfigRecord getQuestion() {
            return question;
        }
    }
}
