/*
 * Shows the detail screen for one event session. It builds a stack of cells (description, rating,
 * polls, speakers, attendees, location, notes, Q&A, attachments, linked forms and subsessions)
 * from local database rows found by the session id in the fragment arguments. Most builders branch
 * on isFromAgenda, which picks the agenda layout over the standard one. Adding or removing the
 * session from the personal agenda writes to the local myagenda table when AgendaManager reports
 * full check-in; otherwise it sends server requests through loaders handled in onLoadFinished.
 * Ratings come from a background task, and a refresh flag is handed back to the host activity
 * through setRefreshResult.
 */
package com.melvovio.app.modules.sessions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.activityfeed.view.ActivityFeedView;
import com.melvovio.app.modules.agenda.AgendaManager;
import com.melvovio.app.modules.agenda.AgendaManager2;
import com.melvovio.app.modules.agenda.AgendaRequestObject;
import com.melvovio.app.modules.checkin.CheckinData;
import com.melvovio.app.modules.favorites.FavoriteToggle;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.meetings.api.MeetingApi;
import com.melvovio.app.modules.ratingreview.RatingApi;
import com.melvovio.app.modules.voting.PollAdapter;
import com.melvovio.app.modules.voting.PollLoader;
import com.melvovio.app.modules.voting.PollObject;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppConfig.Dev;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ConfBagHelper;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Database.DatabaseHelper;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.EventUtils;
import com.melvovio.app.utils.ImagePagerAdapter;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LinkFormatter;
import com.melvovio.app.utils.LinkedItemsHelper;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PersonalProgramManager;
import com.melvovio.app.utils.Preferences.PreferenceHelper;
import com.melvovio.app.utils.ShareHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.OperationLoader;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.Cell;
import com.melvovio.app.views.TagView;
import com.melvovio.questsoftwareevents300001293.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * One instance serves one session screen. The view tree is built once in onCreateView while
 * rootView is null and reused after that. The fragment is the click listener for the agenda star,
 * the rating and review cells and the meeting accept and decline buttons. It is also the callback
 * for every agenda loader it starts on the activity's support LoaderManager, so results for all
 * loader ids arrive in the same onLoadFinished.
 */
public class SessionDetailFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object> {

    /**
     * Comes from the "id" argument in onCreateView, or from saved state when the arguments carried
     * none. Every query that uses it quotes it through sqlLiteral. onSaveInstanceState writes it
     * back under the same key.
     */
    volatile String sessionId;
    /**
     * For the agenda layout this is the launcher of module "107" for the current event. Otherwise
     * it is the sessions launcher of the session's event. It is handed to the conf bag setup and
     * built into the deep link returned for result code 415.
     */
    private volatile String launcherId;
    private ConfBagHelper confBagHelper;

    /**
     * The row currently shown. It is re-read from the database at several points (toggleAgenda,
     * loader results, onCreateOptionsMenu), so code must not hold an older copy across those
     * calls. In the agenda layout it comes from sessionQuery and may carry an ismyagenda column;
     * otherwise it is the plain sessions row.
     */
    DataRecord session;
    /**
     * Content view holding all cells. A non-null value makes onCreateView skip the whole build and
     * reuse the existing tree. onDestroyView clears it, so the next view creation rebuilds from
     * scratch.
     */
    View rootView;
    private boolean hasVotingModule;
    /**
     * These five views are assigned in setupRegistration only when registration UI is shown, and
     * in onCreateView for the agenda layout. Code that runs on loader results or local saves
     * assumes they are already set whenever isFromAgenda and isRegistrationRequired hold.
     */
    LinearLayout tagContainer;
    ProgressBar loadingBar;
    ImageView agendaStar;
    TextView registerButton;
    TextView unregisterButton;
    private LinearLayout addToAgendaLayout;

    /**
     * Ids passed to menu.add for the share item and compared in onOptionsItemSelected. The notes
     * id is compared there, but onCreateOptionsMenu never adds an item with it.
     */
    private final int notesMenuId = 5344;
    private final int shareMenuId = 498;

    /**
     * Tag colours used for the agenda-layout registration tags: red for full, orange for
     * registration required, green for registered. Each TagView gets the same value as both of its
     * colour arguments.
     */
    private int fullColor = Color.rgb(231, 76, 60);
    private int requiredColor = Color.rgb(243, 156, 18);
    private int registeredColor = Color.rgb(46, 204, 113);

    /**
     * The shared sessions query from AgendaManager2 with its top-level filter "(sessions.parentid
     * = 0 OR sessions.parentid IS NULL)" replaced by "sessions.id='<id>'". The result is just this
     * session's row with the agenda columns. If the base query lacks that exact text, it is used
     * unchanged.
     */
    private String sessionQuery;

    /**
     * Screen flags from the fragment arguments. isMyAgenda tracks whether the session is in the
     * personal agenda. It starts from the "myagenda" argument or the ismyagenda column and is then
     * updated by server replies and local saves or removals.
     */
    boolean isFromAgenda;
    private boolean isFromAgendaMeeting;
    private boolean isMyAgenda;
    private boolean isChildAgenda;
    private boolean isModuleAgenda;
    /**
     * Set by setupRegistration: true only when the session row has registrationrequired "1" and
     * AgendaManager has registration enabled. When true, agenda changes switch the register and
     * unregister buttons instead of the star.
     */
    boolean isRegistrationRequired;

    /**
     * Theme title colours read in setupRegistration. The standard layout uses them in reverse for
     * the buttons: title background colour as text and title font colour as fill.
     */
    private int titleFontColor;
    private int titleBackgroundColor;

    LinearLayout subsessionsLayout;
    ActivityFeedView activityFeed;

    ProgressDialog progressDialog;
    private Cell attendeesCell;

    /**
     * Read from the event's questionsettings row in setupQuestions, and only for users with the
     * default role. It stays false when the setting is missing.
     */
    private boolean displayQuestions;

    /**
     * At most one rating task exists at a time. startRatingTask cancels the previous one, and
     * onDestroy cancels the last one.
     */
    private RatingReviewTask ratingTask;
    /**
     * "1" means the rating cell was built and "2" the review cell, as chosen in onCreateView. It
     * stays null when neither applies. openRatingDialog and requestRating read it to decide which
     * flow to use.
     */
    private String ratingMode;
    PollAdapter pollAdapter;

    private RecyclerView pollRecycler;
    /**
     * First entry of the registrant's comma-separated reg_roles, or AppConstants.DEFAULT_ROLE when
     * there are none. setupQuestions may reset it to the default when a speaker is not linked to
     * this session.
     */
    String userRole = AppConstants.DEFAULT_ROLE;
    /**
     * Event-level settings "allowsessionratings" and "allowsessionreviews", loaded in onCreateView
     * only when module 106 exists and the session is not a meeting. They stay empty otherwise, and
     * requestRating then treats them as not allowed because only "1" passes.
     */
    private String ratingsAllowed = "";
    private String reviewsAllowed = "";
    private List<PollObject> polls = new ArrayList<>();

    /**
     * Main-thread handlers whose callbacks receive this fragment. The shown code only creates them
     * here.
     */
    Handler uiHandler = new Handler(new RatingHandlerCallback(this));
    Handler refreshHandler = new Handler(new RefreshHandlerCallback(this));

    /**
     * Static nested task with a weak reference, so a slow request does not keep a destroyed
     * fragment alive. Type "1" asks RatingApi for the rating and "2" for the review, both with "2"
     * as the second argument and the session id passed to execute.
     */
    private static final class RatingReviewTask extends AsyncTask<String, Void, DataRecord>{

        private WeakReference<SessionDetailFragment> activityRef;
        private String ratingType;

        public RatingReviewTask(SessionDetailFragment sessionDetailFragment, String ratingType) {
            activityRef = new WeakReference<>(sessionDetailFragment);
            this.ratingType = ratingType;
        }

        @Override
        protected DataRecord doInBackground(String... params) {

            // Returns null when the fragment has gone or no session id was given. onPostExecute
            // still forwards that null, which updateRatingViews shows as the no-rating or plain
            // review state.
            if (activityRef.get() == null || StringUtils.isBlank(params[0])) return null;

            // Any type other than "1" or "2" falls through to null.
            switch (this.ratingType) {
                case "1":   // Rating
                    return new RatingApi().getRating(activityRef.get().getContext().getApplicationContext(), "2", params[0]);

                case "2":   // Review
                    return new RatingApi().getReview(activityRef.get().getContext().getApplicationContext(), "2", params[0]);
            }

            return null;
        }

        @Override
        protected void onPostExecute(DataRecord dataRecord) {
            super.onPostExecute(dataRecord);

            // The fragment and its view are checked again because either may have gone while the
            // request ran.
            if (activityRef.get() == null || activityRef.get().rootView == null) return;

            // The task's own type, not the fragment's current ratingMode, chooses the layout. A
            // task started just before ratingMode is assigned still draws the right cell.
            activityRef.get().updateRatingViews(ratingType, dataRecord);

        }
    }

    /**
     * Attendees of this session joined with their persprog rows, which adds each one's
     * meetingstatus. Names are sorted by first name, then name. The list is empty when nobody is
     * linked.
     */
    private List<DataRecord> loadAttendees(String sessionId) {
        String attendeesFields = "attendees.*, persprog.meetingstatus" ;
        String topTable = "attendees" ;
        String joinTable = "persprog" ;

        // Format with no arguments returns the text as given; it is only the join condition.
        String joinOptions = String.format( "attendees.id == persprog.attendeeid"  );

        String whereOptions = String.format("WHERE persprog.sessionid == %1$s", sqlLiteral(sessionId) );
        String orderOptions = "ORDER BY firstname, name";

        String query = "SELECT "     + attendeesFields
                + " FROM "       + topTable
                + " INNER JOIN " + joinTable
                + " ON "         + joinOptions
                + " "            + whereOptions
                + " "            + orderOptions;

        return DatabaseHelper.query(query) ;
    }

    /**
     * Produces a quoted SQL string literal with inner single quotes doubled, so O'Neil becomes
     * 'O''Neil'. String.valueOf turns a null id into the four-letter text "null", which is
     * compared as text and never as SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Restarts the rating or review fetch after the rating screen returns. It only does so when
     * the session flag and the event setting allow the same feature, for example
     * allowSessionRating "1" together with ratingsAllowed "1".
     */
    private void requestRating(String sessionId){
        boolean ratingAllowed = false;
        boolean reviewAllowed = false;

        // The session columns differ in case ("allowSessionRating" and "allowsessionreview"). The
        // same spellings are used wherever these flags are read, so a rename must change every
        // place.
        if (session.has("allowSessionRating") && session.get("allowSessionRating").equals(("1")))
            ratingAllowed = true;

        if (session.has("allowsessionreview") && session.get("allowsessionreview").equals(("1")))
            reviewAllowed = true;

        if ((ratingAllowed && ratingsAllowed.equals("1")) || (reviewAllowed && reviewsAllowed.equals("1"))) {
            startRatingTask(ratingMode, sessionId);
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then sends the meeting answer. The last
     * argument is true only for the accept button id. MeetingResponseCallback receives this
     * fragment and the id. onDestroyView dismisses the dialog if the view goes away first.
     */
    private void respondToMeeting(int id){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(Strings.Localization.translateDeprecated(getActivity(),"general_alert_message_loading"));
        progressDialog.setCancelable(false);
        progressDialog.show();

        MeetingApi.respond(getActivity(), new MeetingResponseCallback(this, id), sessionId, id == R.id.accept);
    }

    /**
     * Adds the Q&A cell when the session has allowQandA "1". The user's first role decides the
     * cell: default-role users get the launcher title and the open listener, unless the event
     * displays questions. Everyone else, including speakers of this session, gets the localized
     * Q&A label and the manage listener.
     */
    private void setupQuestions(boolean isFromAgenda){
        if(session.has("allowQandA") && session.get("allowQandA").equals("1")){

            // Looks up the logged-in user's registrant row and reads reg_roles, with an empty
            // default so a missing column counts as blank.
            userRole = DatabaseHelper.findFirst("registrant", "id", PreferenceHelper.getUser(getActivity()).get("id")).get("reg_roles", "");

            boolean isModerator = false;
            if (StringUtils.isBlank(userRole)) {
                userRole = AppConstants.DEFAULT_ROLE;
            } else {
                // Only the first role counts: "speaker,attendee" leaves "speaker".
                String[] roles = userRole.split(",");
                if (roles != null) {
                    userRole = roles[0];
                }
            }

            // A speaker role is kept only when a speakers row for this registrant is linked to
            // this session through speaker_session. An empty or null result turns the user back
            // into a default-role user.
            if(userRole.equalsIgnoreCase(AppConstants.SPEAKER_ROLE)){
                String useID = PreferenceHelper.getRegistrantId(getActivity());
                List<DataRecord> result = DatabaseHelper.query("SELECT speakers.registrantid FROM speakers INNER JOIN speaker_session ON speaker_session.speakerid == speakers.id WHERE speaker_session.sessionid = " + sqlLiteral(session.get("id")) + " AND speakers.registrantid= " + sqlLiteral(useID));
                if (result == null || result.isEmpty()) {
                    userRole = AppConstants.DEFAULT_ROLE;
                }
            }

            // Only default-role users read the event's displayquestions flag ("1", in any case,
            // means true). Any other role is a moderator, and the flag is not consulted.
            if (AppConstants.DEFAULT_ROLE.equals(userRole)) {
                DataRecord questionSettings = DatabaseHelper.findFirst("questionsettings", "eventid", session.get("eventid"));
                if (questionSettings.has("displayquestions")) {
                    displayQuestions = questionSettings.get("displayquestions").equalsIgnoreCase("1");
                }
            } else {
                isModerator = true;
            }

            // Default-role users see the launcher cell only while the event hides questions. With
            // displayquestions on, they get the same manage cell as moderators.
            if (!displayQuestions && !isModerator) {
                // Launcher row found by module type "102" alone; its title becomes the cell text.
                DataRecord launcher = DatabaseHelper.findFirst("launchers", "moduletypeid", "102");
                QandAOpenListener qandAOpenListener = new QandAOpenListener(this);
                LinearLayout qandaCell = isFromAgenda ? ViewStyler.addAgendaCell(rootView, launcher.get("title"), qandAOpenListener, ViewStyler.tint(getActivity(), R.drawable.icon_question_agenda, ThemeColors.get("actionImageOverlayColor")))
                        : ViewStyler.addCell(rootView, launcher.get("title"), qandAOpenListener, ViewStyler.tint(getActivity(), R.drawable.icon_question, ThemeColors.get("actionImageOverlayColor")));
                qandaCell.setBackgroundDrawable(ViewStyler.cellBackground());
            }

            else {
                QandAManageListener qandAManageListener = new QandAManageListener(this);
                LinearLayout qandaCell = isFromAgenda ? ViewStyler.addAgendaCell(rootView, Strings.Localization.translateDeprecated(getActivity(), AppConstants.QANDA_LABEL), qandAManageListener, ViewStyler.tint(getActivity(), R.drawable.icon_question_agenda, ThemeColors.get("actionImageOverlayColor")))
                        : ViewStyler.addCell(rootView, Strings.Localization.translateDeprecated(getActivity(), AppConstants.QANDA_LABEL), qandAManageListener, ViewStyler.tint(getActivity(), R.drawable.icon_question, ThemeColors.get("actionImageOverlayColor")));
                qandaCell.setBackgroundDrawable(ViewStyler.cellBackground());
            }
        }
    }

    /**
     * Hands the refresh flag to the host with result code 6989 and the extra
     * AGENDA_KEY_REFRESH_DATA. The same intent goes to deliverActivityResult, so both the activity
     * result and the fragment-level delivery carry it. toggleAgenda and onLoadFinished send true;
     * allowsBackNavigation sends false when nothing was sent before.
     */
    final void setRefreshResult(boolean refresh) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("AGENDA_KEY_REFRESH_DATA", refresh);
        getActivity().setResult(6989, returnIntent);
        deliverActivityResult(6989, returnIntent);
    }

    /**
     * Builds the poll strip only when the session has at least one poll for the current event. The
     * strip is a horizontal RecyclerView with a PagerSnapHelper, so each swipe settles on one
     * poll. It sits in a new container below a 1dp separator line.
     */
    private void setupPolls(){

        polls = loadPolls();

        if(polls.size() > 0){

            pollRecycler = new RecyclerView(getActivity());
            RecyclerView.LayoutParams  params2 = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            pollRecycler.setLayoutParams(params2);
            // The margins change the same params object already set on the view, so they take
            // effect at the next layout pass.
            params2.setMargins(0, 0, 0, 12);
            pollRecycler.setHasFixedSize(true);

            // Horizontal list of polls
            RecyclerView.LayoutManager layoutManager2 =
                    new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            layoutManager2.setAutoMeasureEnabled(true);
            pollRecycler.setLayoutManager(layoutManager2);
            pollRecycler.setPadding(8, 0, 8, 0);

            View separatorView = new View(getActivity());
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewStyler.dp(1));
            params3.setMargins(0, 0, 0, ViewStyler.dp(2));
            separatorView.setLayoutParams(params3);
            separatorView.setBackgroundColor(Color.parseColor("#f4f6f8"));
            LinearLayout pollContainer = ViewStyler.addContainer(rootView);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(12,6,12,6);
            pollContainer.setLayoutParams(params);

            pollContainer.addView(separatorView);
            pollContainer.addView(pollRecycler);

            // The adapter is kept in a field so refreshPolls can push new rows into it and
            // onDestroy can stop and release it.
            pollAdapter = new PollAdapter(polls, getActivity(), getActivity(), "10", true);

            new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(pollRecycler);

            pollRecycler.addOnScrollListener(new PollScrollListener(this));

            pollRecycler.setAdapter(pollAdapter);
        }
    }

