/*
 * Shows a zoomable floorplan image with overlaid markers and draws an indoor route between two
 * exhibitors picked by the user. onActivityCreated resolves the map record, wires the views,
 * scales the marker bitmaps, starts the routing graph setup, builds the zoom levels and loads the
 * base image. onBitmapLoaded then derives the bitmap-to-map scale, starts the map data loader and
 * places markers named in the arguments. The image matrix is shared state: onMatrixChanged hands
 * it to the path drawer and to every Marker tagged on a child of the four marker containers.
 * Picking start and end goes through startPicker, onActivityResult and calculateRoute in that
 * order.
 */
package com.melvovio.app.modules.floorplan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.floorplan.components.CountMarker;
import com.melvovio.app.modules.floorplan.components.ExhibitorMarker;
import com.melvovio.app.modules.floorplan.components.Graph;
import com.melvovio.app.modules.floorplan.components.GroupMarker;
import com.melvovio.app.modules.floorplan.components.Marker;
import com.melvovio.app.modules.floorplan.components.MapDataLoader;
import com.melvovio.app.modules.floorplan.components.RouteMarker;
import com.melvovio.app.modules.floorplan.components.SessionMarker;
import com.melvovio.app.modules.floorplan.components.ZoomLevel;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.PathDrawer;
import com.melvovio.app.views.imageviewtouch.ImageViewTouch;
import com.melvovio.app.views.imageviewtouch.ImageViewTouchBase;
import com.melvovio.app.views.imageviewtouch.graphics.BitmapWrapperDrawable;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the callback for the base bitmap load, matrix and zoom changes, clicks in
 * the bottom bar and route picker, and the end of graph setup.
 */
