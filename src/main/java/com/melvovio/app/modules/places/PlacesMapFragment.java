/*
 * Shows places from the local database as markers on a Google map that lives in a child fragment.
 * onCreateView builds a FrameLayout with a fixed id, and onActivityCreated puts a
 * MySupportMapFragment into it; that host calls initMap once its own activity exists. LoadMap
 * removes the old markers, then runs the queries on a worker thread, polling until googleMap is
 * set. Back on the main thread it moves the camera and adds the markers. It records each marker's
 * place id so that a click on its info window opens that place's detail screen.
 */
package com.melvovio.app.modules.places;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.androidmapsextensions.MarkerOptions;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Database;
import com.melvovio.app.utils.ImageUtils;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

public class PlacesMapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener {

	/**
	 * The load in progress or the last one started; setGroupNames cancels it if it is still
	 * running before it starts a new one.
	 */
	LoadMap loadTask;
	/**
	 * It is volatile because doInBackground polls it from a worker thread while other code sets
	 * it, and MySupportMapFragment.onDestroyView clears it.
	 */
	volatile GoogleMap googleMap;
	/**
	 * The id given to the container layout, under which the child map fragment is looked up and
	 * replaced; being static, every instance shares it.
	 */
	public static int MAP_CONTAINER_ID = 5232813;
	/**
	 * When this is set, the place gets its own marker at (x, y) with x used as latitude and y as
	 * longitude, and the camera centres on it.
	 */
	private String selectedPlaceId;
	private double x;
	private double y;
	/**
	 * Holds the places shown when groupNames is null; it goes into the query through
	 * String.valueOf, so null becomes the string "null".
	 */
	private String parentId;
	/**
	 * When it is not null, markers come from the places in these named groups instead of from
	 * parentId.
	 */
	private ArrayList<String> groupNames;
	/**
	 * Built once and reused across view recreation, so the map fragment inside it survives.
	 */
	private FrameLayout containerLayout;
	/**
	 * Links each marker on the map to its place id; every load removes these markers from the map
	 * and clears the map first.
	 */
	private HashMap<Marker, String> markerPlaceIds = new HashMap<>();
	private boolean viewRestored;
	private MySupportMapFragment mapFragment;

