/*
 * Shows one place record, loaded from the places table by the id argument, with a themed header,
 * images action, info cell, social buttons and an embedded map. onCreateView reuses an existing
 * map fragment or creates one. When that map fragment's activity is created, it calls
 * showLocation, which adds the marker and posts the centering step. A share menu item appears when
 * social sharing is enabled for the place's event.
 */
package com.melvovio.app.modules.places;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.ShareHelper;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.Cell;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.Iterator;

public class PlaceDetailFragment extends BaseFragment {
    /**
     * This is the fragment found in the activity's manager, one already in the child manager, or a
     * new one committed into R.id.map.
     */
    MySupportMapFragment mapFragment;
    ConfigRecord place;
    // Menu item id of the share action
    private final int shareMenuId = 5782;
    View rootView;
    /**
     * Holds the image URLs built in onCreateView, each followed by a comma; it stays empty when
     * the place has no images.
     */
    String imageUrls;

    /**
     * This map fragment keeps the owning place fragment, position and title, so it can ask the
     * owner to draw the location.
     */
    public static class MySupportMapFragment extends SupportMapFragment {
        PlaceDetailFragment placeFragment;
        String title;
        LatLng position;

        /**
         * The fields are set directly rather than through arguments, so an instance the system
         * recreates starts with them null. getMapView and onActivityCreated check placeFragment
         * for that case.
         */
        public static MySupportMapFragment newInstance(PlaceDetailFragment placeFragment, LatLng position, String title) {
            MySupportMapFragment fragment = new MySupportMapFragment();
            fragment.placeFragment = placeFragment;
            fragment.position = position;
            fragment.title = title;
            return fragment;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        /**
         * Returns the owner's root view rather than the map's own view, or null when no owner is
         * attached.
         */
        public View getMapView() {
            if (this.placeFragment == null) {
                return null;
            }
            return this.placeFragment.getView();
        }

        @Override
        public void onActivityCreated(Bundle arg0) {
            super.onActivityCreated(arg0);
            if (this.placeFragment != null) {
                this.placeFragment.showLocation(this.position, this.title);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks a place view on every resume, keyed by the record id, so place must already be
        // loaded.
        Analytics.tracker.track("place", this.place.getText("id"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When there is no map fragment or it has no owner, the viewMap click listener is not set
        // and only a log line is written.
        if (this.mapFragment == null || this.mapFragment.getMapView() == null) {
            AppConfig.Dev.logWithTag("Place Detail", "Failed to set map click listener");
        } else {
            view.findViewById(R.id.viewMap).setOnClickListener(new ViewMapClickListener(this));
        }
    }

    public void sharePlace() {
        // The shared text is the title and a directions link on separate lines; an address such as
        // "Main St 5" is encoded as "Main%20St%205".
        String title = this.place.getTextOrDefault("title", "");
        // The address is encoded into the directions link.
        String link = "https://www.google.com/maps/dir/?api=1&destination=" + Uri.encode(this.place.getText("addr"));
        String text = title + "\n" + link;
        Intent share = new Intent("android.intent.action.SEND");
        share.setType("text/plain");
        share.putExtra("android.intent.extra.SUBJECT", EventManager.getInstance().getEventName(getActivity()));
        share.putExtra("android.intent.extra.TEXT", text);
        // ShareHelper gets the text with HTML stripped, plus the link on its own.
        ShareHelper.share(getActivity(), Html.fromHtml(text).toString(), null, Strings.Localization.translateDeprecated(getActivity(), "place_action_share"), link);
        Analytics.tracker.track("share", "place", this.place.getText("id"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This matches shareMenuId, the id given to the share item in onCreateOptionsMenu.
        if (item.getItemId() == 5782) {
            sharePlace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved; onCreateView reads it back when the argument lookup returns no
        // record.
        outState.putString("id", this.place.getText("id"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.place = DatabaseHelper.findRecord("places", "id", getArguments().getString("id"));
        // The share item is added only when hasSocialShare approves module "54" for the place's
        // event id. The value 1 shows it in the action bar if there is room.
        if (ModuleNames.hasSocialShare("54", this.place.getText("eventid"))) {
            MenuItem shareItem = menu.add(0, 5782, 0, Strings.Localization.translateDeprecated(getActivity(), "place_action_share"));
            shareItem.setShowAsAction(1);
            shareItem.setIcon(ViewStyler.getTintedIcon(getActivity(), R.drawable.icon_share, ThemeColors.getColor("navigationColor")));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.infovenue, container, false);
        this.place = DatabaseHelper.findRecord("places", "id", getArguments().getString("id"));
        ContentTracker.trackView(this, ContentTracker.buildPath("54", "detail", this.place.getText("id")));
        if (savedInstanceState != null && this.place == null) {
            this.place = DatabaseHelper.findRecord("places", "id", savedInstanceState.getString("id"));
        }
        this.rootView.findViewById(R.id.icon).setVisibility(View.GONE);
        ViewStyler.setTextById(R.id.naamEvent, this.place.getTextOrDefault("title", ""), this.rootView);
        ViewStyler.setTextById(R.id.address, this.place.getTextOrDefault("addr", ""), this.rootView);
        this.rootView.findViewById(R.id.header).setBackgroundColor(ThemeColors.getColor("titleBackgroundColor"));
        ((TextView) this.rootView.findViewById(R.id.naamEvent)).setTextColor(ThemeColors.getColor("titleFontColor"));
        ((TextView) this.rootView.findViewById(R.id.address)).setTextColor(ThemeColors.getColor("titleFontColor"));
        this.imageUrls = "";
        // The main image URL comes first, followed by each image metavalue whose parent is this
        // place. For example, one main and one extra image give "a.jpg,b.jpg,".
        if (this.place.hasValue("imageurl")) {
            this.imageUrls += this.place.getText("imageurl") + ",";
        }
        Iterator<ConfigRecord> it = DatabaseHelper.<ConfigRecord>rawQuery("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'place' AND parentId == '" + this.place.getText("id") + "'").iterator();
        while (it.hasNext()) {
            this.imageUrls += it.next().getText("value") + ",";
        }
        if (this.imageUrls.length() > 0) {
            View imagesButton = ViewStyler.addActionButton(this.rootView, Strings.Localization.translateDeprecated(getActivity(), "place_action_images"), new GalleryClickListener(this), ViewStyler.getTintedIcon(getActivity(), R.drawable.icon_images, ThemeColors.getColor("actionImageOverlayColor")));
            imagesButton.setBackgroundDrawable(ViewStyler.getActionBackground());
        }
        if (this.place.hasValue("info")) {
            Cell infoCell = ViewStyler.addInfoCell(this.rootView, Html.fromHtml(this.place.get("info", false)));
            ViewStyler.setHtmlText(infoCell.titleView, this.place.get("info", false));
            infoCell.titleView.setLinkTextColor(Color.BLUE);
        }
        ViewStyler.addSocialButtons(this, "place", this.place.getText("id"), this.rootView);
        // Looks first in the activity's manager under PlacesMapFragment.MAP_CONTAINER_ID, then for
        // a MySupportMapFragment in the child manager's R.id.map. A map fragment found in the
        // child manager is rebound to this fragment.
        this.mapFragment = (MySupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(PlacesMapFragment.MAP_CONTAINER_ID);
        if (this.mapFragment == null && getChildFragmentManager().findFragmentById(R.id.map) instanceof MySupportMapFragment) {
            this.mapFragment = (MySupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            this.mapFragment.placeFragment = this;
        }
        if (this.mapFragment == null) {
            // A new map fragment is made only if neither lookup found one. Double.parseDouble
            // throws if lat or lng is missing or not a number. The fragment is retained across
            // configuration changes.
            this.mapFragment = MySupportMapFragment.newInstance(this, new LatLng(Double.parseDouble(this.place.getText("lat")), Double.parseDouble(this.place.getText("lng"))), this.place.getText("title"));
            this.mapFragment.setRetainInstance(true);
            getChildFragmentManager().beginTransaction().replace(R.id.map, this.mapFragment).commit();
        }
        return this.rootView;
    }

    public void showLocation(LatLng location, String title) {
        if (location != null) {
            // Uses the bundled premium marker unless the theme supplies a navigationMarker
            // drawable, which must be a BitmapDrawable.
            BitmapDrawable premiumMarker = (BitmapDrawable) getResources().getDrawable(R.drawable.marker_premium);
            Bitmap b = premiumMarker.getBitmap();
            if (ThemeColors.getCustomDrawable(getActivity(), "navigationMarker") != null) {
                Bitmap marker = ((BitmapDrawable) ThemeColors.getCustomDrawable(getActivity(), "navigationMarker")).getBitmap();
                b = marker;
            }
            // The marker is added when the map is ready. Centering is posted to the map view, and
            // CenterMapTask then zooms to level 12.
            this.mapFragment.getMapAsync(new AddMarkerMapCallback(this, location, title, b));
            CameraPosition.Builder camPosBuilder = new CameraPosition.Builder();
            camPosBuilder.target(location);
            camPosBuilder.tilt(50.0f);
            camPosBuilder.build();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(location);
            builder.build();
            this.rootView.findViewById(R.id.map).post(new CenterMapTask(this, location));
        }
    }
}