    /**
     * Opens the login screen with the homebutton and restart extras. The request goes through the
     * activity with request code 0, so the activity receives the result.
     */
    final void openLogin(){
        final Intent loginIntent = Login.createIntent(getActivity());
        loginIntent.putExtra("homebutton", true);
        loginIntent.putExtra("restart", true);
        getActivity().startActivityForResult(loginIntent, 0);
    }

    /**
     * Runs on every onResume. For meeting sessions with at least one linked attendee, it builds
     * one text cell listing the attendees, one per line, each with a status icon. Other sessions
     * get nothing here.
     */
    final void showAttendees() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        List<DataRecord> attendees;

        attendees = loadAttendees(sessionId);

        if(session.get("meeting", "0").equals("1") && attendees.size() > 0){

            // Bounds must be set before an ImageSpan draws these drawables. All three icons are
            // fixed at 48 by 48 pixels.
            Drawable confirmed = getContext().getResources().getDrawable(R.drawable.meeting_accepted);
            confirmed.setBounds(0, 0, 48, 48);
            Drawable declined = getContext().getResources().getDrawable(R.drawable.meeting_declined);
            declined.setBounds(0, 0, 48, 48);
            Drawable pending = getContext().getResources().getDrawable(R.drawable.meeting_pending);
            pending.setBounds(0, 0, 48, 48);

            final int CAPACITY = attendees.size();
            CharSequence attendeeNames = "";
            for(int i = 0; i < CAPACITY; i++){

                DataRecord attendee = attendees.get(i);
                String name = StringUtils.fullName(attendee.get("firstname"), attendee.get("name"));

                // Status icon in front of each attendee name
                SpannableString ss = new SpannableString("  " + name);
                // The icon replaces the first of the two leading spaces. "confirmed" gets the
                // accepted icon, "declined" the declined icon, and any other status, such as
                // "awaiting response", the pending icon.
                ss.setSpan( attendee.get("meetingstatus").equals("confirmed")? new ImageSpan(confirmed, ImageSpan.ALIGN_BOTTOM):
                                attendee.get("meetingstatus").equals("declined") ? new ImageSpan(declined, ImageSpan.ALIGN_BOTTOM): new ImageSpan(pending, ImageSpan.ALIGN_BOTTOM),
                        0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // The first name starts the sequence, and later ones are joined with a newline
                // through TextUtils.concat, which keeps each line's icon span. Two attendees give
                // "  Ann" on the first line and "  Bo" on the second, each with its own icon.
                attendeeNames = attendeeNames.equals("") ? ss  :
                        TextUtils.concat(attendeeNames, "\n" , ss);
            }

            // The previous cell from an earlier onResume is emptied before the new one is built,
            // so returning to the screen does not repeat the old names.
            if (attendeesCell != null) {
                attendeesCell.removeAllViews();
            }

            attendeesCell = ViewStyler.addTextCell(rootView, new SpannableString(attendeeNames), new AttendeesClickListener(this, attendees), 0, ViewStyler.tint(getActivity(), R.drawable.icon_contact, ThemeColors.get("actionImageOverlayColor")));
            attendeesCell.setBackgroundDrawable(ViewStyler.cellBackground());
            attendeesCell.setLayoutParams(params);
        }
    }

    /**
     * Reads the polls of this session for the current event and turns the cursor into PollObjects.
     * The cursor is closed before returning; the caller owns the list.
     */
    private List<PollObject> loadPolls(){
        Cursor pollCursor;
        pollCursor = DatabaseHelper
                .getDatabase()
                .rawQuery("SELECT * FROM votingpolls WHERE sessionid = " + sqlLiteral(sessionId) + " and votingpolls.eventid == "+ EventManager.getInstance().getEventId(), null);

        List<PollObject> polls  = new ArrayList<>();
        polls = new PollObject().fromCursor(pollCursor);
        pollCursor.close();
        return polls;
    }