public class FloorplanFragment extends BaseFragment
        implements ImageLoader.LoadBitmapListener,
        ImageViewTouchBase.OnMatrixChangedListener,
        View.OnClickListener,
        Graph.SetupListener,
        ImageViewTouchBase.OnZoomChangedListener {

    /**
     * Row of the displayed map; its width, height, title and imageurl columns feed the picker, the
     * scale and the image loads.
     */
    private DataRecord map;

    String eventId;
    private String mapId;

    ImageViewTouch imageView;

    /**
     * Stays -1 until onBitmapLoaded runs, so code that needs marker positions tests against -1
     * first. Once set it is map height over bitmap height, and calculateRoute multiplies marker x
     * and y by it to build vertex coordinates.
     */
    private float scale = -1f;
    private Bitmap navigationMarkerBitmap;

    /**
     * Group ids of the active filter, or null when none is set; passed to GroupMarker.selectGroups
     * when a group marker is tapped.
     */
    ArrayList<String> selectedGroupIds;
    List<DataRecord> searchResults;

    /**
     * Candidates scanned by selectNearestMarker on a tap, and the source of the group markers that
     * updateGroupMarkers counts exhibitors for.
     */
    ArrayList<Marker> markers = new ArrayList<>();

    /**
     * Zoom level whose image is shown now; onZoomChanged compares against it so it does not reload
     * the same image, and onResume reloads its url.
     */
    private ZoomLevel currentZoom;

    /**
     * Current image matrix, shared with the path drawer and every marker; getMatrixValue fetches
     * it from the image view if it is still null.
     */
    Matrix matrix;

    private TextView startText;
    private TextView endText;

    private Bitmap pinABitmap;
    private Bitmap pinBBitmap;
    private Bitmap arrowBitmap;

    private View routePicker;

    PathDrawer pathDrawer;

    private Graph graph;
    /**
     * startId and endId hold exhibitor ids, while startVertex and endVertex hold the routing
     * points nearest to those exhibitors.
     */
    String startId;
    String endId;
    Graph.Vertex startVertex;
    private Graph.Vertex endVertex;

    /**
     * markersContainer holds at most one selected marker, groupContainer holds group and count
     * markers, and the two route containers hold the start and end pin or arrow.
     */
    private ViewGroup markersContainer;
    private ViewGroup groupContainer;
    private ViewGroup routeAContainer;
    private ViewGroup routeBContainer;

    /**
     * Non-null only when that endpoint's exhibitor lies on the map shown here; otherwise
     * calculateRoute marks the route's entry or exit with an arrow.
     */
    private Marker startMarker;
    private Marker endMarker;

    /**
     * Entry 0 is the base image at scale 1; entries from the mapv2 table follow in ascending
     * zoomlevel order.
     */
    private ArrayList<ZoomLevel> zoomLevels = new ArrayList<>();

    /**
     * Pixel bound used for both requested dimensions' basis when isLowMemory reports true.
     */
    private int maxBitmapSize   = 600;

    /**
     * lowMemory caches a true result of isLowMemory; routeFromExtras marks a route built from
     * arguments, which skips the other-map confirmation in calculateRoute.
     */
    private boolean lowMemory;
    private boolean routeFromExtras;
    boolean reloadPending;
    boolean skipReload;

    /**
     * setting is an index into the 3x3 matrix values, such as Matrix.MSCALE_X or Matrix.MTRANS_Y.
     */
    private float getMatrixValue(final int setting){
        float[] matrixValues = new float[9];

        if(matrix == null)
            matrix = imageView.getImageMatrix();
        matrix.getValues(matrixValues);

        return matrixValues[setting];
    }

    public FloorplanFragment() {
    }

    /**
     * Fits the bitmap inside a box given in dp, keeping its aspect ratio. Note the argument order
     * is height then width. Example at density 1: a 100 wide, 200 high bitmap in a 20 wide, 30
     * high box has aspect 0.5, below 0.667, so ratio is 30/200 = 0.15 and the result is 15 by 30.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int markerHeight, int markerWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        markerHeight = TextFormatter.dpToPx(markerHeight, getActivity());
        markerWidth = TextFormatter.dpToPx(markerWidth, getActivity());

        double ratio = 0.0;
        // A bitmap relatively taller than the box is limited by height, otherwise by width, so
        // neither side exceeds the box.
        if (width / (double) (height) < markerWidth / (double) (markerHeight))
            ratio = markerHeight / (double) (height);
        else
            ratio = markerWidth / (double) (width);

        // The products are truncated to whole pixels, so a side can come out one pixel short of
        // the box.
        int newWidth = (int) ((float) ratio * width);
        int newHeight = (int) ((float) ratio * height);

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Request codes that tell the picker results apart in onActivityResult; requestCategories is
     * accepted there with no action.
     */
    private final int requestCategories = 103;
    private final int requestStart   = 101;
    private final int requestEnd     = 102;

    /**
     * Needs both routing vertices, set by onActivityResult. It asks the graph for a path, widens
     * it with the exhibitors' own positions where they are on this map, hands it to the path
     * drawer, then places a pin or an arrow for each end.
     */
    public void calculateRoute() {
        if(startVertex == null || endVertex == null){
            AlertDialogs.showAlert(getActivity(), false,
                    Localization.translateDeprecated(getActivity(), "floorplan_alert_title_route_calculation"),
                    Localization.translateDeprecated(getActivity(), "floorplan_alert_message_route_could_not_be_calculated"));
            return;
        }

        // When neither exhibitor is on this map and the route did not come from arguments, nothing
        // is drawn; the user is instead offered the map holding the start vertex, named by that
        // map's title.
        if(startMarker == null && endMarker == null && !routeFromExtras){
            NavigateConfirmListener listener = new NavigateConfirmListener(this);
            AlertDialogs.showAlert(getActivity(), false, "", String.format(Localization.translateDeprecated(getActivity(), "floorplan_alert_message_go_to_android"), DatabaseHelper.getFirst("map", "id", startVertex.mapId).getText("title")), Localization.translateDeprecated(getActivity(), "general_alert_button_ok"), Localization.translateDeprecated(getActivity(), "general_alert_button_cancel"), listener, null);
            return;
        }

        Analytics.instance.track("navigateonfloorplan", "venue", "", startId + ";" + endId);
        clearMarkers(routeAContainer);
        clearMarkers(routeBContainer);

        // The graph keeps the start set here, and findPath searches from it to the end vertex.
        graph.setStart(startVertex);
        List<Graph.Vertex> route = graph.findPath(endVertex);

        // A null path means the graph found no connection between the two points.
        if (route == null){
            AlertDialogs.showAlert(getActivity(), false,
                    Localization.translateDeprecated(getActivity(), "floorplan_alert_title_route_calculation"),
                    Localization.translateDeprecated(getActivity(), "floorplan_alert_message_route_could_not_be_calculated"));
            return;
        }

        // Prepends the start exhibitor itself so the line begins at the exhibitor rather than at
        // its nearest routing point; coordinates are scaled into map units and truncated to whole
        // numbers, passed as text.
        if (startMarker != null) {
            route.add(0, new Graph.Vertex(startId, mapId,
                    "" + (int)(startMarker.x * this.scale),
                    "" + (int)(startMarker.y * this.scale)));
        }

        if (endMarker != null) {
            route.add(new Graph.Vertex(endId, mapId,
                    "" + (int)(endMarker.x * this.scale),
                    "" + (int)(endMarker.y * this.scale)));
        }

        pathDrawer.setPath(route, mapId);

        // With the start on another map, the arrow goes on the first vertex that lies on this map,
        // and is given the map id of the vertex before it, where the route arrives from.
        if (startMarker == null) {
            int indexA = 0;
            int size = route.size();

            for (; indexA < size; indexA++) {
                Graph.Vertex vertexA = route.get(indexA);

                if (vertexA.mapId.equals(mapId)) {
                    RouteMarker routeMarker = new RouteMarker(this,
                            vertexA.x, vertexA.y, this.scale,
                            route.get((indexA - 1)).mapId,
                            eventId, startId, endId);
                    routeMarker.addToView(routeAContainer, arrowBitmap, matrix);
                    break;
                }
            }

        } else {
            startMarker.addToView(routeAContainer, pinABitmap, matrix);
        }

        // With the end on another map, the search runs backwards for the last vertex on this map,
        // and the arrow gets the map id of the vertex after it, where the route leaves to.
        if (endMarker == null) {
            int indexB = route.size()-1;
            while (indexB >= 0) {
                Graph.Vertex vertexB = route.get(indexB);
                if (vertexB.mapId.equals(mapId)) {
                    RouteMarker routeMarker = new RouteMarker(this,
                            vertexB.x, vertexB.y, this.scale,
                            route.get(indexB + 1).mapId,
                            eventId, startId, endId);

                    routeMarker.addToView(routeBContainer, arrowBitmap, matrix);
                    break;
                }

                indexB--;
            }
        } else {
            endMarker.addToView(routeBContainer, pinBBitmap, matrix);
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing either endpoint removes the drawn path and both route markers, but resets only
        // that endpoint's text, vertex, marker and id, so the other choice survives.
        switch (v.getId()) {
            case R.id.from:
                startPicker(requestStart);
                break;
            case R.id.to:
                startPicker(requestEnd);
                break;
            case R.id.navigate:
                calculateRoute();

                break;
            case R.id.clearStart:
                pathDrawer.setPath(null,null);
                clearMarkers(routeAContainer);
                clearMarkers(routeBContainer);
                startText.setText("");
                startVertex = null;
                startMarker = null;
                startId = null;
                break;
            case R.id.clearEnd:
                pathDrawer.setPath(null,null);
                clearMarkers(routeAContainer);
                clearMarkers(routeBContainer);
                endText.setText("");
                endVertex = null;
                endMarker = null;
                endId = null;
                break;
            case R.id.openSearch:
                openSearch();
                break;
            case R.id.clearFilter:
                // commit writes synchronously, so the stored selection is already empty when
                // Navigator.reload runs below.
                getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE).edit().putString("selecteditems", "").commit();
                getArguments().remove("groupid");
                getActivity().getIntent().removeExtra("groupid");
                selectedGroupIds = null;
                Navigator.reload(getActivity(), this);

                break;

        }
    }

    /**
     * The picker receives the map size, 0 when the record lacks it, and the event id; the result
     * comes back to onActivityResult with the request code.
     */
    private void startPicker(int request){
        // Marks the next resume as caused by the picker, so onPause and onResume do not reload the map
        // image and discard the chosen route.
        skipReload = true;

        Intent searchIntent = new Intent();
        searchIntent.putExtra("mapwidth", Integer.valueOf(map.getTextOrDefault("width", "0")));
        searchIntent.putExtra("mapheight", Integer.valueOf(map.getTextOrDefault("height", "0")));
        searchIntent.putExtra("eventid", eventId);

        Navigator.openForResult(getActivity(), searchIntent, Navigator.EXHIBITOR_PICKER, "", request);
    }

    private void openSearch() {
        Intent launchIntent = new Intent();
        launchIntent.putExtra("eventid", eventId);
        launchIntent.putExtra("callerClazz", Navigator.FLOORPLAN);
        launchIntent.putExtra("type", "parentid");

        // The escaped event id is part of the column expression, limiting the lookup to the
        // exhibitorcategories group of this event; its id becomes the typeid of the category list.
        DataRecord group = DatabaseHelper.getFirst("groups", "eventid == " + sqlText(eventId) + " AND name", "exhibitorcategories");
        launchIntent.putExtra("typeid", group.getText("id"));
        launchIntent.putExtra("mapid", mapId);

        Navigator.open(getActivity(), launchIntent, Navigator.CATEGORY_LIST,
                Localization.translateDeprecated(getActivity(), "floorplan_action_categories"),
                Navigator.OpenType.Activity,
                false);
    }

    /**
     * Package-visible so helper classes outside this file can toggle the picker.
     */
    final void toggleRoutePicker(){
        if(routePicker.getVisibility() == View.VISIBLE){
            hideRoutePicker();
        } else {
            showRoutePicker();
        }
    }

    /**
     * The picker is measured while still gone, at the container's width, to learn its height
     * before it has been laid out. It then slides up from that height, and the navigate button
     * moves up by the same amount so it stays above the picker.
     */
    private void showRoutePicker(){
        if(routePicker.getVisibility() == View.GONE){
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(markersContainer.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
            routePicker.measure(widthMeasureSpec, heightMeasureSpec);
            int pickerHeight = routePicker.getMeasuredHeight();

            Animation moveAnim = new TranslateAnimation(0, 0, pickerHeight, 0);
            moveAnim.setDuration(200);

            routePicker.setVisibility(View.VISIBLE);
            routePicker.startAnimation(moveAnim);
            contentView.findViewById(R.id.openNavigate).animate().translationY(-pickerHeight).setDuration(200);
        }
    }

    /**
     * Reuses the height measured when the picker was shown; the view is set gone at once while the
     * slide-down animation runs.
     */
    private void hideRoutePicker(){
        if(routePicker.getVisibility() == View.VISIBLE){
            int pickerHeight = routePicker.getMeasuredHeight();
            Animation moveAnim = new TranslateAnimation(0, 0, 0, pickerHeight);
            moveAnim.setDuration(200);

            routePicker.startAnimation(moveAnim);
            routePicker.setVisibility(View.GONE);
            contentView.findViewById(R.id.openNavigate).animate().translationY(0).setDuration(200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving for something other than the picker schedules an image reload 1 s later.
        // reloadPending also makes onMatrixChanged ignore matrix updates until the reload
        // finishes.
        if(!skipReload) {
            reloadPending = true;
            new Handler().postDelayed(new DelayedReloadTask(this), 1000L);
        }
    }

    /**
     * A non-empty launcher title means filter mode: the group selection is re-read from
     * preferences and group markers are rebuilt. Otherwise the filter button is hidden, markers
     * and group markers are cleared and the action bar shows the map's title.
     */
    @Override
    public void onResume() {
        super.onResume();

        Analytics.instance.track("launcher", getArguments().getString("launcherid",null));

        // skipReload is reset on every onResume, so it only suppresses the one reload that follows
        // startPicker.
        if(reloadPending && !skipReload){
            loadMapImage(currentZoom.imageUrl);
        }
        skipReload = false;


        String title = EventLauncher.getLauncherTitle(getActivity());

        if (!title.isEmpty()) {

            ActionBar actionBar = ((TCActivity)getActivity()).getSupportActionBar();
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), ThemeColors.getHeaderBitmap(getActivity())));

            selectedGroupIds = null;

            SharedPreferences sp = getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE);

            String selected = sp.getString("selecteditems", "");
            if (selected.startsWith(",")) selected = selected.replaceFirst(",", "");
            // Example: a stored ",group:12,group:15" loses its leading comma, becomes "'12','15'",
            // and splitting with quotes removed yields "12" and "15".
            if (!selected.equals("")) selected = "'" + selected.replaceAll("group:", "").replaceAll(",", "','") + "'";
            ArrayList<String> groups = new ArrayList<>();

            for (String id : selected.split(",")) {
                // Group markers need the bitmap scale, so they are only added once onBitmapLoaded
                // has set it.
                if (scale != -1f) loadGroupMarkers(id.replaceAll("'", ""));
                groups.add(id.replaceAll("'", ""));
            }

            contentView.findViewById(R.id.clearFilter).setVisibility(View.VISIBLE);
            updateGroupMarkers(groups);
            searchResults = null;

        } else {
            contentView.findViewById(R.id.clearFilter).setVisibility(View.GONE);

            String name;
            // With no map id the title falls back to the first launcher row whose moduletypeid is
            // 72.
            if(mapId == null){
                DataRecord mod = DatabaseHelper.getFirst("launchers", "moduletypeid", "72");
                name = mod.getTextOrDefault("title", "");
            } else {
                this.map = DatabaseHelper.getFirst("map", "id", mapId);
                name = map.getTextOrDefault("title", "");
            }
            clearMarkers(markersContainer);
            clearMarkers(groupContainer);

            ActionBar actionBar = ((TCActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle(name);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), ThemeColors.getHeaderBitmap(getActivity())));
        }
    }

    /**
     * Each child tagged with a Marker is destroyed before all views are removed; untagged children
     * are simply removed.
     */
    private void clearMarkers(ViewGroup container) {
        int childCount = container.getChildCount();

        for(int i = 0; i < childCount; i++){
            View child = container.getChildAt(i);

            if(child == null
                    || child.getTag() == null
                    || !(child.getTag() instanceof Marker))
                continue;

            ((Marker)child.getTag()).destroy();
        }

        container.removeAllViews();
    }

    /**
     * Setup after the ContentTracker call runs only for a freshly inflated view; onCreateView sets
     * isLoaded when an existing view is reused.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        String name = EventLauncher.getLauncherTitle(getActivity());

        if (!name.isEmpty())
            getArguments().putString("title", name);

        super.onActivityCreated(savedInstanceState);

        ContentTracker.track(this, ContentTracker.createEntry("72", "detail", null));

        if (isLoaded)
            return;

        Localization.applyText((TextView) getView().findViewById(R.id.fromTxt), "floorplan_label_from");
        Localization.applyText((TextView) getView().findViewById(R.id.toTxt), "floorplan_label_to");
        Localization.applyText((TextView) getView().findViewById(R.id.openSearch), "floorplan_action_categories");

        eventId = getArguments().getString("eventid");
        mapId = getArguments().getString("mapid");

        // The stored group selection is kept only when the launching intent carries
        // doNotRemoveSelection.
        if(!getActivity().getIntent().hasExtra("doNotRemoveSelection")){
            getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE).edit().putString("selecteditems", "").commit();
        }

        // Without a map id the event's root map, whose parentId is '0', is shown and its id is
        // adopted.
        if(mapId == null) {
            map = DatabaseHelper.getFirst("map", "parentId == '0' AND eventid", eventId);
            mapId = map.getText("id");
        } else {
            // Find map object
            map = DatabaseHelper.getFirst("map", "id", mapId);
        }

        imageView = (ImageViewTouch) getView().findViewById(R.id.floorplan);
        imageView.setOnTouchListener(touchListener);
        imageView.setOnMatrixChangedListener(this);
        imageView.setOnZoomChangedListener(this);
        imageView.setFitToScreen(true);
        imageView.setContentDescription(
                getTitle() + " "
        + Localization.translate("general_label_image"));

        pathDrawer = (PathDrawer) getView().findViewById(R.id.pathdrawer);

        markersContainer = (ViewGroup)getView().findViewById(R.id.markerscontainer);
        groupContainer = (ViewGroup)getView().findViewById(R.id.groupcontainer);
        routeAContainer = (ViewGroup)getView().findViewById(R.id.routeacontainer);
        routeBContainer = (ViewGroup)getView().findViewById(R.id.routebcontainer);

        routePicker = getView().findViewById(R.id.routepicker);
        startText = (TextView) getView().findViewById(R.id.start);
        endText   = (TextView) getView().findViewById(R.id.end);

        getView().findViewById(R.id.from).setOnClickListener(this);
        getView().findViewById(R.id.to).setOnClickListener(this);
        getView().findViewById(R.id.clearStart).setOnClickListener(this);
        getView().findViewById(R.id.clearEnd).setOnClickListener(this);
        getView().findViewById(R.id.navigate).setOnClickListener(this);
        getView().findViewById(R.id.bottombar).setBackgroundColor(ThemeColors.getColor("actionbarBackgroundColor"));

        TextView searchText = (TextView) getView().findViewById(R.id.openSearch);
        searchText.setTextColor(ThemeColors.getColor("actionbarContentColor"));
        searchText.setOnClickListener(this);

        TextView clearFilter = (TextView) getView().findViewById(R.id.clearFilter);
        clearFilter.setTextColor(ThemeColors.getColor("actionbarContentColor"));
        clearFilter.setOnClickListener(this);

        Localization.applyText(clearFilter, "general_alert_button_cancel");

        // A theme-supplied marker image takes precedence over the bundled one; both are cast to
        // BitmapDrawable.
        if(ThemeColors.getDrawable(getActivity(), "navigationMarker") != null){
            navigationMarkerBitmap = ((BitmapDrawable)ThemeColors.getDrawable(getActivity(), "navigationMarker")).getBitmap();
        }
        if(navigationMarkerBitmap == null){
            navigationMarkerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.floorplanmarker)).getBitmap();
        }
        // Marker pins fit a box 20 dp wide and 30 dp high; the route arrow uses 40 by 40 dp.
        navigationMarkerBitmap = scaleMarkerBitmap(navigationMarkerBitmap);

        pinABitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.pin_a)).getBitmap();
        pinABitmap = scaleMarkerBitmap(pinABitmap);

        pinBBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.pin_b)).getBitmap();
        pinBBitmap = scaleMarkerBitmap(pinBBitmap);

        arrowBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.floorplan_arrow)).getBitmap();
        arrowBitmap = scaleBitmap(arrowBitmap, 40, 40);

        // Setup graph to route to
        graph = new Graph(mapId, eventId);
        // onSetupFinished and onBitmapLoaded each check whether the other has already happened, so
        // routeFromBundle runs after both the graph and the scale are ready, in either order.
        graph.setup(getActivity(), this);

        // Local list, distinct from the markers field: names of groups holding exhibitors of this
        // event that have a position and a map. With none, the categories button is hidden.
        List<DataRecord> markers = DatabaseHelper.query("SELECT name FROM groups " +
                "WHERE id IN (SELECT groupid FROM groupitems INNER JOIN exhibitors ON groupitems.itemid == exhibitors.id " +
                "WHERE itemtable == 'exhibitor' AND x1 != '0' AND y1 != '0' AND exhibitors.eventid == " + sqlText(eventId) + " AND exhibitors.mapid != '0') " +
                "ORDER BY name COLLATE NOCASE");
        if(markers.size() == 0){
            getView().findViewById(R.id.openSearch).setVisibility(View.GONE);
        }

        // Navigation is offered only when indoor routing paths exist.
        if(DatabaseHelper.getRowCount("indoor_routing_paths") == 0) {
            getView().findViewById(R.id.openNavigate).setVisibility(View.GONE);
        } else {
            ViewStyler.addActionButton(this, R.id.openNavigate, R.drawable.navigate, Localization.translateDeprecated(getContext(), "floorplan_action_navigate"), new OpenNavigateListener(this));
        }

        // Zoom levels must exist before the image loads, since currentZoom is read on resume and
        // on zoom.
        buildZoomLevels();
        loadFloorplanImage();

        // In filter mode each stored group id is loaded 300 ms later by GroupLoadTask, parsed the
        // same way as in onResume.
        if (!name.isEmpty()) {

            SharedPreferences sp = getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE);
            String ids = sp.getString("selecteditems", "");

            if (ids.startsWith(","))
                ids = ids.replaceFirst(",", "");

            if (!ids.equals(""))
                ids = "'" + ids.replaceAll("group:", "").replaceAll(",", "','") + "'";

            ArrayList<String> groups = new ArrayList<>();

            for (String id : ids.split(",")) {
                new Handler().postDelayed(new GroupLoadTask(this, id), 300);
                groups.add(id.replaceAll("'", ""));
            }
            searchResults = null;
        }
    }

    @Override
    public void onSetupFinished() {
        if(scale != -1f) {
            routeFromBundle();
        }
    }

    private Bitmap scaleMarkerBitmap(Bitmap input){
        return scaleBitmap(input, 30, 20);
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles inner quotes, so
     * O'Hara becomes 'O''Hara'; a null value becomes the text null.
     */
    private static String sqlText(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Exhibitors whose x1 and y1 are both "0" have no position and get no marker. Markers are
     * added to groupContainer without clearing it, so calls for several groups accumulate.
     */
    void loadGroupMarkers(String groupId) {
        List<DataRecord> exhibitors;
        exhibitors = DatabaseHelper.query("SELECT * FROM groupitems INNER JOIN exhibitors ON exhibitors.id == groupitems.itemid WHERE exhibitors.mapid == " + sqlText(mapId) + " AND groupid == " + sqlText(groupId) + " AND exhibitors.eventid ==" + sqlText(eventId));
        Marker marker;
        for (DataRecord exhibitor : exhibitors) {
            if(exhibitor.getTextOrDefault("x1", "").equals("0") && exhibitor.getTextOrDefault("y1", "").equals("0"))
                continue;

            marker = new Marker(this, exhibitor, "x1", "y1", "name", this.scale);
            marker.addToView(groupContainer, navigationMarkerBitmap, matrix);
        }
    }

    /**
     * markersContainer holds one marker at a time: the previous one is destroyed first.
     */
    public void addMarker(Marker marker) {
        clearMarkers(markersContainer);
        marker.addToView(markersContainer, navigationMarkerBitmap, matrix);
    }

    /**
     * Both picker results clear the selected marker, the path and the route markers, then resolve
     * the chosen exhibitor to the nearest routing point on its map.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;

        DataRecord exhibitor;

        switch (requestCode) {
            case requestCategories:
                break;
            case requestStart:
            case requestEnd:
                clearMarkers(markersContainer);
                pathDrawer.setPath(null,null);
                clearMarkers(routeAContainer);
                clearMarkers(routeBContainer);

                // The query orders points by squared distance, which picks the same nearest point
                // as true distance. Example: exhibitor at (100, 50), points at (90, 50) and (100,
                // 70) score 100 and 400, so the first wins. With no point on that map the vertex
                // stays null and calculateRoute shows its alert.
                exhibitor = DatabaseHelper.getFirst("exhibitors", "id", data.getExtras().getString("id"));

                // Find nearest supporting point.
                List<DataRecord> res = DatabaseHelper.query(String.format("SELECT *, (%1$s - x) * (%1$s - x) + (%2$s - y) * (%2$s - y) AS distance FROM indoor_routing_points WHERE mapid == %3$s ORDER BY distance ASC LIMIT 1",
                        sqlText(exhibitor.getText("x1")), sqlText(exhibitor.getText("y1")), sqlText(exhibitor.getText("mapid"))));

                Graph.Vertex pointVertex = null;

                if(res.size() > 0) {
                    DataRecord point = res.get(0);
                    pointVertex = new Graph.Vertex(point.getText("id"), point.getText("mapid"), point.getText("x"), point.getText("y"));
                }

                if(requestCode == requestStart) {
                    startText.setText(exhibitor.getText("name"));
                    startVertex = pointVertex;
                    startMarker = null;
                    startId = exhibitor.getText("id");

                    // A pin is prepared only when the exhibitor is on the map shown here.
                    if(exhibitor.getText("mapid").equals(mapId)) {
                        startMarker = new Marker(this, exhibitor, "x1", "y1", "name", this.scale);
                    }
                } else {
                    endText.setText(exhibitor.getText("name"));
                    endVertex = pointVertex;
                    endMarker = null;
                    endId = exhibitor.getText("id");

                    if(exhibitor.getText("mapid").equals(mapId)) {
                        endMarker = new Marker(this, exhibitor, "x1", "y1", "name", this.scale);
                    }
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; if it is still attached to an old
        // parent it is detached and isLoaded makes onActivityCreated skip setup.
        if(contentView==null){
            contentView = inflater.inflate(R.layout.fragment_map, container, false);
        }else{
            if(contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
                isLoaded = true;
            }
        }

        return contentView;
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        // While a reload is pending, matrix updates are dropped so markers and path keep the
        // previous matrix.
        if(reloadPending) return;

        this.matrix = matrix;

        pathDrawer.setMatrix(this.matrix);

        // Every marker container is updated, since markers draw at positions mapped through the
        // current matrix.
        updateMarkerMatrices(this.markersContainer);
        updateMarkerMatrices(this.groupContainer);
        updateMarkerMatrices(this.routeAContainer);
        updateMarkerMatrices(this.routeBContainer);
    }

    private void updateMarkerMatrices(final ViewGroup container) {
        Marker marker;
        View child;
        int childCount = container.getChildCount();

        for(int i = 0; i < childCount; i++){
            child = container.getChildAt(i);

            if(child == null
                    || child.getTag() == null
                    || !(child.getTag() instanceof Marker))
                continue;

            marker = (Marker)child.getTag();
            marker.updateMatrix(this.matrix);
        }
    }

    /**
     * Feeds startId and endId from the arguments through onActivityResult as if they came from the
     * picker; the same Intent is reused with its id extra overwritten. Both ids are required.
     */
    private void routeFromBundle(){
        Bundle args = getArguments();
        if (args.containsKey("startId") && args.containsKey("endId")) {
            routeFromExtras = true;

            Intent data = new Intent();
            data.putExtra("id", args.getString("startId"));
            onActivityResult(requestStart, Activity.RESULT_OK, data);
            data.putExtra("id", args.getString("endId"));
            onActivityResult(requestEnd, Activity.RESULT_OK, data);

            showRoutePicker();
            calculateRoute();
        }
    }

    @Override
    public void onZoomChanged(float scale) {
        // With only the base image there is nothing to switch between.
        if(zoomLevels.size() < 2)
            return;

        ZoomLevel zoomToLoad = null;
        // Picks the last level in list order whose scale is strictly below the current zoom.
        // Example with levels 1, 2 and 4: zoom 2.5 selects 2, zoom 1.2 selects 1, zoom 1 selects
        // none and keeps the current image.
        for(ZoomLevel level : zoomLevels){
            if(level.scale < scale)
                zoomToLoad = level;
        }

        if(zoomToLoad != null && zoomToLoad.scale != currentZoom.scale) {
            currentZoom = zoomToLoad;
            loadMapImage(zoomToLoad.imageUrl);
        }
    }

    private void buildZoomLevels() {
        ZoomLevel defaultLevel = new ZoomLevel(1f, map.getText("imageurl"));
        zoomLevels.add(defaultLevel);
        currentZoom = zoomLevels.get(0);

        // The +0 forces a numeric sort on the zoomlevel column, so 50 sorts before 200.
        List<DataRecord> mapImages = DatabaseHelper.getList("mapv2", "mapid", map.getText("id"), "zoomlevel +0 ASC");
        for(DataRecord image : mapImages){
            // zoomlevel is divided by 100, so a value of 250 gives scale 2.5.
            zoomLevels.add(new ZoomLevel(Float.valueOf(image.getText("zoomlevel")) / 100f, image.getText("imageurl")));
        }
    }

    /**
     * The requested size is half the largest texture the GL driver reports; when that reads 0 the
     * larger of the adjusted screen width and height is used instead. Low-memory devices use
     * maxBitmapSize, and the request is 1.5 times the bound. Example: a reported 4096 gives 2048
     * and a 3072 by 3072 request. The result arrives in onBitmapLoaded.
     */
    private void loadFloorplanImage() {
        int size[] = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
        int maxSize = size[0] / 2;
        if (maxSize == 0) {
            // Texture size unknown, fall back to the screen size
            int screenH = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            screenH = screenH - TextFormatter.dpToPx(45, getActivity());
            // Ads of the current event take another 100 px of height.
            int length = DatabaseHelper.count("ad", "eventid", EventManager.getInstance().getEventId());
            if (length > 0) screenH -= 100;//If there are ads available, we will scale it down

            int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenW -= 300;
            } else {
                screenW -= 120;
            }

            if (screenH > screenW) maxSize = screenH;
            else maxSize = screenW;
        }

        if (isLowMemory()) {
            maxSize = maxBitmapSize;
        }

        ImageLoader imageLoader = new ImageLoader(getActivity());

        int width = (int) (maxSize * 1.5);
        int height = (int) (maxSize * 1.5);


        String imageUrl = map.getText("imageurl");

        imageLoader.loadBitmap(imageUrl, this, width, height, getActivity());
    }

    /**
     * Sizes the request like loadFloorplanImage, but the result goes to MapLoadCallback rather
     * than onBitmapLoaded, so scale, marker loading and routing are not redone for a zoom or
     * resume reload.
     */
    private void loadMapImage(String url) {
        int size[] = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
        int maxSize = size[0] / 2;
        if (maxSize == 0) {
            // Texture size unknown, fall back to the screen size
            int screenH = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            screenH = screenH - TextFormatter.dpToPx(45, getActivity());
            int length = DatabaseHelper.count("ad", "eventid", EventManager.getInstance().getEventId());
            if (length > 0) screenH -= 100;//If there are ads available, we will scale it down

            int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenW -= 300;
            } else {
                screenW -= 120;
            }

            if (screenH > screenW) maxSize = screenH;
            else maxSize = screenW;
        }

        if (isLowMemory()) {
            maxSize = maxBitmapSize;
        }

        ImageLoader imageLoader = new ImageLoader(getActivity());

        int width = (int) (maxSize * 1.5);
        int height = (int) (maxSize * 1.5);

        imageLoader.loadBitmap(url, new MapLoadCallback(this), width, height, getActivity());
    }

    /**
     * Memory class below 129 counts as low, except for one manufacturer where only below 33 does.
     * A true result is cached in lowMemory; a false one is recomputed on each call.
     */
    private boolean isLowMemory() {
        if (lowMemory) return true;//Already detected as lowmemory device

        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();

        if (memClass < 129) {
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                if (memClass < 33) {
                    lowMemory = true;
                } else {
                    lowMemory = false;
                }
            } else {
                lowMemory = true;
            }
        } else {
            lowMemory = false;
        }


        return lowMemory;
    }

    /**
     * Derives the scale, starts the map data loader with it, shows the bitmap, and then routes or
     * places markers from the arguments, all of which need the scale.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap == null)
            return;


        // Scale is the rounded map height over the bitmap height. Example: a height of "3000.4"
        // and a 1500 pixel bitmap give 3000 / 1500 = 2. A map height rounding to 0 falls back to
        // 1.
        this.scale = (float)Math.round(Float.parseFloat(map.getText("height"))) / bitmap.getHeight();
        if(this.scale==0) this.scale=1;

        pathDrawer.setinitScale(this.scale);

        final MapDataLoader loader = new MapDataLoader(this, new MapDataCallback(this), mapId, eventId, this.scale);
        loader.start();

        imageView.setImageDrawable(new BitmapWrapperDrawable(bitmap));
        // The matrix is read after the drawable is set, so it already reflects the new bitmap's
        // fit.
        matrix = imageView.getImageViewMatrix();
        pathDrawer.setMatrix(matrix);

        // The view background takes the colour of the top-left pixel, so the area outside the
        // image matches it.
        int bgcolor = bitmap.getPixel(0,0);
        imageView.setBackgroundColor(bgcolor);

        // Graph is already set up: route from the arguments if they hold one
        if(graph.isReady()) {
            routeFromBundle();
        }

        // An exhibitor or session given in the arguments becomes the selected marker and the view
        // scrolls to it; sessions use xpos and ypos columns.
        if (getArguments().containsKey("exhibitorid")) {
            final DataRecord item = DatabaseHelper.getFirst("exhibitors",
                    "id", getArguments().getString("exhibitorid"));
            ExhibitorMarker mark = new ExhibitorMarker(this, item, "x1", "y1", this.scale);
            addMarker(mark);
            centerOnMarker(mark);
        }

        if (getArguments().containsKey("sessionid")) {
            final DataRecord item = DatabaseHelper.getFirst("sessions",
                    "id", getArguments().getString("sessionid"));
            SessionMarker mark = new SessionMarker(this, item, "xpos", "ypos", this.scale);
            addMarker(mark);
            centerOnMarker(mark);
        }

        // Groups passed in the arguments get both their exhibitor markers and their count markers.
        if (getArguments().containsKey("groupid")) {
            ArrayList<String> groupIds = getArguments().getStringArrayList("groupid");

            for(String groupId : groupIds){
                loadGroupMarkers(groupId);
            }
            updateGroupMarkers(groupIds);
        }
    }

    /**
     * Converts a view touch point to image coordinates by undoing translation and the x scale,
     * applied to both axes. Example: touch (300, 200), translation (-100, 50), scale 2 gives (200,
     * 75). The marker closest by distanceTo wins; a group marker selects its groups, any other
     * becomes the single selected marker and is centred.
     */
    final void selectNearestMarker(final float x, final float y){
        float scale = getMatrixValue(Matrix.MSCALE_X);
        float mapX = (x - getMatrixValue(Matrix.MTRANS_X)) / scale;
        float mapY = (y - getMatrixValue(Matrix.MTRANS_Y)) / scale;

        float distance;
        Marker selMarker = null;
        float minDistance = Float.MAX_VALUE;

        for(Marker marker : markers){
            if(selMarker == null){
                minDistance = marker.distanceTo(mapX, mapY);
                selMarker = marker;
            } else {
                distance = marker.distanceTo(mapX, mapY);
                if(distance < minDistance){
                    selMarker = marker;
                    minDistance = distance;
                }
            }
        }

        if(selMarker != null){
            if(selMarker instanceof GroupMarker){
                ((GroupMarker)selMarker).selectGroups(selectedGroupIds);
            } else {
                selMarker.select();
            }

            if(!(selMarker instanceof GroupMarker)) {
                addMarker(selMarker);
                centerOnMarker(selMarker);
            }
        }
    }

    /**
     * Computes the scroll needed to move the marker's on-screen position to the view centre.
     * Example: marker x 100, scale 2, offset -50, width 1000: the marker sits at 150 and scrollX
     * is -200 + 500 + 50 = 350.
     */
    public void centerOnMarker(Marker marker){
        float scale = getMatrixValue(Matrix.MSCALE_X);

        float offX = getMatrixValue(Matrix.MTRANS_X);
        float offY = getMatrixValue(Matrix.MTRANS_Y);

        int height = imageView.getMeasuredHeight();
        int width = imageView.getMeasuredWidth();

        float scrollX = -(marker.x * scale) + width/2 - offX;
        float scrollY = -(marker.y * scale) + height/2 - offY;

        imageView.scrollBy(scrollX, scrollY, 1000.0);
        imageView.invalidate();
    }

    /**
     * Created when the fragment is constructed and attached to the image view in
     * onActivityCreated.
     */
    private View.OnTouchListener touchListener = new MapTouchListener(this);

    /**
     * Stores the selection even when empty, then for each group marker counts the exhibitors on
     * its map belonging to any selected group and adds a count marker where the count is not zero.
     */
    final void updateGroupMarkers(ArrayList<String> groupIds){
        selectedGroupIds = groupIds;

        if(groupIds == null || groupIds.size() == 0){
            return;
        }

        // Builds an escaped IN list, for example "'12','15'" for groups 12 and 15.
        StringBuilder groupList = new StringBuilder();
        for(String groupId : groupIds){
            if(groupList.length() > 0)
                groupList.append(",");

            groupList.append(sqlText(groupId));
        }

        for(Marker mark : markers){
            if(mark instanceof GroupMarker){
                GroupMarker groupMark = (GroupMarker)mark;

                List<DataRecord> countset = DatabaseHelper.query(String.format("SELECT COUNT(exhibitors.id) AS count FROM exhibitors INNER JOIN groupitems ON groupitems.itemtable == 'exhibitor' AND groupitems.itemid == exhibitors.id WHERE exhibitors.mapid = %1$s AND groupitems.groupid IN (%2$s)", sqlText(groupMark.mapId), groupList.toString()));
                int count = Integer.parseInt(countset.get(0).getText("count"));

                if(count == 0)
                    continue;

                // The group marker's coordinates are multiplied by the scale before being handed
                // over together with the scale; no bitmap is passed for the count marker.
                CountMarker countMarker = new CountMarker(this, groupMark.x * this.scale, groupMark.y * this.scale, this.scale, count);
                countMarker.addToView(groupContainer, null, matrix);
            }
        }
    }
}