	/**
	 * The map host resolves the extended map asynchronously and passes it to
	 * PlaceMapReadyCallback.
	 */
	private void initMap() {
		mapFragment.getExtendedMapAsync(new PlaceMapReadyCallback(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Prevent another map fragment from being created and added when the view is recreated.
		if (viewRestored) return;

		// A map fragment already registered under the container id is reused instead of being
		// created again.
		mapFragment = (MySupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(MAP_CONTAINER_ID);

		if (mapFragment == null) {
			mapFragment = MySupportMapFragment.newInstance(com.melvovio.app.modules.places.PlacesMapFragment.this);
			// Retaining keeps the map fragment and its map alive across configuration changes.
			mapFragment.setRetainInstance(true);
			getChildFragmentManager().beginTransaction().replace(MAP_CONTAINER_ID, mapFragment).commit();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The grant arrays are not read; the current state is checked again, and either location
		// permission is enough to turn on the my-location layer.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// If the map is not ready yet, the layer is not turned on here.
			if (googleMap != null)
				googleMap.setMyLocationEnabled(true);
		}
	}

	/**
	 * Null replacing a list clears it, and null replacing null returns with no reload. Any other
	 * value replaces the list and is sorted in place, which reorders the caller's list. Every case
	 * except the null-over-null one starts a fresh load.
	 */
	public void setGroupNames(ArrayList<String> groupNames) {
		if (this.groupNames != null && groupNames == null) {
			this.groupNames = null;
		} else if (this.groupNames == null && groupNames == null) {
			return;
		} else {
			this.groupNames = groupNames;
			Collections.sort(this.groupNames);
		}

		// cancel(true) interrupts the worker, so a load still waiting in the sleep loop returns at
		// once.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
			loadTask.cancel(true);

		loadTask = new LoadMap();
		loadTask.execute();
	}

	/**
	 * The values go straight into fields rather than the argument bundle.
	 */
	public static PlacesMapFragment newInstance(String parentId, String placeId, double x, double y, ArrayList<String> groupNames) {
		PlacesMapFragment fragment = new PlacesMapFragment();
		fragment.parentId = parentId;
		fragment.selectedPlaceId = placeId;
		fragment.x = x;
		fragment.y = y;
		fragment.groupNames = groupNames;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Opened from its launcher row rather than newInstance: the places are the launcher's.
		if (parentId == null && getArguments() != null) {
			parentId = getArguments().getString("launcherid");
		}
		// On later calls the container is detached from its old parent, because a view can have
		// only one parent at a time.
		if (containerLayout == null) {
			containerLayout = new FrameLayout(getActivity());
			containerLayout.setId(MAP_CONTAINER_ID);
		} else {
			ViewGroup parent = (ViewGroup) containerLayout.getParent();
			if (parent != null)
				parent.removeView(containerLayout);
			viewRestored = true;
		}
		return containerLayout;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// A click on the selected place's own marker does nothing.
		String placeId = markerPlaceIds.get(marker);

		if (selectedPlaceId != null && placeId.equals(selectedPlaceId))
			return;

		// Opens the detail screen of the clicked place, passing its id under "id".
		Intent i = new Intent();
		i.putExtra("id", markerPlaceIds.get(marker));
		Navigator.open(getActivity(), i, Navigator.PLACE_DETAIL,
				Strings.Localization.translateDeprecated(getActivity(), "place_title_detail"));
	}

	/**
	 * Each run rebuilds every marker. onPreExecute removes the old ones, doInBackground builds the
	 * new marker options and their bounds, and onPostExecute places the camera and adds the
	 * markers.
	 */
	class LoadMap extends AsyncTask<Void, Void, Void> {

		private ImageUtils.ImageLoader iconCache;
		private List<Options> markers;
		private LatLngBounds.Builder bounds;
		/**
		 * Holds the place ids already turned into markers in this load, so a place that is in
		 * several groups or has several marker icon rows gets only one marker.
		 */
		private HashSet<String> seenIds = new HashSet<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			iconCache = new ImageUtils.ImageLoader(getActivity());
			for (Map.Entry<Marker, String> entry : markerPlaceIds.entrySet()) {
				entry.getKey().remove();
			}
			markerPlaceIds.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Waits until the map callback has set googleMap, or until the load is cancelled.
			while (googleMap == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return null;
				}
			}

			// Pre-cache icons
			List<DataRecord> markerIcons = Database.DatabaseHelper.query("SELECT value FROM metavalues " +
					"WHERE parentType == 'place' AND type == 'markericon'");
			// Every place marker icon is preloaded so that getBitmap in readMarkers can find it.
			for (DataRecord markerIcon : markerIcons) {
				iconCache.preload(markerIcon.getText("value"));
			}

			if (groupNames == null) {
				// Places under parentId, each left-joined to its marker icon value, skipping rows
				// whose lat or lon is stored as exactly '0.000000'.
				String query = "SELECT places.id, places.lat, places.title, places.lng AS lon, metavalues.value AS marker " +
								"FROM places " +
								"LEFT OUTER JOIN metavalues " +
								"ON metavalues.parentId == places.id AND metavalues.parentType == 'place' AND metavalues.type == 'markericon' " +
								"WHERE places.parentId == ? " +
								"AND lat != '0.000000' AND lon != '0.000000' " +
								"ORDER BY title";

				Cursor cursor = Database.DatabaseHelper.getDatabase().rawQuery(query, new String[]{String.valueOf(parentId)});
				markers = readMarkers(cursor);
			} else {
				markers = new ArrayList<>();
				// One query runs per group, in sorted name order, and its results are appended;
				// seenIds drops places that were already added.
				for (String currentGroupName : groupNames) {
					String query = "SELECT places.id, places.lat, places.title, places.lng AS lon, metavalues.value AS marker " +
									"FROM places " +
									"LEFT OUTER JOIN metavalues " +
									"ON metavalues.parentId == places.id AND metavalues.parentType == 'place' AND metavalues.type == 'markericon' " +
									"WHERE places.id " +
									"IN (SELECT itemid FROM groupitems WHERE groupid IN (SELECT id FROM groups WHERE groups.name == ?)) " +
									"AND lat != '0.000000' AND lon != '0.000000' " +
									"ORDER BY title";

					Cursor cursor = Database.DatabaseHelper.getDatabase().rawQuery(query, new String[]{String.valueOf(currentGroupName)});

					markers.addAll(readMarkers(cursor));
				}
			}

			// The selected place is added as an extra marker, titled from the exhibitors record
			// whose id is selectedPlaceId with its "ex:" prefix removed.
			if (selectedPlaceId != null) {
				Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.marker_premium)).getBitmap();

				if (ThemeColors.getDrawable(getActivity(), "navigationMarker") != null)
					bitmap = ((BitmapDrawable) ThemeColors.getDrawable(getActivity(), "navigationMarker")).getBitmap();
				markers.add(new Options(selectedPlaceId, new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(new LatLng(x, y)).title(Html.fromHtml(Database.DatabaseHelper.getRecord("exhibitors", "id", selectedPlaceId.replace("ex:", "")).getText("name")).toString()), new LatLng(x, y)));
			}

			// The bounds cover every marker, the selected one included, and are used only when no
			// place is selected.
			bounds = new LatLngBounds.Builder();
			for (Options o : markers) {
				bounds.include(o.position);
			}

			return null;
		}

