/*
 * Shows an event's attendees in a list fragment, with String separator rows, a search box, two
 * sort toggles and category and filter actions in the options menu. Loading runs on background
 * threads started by reloadAttendees and reloadAttendeeList, and each first shows the loading
 * dialog that onCreateView builds, so both need the view to exist. PersonAdapter keeps the full
 * item list and a visible subset. Its TCFilter narrows that subset from the search text and writes
 * the query into the fragment's filterText, which onResume reads to decide whether to reset the
 * action bar. The options menu sets sort flags that the adapter reads to choose which name part is
 * drawn bold.
 */
package com.melvovio.app.modules.attendees;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.AccentUtils;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImageUtils;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.ActionBarHelper;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AttendeeListFragment extends AbstractListFragment {

	/**
	 * Kept across view recreation, so the fragment reuses one inflated layout instead of inflating
	 * a new one each time.
	 */
	View rootView;
	/**
	 * Set only when onCreateView finds an existing rootView to reuse.
	 */
	boolean viewRecreated;
	String eventId;
	String sessionId;
	String title;
	/**
	 * Written by TCFilter.performFiltering with the last search query and read by onResume. It
	 * stays null until the first filter runs.
	 */
	String filterText;
    MenuItem sortByFirstNameItem;
    MenuItem sortByCompanyItem;

	ActionBarHelper searchHelper;
	/**
	 * Built again in every onCreateView. The reload methods show it without a null check, so they
	 * must not run before the view is created.
	 */
	ProgressDialog loadingDialog2;
    PersonAdapter adapter;

	/**
	 * Menu item ids. MENU_CATEGORIES equals Menu.NONE (0), and id 2, the clear-filters item, sits
	 * between 1 and 4.
	 */
	final int MENU_CATEGORIES = Menu.NONE, MENU_SORT_FIRSTNAME = 1, MENU_SORT_COMPANY = 4;

    /**
     * Set to 2 by the first-name toggle and to 1 by the company toggle.
     */
    int sortMode = 2;
	/**
	 * True means the last name is drawn bold and the first name normal. False reverses this. The
	 * adapter reads it in getView.
	 */
	boolean sortByFirstName = true;
    /**
     * False draws the company bold and the last name normal.
     */
    boolean sortByCompany = true;
	boolean sectionsEnabled = true;
	boolean titleNeedsRefresh = true;

	@Override
	public void onPause() {
		// Dismissing here keeps the dialog from outliving the paused screen. The field is kept, so
		// a reload after the screen resumes shows it again.
		super.onPause();
		if(loadingDialog2 != null && loadingDialog2.isShowing()){
			loadingDialog2.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records the launcher id from the arguments. A missing id is passed as null.
		Analytics.tracker.track("launcher", getArguments().getString("launcherid", null));
		// onCreateView sets title to "" and nothing in this class sets it again, so the real gate
		// is the filterText test below.
		if(title == null || title.isEmpty() || "null".equals(title)){
			// True before any search has run, or after the search box was emptied.
			if(filterText == null || filterText.isEmpty() || "null".equals(filterText)){
				// An empty filter title means no filter is active. In that case the action bar
				// falls back to the attendee launcher's own title.
				String newTitle = EventLauncher.getFilterTitle(getActivity());
				if(newTitle.isEmpty()){
					// Uses the title of the first launchers record with module type 14 for the
					// current event.
					newTitle = DatabaseHelper.selectFirst("launchers", "moduletypeid = '14' AND eventid", EventManager.getInstance().getEventId()).getText("title");
				}
				else{
					// Rebuilds the menu so onCreateOptionsMenu adds the clear-filters item, which
					// is offered only while a filter title exists.
					getActivity().invalidateOptionsMenu();
				}
				((TCActivity) getActivity()).getSupportActionBar().setTitle(newTitle);
				((TCActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
                ((TCActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), ThemeColors.getActionBarBitmap(getActivity())));
				titleNeedsRefresh = true;
				// Events with online attendees reload the list each time the screen resumes. Other
				// events keep what was loaded in onActivityCreated.
				if(ModuleNames.usesOnlineAttendees(eventId)) {
                    reloadAttendeeList();
				}
			}
		}
	}

	/**
	 * Shows the blocking dialog, then starts an AttendeeLoadTask for this fragment on a new
	 * thread. The caller's thread is not held while it runs.
	 */
	public void reloadAttendees() {
		loadingDialog2.show();
		new Thread(new AttendeeLoadTask(this)).start();
	}

	/**
	 * Same as reloadAttendees, but starts a SectionLoadTask. The first-name toggle and onResume
	 * use this path.
	 */
	public void reloadAttendeeList() {
		loadingDialog2.show();
		new Thread(new SectionLoadTask(this)).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
            // Clear filters. Resets the title argument to the attendee launcher title and empties
            // the stored multiple-choice selection, then asks Navigator to refresh this fragment.
            case 2:
                String launcherTitle = DatabaseHelper.selectFirst("launchers", "moduletypeid", "14").getText("title");
                getArguments().putString("title", launcherTitle);
                getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE).edit().putString("selecteditems", "").commit();
                Navigator.refresh(getActivity(), this);
                break;
            // Opens the categories screen for the children of the event's "attendeecategories"
            // group, passing this list as the caller.
            case Menu.NONE:
                Intent intent = new Intent();
                intent.putExtra("eventid", eventId);
                intent.putExtra("type", "parentid");
                String categoryId = DatabaseHelper.selectFirst("groups", "eventid == " + eventId + " AND name", "attendeecategories").getText("id");
                intent.putExtra("typeid", categoryId);
                intent.putExtra("callerClazz", Navigator.ATTENDEE_LIST);
                Navigator.open(getActivity(), intent, Navigator.CATEGORIES, Localization.translateDeprecated(getActivity(), "attendee_action_categories"), Navigator.OpenType.Activity, false);
                break;
            // Flips between first-name and last-name sorting. Example: starting from true, one tap
            // makes it false, which also forces sortByCompany back to true and relabels both
            // items. The labels change right after the load thread starts, not after it finishes.
            case MENU_SORT_FIRSTNAME: // sort by first or last name
                sortMode = 2;
                sortByFirstName = !sortByFirstName;
                reloadAttendeeList();
                if (sortByFirstName) {
                    sortByFirstNameItem.setTitle(Localization.translateDeprecated(getActivity(), "attendees_sort_firstname"));
                } else {
					sortByCompany = true;
                    sortByFirstNameItem.setTitle(Localization.translateDeprecated(getActivity(), "attendees_sort_lastname"));
                    sortByCompanyItem.setTitle(Localization.translateDeprecated(getActivity(), "attendees_sort_company"));
                }
                break;
            // Flips the company sort. Turning it off forces sortByFirstName back to true, so at
            // most one of the two alternate orders is active at a time.
            case MENU_SORT_COMPANY: // sort by firstname, lastname name or company
                sortMode = 1;
                sortByCompany = !sortByCompany;
                reloadAttendees();
                if (sortByCompany) {
					sortByCompanyItem.setTitle(Localization.translateDeprecated(getActivity(), "attendees_sort_company"));
                } else {
                    sortByFirstName = true;
                    sortByCompanyItem.setTitle(Localization.translateDeprecated(getActivity(), "attendees_sort_lastname"));
                    sortByFirstNameItem.setTitle(Localization.translateDeprecated(getActivity(), "attendees_sort_firstname"));
                }
                break;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The stored selection is cleared on every fresh open unless the caller asked to keep it
		// with doNotRemoveSelection.
		if (!getActivity().getIntent().hasExtra("doNotRemoveSelection")) {
			getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE).edit().putString("selecteditems", "").commit();
		}
		// The active filter title is written into the arguments before super.onCreate runs.
		String newTitle = EventLauncher.getFilterTitle(getActivity());
		if (!newTitle.isEmpty()) {
			getArguments().putString("title", newTitle);
		}
		super.onCreate(savedInstanceState);
		// Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected on this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle b = getArguments();
		eventId = b.getString("eventid");
		sessionId = b.getString("sessionid");

		// remove attendees that are not marked as meeting attendees
		if (sessionId == null && ModuleNames.usesOnlineAttendees(eventId)) {
            String[] deleteArgs = {"0"};
            DatabaseHelper.getDatabase().delete("attendees", "meetingAttendee =? OR meetingAttendee IS NULL", deleteArgs);
        }

		ContentTracker.track(this, ContentTracker.create("14", "list", null));

		// Both load threads start at once. Each calls show on the same dialog before its thread
		// starts.
		reloadAttendeeList();
		reloadAttendees();

		if (viewRecreated) {
			return;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Object item = l.getItemAtPosition(position);

		if(item.getClass() == Attendee.class){
			Attendee a = (Attendee) item;
			Intent intent = new Intent();
			intent.putExtra("id", a.getId());
			Navigator.open(getActivity(), intent, Navigator.ATTENDEE_DETAIL, Localization.translateDeprecated(getActivity(), "attendee_title_detail"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resets title on every view creation, which is what makes the title test in onResume
		// pass.
		title = "";

		// A View can have only one parent. A reused rootView is detached from its old container
		// first, or the framework would fail to attach it again.
		if (DeviceUtils.isNull(rootView)) {
			rootView = inflater.inflate(R.layout.listview, container, false);
		} else {
			ViewGroup oldParent = (ViewGroup) rootView.getParent();
			if (oldParent != null) {
				oldParent.removeView(rootView);
			}
			viewRecreated = true;
		}
		
		loadingDialog2 = new ProgressDialog(getActivity());
		loadingDialog2.setMessage(Localization.translateDeprecated(getActivity(), "general_alert_message_loading"));
		// Cannot be cancelled, so the user waits until the loading code dismisses it.
		loadingDialog2.setCancelable(false);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		String launcherTitle = EventLauncher.getFilterTitle(getActivity());

		// offer clearing the active filters
		if (!launcherTitle.isEmpty()) {
			// Item id 2 is handled by the clear-filters case in onOptionsItemSelected.
			MenuItem clearFilesMenu = menu.add(Menu.NONE, 2, 0, Localization.translateDeprecated(getActivity(), "attendee_clear_filters"));
			clearFilesMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}

		// if event has categories -> show icon
		if (sessionId == null) {
            // The categories action appears only if the event's "attendeecategories" group has at
            // least one child group.
            DataRecord attendeeCategories = DatabaseHelper.selectFirst("groups", "eventid == " + eventId + " AND name", "attendeecategories");
            String parentcategoryid = attendeeCategories.getText("id");
            String checkCategories = "parentid";
            long categoryCount = DatabaseHelper.count("groups", checkCategories, parentcategoryid);
			if(categoryCount > 0){
				MenuItem categoryMenu = menu.add(Menu.NONE, MENU_CATEGORIES, 0, Localization.translateDeprecated(getActivity(), "attendee_action_categories"));
				categoryMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				categoryMenu.setIcon(ViewStyler.getTintedDrawable(getActivity(), R.drawable.icon_categories, ThemeColors.getColor("navigationColor")));
			}
		}

        // Both sort items are created on every menu build, so the fields always point at the
        // current menu's items.
        sortByCompanyItem = menu.add(Menu.NONE, MENU_SORT_COMPANY, 0, Localization.translateDeprecated(getActivity(), "attendees_sort_company"));
        sortByFirstNameItem = menu.add(Menu.NONE, MENU_SORT_FIRSTNAME, 0, Localization.translateDeprecated(getActivity(), "attendees_sort_firstname"));
		sortByFirstNameItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		sortByFirstNameItem.setIcon(ViewStyler.getTintedDrawable(getActivity(), R.drawable.icon_sort, ThemeColors.getColor("navigationColor")));

		// searchHelper is created only for event-level lists. The check below repeats sessionId ==
		// null, so it never reaches a null helper.
		if(sessionId == null){
			searchHelper = new ActionBarHelper(this);
			searchHelper.inflateMenu(menu, inflater);
		}
		
		if(ModuleNames.usesOnlineAttendees(eventId) && sessionId == null){
			searchHelper.getSearchView().setOnQueryTextListener(queryListener);
			if(!launcherTitle.isEmpty()){
				// With a filter title active, an empty query is submitted at once so the listener
				// runs before the user types anything.
				queryListener.onQueryTextSubmit("");
			}
		}
	}
	
	/**
	 * Created while the fragment is constructed and given this fragment. The class itself is not
	 * in this file.
	 */
	Handler handler5 = new UiHandler(this);

	/**
	 * The search box's listener, attached in onCreateOptionsMenu only for online-attendee event
	 * lists.
	 */
	SearchView.OnQueryTextListener queryListener = new QueryTextListener(this);
	
    /**
     * Keeps two lists: allItems holds everything passed in or added, and visibleItems is what the
     * ListView shows. getCount and getItem read only visibleItems, so the superclass's own copy of
     * the list is not what is displayed.
     */
    public class PersonAdapter extends ArrayAdapter {
        private List<Object> allItems;
        private List<Object> visibleItems;
        private LayoutInflater inflater;

        private int layoutId = R.layout.cell_tcobject_person;

        private int placeholderIcon;

        /**
         * The first pinnedCount positions are grouped under the "*" section label.
         */
        private int pinnedCount;

        private ImageUtils.ImageLoader imageLoader;
        private Filter filter;

        public PersonAdapter(Context context, List items, int placeholderIcon) {
            this(context, items, placeholderIcon, true);
        }

        public PersonAdapter(Context context, List items, int placeholderIcon, boolean sectioned) {
            this(context, items, placeholderIcon, sectioned, 0);
        }

        public PersonAdapter(Context context, List items, int placeholderIcon, boolean sectioned, int pinnedCount) {
            // Both lists start as copies of items. Later changes to the caller's list are not
            // picked up.
            super(context, 0, items);
            this.imageLoader = new ImageUtils.ImageLoader(context);
            this.sectioned = sectioned;
            allItems = new ArrayList<>();
            visibleItems = new ArrayList<>();
            allItems.addAll(items);
            visibleItems.addAll(items);
            inflater = LayoutInflater.from(context);
            this.placeholderIcon = placeholderIcon;
            this.pinnedCount = pinnedCount;
            textColor = ThemeColors.getColor("textcolor");
            premiumTextColor = ThemeColors.getColor("premiumCellTextColor");
            premiumBgColor = ThemeColors.getColor("premiumCellBgColor");
            placeholderOverlayColor = ThemeColors.getColor("placeholderOverlayColor");
            separatorBgColor = ThemeColors.getColor("seperatorBackgroundColor");
            separatorTextColor = ThemeColors.getColor("separatorTextColor");
            // Runs after the field initializers. sectionLabels and sectioned are set by their
            // declarations before this body, so the constructor's sectioned value wins.
            buildSections();
        }

        private String[] sectionLabels = {};
        private HashMap<String, Integer> bintable;
        private int textColor;
        private int premiumTextColor;
        private int premiumBgColor;
        private int placeholderOverlayColor;
        private int separatorBgColor;
        private int separatorTextColor;

        @SuppressWarnings({"unchecked", "rawtypes"})
        private void buildSections() {
            // Maps each section label to the first visible position that carries it.
            bintable = new HashMap();
            if(sectioned){
                // Walks backwards so a later put for the same label overwrites it with a smaller
                // index. Example: ["A", attendee, "A", attendee] maps "A" to 0, not 2.
                for (int i = visibleItems.size() - 1; i >= 0; i--) {
                    String letter = " ";

                    // With pinnedCount 2, positions 1 then 0 are put, leaving "*" mapped to 0.
                    if (i < pinnedCount) {
                        bintable.put("*", i);
                    } else {
                        Object obj = visibleItems.get(i);
                        try {
                            // Only String separator rows produce a label: the first character in
                            // upper case. An empty separator makes substring throw, so letter
                            // stays " " and that row is skipped.
                            if (obj.getClass() == String.class) {
                                letter = ((String) obj).substring(0, 1).toUpperCase();
                            }
                        } catch (Exception ignored) {
                        }

                        if (!letter.equals(" ")) {
                            bintable.put(letter, i);
                        }
                    }
                }

                Set blap = bintable.keySet();
                List list = new ArrayList(blap);
                // Uses natural String order, so "*" (character 42) sorts ahead of the letters.
                // Example: keys {B, A, *} become ["*", "A", "B"].
                Collections.sort(list);

                sectionLabels = new String[list.size()];
                list.toArray(sectionLabels);
            } else{
                // Unsectioned lists get one blank label per visible row.
                sectionLabels = new String[getCount()];
                for(int i = 0, ii = sectionLabels.length; i < ii; i++){
                    sectionLabels[i] = " ";
                }
            }
        }

        /**
         * Adds to both lists without calling the superclass, so the ListView is not told of the
         * change until notifyDataSetChanged runs.
         */
        @Override
        public void add(Object object) {
            allItems.add(object);
            visibleItems.add(object);
        }

        @Override
        public void remove(Object object) {
            allItems.remove(object);
            visibleItems.remove(object);
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Object getItem(int position) {
            return visibleItems.get(position);
        }

        public boolean sectioned = false;

        /**
         * Inflates a new row on every call and ignores convertView. The row kind depends on the
         * item's exact class: Attendee, String for a separator, or plain Object for the floorplan
         * cell.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object o = visibleItems.get(position);
            if (o.getClass() == Attendee.class) {
                final Attendee attendee = (Attendee) o;
                View v = inflater.inflate(layoutId, null);

				ViewStyler.applyFont(v.findViewById(R.id.text));
				ViewStyler.applyFont(v.findViewById(R.id.initial));
				ViewStyler.applyFont(v.findViewById(R.id.sub1));
				ViewStyler.applyFont(v.findViewById(R.id.sub2));

				ViewStyler.setTextColor(R.id.text, textColor, v);
                ViewStyler.setTextColor(R.id.sub1, textColor, v);
                ViewStyler.setTextColor(R.id.sub2, textColor, v);

				TextView tvText = (TextView) v.findViewById(R.id.text);
				TextView tvInitials = (TextView) v.findViewById(R.id.initial);
				TextView tvSub1 = (TextView) v.findViewById(R.id.sub1);
				TextView tvSub2 = (TextView) v.findViewById(R.id.sub2);
				TextView tvSub3 = (TextView) v.findViewById(R.id.sub3);
				ImageView iv = (ImageView) v.findViewById(R.id.icon);

                try {
                    // Premium attendees get the premium text and background colors. The else
                    // branch resets both, so no earlier styling carries over.
                    if (attendee.premium) {
                        tvText.setTextColor(premiumTextColor);
                        tvSub1.setTextColor(premiumTextColor);
                        tvSub2.setTextColor(premiumTextColor);
                        v.setBackgroundDrawable(ViewStyler.createBackground(premiumBgColor));
                    } else {
                        tvText.setTextColor(textColor);
                        tvSub1.setTextColor(textColor);
                        tvSub2.setTextColor(textColor);
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }

                    if (attendee.getFirstName() == null) {
                        tvText.setVisibility(View.GONE);
                    } else {
                        // The first name is HTML-decoded and cleaned, and a trailing space is
                        // added. It is bold only when sortByFirstName is false.
                        tvText.setText(TextFormatter.clean(Html.fromHtml(attendee.getFirstName()).toString()) + " ");
                        if (sortByFirstName) {
                            tvText.setTypeface(null, Typeface.NORMAL);
                        } else {
                            tvText.setTypeface(null, Typeface.BOLD);
                        }
                    }
                    // A null or empty last name hides the second line. The company line's boldness
                    // is set only inside this branch.
                    if (!(attendee.getLastName() == null) && !attendee.getLastName().equals("")) {
                        tvSub1.setVisibility(View.VISIBLE);
                        tvSub1.setText(TextFormatter.clean(Html.fromHtml(attendee.getLastName()).toString()));
                        if (sortByFirstName) {
                            tvSub1.setTypeface(null, Typeface.BOLD);
                        } else {
                            tvSub1.setTypeface(null, Typeface.NORMAL);
                        }
                        if (sortByCompany) {
                            tvSub2.setTypeface(null, Typeface.NORMAL);
                        } else {
                            // Company sorting moves the bold from the last name to the company.
                            tvSub2.setTypeface(null, Typeface.BOLD);
                            tvSub1.setTypeface(null, Typeface.NORMAL);
                        }
                    } else {
                        tvSub1.setVisibility(View.GONE);
                    }
                    if (attendee.getCompany() == null) {
                        tvSub2.setVisibility(View.GONE);
                    } else if (attendee.getCompany().equals("")) {
                        tvSub2.setVisibility(View.GONE);
                    } else {
                        tvSub2.setVisibility(View.VISIBLE);
                        tvSub2.setText(TextFormatter.clean(Html.fromHtml(attendee.getCompany()).toString()));
                    }
                    // sub3 is looked up by id and may be absent from the layout, so it is used
                    // only when found.
                    if (tvSub3 != null) {
                        if(attendee.getDescription() != null){
                            tvSub3.setText(TextFormatter.clean(Html.fromHtml(attendee.getDescription()).toString()));
                            tvSub3.setVisibility(View.VISIBLE);
                        } else{
                            tvSub3.setVisibility(View.GONE);
                        }
                    }

                    // With no image URL, initials built from the first and last name replace the
                    // image.
                    if (attendee.getImageUrl() == null) {
                        iv.setVisibility(View.GONE);
                        tvInitials.setText(TextFormatter.getInitials(attendee.getFirstName() + " " + attendee.getLastName()).toUpperCase());
                        tvInitials.setVisibility(View.VISIBLE);
                    } else {
                        iv.setVisibility(View.VISIBLE);
                        if (tvInitials != null) {
                            tvInitials.setVisibility(View.GONE);
                        }
                        // An empty URL hides the image when placeholderIcon is 0. Otherwise it
                        // shows initials when the layout has that view, or else the placeholder
                        // icon tinted with placeholderOverlayColor.
                        if (attendee.getImageUrl().equals("")) { // there is no imageurl
                            if (placeholderIcon == 0) {
                                iv.setVisibility(View.GONE);
                            } else if (tvInitials != null) {
                                iv.setVisibility(View.GONE);
                                tvInitials.setVisibility(View.VISIBLE);
                                tvInitials.setText(TextFormatter.getInitials(attendee.getFirstName() + " " + attendee.getLastName()).toUpperCase());
                            } else {
                                iv.setVisibility(View.VISIBLE);
                                iv.setImageDrawable(ViewStyler.getTintedDrawable(getContext(), placeholderIcon, placeholderOverlayColor));
                                if(iv instanceof RoundedImageView){
                                    ((RoundedImageView) iv).setIconType(2);
                                }
                            }
                        } else {
                            // A themed placeholder drawable takes priority. Without it,
                            // placeholderIcon 1 means no image and any other value is a drawable
                            // resource id. The placeholder stays until the loader replaces it.
                            if (ThemeColors.getDrawable(getContext(), "placeholder") != null) {
                                iv.setImageDrawable(ThemeColors.getDrawable(getContext(), "placeholder"));
                            } else {
                                if (placeholderIcon == 1) {
                                    iv.setImageDrawable(null);
                                } else {
                                    iv.setImageResource(placeholderIcon);
                                }
                            }
                            int height = iv.getLayoutParams().height;
                            int width = iv.getLayoutParams().width;
                            // Passes the layout height and width to the loader, in that order.
                            imageLoader.load(attendee.getImageUrl(), iv, height, width);
                            if(iv instanceof RoundedImageView){
                                ((RoundedImageView) iv).setIconType(1);
                            }
                        }
                    }

					// Colorbar
					if (attendee.getColor() != null) {
						if (v.findViewById(R.id.color) != null) {
							final View coloredbar = v.findViewById(R.id.color);
							// Color.parseColor throws on a malformed color string. The catch below
							// then turns the whole row into an empty View.
							coloredbar.setBackgroundDrawable(ViewStyler.createBackground(Color.parseColor(attendee.getColor())));

							// A row that was just inflated has not been measured yet. The bar
							// height is then set by a ColorBarSizer posted to the row's message
							// queue.
							if(v.getMeasuredHeight() == 0){
                                ColorBarSizer cbs = new ColorBarSizer(this, coloredbar, v);
								v.post(cbs);
                            } else{
								RelativeLayout.LayoutParams rparm = (RelativeLayout.LayoutParams) coloredbar.getLayoutParams();
								rparm.height = v.getMeasuredHeight();
								coloredbar.setLayoutParams(rparm);
							}
						}
					}

					return v;
                } catch (Exception e) {
                    e.printStackTrace();
                    return new View(getContext());
                }
            } else if (o.getClass() == String.class) {
                View v = inflater.inflate(R.layout.separator, null);
				
				TextView sep = (TextView) v.findViewById(R.id.text);

                // Tags tell separator rows ("sep") and floorplan rows apart from attendee rows
                // when they are found later.
                v.setTag("sep");

				ViewStyler.applyFont(sep);
                sep.setBackgroundColor(separatorBgColor);
                sep.setTextColor(separatorTextColor);
                sep.setText((String) o);
				
                return v;
            } else if (o.getClass() == Object.class) {
                View v = inflater.inflate(R.layout.cell_showonfloorplan, null);

                v.setTag("floorplan");

                TextView tv = (TextView) v.findViewById(R.id.showon);
				ViewStyler.applyFont(tv);

                // Uses the launcher with module type 72 for the label, and falls back to module
                // type 5 when that record has no title.
                DataRecord floorplan = DatabaseHelper.selectFirst("launchers", "moduletypeid", "72");
                if(! floorplan.hasValue("title")){
                    floorplan = DatabaseHelper.selectFirst("launchers", "moduletypeid", "5");
                }
                tv.setText(StringUtils.joinWithSpaces(Localization.translateDeprecated(getActivity(), "exhibitor_action_show_on"), floorplan.getText("title")));

                return v;
            } else {
                return new View(getContext());
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilding sections before notifying keeps the section labels in step with the
            // current visibleItems.
            buildSections();
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            buildSections();
            super.notifyDataSetInvalidated();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return visibleItems.get(position) instanceof Attendee || visibleItems.get(position) instanceof Object;
        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so every search goes through the same TCFilter instance.
            if (filter == null) {
                filter = new TCFilter();
            }
            return filter;
        }

        private class TCFilter extends Filter {

            /**
             * Android's Filter runs this on a worker thread, so the write to filterText happens
             * off the UI thread.
             */
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                filterText = constraint.toString();

                CharSequence filterString = constraint.toString().toLowerCase();
                FilterResults output = new FilterResults();

                List<Object> filtered = new ArrayList<>();
                List<Object> finalList = new ArrayList<>();

                if (filterString != null && filterString.toString().length() > 0) {
                    int len = filterString.length();

                    // Accents are stripped from names only when the whole query is ASCII. Example:
                    // "zoë" contains a character above 127, so names are compared with their
                    // accents intact.
                    boolean normalCharacters = true;

                    for (int i = 0; i < len; i++) {
                        if (filterString.charAt(i) > 127) {
                            normalCharacters = false;
                        }
                    }
                    int countString = allItems.size();
                    for (int i = 0; i < countString; i++) {
                        if (allItems.get(i).getClass() == Attendee.class) {
                            Attendee a = (Attendee) allItems.get(i);

                            // Only the first name and searchText are matched. A null first name
                            // is matched as empty text.
                            String aName = a.getFirstName() == null ? "" : a.getFirstName().toLowerCase();
                            if (normalCharacters) {
                                aName = AccentUtils.removeAccents(aName);
                            }

                            if (aName.contains(filterString) || (a.getSearchText() != null && a.getSearchText().toLowerCase().contains(filterString))) {
                                filtered.add(a);
                            }
                        } else {
                            // Separators and other non-attendee items are always kept here. The
                            // next pass removes the ones that end up empty.
                            filtered.add(allItems.get(i));
                        }
                    }

                    // Example: ["A", Ann, "B", Bob, "C"] with query "ann" becomes ["A", Ann, "B",
                    // "C"] after the match pass, then ["A", Ann] here. A separator followed by a
                    // non-attendee item is dropped too.
                    int size = filtered.size();
                    for (int i = 0; i < size; i++) {
                        Object o = filtered.get(i);

                        if (o.getClass() == String.class) { // keep a separator only when an attendee follows it
                            if (i + 1 < size && filtered.get(i + 1).getClass() == Attendee.class) {
                                finalList.add(o);
                            }
                        } else {
                            finalList.add(o);
                        }
                    }

                    output.count = finalList.size();
                    output.values = finalList;
                } else {
                    // An empty query publishes allItems itself, so visibleItems becomes the same
                    // list object as allItems.
                    output.count = allItems.size();
                    output.values = allItems;
                }
                return output;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                visibleItems = (List) results.values;
                notifyDataSetInvalidated();
                notifyDataSetChanged();
            }
        }
    }

}