    /**
     * Adds this session to the personal agenda or removes it, depending on isMyAgenda. With full
     * check-in it works locally (saveAgendaLocally or a removal dialog); otherwise it needs a
     * connection and a logged-in user, then asks the server. Paths that open a dialog or send a
     * request return early, and their listeners or loader result send the refresh flag.
     */
    final void toggleAgenda() {
        // The row is re-read so the full flag and times below are current, not the values from
        // when the screen was built.
        session = DatabaseHelper.findFirst("sessions", "id", sessionId);

        loadingBar.setVisibility(View.VISIBLE);
        String date = session.get("date");
        String starttime = session.get("starttime");
        String endtime = session.get("endtime");

        boolean isfull = session.get("isfull").equalsIgnoreCase("1");

        // Full check-in means changes go to the local myagenda table instead of the server.
        if( AgendaManager.getInstance().isFullyCheckedIn() ){

            // A locked agenda allows no change; the user only sees a message. This path still
            // falls through to the refresh result at the end.
            if (AgendaManager.getInstance().isLocked()) {
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), Strings.Localization.translateDeprecated(getActivity(), "agenda_info_msg_not_allow_to_perform_this_action"), Toast.LENGTH_LONG).show();
            } else {
                if (!isMyAgenda) {
                    // When overlaps are not allowed and another agenda session overlaps this date
                    // and time, the user is asked to remove the overlapping ones. This session
                    // goes along as the item to add afterwards. The second argument is true here
                    // and false in the server branch below.
                    if (!AgendaManager.getInstance().allowsOverlap() && AgendaManager.getInstance().hasOverlap(date, starttime, endtime)) {
                        confirmRemoveAgenda(AgendaManager.getInstance().getOverlapping(date, starttime, endtime), true, Strings.Localization.translateDeprecated(getActivity(), "persprog_alert_message_already_scheduled_session_delete_prev"), session);
                        return;
                    }

                    // A full session is not added locally. The method returns before the refresh
                    // flag is set.
                    if (isfull) {
                        Toast.makeText(getActivity(), Strings.Localization.translateDeprecated(getActivity(), "session_label_full"), Toast.LENGTH_LONG).show();
                        loadingBar.setVisibility(View.GONE);
                        return;
                    }

                    // When overlaps are allowed, a clash only shows a warning and the session is
                    // still saved.
                    if (AgendaManager.getInstance().hasOverlap(date, starttime, endtime))
                        Toast.makeText(getActivity(), Strings.Localization.translateDeprecated(getActivity(), "persprog_alert_message_already_scheduled_session"), Toast.LENGTH_LONG).show();
                    saveAgendaLocally(session, false);

                } else {

                    // A session already in the agenda goes through the removal dialog. The false
                    // and null arguments say the dialog was not started from a subsession row.
                    List<DataRecord> agendaItemsToRemove = new ArrayList<>();
                    agendaItemsToRemove.add(session);
                    confirmRemoveAgendaItems(agendaItemsToRemove, true, Strings.Localization.translateDeprecated(getActivity(), "agenda_remove_alert_message"), false, null);
                    return;
                }
            }
        }

        else{
            if(NetworkUtils.isConnected(getActivity())){

                if (AgendaManager.getInstance().isLocked()) {
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), Strings.Localization.translateDeprecated(getActivity(), "agenda_info_msg_not_allow_to_perform_this_action"), Toast.LENGTH_LONG).show();
                }else {
                    // Without a stored user or user id, no request is sent; the login screen opens
                    // instead.
                    if(PreferenceHelper.getUser(getActivity()) == null || PreferenceHelper.getUser(getActivity()).get("id") == null){
                        openLogin();
                        loadingBar.setVisibility(View.GONE);
                    }else{

                        if (!isMyAgenda) {

                            if (!AgendaManager.getInstance().allowsOverlap() && AgendaManager.getInstance().hasOverlap(date, starttime, endtime)) {
                                confirmRemoveAgenda(AgendaManager.getInstance().getOverlapping(date, starttime, endtime), false, Strings.Localization.translateDeprecated(getActivity(), "persprog_alert_message_already_scheduled_session_delete_prev"), session);
                                return;
                            }

                            if (isfull) {
                                Toast.makeText(getActivity(), Strings.Localization.translateDeprecated(getActivity(), "session_label_full"), Toast.LENGTH_LONG).show();
                                loadingBar.setVisibility(View.GONE);
                            }

                            if (AgendaManager.getInstance().hasOverlap(date, starttime, endtime))
                                Toast.makeText(getActivity(), Strings.Localization.translateDeprecated(getActivity(), "persprog_alert_message_already_scheduled_session"), Toast.LENGTH_LONG).show();
                            // The result of this request arrives in onLoadFinished under loader id
                            // 100020, which sets the refresh flag itself.
                            addToAgenda(session);
                            return;
                        } else {
                            List<DataRecord> agendaItemsToRemove = new ArrayList<>();
                            agendaItemsToRemove.add(session);
                            confirmRemoveAgendaItems(agendaItemsToRemove, false, Strings.Localization.translateDeprecated(getActivity(), "agenda_remove_alert_message"), false, null);
                            return;
                        }
                    }

                }
            }else{
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), Strings.Localization.translateDeprecated(getActivity(), AppConstants.NO_CONNECTION_MESSAGE), Toast.LENGTH_LONG).show();
            }
        }
        // The refresh result is set even on early paths that reach this line. The branches that
        // ask first or go to the server return before it: the answer sets it.
        resultSet = true;
        setRefreshResult(true);
    }

    /**
     * Cancels a running rating request and stops and releases the poll adapter, so neither keeps
     * working after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ratingTask != null) {
            ratingTask.cancel(true);
            ratingTask = null;
        }
        if (pollAdapter != null) {
            pollAdapter.stopUpdates();
            pollAdapter.release();
        }
        pollAdapter = null;
    }

    /**
     * Drops every reference into the old view tree. Clearing rootView makes the next onCreateView
     * build everything again instead of reusing detached views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pollRecycler = null;
        rootView = null;
        subsessionsLayout = null;
        confBagHelper = null;
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
        attendeesCell = null;
        loadingDialog = null;
        activityFeed = null;
    }

    /**
     * Runs each time the screen becomes visible. It refreshes the attendee list and the accept and
     * decline buttons, the activity feed, the subsession list, the conf bag state and, when online
     * with voting enabled, the polls.
     */
    @Override
    public void onResume(){
        super.onResume();
        showAttendees();

        // The where clause is a prefix ending in "attendeeid", and findFirst appends the attendee
        // id as its value. The buttons appear only when this user has an "awaiting response"
        // persprog row for this session.
        if(DatabaseHelper.findFirst("persprog", "meetingstatus == 'awaiting response' AND sessionid == " + sqlLiteral(sessionId) + " AND attendeeid", PreferenceHelper.getAttendeeId(getActivity())).has("sessionid")){
            rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.VISIBLE);

            TextView accept = (TextView) rootView.findViewById(R.id.accept);
            // Labels are applied here as well as shown; onClick receives both buttons.
            Strings.Localization.applyText(accept, "inbox_action_accept");
            accept.setOnClickListener(this);

            TextView decline = (TextView) rootView.findViewById(R.id.decline);
            Strings.Localization.applyText(decline, "inbox_action_decline");
            decline.setOnClickListener(this);
        }else{
            rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.GONE);
        }

        if (activityFeed != null) {
            activityFeed.refresh();
        }

        List<DataRecord> subsessions = new ArrayList<>();
        // Subsessions for the agenda layout reuse the shared agenda query with the top-level
        // filter swapped for parentid = this session. They are ordered by start date, start time
        // and case-insensitive name.
        String query = AgendaManager2.buildSessionsQuery() + "  ORDER BY sessions.startdate ASC,  sessions.starttime, sessions.name COLLATE NOCASE";
        if (query.contains("(sessions.parentid = 0 OR sessions.parentid IS NULL)")) {
            query = query.replace("(sessions.parentid = 0 OR sessions.parentid IS NULL)", " sessions.parentid=" + sqlLiteral(sessionId));
        }
        if (isFromAgenda) {
            subsessions = DatabaseHelper.query(query);
        } else {
            // Standard layout: non-meeting sessions whose parentid is this session, left-joined to
            // premium rows of table 'session'. A match leaves a non-null "premium" column, which
            // createSessionCell uses for the premium background.
            subsessions = DatabaseHelper.query("Select sessions.*,premium.tableId AS premium from sessions LEFT OUTER JOIN premium ON premium.tableId == sessions.id AND premium.tablename == 'session'  where meeting == '0'  AND sessions.parentid=" + sqlLiteral(sessionId) + " ORDER BY  starttime, name COLLATE NOCASE");
        }
        // The container exists only when subsessions were found while the view was built, so a
        // later subsession list has no place to go unless it existed then.
        if (subsessionsLayout != null) {
            subsessionsLayout.removeAllViews();
            for(DataRecord subsession : subsessions){
                if (!isFromAgenda) {
                    subsessionsLayout.addView(createSessionCell(subsession));
                } else {
                    // Each agenda subsession uses the agenda row layout with its side line hidden.
                    // bindAgendaHolder then sizes the row from its measured content.
                    View itemView = getLayoutInflater().inflate(R.layout.agenda_recycle_view, null);
                    LinearLayout.LayoutParams m1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(m1);
                    itemView.findViewById(R.id.side_line).setVisibility(View.GONE);
                    subsessionsLayout.addView(itemView);
                    AgendaViewHolder agendaViewHolder = new AgendaViewHolder(itemView);
                    bindAgendaHolder(agendaViewHolder, subsession);
                }
            }
        }

        if(confBagHelper != null) confBagHelper.refresh();

        // Poll data is reloaded from the server only when the voting module exists and the device
        // is online.
        if (hasVotingModule && NetworkUtils.isConnected(getActivity()))
            new PollLoader(this).load();

    }

    /**
     * Leaving the screen without any change sends false once, so the caller does not reload for
     * nothing. After true was sent, nothing more is sent here.
     */
    @Override
    public boolean allowsBackNavigation() {
        if (!resultSet) {
            setRefreshResult(false);
        }
        return super.allowsBackNavigation();
    }

    /**
     * Becomes true once a true refresh flag has been sent; allowsBackNavigation checks it.
     */
    private boolean resultSet = false;

    /**
     * Starts a sync request under loader id 100032 with the event id and app id. It only runs when
     * online, without full check-in, with agenda sync enabled and with registration enabled. The
     * result handler re-reads the session and may redraw the registration tags.
     */
    public void openAgendaLoginOrSync() {
        if (NetworkUtils.isConnected(getActivity()) && !AgendaManager.getInstance().isFullyCheckedIn() && AgendaManager2.isSyncEnabled()) {
            if (AgendaManager.getInstance().isRegistrationEnabled()) {
                List<ParcelableNameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new ParcelableNameValuePair("eventid", EventManager.getInstance().getEventId()));
                nameValuePairs.add(new ParcelableNameValuePair("appid", AppConfig.appId));

                AgendaRequestObject agendaRequestObject = new AgendaRequestObject(nameValuePairs, false);

                AsyncInputOperations asyncInputOperations = new AsyncInputOperations(100032, agendaRequestObject);

                Bundle extras = new Bundle();
                extras.putParcelable("agendaRequestObject", asyncInputOperations);

                // An existing loader is restarted so the new extras are used; otherwise it is
                // created. forceLoad starts the work at once in both cases. The same pattern is
                // used for every agenda request.
                if (getActivity().getSupportLoaderManager().getLoader(100032) != null)
                    getActivity().getSupportLoaderManager().restartLoader(100032, extras, this).forceLoad();
                else
                    getActivity().getSupportLoaderManager().initLoader(100032, extras, this).forceLoad();
            }
        }
    }

    /**
     * Click dispatch for the views registered with this fragment. The decline button opens the
     * decline screen instead of answering at once; that screen's result later leads to
     * respondToMeeting with the decline id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_agenda:
                toggleAgenda();
                break;

            case R.id.view_rating:
            case R.id.view_review:
            case R.id.view_review_agenda:
                // The tag holds the rating or review record set in updateRatingViews, or null when
                // the fetch returned nothing.
                openRatingDialog((DataRecord) v.getTag());
                break;

            case R.id.accept:
                respondToMeeting(v.getId());
                break;
            case R.id.decline:
                Intent sessionIntent = new Intent();
                sessionIntent.putExtra("id", session.get("id"));
                Navigator.open(getActivity(), sessionIntent, Navigator.MEETING_DECLINE, session.get("name"));
                break;
            default:
                break;
        }
    }

    /**
     * Sends an add request under loader id 100020. The event comes from the screen's session, but
     * the session id comes from the given record, so the same method also adds a replacement
     * session after an overlap removal.
     */
    public void addToAgenda(Object obj){
        DataRecord sessionToAdd = (DataRecord) obj;
        List<ParcelableNameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new ParcelableNameValuePair("eventid", session.get("eventid")));
        nameValuePairs.add(new ParcelableNameValuePair("sessionid", sessionToAdd.get("id")));

        AgendaRequestObject agendaRequestObject = new AgendaRequestObject(nameValuePairs, false);

        AsyncInputOperations asyncInputOperations = new AsyncInputOperations(100020, agendaRequestObject);

        Bundle extras = new Bundle();
        extras.putParcelable("agendaRequestObject", asyncInputOperations);

        if (getActivity().getSupportLoaderManager().getLoader(100020) != null)
            getActivity().getSupportLoaderManager().restartLoader(100020, extras, this).forceLoad();
        else
            getActivity().getSupportLoaderManager().initLoader(100020, extras, this).forceLoad();
    }

    /**
     * Adds a session to the local myagenda table: an existing row for the same session id is
     * updated, otherwise a row is inserted. The registrantid column is filled with the device's
     * ANDROID_ID. The star or registration buttons change only in the agenda layout, and only when
     * the saved session is the one on screen.
     */
    public void saveAgendaLocally(Object o,boolean fromBackup){

        String registrantId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        final DataRecord session = (DataRecord) o;
        // This local sessionId hides the field. The field is reached through this.sessionId below
        // to check whether the saved session is the one shown.
        final String sessionId = session.get("id");
        ContentValues values = new ContentValues();
        values.put("sessionid",session.get("id"));
        values.put("eventid",EventManager.getInstance().getEventId());
        values.put("registrantid",registrantId);

        try{
            if(DatabaseHelper.findFirst("myagenda","sessionid",sessionId).has("id")){
                DatabaseHelper.update("myagenda",values,"sessionid=?",new String[]{sessionId});
            }else{
                DatabaseHelper.insert("myagenda",values);
            }

            if(isFromAgenda){
                if(sessionId.equalsIgnoreCase(this.sessionId)){
                    if(isRegistrationRequired){
                        showUnregisterButton(registerButton,unregisterButton,tagContainer,false);
                    }else{
                        agendaStar.setImageDrawable(ViewStyler.tint(getActivity(),R.drawable.ic_star_filled,ThemeColors.get("actionImageOverlayColor")));
                        agendaStar.setContentDescription(Strings.Localization.translate("general_label_remove_agenda"));
                    }
                    isMyAgenda = true;
                }
            }
        }catch(Exception e){
            Dev.logWithTag("ADD AGENDA LOCALLY", "Error while updating dttb MY AGENDA ADD LOCALLY " + e.getMessage());

        }finally {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /*================= REVIEW & RATING ====================== */

    private void startRatingTask(String mode, String sessionId) {
        if(ratingTask != null){
            ratingTask.cancel(true);
            ratingTask = null;
        }
        ratingTask = new RatingReviewTask(this, mode);
        ratingTask.execute(sessionId);
    }

    /**
     * Sends an agenda list request for the current event under the given loader id, showing the
     * loading bar first when asked. Without a connection no request is sent. onCreateView is its
     * only caller in the shown code, with id 100034.
     */
    private void loadAgendaItems(boolean loader, int id){
        if (loader)
            loadingBar.setVisibility(View.VISIBLE);

        if (NetworkUtils.isConnected(getActivity())) {

            List<ParcelableNameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new ParcelableNameValuePair("eventid", EventManager.getInstance().getEventId()));

            AgendaRequestObject agendaRequestObject = new AgendaRequestObject(nameValuePairs, false);

            AsyncInputOperations asyncInputOperations = new AsyncInputOperations(id, agendaRequestObject);

            Bundle extras = new Bundle();
            extras.putParcelable("agendaRequestObject", asyncInputOperations);

            if (getActivity().getSupportLoaderManager().getLoader(id) != null)
                getActivity().getSupportLoaderManager().restartLoader(id, extras, this).forceLoad();
            else
                getActivity().getSupportLoaderManager().initLoader(id, extras, this).forceLoad();
        }
    }

    /**
     * Fills the rating or review cell built in onCreateView with the fetched record. Mode "1"
     * shows stars, average and a description; mode "2" shows an edit review row. Each clickable
     * view gets the record as its tag for openRatingDialog.
     */
    private void updateRatingViews(String mode, DataRecord mRecord){
        if("1".equals(mode)){

            rootView.findViewById(R.id.view_review_rating).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_review).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_review_agenda).setVisibility(View.GONE);

            rootView.findViewById(R.id.view_rating).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_rating).setOnClickListener(this);
            rootView.findViewById(R.id.view_rating).setTag(mRecord);


            rootView.findViewById(R.id.view_rating_separator_top).setBackgroundColor(Color.parseColor("#f4f6f8"));

            RatingBar mRatingBar = (RatingBar) rootView.findViewById(R.id.rb_speaker);

            LayerDrawable stars = (LayerDrawable) mRatingBar.getProgressDrawable();
            int layers = stars.getNumberOfLayers();
            // The half-opacity colour keeps the RGB digits and sets alpha to 7F. 0xFF333333 gives
            // "ff333333", then "333333", then "#7F333333". This needs a theme colour whose hex
            // form has eight digits, which holds for alpha 0x10 and above.
            int color = ThemeColors.get("textcolor");
            // Text colour at half opacity
            int total = Color.parseColor("#7F" + Integer.toHexString(color).substring(2));
            // Layer 2 gets the action colour and layer 1 a colour filter of 0. Every other layer
            // gets the half-opacity text colour.
            for (int i = 0; i < layers; i++){
                if (i == 2){
                    stars.getDrawable(i).setColorFilter(ThemeColors.get("actionImageOverlayColor"), PorterDuff.Mode.SRC_ATOP);
                }else if (i == 1){
                    stars.getDrawable(i).setColorFilter(0, PorterDuff.Mode.SRC_IN );
                }else {
                    stars.getDrawable(i).setColorFilter(total, PorterDuff.Mode.SRC_ATOP);
                }
            }

            TextView ratingValue = (TextView) rootView.findViewById(R.id.tv_rating_value);
            ratingValue.setTextColor(color);

            TextView ratingDesc = (TextView) rootView.findViewById(R.id.tv_rating_description);
            ratingDesc.setTextColor(total);

            rootView.findViewById(R.id.image_view_arrow).setVisibility(View.GONE);

            // The event's showratings setting defaults to "1" here. openRatingDialog reads the
            // same setting with a default of "0".
            DataRecord mRatingSettings = DatabaseHelper.findFirst("ratingsnreviewssettings", "eventid", EventManager.getInstance().getEventId());
            boolean mShowRatings = mRatingSettings.get("showratings", "1").equals("1");

            // A null record gives an empty average, which is handled like "0.0" or "0": an empty
            // bar and a "no rating yet" or "you have not rated" text.
            String averageRatingValue = mRecord == null ? "" : mRecord.get("averagerating", "0.0");
            if (StringUtils.isBlank(averageRatingValue) || "0.0".equals(averageRatingValue) || "0".equals(averageRatingValue)) {

                mRatingBar.setRating(0.0f);
                if (mShowRatings) {
                    ratingDesc.setText(Strings.Localization.translateDeprecated(getContext(), "session_label_no_rating_yet"));
                } else {
                    String description = Strings.Localization.translateDeprecated(getContext(), "rating_lable_you_not_rated_yet");
                    ratingDesc.setText(description);
                }

            } else {

                String deviceId = mRecord == null ? "" : mRecord.get("deviceid", "");
                String ownRatingValue = mRecord == null ? "" : mRecord.get("ownrating", "");
                String numberOfRates = mRecord == null ? "" : mRecord.get("numberofrates", "");
                String description;

                // The description follows this order: an own rating that is not zero, then no
                // device id, then everything else. With ratings shown, an average of "4.5", own
                // rating "3" and numberofrates "12" give the "you rated" template filled with "12"
                // and "3".
                if (!StringUtils.isBlank(ownRatingValue) && !"0.0".equals(ownRatingValue) && !"0".equals(ownRatingValue)) {
                    if (mShowRatings) {
                        description =  String.format(Strings.Localization.translateDeprecated(getContext(), "session_action_label_rate_you_rated_android"), numberOfRates, ownRatingValue);
                    } else {
                        description =  String.format(Strings.Localization.translateDeprecated(getContext(), "rating_label_you_rated_android"), ownRatingValue);
                    }
                } else {
                    if (StringUtils.isBlank(deviceId)) {
                        if (mShowRatings) {
                            description = String.format(Strings.Localization.translateDeprecated(getContext(), "session_action_label_rate_not_rated_yet_android"), numberOfRates);
                        } else {
                            description = Strings.Localization.translateDeprecated(getContext(), "rating_lable_you_not_rated_yet");
                        }
                    } else {
                        if (mShowRatings) {
                            description =  String.format(Strings.Localization.translateDeprecated(getContext(), "rating_label_ratings_android"), numberOfRates);
                        }else{
                            description = "";
                        }
                    }
                }

                // An unparsable average leaves 0 on the bar while its text still shows the raw
                // value.
                float ratingFloat = 0.0f;
                try{
                    ratingFloat = Float.valueOf(averageRatingValue);
                }catch (NumberFormatException e){ }

                if(mShowRatings){
                    mRatingBar.setRating(ratingFloat);
                    ratingValue.setVisibility(View.VISIBLE);
                    ratingValue.setText(averageRatingValue);
                    ratingDesc.setText(description);
                }else{
                    // When ratings are hidden, the bar shows the user's own rating.
                    // A blank or unparsable own rating leaves the bar at 0.
                    float ownRatingFloat = 0.0f;
                    try{
                        ownRatingFloat = Float.parseFloat(ownRatingValue);
                    }catch (NumberFormatException e){ }
                    mRatingBar.setRating(ownRatingFloat);
                    ratingValue.setVisibility(View.VISIBLE);
                    ratingValue.setText(ownRatingValue);
                    ratingDesc.setText(description);
                }
            }

        } else if("2".equals(mode)){

            // Setup reviews ui layout changes
            rootView.findViewById(R.id.view_review_rating).setVisibility(View.VISIBLE);
            // Review mode shows the rating block with its top separator and hides the star row.
            rootView.findViewById(R.id.view_rating_separator_top).setBackgroundColor(Color.parseColor("#f4f6f8"));
            rootView.findViewById(R.id.view_rating).setVisibility(View.GONE);

            View view;
            TextView mReviewText;
            ImageView mEditReviewImage;


            int actionImageOverlayColor = ThemeColors.get("actionImageOverlayColor");
            Drawable mReviewDrawable;

            // The agenda layout uses the agenda review row and icon, and the standard layout its
            // own. Whichever row is unused is hidden so only one review entry shows.
            if (isFromAgenda) {
                rootView.findViewById(R.id.view_review).setVisibility(View.GONE);
                view = rootView.findViewById(R.id.view_review_agenda);
                mReviewText = (TextView) rootView.findViewById(R.id.tv_review_agenda);
                mEditReviewImage = (ImageView) rootView.findViewById(R.id.iv_edit_agenda);

                mReviewDrawable = ViewStyler.tint(getContext(), R.drawable.icon_notes_agenda, actionImageOverlayColor);
            } else {
                rootView.findViewById(R.id.view_review_agenda).setVisibility(View.GONE);
                view = rootView.findViewById(R.id.view_review);
                mReviewText = (TextView) rootView.findViewById(R.id.tv_review);
                mEditReviewImage = (ImageView) rootView.findViewById(R.id.iv_edit);

                mReviewDrawable = ViewStyler.tint(getContext(), R.drawable.icon_notes_nav, actionImageOverlayColor);
            }

            view.setVisibility(View.VISIBLE);
            // Clicking the review row passes this record, possibly null, to openRatingDialog.
            view.setTag(mRecord);
            view.setOnClickListener(this);

            int color = ThemeColors.get("textcolor");
            mReviewText.setTextColor(color);
            mReviewText.setText(Strings.Localization.translateDeprecated(getContext(),"rating_cell_label_review"));

            mEditReviewImage.setImageDrawable(mReviewDrawable);
        }
    }

    /**
     * Opens a rating form, a rating overview or an "already rated" message. In rating mode, a
     * record with no device id, no rating status and no own rating opens the new-rating form. In
     * review mode, a record without reviewid does the same. Otherwise the overview opens if the
     * event shows ratings or reviews, and the toast shows if it shows neither.
     */
    private void openRatingDialog(DataRecord mRecord) {

        Analytics.instance.trackEvent("sessionrating", "session", session.get("id"));
        DataRecord settings = DatabaseHelper.findFirst("ratingsnreviewssettings", "eventid", EventManager.getInstance().getEventId());
        String showRatings = settings.get("showratings", "0");
        String settingsAllowedRatings = settings.get("allowsessionratings", "0");
        String settingsAllowedReviews = settings.get("allowsessionreviews", "0");
        String showReviews = settings.get("showreviews", "0");
        String anonymous = settings.get("anonymous", "0");
        String moderatedSession = settings.get("sessionmoderation", "0");
        // The launcher title of module "106" for the current event goes to RatingApi as its second
        // argument.
        String moduleId = ModuleNames.getLauncherTitle("106", EventManager.getInstance().getEventId());

        String hasAllowedRatings = session.get("allowSessionRating", "0");
        String hasAllowedReviews = session.get("allowsessionreview", "0");
        String location = "2";

        boolean showReviewsBool = showReviews.equals("1");
        boolean showRatingsBool = showRatings.equals("1");

        // The overview and the new-rating form both need the event to show at least one of ratings
        // or reviews.
        boolean canAddNewRatingOrReview = showReviewsBool || showRatingsBool;

        if ("1".equals(ratingMode)) {
            String deviceId = mRecord == null ? "" : mRecord.get("deviceid", "");
            // This variable holds the ownrating value; the form opens only when it is blank, "0.0"
            // or "0".
            String averageRatingValue = mRecord == null ? "" : mRecord.get("ownrating", "");
            String ratingStatus = mRecord == null ? "" : mRecord.get("ratingstatus", "");

            if (StringUtils.isBlank(deviceId) && StringUtils.isBlank(ratingStatus) && ((StringUtils.isBlank(averageRatingValue) || "0.0".equals(averageRatingValue) || "0".equals(averageRatingValue)))) {
                new RatingApi().openRating(getActivity(), moduleId, location, sessionId, "", session.get("name"), "", "", hasAllowedRatings.equals("1") && settingsAllowedRatings.equals("1"), hasAllowedReviews.equals("1") && settingsAllowedReviews.equals("1"), settingsAllowedReviews.equals("1") && hasAllowedReviews.equals("1") && anonymous.equals("1"), moderatedSession.equals("1"), canAddNewRatingOrReview, showReviewsBool, showRatingsBool);
                return;
            }

        } else if ("2".equals(ratingMode) && (mRecord == null || !mRecord.has("reviewid"))) {
            new RatingApi().openRating(getActivity(), moduleId, location, sessionId, "", session.get("name"), "", "", hasAllowedRatings.equals("1") && settingsAllowedRatings.equals("1"),
                    hasAllowedReviews.equals("1") && settingsAllowedReviews.equals("1"),
                    settingsAllowedReviews.equals("1") && hasAllowedReviews.equals("1") && anonymous.equals("1"), moderatedSession.equals("1"),
                    canAddNewRatingOrReview, showReviewsBool, showRatingsBool);
            return;
        }

        if (canAddNewRatingOrReview) {
            new RatingApi().openOverview(getActivity(), "2", sessionId, session.get("name"), showRatingsBool, showReviewsBool, "", "", "", hasAllowedRatings.equals("1") && settingsAllowedRatings.equals("1"), hasAllowedReviews.equals("1") && settingsAllowedReviews.equals("1"));
        } else {
            Toast.makeText(getActivity(), Strings.Localization.translateDeprecated(getActivity(), "rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-reads the session's polls and hands them to the existing adapter. An empty result leaves
     * the adapter's list as it was, and no adapter means no poll strip was built.
     */
    public void refreshPolls() {
        if (pollAdapter != null) {
            polls = loadPolls();
            if (polls.size() > 0) {
                pollAdapter.updatePolls(polls);
            }
        }
    }

    /**
     * Every agenda loader is an OperationLoader that runs the AsyncInputOperations from the bundle
     * through a new AgendaManager2. A missing bundle passes null as the operation.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle bundle) {
        AsyncInputOperations agendaRequestObject = null;
        if (bundle != null) {
            agendaRequestObject = bundle.getParcelable("agendaRequestObject");
        }
        return new OperationLoader<>(getActivity(), new AgendaManager2(getActivity()), agendaRequestObject);
    }

    /**
     * Handles all agenda loaders by id. Ids 100020 and 100021 are the add request and the
     * update/remove request, 100032 the sync request, and 100034 the agenda fetch started when the
     * screen opens.
     */
    @Override
    public void onLoadFinished(Loader<Object> objectLoader, Object o) {

        switch (objectLoader.getId()) {

            // The add and update/remove replies are handled together. A reply with both message
            // and errormessage is an error. A reply without an id is a failure shown in a
            // snackbar. Otherwise ismyagenda "1" or "0" in the reply sets the new agenda state.
            case 100020:
                case 100021:

                    DataRecord record = (DataRecord) o;

                    loadingBar.setVisibility(View.GONE);
                    if (record.get("message") != null && record.get("errormessage") != null) {

                        // A capacity error marks the session full in the local sessions table for
                        // the current event and re-reads the row. When the registration UI exists,
                        // its tags are replaced by one "full" tag and both buttons are hidden.
                        if (record.get("message").contains("maximum capacity")) {
                            ContentValues value = new ContentValues();
                            value.put("isfull", "1");
                            DatabaseHelper.updateWhere("sessions", value, "id = " + sqlLiteral(sessionId) + " AND eventid = '" + EventManager.getInstance().getEventId() + "'");
                            session = DatabaseHelper.findFirst("sessions", "id", sessionId);

                            if (tagContainer != null) {
                                tagContainer.removeAllViews();
                                tagContainer.addView(new TagView(getActivity(), Strings.Localization.translateDeprecated(getActivity(), "session_label_full"), fullColor, fullColor, true));

                                registerButton.setVisibility(View.GONE);
                                unregisterButton.setVisibility(View.GONE);
                            }
                        }
                        Toast.makeText(getActivity(), record.get("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        if (record.get("id") == null) {
                            loadingBar.setVisibility(View.GONE);
                            // show error message
                            if (record.has("errormessage")) {
                                Snackbar.make(rootView, record.get("errormessage"), Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            String ismyagenda = record.get("ismyagenda");

                            // The session is now in the agenda. In the agenda layout with
                            // registration, the unregister button is shown without a full tag; the
                            // star is filled only when the reply is about this screen's session.
                            if (ismyagenda.equalsIgnoreCase("1")) {
                                if (isFromAgenda && isRegistrationRequired && record.get("id").equalsIgnoreCase(sessionId))
                                    showUnregisterButton(registerButton, unregisterButton, tagContainer, false);


                                if (record.get("id").equalsIgnoreCase(sessionId)) {

                                    agendaStar.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.ic_star_filled, ThemeColors.get("actionImageOverlayColor")));
                                    isMyAgenda = true;
                                    agendaStar.setContentDescription(Strings.Localization.translate("general_label_remove_agenda"));
                                }
                            } else if (ismyagenda.equalsIgnoreCase("0")) {
                                // The session left the agenda. With registration, the register
                                // button comes back, and a session marked full locally is set back
                                // to not full, since a place has just been freed.
                                if (isFromAgenda && isRegistrationRequired && record.get("id").equalsIgnoreCase(sessionId)) {
                                    showRegisterButton(registerButton, unregisterButton, tagContainer);
                                    if(session.get("isfull").equalsIgnoreCase("1")){
                                        ContentValues value = new ContentValues();
                                        value.put("isfull", "0");
                                        DatabaseHelper.updateWhere("sessions", value, "id = " + sqlLiteral(sessionId) + " AND eventid = '" + EventManager.getInstance().getEventId() + "'");
                                        session = DatabaseHelper.findFirst("sessions", "id", sessionId);
                                    }
                                }

                                if (record.get("id").equalsIgnoreCase(sessionId)) {

                                    agendaStar.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                                    isMyAgenda = false;
                                    agendaStar.setContentDescription(Strings.Localization.translate("general_label_add_agenda"));
                                }
                                // Only for 100021: when the reply names sessionIdToAdd, a new add
                                // request goes out for that session. This is how removing an
                                // overlapping session and adding another one are chained.
                                if (record.get("sessionIdToAdd") != null && objectLoader.getId() == 100021) {

                                    DataRecord sessionToAdd = new DataRecord();
                                    sessionToAdd.values.put("id", record.get("sessionIdToAdd"));
                                    addToAgenda(sessionToAdd);
                                }
                            }
                            // Each successful add or remove is followed by a sync request when the
                            // conditions in openAgendaLoginOrSync hold.
                            openAgendaLoginOrSync();
                            // A change to the screen's session (not a subsession's row) is handed on.
                            if (record.get("id").equalsIgnoreCase(sessionId) && (record.get("sessionIdToAdd") == null || objectLoader.getId() != 100021)) {
                                resultSet = true;
                                setRefreshResult(true);
                            }
                        }
                    }

                break;

            // After a sync, the session is re-read. A full session whose first tag reads
            // "registered" is redrawn with a full tag followed by a registered tag.
            case 100032:
                session = DatabaseHelper.findFirst("sessions", "id", sessionId);

                if(session.get("isfull").equalsIgnoreCase("1") && tagContainer != null){
                    TextView existingTag = (TextView) tagContainer.getChildAt(0);
                    if (existingTag != null && existingTag.getText() != null && existingTag.getText().toString().equalsIgnoreCase(Strings.Localization.translateDeprecated(getActivity(),"session_label_registered"))) {
                        showUnregisterButton(registerButton,unregisterButton,tagContainer,true);
                    }
                }
                break;

            // Reply to the fetch started when the screen opened. The session row and isMyAgenda
            // are re-read through sessionQuery, the agenda star is redrawn, and setupRegistration
            // runs again with a fresh image list.
            case 100034:

                if (loadingBar != null)
                    loadingBar.setVisibility(View.GONE);

                if(!StringUtils.isBlank(sessionQuery)){
                    List<DataRecord> sessionCursor = DatabaseHelper.query(sessionQuery);

                    if(sessionCursor.size() > 0){
                        session = sessionCursor.get(0);

                        if(session.get("ismyagenda") != null){
                            if(session.get("ismyagenda").equalsIgnoreCase("0")){
                                isMyAgenda = false;
                            }else if(session.get("ismyagenda").equalsIgnoreCase("1")){
                                isMyAgenda= true;
                            }
                        }
                    }
                }

                if(isFromAgenda){
                    launcherId = ModuleNames.getLauncherId("107", EventManager.getInstance().getEventId());
                    if(isMyAgenda){
                        agendaStar.setImageDrawable(ViewStyler.tint(getActivity(),R.drawable.ic_star_filled,ThemeColors.get("actionImageOverlayColor")));
                        agendaStar.setContentDescription(Strings.Localization.translate("general_label_remove_agenda"));
                    }else{
                        agendaStar.setImageDrawable(ViewStyler.tint(getActivity(),R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                        agendaStar.setContentDescription(Strings.Localization.translate("general_label_add_agenda"));
                    }
                }

                List<String> ratingSpeakerImages = new ArrayList<>();
                setupRegistration(ratingSpeakerImages);

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // The id is saved so onCreateView can restore it when the arguments do not carry one.
        super.onSaveInstanceState(outState);
        outState.putString("id", sessionId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The voting module counts as present when the current event has at least one launcher of
        // module type "105".
        super.onCreate(savedInstanceState);
        if( DatabaseHelper.count("launchers", "eventid == '" + EventManager.getInstance().getEventId() + "' AND moduletypeid", "105") > 0  )
            hasVotingModule = true;

        // Only the flags present in the arguments change the fields. A "myagenda" value other than
        // "1" or "0" leaves isMyAgenda unchanged.
        Bundle arguments = getArguments();
        if(arguments.containsKey("isFromAgenda"))
            isFromAgenda = arguments.getBoolean("isFromAgenda");

        if(arguments.containsKey("isFromAgendaMeeting"))
            isFromAgendaMeeting = arguments.getBoolean("isFromAgendaMeeting");

        if(arguments.containsKey("isModuleAgenda"))
            isModuleAgenda = arguments.getBoolean("isModuleAgenda");

        if(arguments != null) {
            if(arguments.containsKey("myagenda")) {
                String value = getArguments().getString("myagenda");
                if (value != null){
                    if (value.equalsIgnoreCase("1")) {
                        isMyAgenda = true;
                    } else if (value.equalsIgnoreCase("0")) {
                        isMyAgenda = false;
                    }
                }
            }

            if(arguments.containsKey("isChildAgenda"))
                isChildAgenda = getArguments().getBoolean("isChildAgenda");
        }
        // Needed so onCreateOptionsMenu is called to add the share item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the session id matched no row, onCreateView returned an empty view, and the screen
        // is closed here.
        if (!session.has("id"))
            Navigator.close(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Share runs shareSession. Notes opens the notes screen for this session with its event
        // and name and records a notes analytics event. Every item is then passed to the
        // superclass.
        if (itemId == shareMenuId) {
            shareSession();
        } else if (itemId == notesMenuId) {
            Intent notesIntent = new Intent();
            notesIntent.putExtra("type", "sessions");
            notesIntent.putExtra("typeid", sessionId);
            notesIntent.putExtra("eventid", session.get("eventid"));
            notesIntent.putExtra("displayTitle", session.get("name"));
            Navigator.open(getActivity(), notesIntent, Navigator.NOTES, session.get("name", ""));
            Analytics.instance.trackEvent("notes", "session", sessionId);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the screen on the first call, or reuses the existing tree when rootView survived. The
     * session is loaded, the layout is picked, and the cells are added in a fixed order from top
     * to bottom. The method returns either the activity feed view, when that module is active for
     * a non-meeting session, or a ScrollView holding rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            sessionId = getArguments().getString("id");

            // Meeting sessions never use the agenda layout, even when opened from the agenda.
            if(session == null) {
                session = DatabaseHelper.findFirst("sessions", "id", sessionId);
                if (session.get("meeting", "0").equals("1"))
                    isFromAgenda = false;

            }

            FloorplanClickListener floorplanListener = null;
            if (isFromAgenda) {
                rootView = inflater.inflate(R.layout.layout_agenda_detail, null, false);
                agendaStar = (ImageView) rootView.findViewById(R.id.iv_agenda);
                agendaStar.setContentDescription(Strings.Localization.translate("general_label_add_agenda"));
                addToAgendaLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_to_agenda);
                loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);

                rootView.setBackgroundColor(AlertDialogs.adjustColor(ThemeColors.get("navbarColor"), 5));

                // The agenda fetch starts only with a connection and when the screen was not
                // opened from a module agenda; its reply comes back as loader 100034.
                if (NetworkUtils.hasConnection() && !isModuleAgenda) {
                    loadAgendaItems(true, 100034);
                }
            } else {
                rootView = inflater.inflate(R.layout.sessiondetailrealty, null, false);
            }

            // Prepared here for the agenda re-reads in this method, in onLoadFinished for 100034
            // and in onCreateOptionsMenu.
            sessionQuery = AgendaManager2.buildSessionsQuery();
            if (sessionQuery.contains("(sessions.parentid = 0 OR sessions.parentid IS NULL)")) {
                sessionQuery = sessionQuery.replace("(sessions.parentid = 0 OR sessions.parentid IS NULL)", "sessions.id=" + sqlLiteral(sessionId));
            }

            if (isFromAgenda) {
                if (!StringUtils.isBlank(sessionId) && !StringUtils.isBlank(sessionQuery)) {
                    List<DataRecord> sessionCursor = DatabaseHelper.query(sessionQuery);
                    if(sessionCursor.size() > 0){

                        session = sessionCursor.get(0);

                        // is my agenda flag
                        if(session.get("ismyagenda") != null){
                            if(session.get("ismyagenda").equalsIgnoreCase("0")){
                                isMyAgenda = false;
                            }else if(session.get("ismyagenda").equalsIgnoreCase("1")){
                                isMyAgenda= true;
                            }
                        }
                    }
                }

                // A locked agenda hides the star and the add-to-agenda bar from the start.
                if (AgendaManager.getInstance().isLocked()) {
                    agendaStar.setVisibility(View.GONE);
                    addToAgendaLayout.setVisibility(View.GONE);
                }
            } else {
                session = DatabaseHelper.findFirst("sessions", "id", sessionId);
            }

            if(isFromAgenda){
                launcherId = ModuleNames.getLauncherId("107", EventManager.getInstance().getEventId());
                if(isMyAgenda){
                    agendaStar.setImageDrawable(ViewStyler.tint(getActivity(),R.drawable.ic_star_filled,ThemeColors.get("actionImageOverlayColor")));
                    agendaStar.setContentDescription(Strings.Localization.translate("general_label_remove_agenda"));
                }else{
                    agendaStar.setImageDrawable(ViewStyler.tint(getActivity(),R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                    agendaStar.setContentDescription(Strings.Localization.translate("general_label_add_agenda"));
                }
            }else{
                launcherId = ModuleNames.findLauncherId(ModuleNames.SESSIONS, session.get("eventid"));
            }

            // Registers this screen with ContentTracker under a detail key built from "10",
            // "detail" and the session id.
            ContentTracker.setDetail(this, ContentTracker.detailKey("10", "detail", sessionId));

            // When the arguments gave no id, the saved id is used and the session is read again,
            // the same way as above for each layout.
            if (savedInstanceState != null && sessionId == null) {
                sessionId = savedInstanceState.getString("id");

                if(isFromAgenda){
                    if (!StringUtils.isBlank(sessionId)) {
                        sessionQuery = AgendaManager2.buildSessionsQuery();
                        if (sessionQuery.contains("(sessions.parentid = 0 OR sessions.parentid IS NULL)")) {
                            sessionQuery = sessionQuery.replace("(sessions.parentid = 0 OR sessions.parentid IS NULL)", "sessions.id=" + sqlLiteral(sessionId));
                        }
                        List<DataRecord> sessionCursor = DatabaseHelper.query(sessionQuery);
                        if(sessionCursor.size() > 0){
                            session = sessionCursor.get(0);//first object

                            if(session.get("ismyagenda") != null){
                                if(session.get("ismyagenda").equalsIgnoreCase("0")){
                                    isMyAgenda = false;
                                }else if(session.get("ismyagenda").equalsIgnoreCase("1")){
                                    isMyAgenda= true;
                                }
                            }
                        }
                    }
                }else {
                    session = DatabaseHelper.findFirst("sessions", "id", sessionId);
                }
            }
            // An unknown id leaves a plain empty view, and onViewCreated then closes the screen.
            if(!session.has("id")) {
                Dev.logWithTag("Session", "Session not found : " + sessionId);
                return new View(getContext());
            }

            // Same role rule as in setupQuestions: the first entry of reg_roles, or the default
            // role when the column is null.
            userRole = DatabaseHelper.findFirst("registrant", "id", PreferenceHelper.getUser(getActivity()).get("id")).get("reg_roles");
            if (userRole == null) {
                userRole = AppConstants.DEFAULT_ROLE;
            } else {
                String[] roles = userRole.split(",");
                if (roles != null) {
                    userRole = roles[0];
                }
            }


            if (isFromAgenda) {
                // The standard layout shows the name in upper case using the device locale.
                ViewStyler.setText(R.id.name, session.get("name", ""), rootView);
            } else {
                ViewStyler.setText(R.id.name, session.get("name", "").toUpperCase(Locale.getDefault()), rootView);
            }


            // This instance is used further down to hide the capacity row; setupRegistration
            // creates its own.
            PersonalProgramManager personalProgramManager = new PersonalProgramManager(getActivity(), rootView, PersonalProgramManager.Type.session, sessionId, session.get("eventid"));

            List<String> images = new ArrayList<>();
            // setupRegistration fills this list with the session image and its metavalues images
            // for the standard layout's pager. The agenda layout later adds its banner image to
            // the same list for the images cell.
            setupRegistration(images);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            Cell cell;

            // The description cell appears only when the row has a description; links in it are
            // made clickable.
            if (session.has("description")) {
                if (isFromAgenda) {
                    cell = ViewStyler.addAgendaDescription(rootView, session.getFormatted("description", false), false, 16);
                } else {
                    cell = ViewStyler.addDescription(rootView, session.getFormatted("description", false));
                }
                cell.setBackgroundDrawable(ViewStyler.cellBackground());
                cell.setLayoutParams(params);
                ViewStyler.linkify(cell.titleView, session.getFormatted("description", false));
            }

            // The rating section needs module "106" for the current event and a session that is
            // not a meeting. Rating wins over review when both are allowed. Either needs a
            // logged-in user or anonymous rating enabled.
            if(EventUtils.hasModule(EventManager.getInstance().getEventId(),"106") && session.get("meeting", "0").equals("0")){

                DataRecord mRatingSettings = DatabaseHelper.findFirst("ratingsnreviewssettings", "eventid", EventManager.getInstance().getEventId());
                ratingsAllowed = mRatingSettings.get("allowsessionratings", "0");
                String anonymous = mRatingSettings.get("anonymous", "0");
                reviewsAllowed = mRatingSettings.get("allowsessionreviews", "0");

                boolean rating = false;
                boolean review = false;

                if(session.has("allowSessionRating") && session.get("allowSessionRating").equals("1")){
                    rating = true;
                }

                if(session.has("allowsessionreview") && session.get("allowsessionreview").equals("1")){
                    review = true;
                }

                if (rating && ratingsAllowed.equals("1") &&
                        (PreferenceHelper.isLoggedIn(getContext()) ||
                        anonymous.equals("1"))) {

                    View mRatingLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_rating_review_cell, null);
                    ViewStyler.addView(rootView, mRatingLayout);
                    ViewStyler.applyFonts((ViewGroup) mRatingLayout);

                    // The task gets "1" directly, so it does not depend on ratingMode being
                    // assigned first.
                    startRatingTask("1", sessionId);
                    ratingMode = "1";

                } else if (review && reviewsAllowed.equals("1") &&
                        (PreferenceHelper.isLoggedIn(getContext()) ||
                        anonymous.equals("1"))) {

                    View mReviewLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_rating_review_cell, null);
                    ViewStyler.addView(rootView, mReviewLayout);
                    ViewStyler.applyFonts((ViewGroup) mReviewLayout);

                    startRatingTask("2", sessionId);
                    ratingMode = "2";
                }
            }

            if (hasVotingModule) {
                setupPolls();
            }

            // Speakers linked through speaker_session, sorted by name then first name, ignoring
            // case. They are joined with ", " into one cell: three speakers give "A, B, C".
            // SpeakerListAdapter handles taps on the cell.
            List<DataRecord> result = DatabaseHelper.query("SELECT * FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == " + sqlLiteral(sessionId) + " ORDER BY name COLLATE NOCASE, firstname COLLATE NOCASE");
            if (result.size() > 0) {
                String speakerNames = "";
                int CAPACITY = result.size();
                for (int i = 0; i < CAPACITY; i++) {
                    speakerNames += StringUtils.fullName(result.get(i).get("firstname"), result.get(i).get("name"));
                    if (i != CAPACITY - 1)
                        speakerNames += ", ";
                }
                SpeakerListAdapter adapter = new SpeakerListAdapter(SessionDetailFragment.this, result);
                LinearLayout cell2 = null;
                if (isFromAgenda) {
                    cell2 = ViewStyler.addAgendaCell(rootView, speakerNames, adapter, ViewStyler.tint(getActivity(), R.drawable.icon_speaker_agenda_detail, ThemeColors.get("actionImageOverlayColor")));
                } else {
                    cell2 = ViewStyler.addCell(rootView, speakerNames, adapter, ViewStyler.tint(getActivity(), R.drawable.icon_contact, ThemeColors.get("actionImageOverlayColor")));
                }
                cell2.setBackgroundDrawable(ViewStyler.cellBackground());
                cell2.setLayoutParams(params);
                cell2.setContentDescription(Strings.Localization.translate(AppConstants.SPEAKERS_LABEL) + " " + speakerNames);
            }

            String attendeesQuery = String.format("SELECT attendees.* FROM attendees INNER JOIN persprog ON attendees.id == persprog.attendeeid WHERE persprog.sessionid == %1$s ORDER BY firstname, name", sqlLiteral(sessionId));
            List<DataRecord> attendees = DatabaseHelper.query(attendeesQuery);
            // A comma-joined name list is added for meetings with linked attendees. Agenda meeting
            // screens, where isFromAgendaMeeting is set, get no cell here.
            if (session.get("meeting", "0").equals("1") && attendees.size() > 0) {
                String attendeeNames = "";
                int CAPACITY = attendees.size();
                for (int i = 0; i < CAPACITY; i++) {
                    attendeeNames += attendees.get(i).get("firstname") + " " + attendees.get(i).get("name");
                    if (i != CAPACITY - 1)
                        attendeeNames += ", ";
                }
                AttendeeListAdapter adapter = new AttendeeListAdapter(SessionDetailFragment.this, attendees);
                LinearLayout cell2 = null;
                if (isFromAgenda) {
                    cell2 = ViewStyler.addAgendaCell(rootView, attendeeNames, adapter, ViewStyler.tint(getActivity(), R.drawable.icon_contact, ThemeColors.get("actionImageOverlayColor")));
                    cell2.setBackgroundDrawable(ViewStyler.cellBackground());
                    cell2.setLayoutParams(params);
                } else {
                    if (isFromAgendaMeeting) {
                        // Nothing to Do
                    } else {
                        cell2 = ViewStyler.addCell(rootView, attendeeNames, adapter, ViewStyler.tint(getActivity(), R.drawable.icon_contact, ThemeColors.get("actionImageOverlayColor")));
                        cell2.setBackgroundDrawable(ViewStyler.cellBackground());
                        cell2.setLayoutParams(params);
                    }
                }
            }

            if (session.has("url")) {
                LinearLayout cell2;
                if (isFromAgenda)
                    cell2 = ViewStyler.addAgendaCell(rootView, Strings.Localization.translateDeprecated(getActivity(), "session_action_website"), new WebsiteClickListener(this), ViewStyler.tint(getActivity(), R.drawable.icon_website, ThemeColors.get("actionImageOverlayColor")));
                else
                    cell2 = ViewStyler.addCell(rootView, Strings.Localization.translateDeprecated(getActivity(), "session_action_website"), new WebsiteClickListener(this), ViewStyler.tint(getActivity(), R.drawable.icon_website, ThemeColors.get("actionImageOverlayColor")));
                cell2.setBackgroundDrawable(ViewStyler.cellBackground());
                cell2.setLayoutParams(params);
            }

            // Meetings take their place from "location" and other sessions from "locationname". In
            // the standard layout a missing locationname falls back to "location".
            String location = session.get(session.get("meeting", "0").equals("1") ? "location" : "locationname");
            if(location == null && !isFromAgenda) location = session.get("location");

            if (location != null) {
                LinearLayout locationCell;
                // The floor plan opens from the location cell only when the session has a non-zero
                // xpos. Otherwise the listener passed to the cell stays null.
                if (session.has("xpos") && Float.parseFloat(session.get("xpos")) != 0)
                    floorplanListener = new FloorplanClickListener(this, location);
                if (isFromAgenda)
                    locationCell = ViewStyler.addAgendaCell(rootView, location, floorplanListener, ViewStyler.tint(getActivity(), R.drawable.icon_floorplan, ThemeColors.get("actionImageOverlayColor")));
                else
                    locationCell = ViewStyler.addCell(rootView, location, floorplanListener, ViewStyler.tint(getActivity(), R.drawable.icon_floorplan, ThemeColors.get("actionImageOverlayColor")));
                locationCell.setBackgroundDrawable(ViewStyler.cellBackground());
                locationCell.setContentDescription(Strings.Localization.translate("meetingrequest_label_location") + " " + location);
            }

            ViewStyler.hide(R.id.confbag, rootView);

            // Notes Button
            NotesClickListener notesClickListener = new NotesClickListener(this);
            if (isFromAgenda) {
                if (ModuleNames.isEnabled("107")) {
                    ViewStyler.addAgendaCell(rootView, ModuleNames.getLauncherTitle("35", session.get("eventid")), notesClickListener, ViewStyler.tint(getActivity(), R.drawable.icon_notes_agenda, ThemeColors.get("actionImageOverlayColor"))).setBackgroundDrawable(ViewStyler.cellBackground());
                }
            } else {
                if (ModuleNames.isEnabled("10")) {
                    ViewStyler.addCell(rootView, ModuleNames.getLauncherTitle("35", session.get("eventid")), notesClickListener, ViewStyler.tint(getActivity(), R.drawable.icon_notes_agenda, ThemeColors.get("actionImageOverlayColor"))).setBackgroundDrawable(ViewStyler.cellBackground());
                }
            }


            // The conf bag helper is created when the session allows it, and always in the agenda
            // layout. It is kept so onResume can refresh it.
            if(session.get("allowAddToConfbag", "0").equals("1") || isFromAgenda){
                confBagHelper = new ConfBagHelper(this, rootView, ConfBagHelper.Type.session, session.get("id"), session.get("eventid")
                        , null
                );

                if(isFromAgenda)
                    confBagHelper.setupAgenda(launcherId);
                else
                    confBagHelper.setup(launcherId);
            }

            // The capacity row is hidden only in the standard layout and only when maximumcapacity
            // is 0 or missing.
            if(Integer.parseInt(session.get("maximumcapacity", "0")) == 0 && !isFromAgenda)
                personalProgramManager.hideCapacity();

            FavoriteToggle favoriteToggle = new FavoriteToggle(this, session, ModuleNames.SESSIONS);

            if(isFromAgenda){
                favoriteToggle.attachAgenda(rootView);
            }else{
                favoriteToggle.attach(rootView);
            }

            // Q&A launcher cell
            if(session.get("meeting", "0").equals("0") && DatabaseHelper.count("launchers", "eventid == '" + session.get("eventid") + "' AND moduletypeid", "61") > 0){
                if(session.has("allowQandA") && session.get("allowQandA").equals("1")){
                    DataRecord launcherQRecord = DatabaseHelper.findFirst("launchers", "eventid == '" + session.get("eventid") + "' AND moduletypeid", "61");

                    QandAClickListener qandAClickListener = new QandAClickListener(this, launcherQRecord);

                    LinearLayout qandaCell = isFromAgenda ? ViewStyler.addAgendaCell(rootView, launcherQRecord.get("title", ""), qandAClickListener, ViewStyler.tint(getActivity(), R.drawable.icon_question, ThemeColors.get("actionImageOverlayColor")))
                            : ViewStyler.addCell(rootView, launcherQRecord.get("title", ""), qandAClickListener, ViewStyler.tint(getActivity(), R.drawable.icon_question, ThemeColors.get("actionImageOverlayColor")));

                    qandaCell.setBackgroundDrawable(ViewStyler.cellBackground());
                }
            }

            // setup Q & A
            if(session.get("meeting", "0").equals("0") && DatabaseHelper.count("launchers", "eventid == '" + session.get("eventid") + "' AND moduletypeid","102") > 0){
                setupQuestions(isFromAgenda);
            }

            // setup Ratings
            if(session.get("meeting", "0").equals("0") && DatabaseHelper.count("launchers", "eventid == '" + session.get("eventid") + "' AND moduletypeid","60") > 0 ){
                if(session.has("allowSessionRating") && session.get("allowSessionRating").equals("1")){
                    DataRecord launcherRatingRecord = DatabaseHelper.findFirst("launchers", "eventid == '" + session.get("eventid") + "' AND moduletypeid","60");

                    RatingClickListener onClickListener = new RatingClickListener(this, launcherRatingRecord);

                    LinearLayout ratingCell = isFromAgenda ? ViewStyler.addAgendaCell(rootView, launcherRatingRecord.get("title", ""), onClickListener, ViewStyler.tint(getActivity(), R.drawable.icon_rating, ThemeColors.get("actionImageOverlayColor")))
                                                           : ViewStyler.addCell(rootView, launcherRatingRecord.get("title", ""), onClickListener, ViewStyler.tint(getActivity(), R.drawable.icon_rating, ThemeColors.get("actionImageOverlayColor")));

                    ratingCell.setBackgroundDrawable(ViewStyler.cellBackground());

                }
            }

            // The calendar cell depends on the allow_add_to_calendar boolean resource and receives
            // the location found above.
            if(getResources().getBoolean(R.bool.allow_add_to_calendar)) {
                if(isFromAgenda){
                    ViewStyler.addAgendaCell(rootView, Strings.Localization.translateDeprecated(getActivity(), "session_action_add_to_calendar"), new CalendarClickListener(this, location), ViewStyler.tint(getActivity(), R.drawable.icon_agenda, ThemeColors.get("actionImageOverlayColor"))).setBackgroundDrawable(ViewStyler.cellBackground());
                }else{
                    ViewStyler.addCell(rootView, Strings.Localization.translateDeprecated(getActivity(), "session_action_add_to_calendar"), new CalendarClickListener(this, location), ViewStyler.tint(getActivity(), R.drawable.icon_agenda, ThemeColors.get("actionImageOverlayColor"))).setBackgroundDrawable(ViewStyler.cellBackground());
                }
            }

            // Each conf bag file attached to this session becomes a cell labelled with its
            // formatted document link.
            List<DataRecord> attachedFiles = DatabaseHelper.findAll("confbag", "itemtable == 'session' AND tableid", sessionId);
            for (DataRecord file : attachedFiles) {
                String link = LinkFormatter.format(file.get("documentlink"));

                LinearLayout fileCell;
                if(isFromAgenda)
                    fileCell  = ViewStyler.addAgendaCell(rootView, link, new AttachmentClickListener(this, file), ViewStyler.tint(getActivity(), R.drawable.icon_attachment, ThemeColors.get("actionImageOverlayColor")));
                else
                    fileCell = ViewStyler.addCell(rootView, link, new AttachmentClickListener(this, file), ViewStyler.tint(getActivity(), R.drawable.icon_attachment, ThemeColors.get("actionImageOverlayColor")));

                fileCell.setBackgroundDrawable(ViewStyler.cellBackground());
                fileCell.setContentDescription(Strings.Localization.translate("general_label_document") + " " + link);

            }

            // Check-in is added except on agenda meeting screens. Both the agenda and favorite
            // flags passed in follow isFromAgenda.
            if (!isFromAgendaMeeting) {
                ViewGroup container3 = (ViewGroup) rootView.findViewById(R.id.container);
                String mEventId = session.get("eventid");
                String mItemId = sessionId;
                FragmentActivity mActivity = getActivity();
                boolean isAgenda = isFromAgenda;
                boolean isFavorite = isFromAgenda;
                CheckinData.CheckinActions.addCheckinCell(container3, mEventId, mItemId, mActivity, isAgenda, false, isFavorite);
            }

            ViewStyler.addModuleCells(SessionDetailFragment.this, "session", sessionId, rootView, isFromAgenda);
            LinkedItemsHelper.addLinkedItems(SessionDetailFragment.this, rootView, "session", session.get("id"));

            // Finds linked items pointing to active, non-deleted forms that start at this session,
            // at its session group or at any of its tracks. Grouping by destination makes each
            // form appear once.
            StringBuilder mLinkedModulesQueryBuilder = new StringBuilder();
            mLinkedModulesQueryBuilder.append("select linkedobject.* from linkedobject join forms ON (linkedobject.destinationitemid = forms.id AND forms.isactive = '1' AND forms.isdeleted = '0') where linkedobject.originitemid = " + sqlLiteral(session.get("id")));
            if (session.has("sessiongroupid")) {
                mLinkedModulesQueryBuilder.append(" OR linkedobject.originitemid = " + sqlLiteral(session.get("sessiongroupid")));
            }
            mLinkedModulesQueryBuilder.append(" OR linkedobject.originitemid IN (select sessiontracks.trackid from sessiontracks where sessiontracks.sessionid = " + sqlLiteral(session.get("id")) + ")");
            mLinkedModulesQueryBuilder.append(" group by linkedobject.destinationitemid");
            List<DataRecord> mLinkedModules = DatabaseHelper.query(mLinkedModulesQueryBuilder.toString());
            if (mLinkedModules != null && !mLinkedModules.isEmpty()) {
                LinkedItemsHelper.addLinkedForms(SessionDetailFragment.this, rootView, mLinkedModules, isFromAgenda);
            }

            if(isFromAgenda){
                // The agenda layout shows the session image in the header and adds an images cell.
                // The cell's listener gets all collected URLs joined with a trailing comma: ["a",
                // "b"] becomes "a,b,".
                if(session.has("imageurl")){
                    ImageView ivImage = (ImageView) rootView.findViewById(R.id.iv_session);

                    int deviceWidth = getResources().getDisplayMetrics().widthPixels;

                    ImageUtil.load(getContext(), ivImage, session.get("imageurl"));

                    images.add(session.get("imageurl")); // banner image at last index
                    String builder = "";
                    for (String item : images) {
                        builder += "" + item + ",";
                    }
                    ImagesClickListener ratingImageListener = new ImagesClickListener(this, builder);
                    ViewStyler.addAgendaCell(rootView, Strings.Localization.translateDeprecated(getActivity(), "info_action_images"), ratingImageListener, ViewStyler.tint(getActivity(), R.drawable.ic_camera, ThemeColors.get("actionImageOverlayColor")));
                }

                // Without an image, the detail block gets fixed margins, the add-to-agenda bar
                // moves up, and an empty view in the navigation bar colour fills the header area.
                if(!session.has("imageurl")){
                    CoordinatorLayout.LayoutParams linearParams = new CoordinatorLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    int left = AgendaManager2.dpToPx(20);
                    linearParams.setMargins(left,
                            AgendaManager2.dpToPx(40),
                            left,
                            AgendaManager2.dpToPx(20));

                    LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail);
                    linearLayout.setLayoutParams(linearParams);

                    CoordinatorLayout.LayoutParams linearBtnParrams = (CoordinatorLayout.LayoutParams) addToAgendaLayout.getLayoutParams();

                    linearBtnParrams.setMargins(AgendaManager2.dpToPx(50),
                            AgendaManager2.dpToPx(0),
                            AgendaManager2.dpToPx(50),
                            AgendaManager2.dpToPx(50));

                    View emptyView = rootView.findViewById(R.id.empty_view);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setBackgroundColor(ThemeColors.get("navbarColor"));
                }
            }

            // The subsessions header and container are added only when at least one non-meeting
            // child session exists; onResume fills the container.
            List<DataRecord> subsessions = DatabaseHelper.findAllOrdered("sessions", "meeting == '0' AND parentid", sessionId, "starttime, name COLLATE NOCASE");
            if(subsessions.size() > 0){
                ViewStyler.addHeader(Strings.Localization.translateDeprecated(getActivity(), "session_header_subsessions"), rootView);
                subsessionsLayout = ViewStyler.addContainer(rootView);
            }

            // The accept and decline buttons are shown while this user's attendance for the
            // session is still "awaiting response".
            if(DatabaseHelper.findFirst("persprog", "meetingstatus == 'awaiting response' AND sessionid == " + sqlLiteral(sessionId) + " AND attendeeid", PreferenceHelper.getAttendeeId(getActivity())).has("sessionid")){
                rootView.findViewById(R.id.confirmationbuttons).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.accept).setOnClickListener(this);
                rootView.findViewById(R.id.decline).setOnClickListener(this);
            }

        } else {
            // On reuse, rootView is detached from the previous ScrollView so a new one can take
            // it; with the activity feed active, the feed is detached instead below.
            if(!ModuleNames.isActive(ModuleNames.ACTIVITY_FEED, session.get("eventid")))
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // With the activity feed active, the feed view becomes the fragment view instead of the
        // ScrollView. It is reused while rootView survives and detached from its previous parent.
        if( ModuleNames.isActive(ModuleNames.ACTIVITY_FEED,session.get("eventid")) && session.get("meeting", "0").equals("0") ) {
            ViewStyler.addHeader(ModuleNames.getTitle(ModuleNames.ACTIVITY_FEED, session.get("eventid")), rootView);
            if (activityFeed == null) {
                activityFeed = new ActivityFeedView(getActivity(), session.get("eventid"), session.get("id"), null, rootView);
            } else {
                ((ViewGroup) activityFeed.getParent()).removeView(activityFeed);
            }

            // The feed view, built once with rootView, becomes the fragment's view instead of the
            // ScrollView.
            return activityFeed;
        }

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(rootView);
        if (isFromAgenda) {
            scrollView.setFillViewport(true);
            // Agenda screens fill the viewport and record this session as recently opened.
            AgendaManager2.addRecentAgenda(session.get("id"));
        } else {
            if (isFromAgendaMeeting){

            }
        }
        Analytics.instance.trackView("session", sessionId);
        return scrollView;
    }

    /**
     * Builds a standard-layout row for one subsession: name, a time range, speakers and, when
     * module "43" is present, registration tags. The row's click goes to SessionCellClickListener,
     * and premium rows get the premium background colour.
     */
    public View createSessionCell(DataRecord session2) {
        View rowview = LayoutInflater.from(getActivity()).inflate(R.layout.cell_session, null);
        int textColor = ThemeColors.get("textcolor");
        rowview.findViewById(R.id.sep).setBackgroundColor(Color.parseColor("#22222222"));
        rowview.findViewById(R.id.sep).setVisibility(View.VISIBLE);
        TextView title = (TextView) rowview.findViewById(R.id.text);
        TextView date = (TextView) rowview.findViewById(R.id.sub1);
        TextView speaker = (TextView) rowview.findViewById(R.id.sub2);

        title.setTextColor(textColor);
        date.setTextColor(textColor);
        speaker.setTextColor(textColor);

        String speakernames = "";
        // Speakers are joined with ", " in name order; the speaker line is hidden when there are
        // none.
        List<DataRecord> speakersData = DatabaseHelper.query("SELECT * FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == " + sqlLiteral(session2.get("id")) + " ORDER BY name;");
        if(speakersData.size() > 0){

            int CAPACITY = speakersData.size();

            for(int i = 0; i < CAPACITY; i++){
                speakernames += StringUtils.fullName(speakersData.get(i).get("firstname"), speakersData.get(i).get("name"));
                if(i != CAPACITY - 1)
                    speakernames +=", ";
            }
        }

        if(speakernames.equals(""))
            speakernames = "";

        // An "h" in the stored times is turned into ":" before formatting, so "09h30" is read as
        // "09:30".
        String time = AppDateFormatter.formatTime(getActivity(), session2.get("starttime", "").replace("h", ":"), "HH:mm") + " - " + AppDateFormatter.formatTime(getActivity(), session2.get("endtime", "").replace("h", ":"), "HH:mm");

        title.setText(session2.get("name"));
        date.setText(time);
        speaker.setText(speakernames);

        if (speakernames.length() == 0)
            speaker.setVisibility(View.GONE);
        else
            speaker.setVisibility(View.VISIBLE);

        if (EventUtils.hasModule(EventManager.getInstance().getEventId(), "43")) {
            // Tags for the row itself are used only when the subsession requires registration and
            // registration is enabled; otherwise the row may show a required tag for its own
            // children.
            boolean mainSessionBool = session2.get("registrationrequired", "").equals("1") && AgendaManager.getInstance().isRegistrationEnabled();
            LinearLayout tagContainer = (LinearLayout) rowview.findViewById(R.id.tag_container);

            String fullLabel = Strings.Localization.translateDeprecated(getContext(), "session_label_full");
            int fullTextColor = Color.rgb(231, 76, 60);
            String closedLabel = Strings.Localization.translateDeprecated(getContext(), "session_label_closed");
            int closedTextColor = Color.rgb(231, 76, 60);
            String requiredLabel = Strings.Localization.translateDeprecated(getContext(), "session_label_registrationrequired");
            int requiredTextColor = Color.rgb(243, 156, 18);
            String registeredLabel = Strings.Localization.translateDeprecated(getContext(), "session_label_registered");
            int registeredTextColor = Color.rgb(46, 204, 113);

            if (mainSessionBool) {
                tagContainer.setVisibility(View.VISIBLE);
                // Counts any persprog row for that session id, without filtering by user.
                boolean isRegistered = DatabaseHelper.count("persprog", "sessionid", session2.get("id", "")) > 0;
                boolean isClosed = session2.get("isclosed").equals("1");
                boolean isFull = session2.get("isfull").equals("1");
                // Full and closed tags are added as they apply. The registered tag wins over
                // required, and required appears only when the session is neither full nor closed:
                // a full, unregistered session shows just "full".
                if (isFull)
                    tagContainer.addView(new TagView(getContext(), fullLabel, -1, fullTextColor));
                if (isClosed)
                    tagContainer.addView(new TagView(getContext(), closedLabel, -1, closedTextColor));
                if (isRegistered)
                    tagContainer.addView(new TagView(getContext(), registeredLabel, -1, registeredTextColor));
                else if (!isFull && !isClosed)
                    tagContainer.addView(new TagView(getContext(), requiredLabel, -1, requiredTextColor));
            } else {
                // A subsession that needs no registration itself still gets a "registration
                // required" tag when one of its own children needs it and registration is enabled.
                boolean isChildRegistrationRequired = DatabaseHelper.count("sessions", "registrationrequired = 1 AND parentid", session2.get("id", "")) > 0;
                if (isChildRegistrationRequired) {
                    if (AgendaManager.getInstance().isRegistrationEnabled()) {
                        tagContainer.setVisibility(View.VISIBLE);
                        tagContainer.addView(new TagView(getContext(), requiredLabel, -1, requiredTextColor));
                    }
                }
            }

        }

        rowview.setBackgroundDrawable(ViewStyler.cellBackground());
        rowview.setOnClickListener(new SessionCellClickListener(this, session2));

        if (session2.get("premium") != null) {
            rowview.setBackgroundColor(ThemeColors.get("premiumCellBgColor"));
        }

        return rowview;
    }

    /**
     * Inner class so the label fields can use the fragment's activity when the holder is created.
     * It keeps the views of one agenda_recycle_view row and the five track-colour circles for
     * bindAgendaHolder.
     */
    class AgendaViewHolder {

        private View rootView;
        private TextView nameText, premiumText, dateTimeText, locationText, speakersText;
        private ImageView starButton;
        private RelativeLayout locationLayout, speakerLayout;
        private LinearLayout tagContainer, circleLayout;
        private View sideLine;
        private ImageView meetingImage, speakerIcon, locationIcon;


        private ImageView trackColor1, trackColor2, trackColor3, trackColor4, trackColor5;
        private LinearLayout contentLayout;

        private GradientDrawable trackCircle1;
        private GradientDrawable trackCircle2;
        private GradientDrawable trackCircle3;
        private GradientDrawable trackCircle4;
        private GradientDrawable trackCircle5;

        /**
         * Labels are translated once per holder. The tags use white text on red, orange or green
         * backgrounds, unlike the standard-layout tags.
         */
        String fullLabel = Strings.Localization.translateDeprecated(getActivity(), "session_label_full");
        int fullTextColor = Color.WHITE;
        int fullBackgroundColor = Color.rgb(231, 76, 60);
        String closedLabel = Strings.Localization.translateDeprecated(getActivity(), "session_label_closed");
        int closedTextColor = Color.WHITE;
        int closedBackgroundColor = Color.rgb(231, 76, 60);
        String requiredLabel = Strings.Localization.translateDeprecated(getActivity(), "session_label_registrationrequired");
        int requiredTextColor = Color.WHITE;
        int requiredBackgroundColor = Color.rgb(243, 156, 18);
        String registeredLabel = Strings.Localization.translateDeprecated(getActivity(), "session_label_registered");
        int registeredTextColor = Color.WHITE;
        int registeredBackgroundColor = Color.rgb(46, 204, 113);


        public AgendaViewHolder(View view) {

            this.rootView = view;
            nameText = (TextView) view.findViewById(R.id.tv_session_name);
            premiumText = (TextView) view.findViewById(R.id.tv_session_premium_extra_line);
            dateTimeText = (TextView) view.findViewById(R.id.tv_session_date_and_time);
            locationText = (TextView) view.findViewById(R.id.tv_session_location);
            speakersText = (TextView) view.findViewById(R.id.tv_session_speakers);
            starButton = (ImageView) view.findViewById(R.id.image_view_star_my_agenda);

            trackColor1 = (ImageView) view.findViewById(R.id.track_color1);
            trackColor2 = (ImageView) view.findViewById(R.id.track_color2);
            trackColor3 = (ImageView) view.findViewById(R.id.track_color3);
            trackColor4 = (ImageView) view.findViewById(R.id.track_color4);
            trackColor5 = (ImageView) view.findViewById(R.id.track_color5);

            contentLayout = (LinearLayout) view.findViewById(R.id.linear_agenda_session);
            locationLayout = (RelativeLayout) view.findViewById(R.id.rel_session_location);
            speakerLayout = (RelativeLayout) view.findViewById(R.id.rel_session_speaker);
            tagContainer = (LinearLayout) view.findViewById(R.id.tag_container);
            circleLayout = (LinearLayout) view.findViewById(R.id.linear_circle);

            sideLine = view.findViewById(R.id.side_line);
            meetingImage = (ImageView) view.findViewById(R.id.meeting_image);
            speakerIcon = (ImageView) view.findViewById(R.id.iv_session_speaker);
            locationIcon = (ImageView) view.findViewById(R.id.iv_session_location);

            ViewStyler.applyFont(nameText);
            ViewStyler.setTextColor(R.id.tv_session_name, ThemeColors.get("textcolor"), view);

            ViewStyler.applyFont(premiumText);
            ViewStyler.setTextColor(R.id.tv_session_premium_extra_line, ThemeColors.get("textcolor"), view);

            ViewStyler.applyFont(dateTimeText);
            ViewStyler.setTextColor(R.id.tv_session_date_and_time, ThemeColors.get("textcolor"), view);

            ViewStyler.applyFont(locationText);
            ViewStyler.setTextColor(R.id.tv_session_location, ThemeColors.get("textcolor"), view);

            ViewStyler.applyFont(speakersText);
            ViewStyler.setTextColor(R.id.tv_session_speakers, ThemeColors.get("textcolor"), view);

            LayerDrawable mDrawable1 = (LayerDrawable) trackColor1.getDrawable();
            LayerDrawable mDrawable2 = (LayerDrawable) trackColor2.getDrawable();
            LayerDrawable mDrawable3 = (LayerDrawable) trackColor3.getDrawable();
            LayerDrawable mDrawable4 = (LayerDrawable) trackColor4.getDrawable();
            LayerDrawable mDrawable5 = (LayerDrawable) trackColor5.getDrawable();
            // Each track image is a LayerDrawable whose layer with id track_circle is the shape
            // that bindAgendaHolder colours.
            trackCircle1 = (GradientDrawable) mDrawable1.findDrawableByLayerId(R.id.track_circle);
            trackCircle2 = (GradientDrawable) mDrawable2.findDrawableByLayerId(R.id.track_circle);
            trackCircle3 = (GradientDrawable) mDrawable3.findDrawableByLayerId(R.id.track_circle);
            trackCircle4 = (GradientDrawable) mDrawable4.findDrawableByLayerId(R.id.track_circle);
            trackCircle5 = (GradientDrawable) mDrawable5.findDrawableByLayerId(R.id.track_circle);

        }

        public void setLocation(String locationName) {
            locationLayout.setVisibility(View.VISIBLE);
            locationText.setText(locationName);
        }

        public void hideLocation() {
            locationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills an agenda row from a session record: colours (premium or not), date and time,
     * location, speakers, star, registration tag, track circles and row height. Meetings (records
     * with meetingstatus) get no star and no tags, and show a meeting icon instead of the circles.
     */
    void bindAgendaHolder(final AgendaViewHolder agendaViewHolder, final DataRecord agendaRecord) {

        int cellHeight1 = 0;
        agendaViewHolder.nameText.setText(agendaRecord.get("name"));
        agendaViewHolder.contentLayout.setAlpha(1.0f);
        // Premium rows use the premium background. Only premium rows with an extraline also switch
        // the text and icons to the premium text colour.
        if (agendaRecord.get("premium") != null) {
            agendaViewHolder.contentLayout.setBackgroundColor(ThemeColors.get("premiumCellBgColor"));
            if (agendaRecord.get("extraline") != null) {

                agendaViewHolder.premiumText.setVisibility(View.VISIBLE);
                agendaViewHolder.premiumText.setText(agendaRecord.get("extraline"));

                agendaViewHolder.nameText.setTextColor(ThemeColors.get("premiumCellTextColor"));
                agendaViewHolder.premiumText.setTextColor(ThemeColors.get("premiumCellTextColor"));
                agendaViewHolder.dateTimeText.setTextColor(ThemeColors.get("premiumCellTextColor"));
                agendaViewHolder.locationText.setTextColor(ThemeColors.get("premiumCellTextColor"));
                agendaViewHolder.speakersText.setTextColor(ThemeColors.get("premiumCellTextColor"));
                agendaViewHolder.speakerIcon.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_inline_speaker1, ThemeColors.get("premiumCellTextColor")));
                agendaViewHolder.locationIcon.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_location_agenda1, ThemeColors.get("premiumCellTextColor")));

            } else {
                agendaViewHolder.premiumText.setVisibility(View.GONE);

                agendaViewHolder.nameText.setTextColor(ThemeColors.get("textcolor"));
                agendaViewHolder.premiumText.setTextColor(ThemeColors.get("textcolor"));
                agendaViewHolder.dateTimeText.setTextColor(ThemeColors.get("textcolor"));
                agendaViewHolder.locationText.setTextColor(ThemeColors.get("textcolor"));
                agendaViewHolder.speakersText.setTextColor(ThemeColors.get("textcolor"));
                agendaViewHolder.speakerIcon.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_inline_speaker, ThemeColors.get("textcolor")));
                agendaViewHolder.locationIcon.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_location_agenda, ThemeColors.get("textcolor")));
            }
        } else {

            agendaViewHolder.premiumText.setVisibility(View.GONE);
            agendaViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

            agendaViewHolder.nameText.setTextColor(ThemeColors.get("textcolor"));
            agendaViewHolder.premiumText.setTextColor(ThemeColors.get("textcolor"));
            agendaViewHolder.dateTimeText.setTextColor(ThemeColors.get("textcolor"));
            agendaViewHolder.locationText.setTextColor(ThemeColors.get("textcolor"));
            agendaViewHolder.speakersText.setTextColor(ThemeColors.get("textcolor"));
            agendaViewHolder.speakerIcon.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_inline_speaker2, ThemeColors.get("textcolor")));
            agendaViewHolder.locationIcon.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_location_agenda2, ThemeColors.get("textcolor")));
        }

        // A session on one day shows only "start - end" times. One that spans days shows a date
        // and time at each end.
        boolean isSameDay = AgendaManager2.formatDate(agendaRecord.get("startdate"), "yyyy-MM-dd").equalsIgnoreCase(AgendaManager2.formatDate(agendaRecord.get("enddate"), "yyyy-MM-dd"));
        if (isSameDay) {
            AgendaManager2.parseTime(agendaRecord.get("starttime"));
            AgendaManager2.parseTime(agendaRecord.get("endtime"));
            agendaViewHolder.dateTimeText.setText(AppDateFormatter.formatTime(getActivity(), agendaRecord.get("starttime", "").replace("h", ":"), "HH:mm")
                    + " - " + AppDateFormatter.formatTime(getActivity(), agendaRecord.get("endtime", "").replace("h", ":"), "HH:mm"));
        } else {
            String dateTimeText = agendaRecord.get("startdate");
            String dateTimeText2 = agendaRecord.get("enddate");
            // Multi-day dates are parsed with this pattern in the default locale; a parse failure
            // is only printed.
            String pattern = "yyyy-MM-dd hh:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            Date date = null;
            Date date2 = null;
            try {
                date = simpleDateFormat.parse(dateTimeText);
                date2 = simpleDateFormat.parse(dateTimeText2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            agendaViewHolder.dateTimeText.setText(AppDateFormatter.formatDate(getActivity(), date)
                    + " " + AppDateFormatter.formatTime(getActivity(), agendaRecord.get("starttime", "").replace("h", ":"), "HH:mm")
                    + " - " + AppDateFormatter.formatDate(getActivity(), date2) + " " + AppDateFormatter.formatTime(getActivity(), agendaRecord.get("endtime", "").replace("h", ":"), "HH:mm"));
        }

        // Meetings show "location" and other sessions "locationname"; a missing value hides the
        // location line.
        if (agendaRecord.get("meeting", "0").equals("0")) {
            if (agendaRecord.has("locationname"))
                agendaViewHolder.setLocation(agendaRecord.get("locationname"));
            else
                agendaViewHolder.hideLocation();
        } else {
            if (agendaRecord.has("location"))
                agendaViewHolder.setLocation(agendaRecord.get("location"));
            else
                agendaViewHolder.hideLocation();
        }

        if (agendaRecord.get("speakernames") != null) {
            agendaViewHolder.speakerLayout.setVisibility(View.VISIBLE);
            agendaViewHolder.speakersText.setText(agendaRecord.get("speakernames"));
        } else {
            agendaViewHolder.speakerLayout.setVisibility(View.GONE);
        }

        // Non-meeting rows get a filled star when ismyagenda is "1" and an empty dark-grey star
        // otherwise. Premium rows use their own filled icon tinted with the premium text colour.
        if (agendaRecord.get("meetingstatus") == null) {
            if ((agendaRecord.get("premium") != null) && agendaRecord.get("ismyagenda").equalsIgnoreCase("1")) {
                agendaViewHolder.starButton.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_star_agenda_filled1, ThemeColors.get("premiumCellTextColor")));
                agendaViewHolder.starButton.setContentDescription(Strings.Localization.translate("general_label_remove_agenda"));
            } else if ((agendaRecord.get("premium") != null) && agendaRecord.get("ismyagenda").equalsIgnoreCase("0")) {
                agendaViewHolder.starButton.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_star_agenda, ContextCompat.getColor(getActivity(), R.color.dark_grey)));
                agendaViewHolder.starButton.setContentDescription(Strings.Localization.translate("general_label_add_agenda"));
            } else if ((agendaRecord.get("premium") == null) && agendaRecord.get("ismyagenda").equalsIgnoreCase("1")) {
                agendaViewHolder.starButton.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_star_agenda_filled, ThemeColors.get("actionImageOverlayColor")));
                agendaViewHolder.starButton.setContentDescription(Strings.Localization.translate("general_label_remove_agenda"));
            } else if ((agendaRecord.get("premium") == null) && agendaRecord.get("ismyagenda").equalsIgnoreCase("0")) {
                agendaViewHolder.starButton.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_star_agenda, ContextCompat.getColor(getActivity(), R.color.dark_grey)));
                agendaViewHolder.starButton.setContentDescription(Strings.Localization.translate("general_label_add_agenda"));
            } else {
                agendaViewHolder.starButton.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_star_agenda, ContextCompat.getColor(getActivity(), R.color.dark_grey)));
                agendaViewHolder.starButton.setContentDescription(Strings.Localization.translate("general_label_add_agenda"));
            }
        } else {
            agendaViewHolder.starButton.setVisibility(View.GONE);
        }

        // Registration rows in an unlocked agenda show exactly one tag in this order: full,
        // closed, registered (ismyagenda "1"), required. The star is hidden because registration
        // replaces it. A locked agenda hides both the tags and the star.
        if (agendaRecord.get("meetingstatus") == null) {

            if (AgendaManager.getInstance().isLocked()) {
                agendaViewHolder.starButton.setVisibility(View.GONE);
            } else {
                agendaViewHolder.starButton.setVisibility(View.VISIBLE);
            }

            if (agendaRecord.get("registrationrequired").equalsIgnoreCase("1") && AgendaManager.getInstance().isRegistrationEnabled()) {
                if (!AgendaManager.getInstance().isLocked()) {
                    agendaViewHolder.tagContainer.setVisibility(View.VISIBLE);
                    boolean isFull = agendaRecord.get("isfull").equalsIgnoreCase("1");
                    boolean isClosed = agendaRecord.get("isclosed").equalsIgnoreCase("1");
                    boolean isMyAgenda = agendaRecord.get("ismyagenda").equalsIgnoreCase("1");
                    agendaViewHolder.tagContainer.removeAllViews();
                    if (isFull)
                        agendaViewHolder.tagContainer.addView(new TagView(getActivity(), agendaViewHolder.fullLabel, agendaViewHolder.fullTextColor, agendaViewHolder.fullBackgroundColor));
                    else if (isClosed)
                        agendaViewHolder.tagContainer.addView(new TagView(getActivity(), agendaViewHolder.closedLabel, agendaViewHolder.closedTextColor, agendaViewHolder.closedBackgroundColor));
                    else if (isMyAgenda)
                        agendaViewHolder.tagContainer.addView(new TagView(getActivity(), agendaViewHolder.registeredLabel, agendaViewHolder.registeredTextColor, agendaViewHolder.registeredBackgroundColor));
                    else if (!isClosed && !isFull && !isMyAgenda)
                        agendaViewHolder.tagContainer.addView(new TagView(getActivity(), agendaViewHolder.requiredLabel, agendaViewHolder.requiredTextColor, agendaViewHolder.requiredBackgroundColor));
                    else
                        agendaViewHolder.tagContainer.setVisibility(View.GONE);
                    agendaViewHolder.starButton.setVisibility(View.GONE);
                } else {
                    agendaViewHolder.tagContainer.setVisibility(View.GONE);
                }
            } else {
                agendaViewHolder.tagContainer.setVisibility(View.GONE);
            }
        } else {
            agendaViewHolder.tagContainer.setVisibility(View.GONE);
            agendaViewHolder.starButton.setVisibility(View.GONE);
        }

        // Tapping the row opens that subsession.
        agendaViewHolder.rootView.setOnClickListener(new SessionClickListener(this, agendaRecord));

        if (agendaRecord.get("meetingstatus") == null) {
            boolean isMyAgenda = agendaRecord.get("ismyagenda").equalsIgnoreCase("1");
            agendaViewHolder.starButton.setOnClickListener(new AgendaStarClickListener(this, agendaRecord, isMyAgenda, agendaViewHolder));
        }

        // measure(0, 0) measures with unspecified size, giving the content's natural height before
        // layout.
        agendaViewHolder.contentLayout.measure(0, 0);
        cellHeight1 = agendaViewHolder.contentLayout.getMeasuredHeight();

        // trackscolor is a comma-separated list. Up to five circles are coloured in order and the
        // rest hidden: "#ff0000, #00ff00" shows two circles, the second trimmed before parsing. A
        // blank entry becomes black, and entries past the fifth are ignored.
        String trackcolors = agendaRecord.get("trackscolor");
        String[] trackcolorsarray = null;
        if (trackcolors != null) {
            trackcolorsarray = trackcolors.split(",");
        }
        List<String> trackcolorlist = new LinkedList<String>();
        if (trackcolorsarray != null && trackcolorsarray.length > 0) {
            trackcolorlist = new LinkedList<>(Arrays.asList(trackcolorsarray));
        }

        if (trackcolorlist.size() > 0) {

            int defaultTrackColor = ContextCompat.getColor(getActivity(), R.color.black);
            if (trackcolorlist.size() >= 5) {
                agendaViewHolder.trackCircle1.setColor(StringUtils.isBlank(trackcolorlist.get(0)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(0).trim()));
                agendaViewHolder.trackCircle2.setColor(StringUtils.isBlank(trackcolorlist.get(1)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(1).trim()));
                agendaViewHolder.trackCircle3.setColor(StringUtils.isBlank(trackcolorlist.get(2)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(2).trim()));
                agendaViewHolder.trackCircle4.setColor(StringUtils.isBlank(trackcolorlist.get(3)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(3).trim()));
                agendaViewHolder.trackCircle5.setColor(StringUtils.isBlank(trackcolorlist.get(4)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(4).trim()));
                agendaViewHolder.trackColor1.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor2.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor3.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor4.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor5.setVisibility(View.VISIBLE);
            } else if (trackcolorlist.size() == 4) {
                agendaViewHolder.trackCircle1.setColor(StringUtils.isBlank(trackcolorlist.get(0)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(0).trim()));
                agendaViewHolder.trackCircle2.setColor(StringUtils.isBlank(trackcolorlist.get(1)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(1).trim()));
                agendaViewHolder.trackCircle3.setColor(StringUtils.isBlank(trackcolorlist.get(2)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(2).trim()));
                agendaViewHolder.trackCircle4.setColor(StringUtils.isBlank(trackcolorlist.get(3)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(3).trim()));

                agendaViewHolder.trackColor1.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor2.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor3.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor4.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor5.setVisibility(View.GONE);
            } else if (trackcolorlist.size() == 3) {
                agendaViewHolder.trackCircle1.setColor(StringUtils.isBlank(trackcolorlist.get(0)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(0).trim()));
                agendaViewHolder.trackCircle2.setColor(StringUtils.isBlank(trackcolorlist.get(1)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(1).trim()));
                agendaViewHolder.trackCircle3.setColor(StringUtils.isBlank(trackcolorlist.get(2)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(2).trim()));

                agendaViewHolder.trackColor1.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor2.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor3.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor4.setVisibility(View.GONE);
                agendaViewHolder.trackColor5.setVisibility(View.GONE);
            } else if (trackcolorlist.size() == 2) {
                agendaViewHolder.trackCircle1.setColor(StringUtils.isBlank(trackcolorlist.get(0)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(0).trim()));
                agendaViewHolder.trackCircle2.setColor(StringUtils.isBlank(trackcolorlist.get(1)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(1).trim()));

                agendaViewHolder.trackColor1.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor2.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor3.setVisibility(View.GONE);
                agendaViewHolder.trackColor4.setVisibility(View.GONE);
                agendaViewHolder.trackColor5.setVisibility(View.GONE);
            } else if (trackcolorlist.size() == 1) {
                agendaViewHolder.trackCircle1.setColor(StringUtils.isBlank(trackcolorlist.get(0)) ? defaultTrackColor : Color.parseColor(trackcolorlist.get(0).trim()));
                agendaViewHolder.trackColor1.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor2.setVisibility(View.GONE);
                agendaViewHolder.trackColor3.setVisibility(View.GONE);
                agendaViewHolder.trackColor4.setVisibility(View.GONE);
                agendaViewHolder.trackColor5.setVisibility(View.GONE);
            } else {
                agendaViewHolder.trackCircle1.setColor(ContextCompat.getColor(getActivity(), R.color.grey));
                agendaViewHolder.trackColor1.setVisibility(View.VISIBLE);
                agendaViewHolder.trackColor2.setVisibility(View.GONE);
                agendaViewHolder.trackColor3.setVisibility(View.GONE);
                agendaViewHolder.trackColor4.setVisibility(View.GONE);
            }
        } else {
            // Rows without track colours show one grey circle.
            agendaViewHolder.trackCircle1.setColor(ContextCompat.getColor(getActivity(), R.color.grey));
            agendaViewHolder.trackColor1.setVisibility(View.VISIBLE);
            agendaViewHolder.trackColor2.setVisibility(View.GONE);
            agendaViewHolder.trackColor3.setVisibility(View.GONE);
            agendaViewHolder.trackColor4.setVisibility(View.GONE);
            agendaViewHolder.trackColor5.setVisibility(View.GONE);
        }

        LayerDrawable layerDrawable1 = (LayerDrawable) agendaViewHolder.trackColor1.getDrawable();
        // The border layer of the first circle is set to white on every row.
        GradientDrawable mGradientDrawable1 = (GradientDrawable) layerDrawable1.findDrawableByLayerId(R.id.track_border_circle);
        mGradientDrawable1.setColor(ContextCompat.getColor(getActivity(), R.color.white));

        agendaViewHolder.circleLayout.measure(0, 0);
        int statusHeight = agendaViewHolder.circleLayout.getMeasuredHeight();

        // The row takes the taller of the content and the circle column, plus 45 for the content
        // and 30 for the side line: content 120 and circles 80 give 165 and 150.
        int rowHeight = cellHeight1 > statusHeight ? cellHeight1 : statusHeight;

        agendaViewHolder.contentLayout.getLayoutParams().height = rowHeight + 45;

        ViewGroup.LayoutParams lineParams = agendaViewHolder.sideLine.getLayoutParams();
        lineParams.height = rowHeight + 30;

        agendaViewHolder.sideLine.setBackground(ViewStyler.colorDrawable(0x66CCCCCC));
        agendaViewHolder.sideLine.requestLayout();

        // Meeting rows replace the circles with the meeting icon and size the side line from the
        // taller of the icon and the content, plus 30.
        if (agendaRecord.get("meetingstatus") != null) {
            agendaViewHolder.meetingImage.setVisibility(View.VISIBLE);
            agendaViewHolder.meetingImage.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.icon_timeline_meeting, ThemeColors.get("actionImageOverlayColor")));
            agendaViewHolder.circleLayout.setVisibility(View.GONE);

            agendaViewHolder.meetingImage.measure(0, 0);
            int meetingImageHeight = agendaViewHolder.meetingImage.getMeasuredHeight();
            meetingImageHeight = cellHeight1 > meetingImageHeight ? cellHeight1 : meetingImageHeight;
            lineParams = agendaViewHolder.sideLine.getLayoutParams();
            lineParams.height = meetingImageHeight + 30;
            agendaViewHolder.sideLine.requestLayout();
        } else {
            agendaViewHolder.meetingImage.setVisibility(View.GONE);
            agendaViewHolder.circleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks whether to remove the overlapping agenda sessions. Yes goes to ConfirmRemoveListener
     * with that list, the given flag and the session to add afterwards. No goes to
     * DismissRemoveListener.
     */
    void confirmRemoveAgenda(List<DataRecord> agendaRecordList, boolean isMultiItem, String message, DataRecord sessionRecord2ItemToAdd) {

        ConfirmRemoveListener positiveButtonListener = new ConfirmRemoveListener(this, agendaRecordList, isMultiItem, sessionRecord2ItemToAdd);

        DismissRemoveListener negativeButtonListener = new DismissRemoveListener(this);

        AlertDialogs.show(getActivity(), false, message, "", Strings.Localization.translateDeprecated(getActivity(), "general_alert_button_yes"),
                Strings.Localization.translateDeprecated(getActivity(),"general_alert_button_no"), positiveButtonListener, negativeButtonListener);

    }

    /**
     * Asks whether to remove the given agenda items. Yes goes to RemoveAgendaConfirmListener,
     * which also gets the subsession row holder when the request came from a row. No goes to
     * DismissRemoveItemsListener.
     */
    final void confirmRemoveAgendaItems(List<DataRecord> agendaItemsToRemove, boolean isMultiItem, String message, boolean cellViewHolder, AgendaViewHolder cellViewHolder1) {

        RemoveAgendaConfirmListener positiveButtonListener = new RemoveAgendaConfirmListener(this, cellViewHolder, agendaItemsToRemove, isMultiItem, cellViewHolder1);

        DismissRemoveItemsListener negativeButtonListener = new DismissRemoveItemsListener(this);

        AlertDialogs.show(getActivity(), false, message, "", Strings.Localization.translateDeprecated(getActivity(), "general_alert_button_yes"),
                Strings.Localization.translateDeprecated(getActivity(), "general_alert_button_no"), positiveButtonListener, negativeButtonListener);

    }

    /**
     * Sends a remove or update request for the given session under loader id 100021, using this
     * screen's event. When a second record is given, its id travels as sessionIdToAdd, and
     * onLoadFinished adds that session once the removal succeeds.
     */
    public void requestSessionUpdate(Object o, Object o1){
        DataRecord session = (DataRecord) o;
        DataRecord sessionRecord2Add = (DataRecord) o1;
        List<ParcelableNameValuePair> nameValuePairs = new ArrayList<ParcelableNameValuePair>();
        nameValuePairs.add(new ParcelableNameValuePair("eventid", this.session.get("eventid")));
        nameValuePairs.add(new ParcelableNameValuePair("sessionid", session.get("id")));

        AgendaRequestObject agendaRequestObject = new AgendaRequestObject(nameValuePairs, false);
        if (sessionRecord2Add != null) {
            agendaRequestObject.setSessionIdToAdd(sessionRecord2Add.get("id"));
        }

        AsyncInputOperations asyncInputOperations = new AsyncInputOperations(100021, agendaRequestObject);

        Bundle extras = new Bundle();
        extras.putParcelable("agendaRequestObject", asyncInputOperations);

        if (getActivity().getSupportLoaderManager().getLoader(100021) != null)
            getActivity().getSupportLoaderManager().restartLoader(100021, extras, this).forceLoad();
        else
            getActivity().getSupportLoaderManager().initLoader(100021, extras, this).forceLoad();
    }


    /**
     * Removes a session from the local myagenda table and, in the agenda layout, resets the star
     * or registration buttons if it is this screen's session. When a second record is given, it is
     * marked ismyagenda "1" and saved, which completes a local swap of overlapping sessions. The
     * loading bar is hidden afterwards.
     */
    public void removeAgendaLocally(Object o1,Object o2){

        DataRecord agendItem = (DataRecord)o1;
        DataRecord myAgendaItem =(DataRecord)o2;
        String sessionID = agendItem.get("id");
        ContentValues values = new ContentValues();
        values.put("sessionid",agendItem.get("id"));
        values.put("eventid", EventManager.getInstance().getEventId());
        try{
           // Database errors are only logged, and the UI below is still switched to the removed
           // state.
           DatabaseHelper.delete("myagenda", "sessionid", sessionID);


        }catch(Exception e){
            Dev.logWithTag("REMOVE AGENDA LOCALLY", "Error while updating db MY AGENDA REMOVE LOCALLY " + e.getMessage());
        }

        if(isFromAgenda){
            if(sessionID.equalsIgnoreCase(sessionId)){
                if(isRegistrationRequired){
                    showRegisterButton(registerButton,unregisterButton, tagContainer);
                }else{
                    agendaStar.setImageDrawable(ViewStyler.tint(getActivity(),R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                    agendaStar.setContentDescription(Strings.Localization.translate("general_label_add_agenda"));
                }
                isMyAgenda = false;
            }
        }

        if (myAgendaItem != null) {

            myAgendaItem.values.put("ismyagenda", "1");
            saveAgendaLocally(myAgendaItem,true);
        }

        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Sets up the registration block, the image pager, the date and time header and the header
     * colours, and in the agenda layout the star. It runs while the view is built and again after
     * loader 100034 returns.
     */
    private void setupRegistration(List<String> images) {

        PersonalProgramManager personalProgramManager = new PersonalProgramManager(getActivity(),rootView,PersonalProgramManager.Type.session,sessionId, session.get("eventid"));

        boolean isCapacitySet = session.get("registrationrequired","").equals("1");
        boolean canRegistrationRequired = isCapacitySet && AgendaManager.getInstance().isRegistrationEnabled();
        isRegistrationRequired = canRegistrationRequired;
        // Registration UI needs registration required and enabled, plus either the personal
        // program manager showing registration or the agenda layout. Otherwise both registration
        // containers are hidden.
        if(personalProgramManager.isRegistrationVisible() && canRegistrationRequired || isFromAgenda && canRegistrationRequired){

            Context context = getContext();

            RelativeLayout containerLayout  =  null;
            // Each layout has its own container and buttons; the one not in use is hidden so only
            // one registration block shows.
            if(isFromAgenda){
                containerLayout = (RelativeLayout)rootView.findViewById(R.id.session_registration_container);
                rootView.findViewById(R.id.session_registration_container_prev).setVisibility(View.GONE);
            }else{
                containerLayout = (RelativeLayout)rootView.findViewById(R.id.session_registration_container_prev);
                rootView.findViewById(R.id.session_registration_container).setVisibility(View.GONE);
            }

            containerLayout.setVisibility(View.VISIBLE);

            tagContainer = (LinearLayout)rootView.findViewById(R.id.tag_container);
            Button register = null;
            if(isFromAgenda)
                register = (Button)rootView.findViewById(R.id.session_register_button);
            else
                register = (Button)rootView.findViewById(R.id.session_register_button_prev);

            Button unregister = null ;
            if(isFromAgenda)
                unregister = (Button)rootView.findViewById(R.id.session_unregister_button);
            else
                unregister = (Button)rootView.findViewById(R.id.session_unregister_button_prev);

            registerButton = register;
            unregisterButton = unregister;

            if(isFromAgenda){
                containerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                tagContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            titleFontColor = ThemeColors.get("titleFontColor");
            titleBackgroundColor = ThemeColors.get("titleBackgroundColor");
            if (isFromAgenda) {
                GradientDrawable bgShape = (GradientDrawable) register.getBackground();
                GradientDrawable bgShape2 = (GradientDrawable) unregister.getBackground();

                register.setTextColor(ThemeColors.get("textcolorButtons"));
                bgShape.setColor(ThemeColors.get("buttonBackgroundColor"));
                unregister.setTextColor(ThemeColors.get("textcolorButtons"));
                bgShape2.setColor(ThemeColors.get("buttonBackgroundColor"));
                register.setTypeface(null, Typeface.BOLD);
                unregister.setTypeface(null, Typeface.BOLD);
            } else {
                register.setTextColor(titleBackgroundColor);
                unregister.setTextColor(titleBackgroundColor);
                register.setBackgroundColor(titleFontColor);
                unregister.setBackgroundColor(titleFontColor);
            }
            // Registration in the standard layout depends on persprog rows for this session; the
            // agenda layout uses isMyAgenda instead.
            final boolean myAgenda = DatabaseHelper.count("persprog","sessionid", sessionId) > 0;

            boolean isClosed = session.get("isclosed","").equals("1");
            boolean isFull = session.get("isfull","").equals("1");

            register.setText(Strings.Localization.translateDeprecated(context,"session_action_register"));
            unregister.setText(Strings.Localization.translateDeprecated(context,"session_action_unregister"));

            register.setOnClickListener(new RegisterClickListener(this, personalProgramManager, register));
            unregister.setOnClickListener(new UnregisterClickListener(this, personalProgramManager, unregister));

            if(isFromAgenda){
                addToAgendaLayout.setVisibility(View.GONE);
                agendaStar.setVisibility(View.GONE);
                // Agenda layout: a full tag comes first. A session in the agenda shows unregister.
                // Otherwise a full or closed session shows neither button, and an open one shows
                // register with the required tag.
                if (isFull)
                    tagContainer.addView(new TagView(context, Strings.Localization.translateDeprecated(context, "session_label_full"), fullColor, fullColor, true));
                if(isMyAgenda){
                    showUnregisterButton(register, unregister, tagContainer, isFull);
                }else{
                    if(isFull && isClosed) {
                        unregister.setVisibility(View.GONE);
                        register.setVisibility(View.GONE);
                    }

                    if (isFull || isClosed) {
                        if(isFull){
                            if(isMyAgenda){
                                unregister.setVisibility(View.VISIBLE);
                            }else{
                                unregister.setVisibility(View.GONE);
                            }
                        }
                        register.setVisibility(View.GONE);
                    }else{
                        showRegisterButton(register,unregister, tagContainer);
                    }
                }

                // A locked agenda hides both buttons and all tags, whatever was decided above.
                if(AgendaManager.getInstance().isLocked()){
                    unregister.setVisibility(View.GONE);
                    register.setVisibility(View.GONE);
                    tagContainer.setVisibility(View.GONE);
                }

            }else{
                // Standard layout: tags in title colours in the order full, closed, then
                // registered or required. A registered user sees unregister. A full or closed
                // session shows no button to anyone else.
                if (isFull)
                    tagContainer.addView(new TagView(context, Strings.Localization.translateDeprecated(context, "session_label_full"), titleFontColor, titleBackgroundColor));
                if (isClosed)
                    tagContainer.addView(new TagView(context, Strings.Localization.translateDeprecated(context, "session_label_closed"), titleFontColor, titleBackgroundColor));

                if (myAgenda) {
                    register.setVisibility(View.GONE);
                    unregister.setVisibility(View.VISIBLE);
                    tagContainer.addView(new TagView(context, Strings.Localization.translateDeprecated(context,"session_label_registered"), titleFontColor, titleBackgroundColor));
                }else {
                    if(isFull || isClosed){
                        register.setVisibility(View.GONE);
                        unregister.setVisibility(View.GONE);
                    }else{
                        register.setVisibility(View.VISIBLE);
                        unregister.setVisibility(View.GONE);
                        tagContainer.addView(new TagView(context, Strings.Localization.translateDeprecated(context, "session_label_registrationrequired"), titleFontColor, titleBackgroundColor));
                    }
                }
            }

        }else{
            rootView.findViewById(R.id.session_registration_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.session_registration_container_prev).setVisibility(View.GONE);
        }

        ViewPager viewerPager = (ViewPager) rootView.findViewById(R.id.viewerpager);
        // The pager is used only in the standard layout: the session image first, then its
        // metavalues images. It is hidden when the list is empty or in the agenda layout.
        if (session.has("imageurl") && !isFromAgenda) {
            images.add(session.get("imageurl"));
            List<DataRecord> details = DatabaseHelper.query("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'session' AND parentId == " + sqlLiteral(sessionId));
            for (DataRecord item : details)
                images.add(item.get("value"));

            if(!isFromAgenda){
                viewerPager.setAdapter(new ImagePagerAdapter(getActivity(), images, (LinearLayout) rootView.findViewById(R.id.pager), ImageView.ScaleType.FIT_CENTER));
            }
        }

        if (images.size() == 0 || isFromAgenda)
            viewerPager.setVisibility(View.GONE);

        // DATE
        if (session.has("date") && !session.get("date", "00/00/0000").equals("00/00/0000")) {
            Date sessionDate;
            try {
                sessionDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(session.get("date"));
            } catch (ParseException e) {
                sessionDate = new Date();
                e.printStackTrace();
            }
            ViewStyler.setText(R.id.date, AppDateFormatter.formatDate(getActivity(), sessionDate), rootView);
        }

        // TIME
        String sessionStartDate = AgendaManager2.formatDate(session.get("startdate"), "yyyy-MM-dd");
        String sessionEndDate = AgendaManager2.formatDate(session.get("enddate"), "yyyy-MM-dd");

        // Time and date are both hidden when startdate or enddate equals the literal "1970-01-01
        // 01:00:00" or date is "00/00/0000".
        if (session.get("startdate", "").equals("1970-01-01 01:00:00") || session.get("enddate", "").equals("1970-01-01 01:00:00") || session.get("date", "00/00/0000").equals("00/00/0000")) {
            ViewStyler.hide(R.id.time, rootView);
            ViewStyler.hide(R.id.date, rootView);
        } else {
            if (isFromAgenda) {
                // Agenda layout: the same day gives a time range, and several days give date and
                // time at each end in the time field with the separate date hidden. The standard
                // layout always shows the time range.
                if (sessionStartDate.equalsIgnoreCase(sessionEndDate)) {

                    String time = AppDateFormatter.formatTime(getActivity(), session.get("starttime", "").replace("h", ":"), "HH:mm")
                            + " - " + AppDateFormatter.formatTime(getActivity(), session.get("endtime", "").replace("h", ":"), "HH:mm");

                    ViewStyler.setText(R.id.time, time, rootView);
                } else {
                    String sessionStartDateAndTimeString = session.get("startdate");
                    String sessionEndtDateAndTimeString = session.get("enddate");

                    String pattern = "yyyy-MM-dd hh:mm:ss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                    Date sessionStartDateAndTime = null;
                    Date sessionEndDateAndTime = null;
                    try {
                        sessionStartDateAndTime = simpleDateFormat.parse(sessionStartDateAndTimeString);
                        sessionEndDateAndTime = simpleDateFormat.parse(sessionEndtDateAndTimeString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String time = AppDateFormatter.formatDate(getActivity(), sessionStartDateAndTime) +
                            " " + AppDateFormatter.formatTime(getActivity(), session.get("starttime", "").replace("h", ":"), "HH:mm")
                            + " - " + AppDateFormatter.formatDate(getActivity(), sessionEndDateAndTime) +
                            " " + AppDateFormatter.formatTime(getActivity(), session.get("endtime", "").replace("h", ":"), "HH:mm");
                    ViewStyler.setText(R.id.time, time, rootView);

                    ViewStyler.hide(R.id.date, rootView);
                }
            } else {
                String time = AppDateFormatter.formatTime(getActivity(), session.get("starttime", "").replace("h", ":"), "HH:mm")
                        + " - " + AppDateFormatter.formatTime(getActivity(), session.get("endtime", "").replace("h", ":"), "HH:mm");
                ViewStyler.setText(R.id.time, time, rootView);
            }
        }

        LinearLayout headerContainerLinearLayout = (LinearLayout) rootView.findViewById(R.id.header);
        // The agenda header has a white background and centred name. The date is aligned right,
        // and the time left for one day or centred for several. The star is drawn from isMyAgenda
        // and sends its clicks to onClick.
        if (isFromAgenda) {
            TextView nameTextView = (TextView) rootView.findViewById(R.id.name);
            nameTextView.setTextColor(ThemeColors.get("textcolor"));
            TextView dateTextView = (TextView) rootView.findViewById(R.id.date);
            dateTextView.setTextColor(ThemeColors.get("textcolor"));
            TextView timeTextView = (TextView) rootView.findViewById(R.id.time);
            timeTextView.setTextColor(ThemeColors.get("textcolor"));
            headerContainerLinearLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

            nameTextView.setTextSize(18);
            nameTextView.setGravity(Gravity.CENTER);
            dateTextView.setPadding(0, 0, 16, 0);
            timeTextView.setPadding(16, 0, 0, 0);
            dateTextView.setGravity(Gravity.END);
            if (!sessionStartDate.equalsIgnoreCase(sessionEndDate)) {
                timeTextView.setGravity(Gravity.CENTER);
            } else {
                timeTextView.setGravity(Gravity.START);
            }
            dateTextView.setTextSize(13);
            timeTextView.setTextSize(13);
            if (isMyAgenda) {
                agendaStar.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.ic_star_filled, ThemeColors.get("actionImageOverlayColor")));
                agendaStar.setContentDescription(Strings.Localization.translate("general_label_remove_agenda"));
            } else {
                agendaStar.setImageDrawable(ViewStyler.tint(getActivity(), R.drawable.ic_star_empty, Color.parseColor("#d1d1d1")));
                agendaStar.setContentDescription(Strings.Localization.translate("general_label_add_agenda"));
            }
            agendaStar.setOnClickListener(this);
        } else {
            ((TextView) rootView.findViewById(R.id.name)).setTextColor(ThemeColors.get("titleFontColor"));
            ((TextView) rootView.findViewById(R.id.date)).setTextColor(ThemeColors.get("titleFontColor"));
            ((TextView) rootView.findViewById(R.id.time)).setTextColor(ThemeColors.get("titleFontColor"));
            headerContainerLinearLayout.setBackgroundColor(ThemeColors.get("titleBackgroundColor"));
        }
    }

    /**
     * Shows register and hides unregister, then replaces every tag with one orange "registration
     * required" tag.
     */
    void showRegisterButton(TextView register, TextView unregister, LinearLayout container) {
        register.setVisibility(View.VISIBLE);
        unregister.setVisibility(View.GONE);
        container.removeAllViews();
        TextView existingTag = (TextView) container.getChildAt(0);
        if (existingTag == null) {
            container.addView(new TagView(getActivity(),
                    Strings.Localization.translateDeprecated(getActivity(), "session_label_registrationrequired"),
                    requiredColor, requiredColor, true));
        } else if (Strings.Localization.translateDeprecated(getActivity(), "session_label_registered").equalsIgnoreCase(existingTag.getText().toString())) {
            existingTag.setText(Strings.Localization.translateDeprecated(getActivity(), "session_label_registrationrequired"));
        } else if (Strings.Localization.translateDeprecated(getActivity(),"session_label_registrationrequired").equalsIgnoreCase(existingTag.getText().toString())) {
            return;
        } else {
            container.addView(new TagView(getActivity(), Strings.Localization.translateDeprecated(getActivity(),
                    "session_label_registrationrequired"),
                    requiredColor, requiredColor, true));
        }
    }

    /**
     * Shows unregister and hides register, then rebuilds the tags. With isFull the result is a
     * "full" tag followed by a "registered" tag; without it, only "registered".
     */
    private void showUnregisterButton(TextView register, TextView unregister, LinearLayout container, boolean isFull) {
        register.setVisibility(View.GONE);
        unregister.setVisibility(View.VISIBLE);
        container.removeAllViews();
        if (isFull) {
            container.addView(new TagView(getActivity(),
                    Strings.Localization.translateDeprecated(getActivity(), "session_label_full"),
                    fullColor, fullColor, true));

        }
        // When the full tag was just added, it is child 0; its label matches neither text, so the
        // registered tag is appended after it.
        TextView existingTag = (TextView) container.getChildAt(0);
        if (existingTag == null) {
            container.addView(new TagView(getActivity(),
                    Strings.Localization.translateDeprecated(getActivity(), "session_label_registered"),
                    registeredColor, registeredColor, true));
        } else if (existingTag.getText().toString().equalsIgnoreCase(
                Strings.Localization.translateDeprecated(getActivity(), "session_label_registrationrequired"))) {
            existingTag.setText(Strings.Localization.translateDeprecated(getActivity(), "session_label_registered"));
        } else if (existingTag.getText().toString().equalsIgnoreCase(
                Strings.Localization.translateDeprecated(getActivity(),"session_label_registered"))) {
            return;
        } else {
            container.addView(new TagView(getActivity(), Strings.Localization.translateDeprecated(getActivity(),
                    "session_label_registered"),
                    registeredColor, registeredColor, true));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The session is re-read so the share item depends on current data, refreshing isMyAgenda
        // in the agenda layout.
        if (isFromAgenda) {
            if (!StringUtils.isBlank(sessionId) && !StringUtils.isBlank(sessionQuery)) {
                List<DataRecord> sessionCursor = DatabaseHelper.query(sessionQuery);
                if(sessionCursor.size() > 0){
                    session = sessionCursor.get(0);

                    // is my agenda flag
                    if(session.get("ismyagenda") != null){
                        if(session.get("ismyagenda").equalsIgnoreCase("0")){
                            isMyAgenda = false;
                        }else if(session.get("ismyagenda").equalsIgnoreCase("1")){
                            isMyAgenda= true;
                        }
                    }
                }
            }
        } else {
            session = DatabaseHelper.findFirst("sessions", "id", sessionId);
        }

        // Share is offered for non-meeting sessions when module "10" or "107" is available for the
        // session's event.
        if ((ModuleNames.isAvailable("10", session.get("eventid")) || ModuleNames.isAvailable("107", session.get("eventid"))) && session.get("meeting", "0").equals("0")) {
            MenuItem shareItem = menu.add(Menu.NONE, shareMenuId, Menu.NONE, Strings.Localization.translateDeprecated(getActivity(), "session_action_share"));
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            shareItem.setIcon(ViewStyler.tint(getActivity(), R.drawable.icon_share, ThemeColors.get("navigationColor")));
        }
    }

    /**
     * Shares the session name as text, with the localized share title, through ShareHelper, and
     * records a share analytics event for the session id.
     */
    public void shareSession() {
        String link = session.get("name");

        /*Share*/
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, EventManager.getInstance().getEventName(getActivity()));
        share.putExtra(Intent.EXTRA_TEXT, link);

        //Chooser title
        String dialogTitle = Strings.Localization.translateDeprecated(getActivity(), "session_action_share");
        ShareHelper.share(getActivity(), link, null, dialogTitle);
        Analytics.instance.trackEvent("share", "session", session.get("id", ""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 415 with no data finishes the host with 415, this session's event id and a
        // link such as "/launcherId:L/detailId:S" built from launcherId and sessionId.
        if (415 == resultCode) {
            if (data == null) {
                data = new Intent();
                data.putExtra("eventid", session.get("eventid"));
                data.putExtra("linktomodule", "/launcherId:" + launcherId + "/detailId:" + sessionId);
                getActivity().setResult(415, data);
                getActivity().finish();
            }
        } else if (Activity.RESULT_OK == resultCode) {
            if (data == null) return;
            // An OK result carrying "declined" sends the meeting decline. Only a result with
            // KEY_TYPE "2" then leads to a new rating fetch.
            if (data.getBooleanExtra("declined", false)) respondToMeeting(R.id.decline);
            String type = data.getStringExtra("KEY_TYPE");
            if (StringUtils.isBlank(type) || !"2".equals(type)) return;
            requestRating(sessionId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