		/**
		 * Turns each cursor row into marker options. The icon is the place's own marker icon if
		 * the cache has it; otherwise it is the theme's "navigationMarker" drawable, or
		 * marker_premium when the theme has none.
		 */
		public List<Options> readMarkers(Cursor cursor) {
			List<Options> markerList = new ArrayList<>();

			int col1 = cursor.getColumnIndex("id");
			int col2 = cursor.getColumnIndex("lat");
			int col3 = cursor.getColumnIndex("lon");
			int colname = cursor.getColumnIndex("title");
			int col4marker = cursor.getColumnIndex("marker");

			Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.marker_premium)).getBitmap();

			if (ThemeColors.getDrawable(getActivity(), "navigationMarker") != null)
				bitmap = ((BitmapDrawable) ThemeColors.getDrawable(getActivity(), "navigationMarker")).getBitmap();

			if (cursor.moveToFirst()) {
				do {
					// Inside a do-while, continue jumps to the loop condition, so moveToNext still
					// moves on to the next row.
					if (seenIds.contains(cursor.getString(col1))) continue;
					// A place's own marker icon takes precedence over the default one.
					Bitmap markerBitmap = iconCache.getBitmap(cursor.getString(col4marker));
					markerList.add(new Options(cursor.getString(col1), new MarkerOptions()
									.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap != null ? markerBitmap : bitmap)).position(new LatLng(cursor.getDouble(col2), cursor.getDouble(col3)))
									.title(TextFormatter.format(Html.fromHtml(cursor.getString(colname)).toString())),
							new LatLng(cursor.getDouble(col2), cursor.getDouble(col3))));
					seenIds.add(cursor.getString(col1));
				} while (cursor.moveToNext());
			}

			return markerList;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// If the fragment is no longer attached, no markers are added.
			if (getActivity() == null) {
				return;
			}

			// With a selected place, the camera centres on it at zoom 10. Otherwise it fits every
			// marker with 70 pixels of padding, and with no markers the camera stays where it is.
			if (selectedPlaceId != null) {
				LatLng latLng = new LatLng(x, y);
				if (googleMap != null) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f));
				}
			} else if (markers.size() > 0) {
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds.build(), 70);
				if (googleMap != null) {
					googleMap.moveCamera(cu);
				}
			}
			// googleMap is checked for each marker because onDestroyView may have cleared it since
			// the load began.
			for (Options options : markers) {
				if (googleMap != null) {
					markerPlaceIds.put(googleMap.addMarker(options.markerOptions), options.placeId);
				}
			}
		}

		/**
		 * The position is kept apart from the marker options so that doInBackground can build the
		 * bounds from it.
		 */
		public class Options {

			public MarkerOptions markerOptions;
			public String placeId;
			public LatLng position;

			public Options(String placeId, MarkerOptions markerOptions, LatLng position) {
				this.placeId = placeId;
				this.markerOptions = markerOptions;
				this.position = position;
			}

		}

	}

	/**
	 * Map host that tells its owner when the map may load and clears the owner's map reference in
	 * P(). The map-extension library's own SupportMapFragment is built on the pre-androidx support
	 * library (it needs Jetifier, which this build does not run), so the host is the Maps SDK's
	 * fragment and the extended map comes from the library's factory, as in that fragment.
	 */
	public static class MySupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {

		/**
		 * The callback runs once the SDK map is ready and receives it wrapped by the extension
		 * library.
		 */
		void getExtendedMapAsync(final com.androidmapsextensions.OnMapReadyCallback callback) {
			getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
				@Override
				public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
					callback.onMapReady(com.androidmapsextensions.impl.ExtendedMapFactory.create(map, getActivity()));
				}
			});
		}

		public static MySupportMapFragment newInstance(PlacesMapFragment owner) {
			MySupportMapFragment fragment = new MySupportMapFragment();
			fragment.owner = owner;
			return fragment;
		}

		/**
		 * Only newInstance sets this; a host that the system re-creates has a null owner, so both
		 * hooks below do nothing.
		 */
		PlacesMapFragment owner;

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			if (owner != null) {
				// With this cleared, an ongoing load adds no markers and a new load waits until a
				// map is set again.
				owner.googleMap = null;
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (owner != null) {
				// The map is requested only once this host's activity exists.
				owner.initMap();
			}
		}
	}

}
