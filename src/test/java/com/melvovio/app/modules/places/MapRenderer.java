package com.melvovio.app.modules.places;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Google Maps renderer, which does not run here: it initialises the map factories as
 * the renderer would and gives a map (android-maps-extensions' GoogleMap) that keeps the markers
 * the app adds to it, to hand to the app's map-ready callback.
 */
public class MapRenderer {

    /** The markers added, with the options each was added with. */
    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<Marker> added = new ArrayList<>();
    public Object infoWindowClickListener;
    public final GoogleMap map;

    public MapRenderer() throws Exception {
        CameraUpdateFactory.zza(stub(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(stub(zze.class));
        Constructor<UiSettings> settings = UiSettings.class.getDeclaredConstructor(IUiSettingsDelegate.class);
        settings.setAccessible(true);
        UiSettings uiSettings = settings.newInstance(stub(IUiSettingsDelegate.class));
        map = (GoogleMap) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{GoogleMap.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "addMarker":
                    markers.add((MarkerOptions) args[0]);
                    Marker marker = stub(Marker.class);
                    added.add(marker);
                    return marker;
                case "getUiSettings":
                    return uiSettings;
                case "setOnInfoWindowClickListener":
                    infoWindowClickListener = args[0];
                    return null;
                default:
                    return basic(proxy, method.getName(), method.getReturnType(), args);
            }
        });
    }

    /** A renderer-side object that answers every call with a neutral value (wrapping its argument where an object is wanted). */
    @SuppressWarnings("unchecked")
    static <T> T stub(Class<T> type) {
        return (T) Proxy.newProxyInstance(MapRenderer.class.getClassLoader(), new Class[]{type},
                (proxy, method, args) -> basic(proxy, method.getName(), method.getReturnType(), args));
    }

    private static Object basic(Object proxy, String name, Class<?> returns, Object[] args) {
        if (name.equals("equals")) {
            return proxy == args[0];
        } else if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        } else if (name.equals("toString")) {
            return "renderer object";
        } else if (returns == boolean.class) {
            return false;
        } else if (returns == int.class || returns == float.class || returns == double.class) {
            return returns == int.class ? (Object) 0 : returns == float.class ? (Object) 0f : (Object) 0d;
        } else if (returns.getSimpleName().equals("IObjectWrapper")) {
            return ObjectWrapper.wrap(args == null ? new Object() : args[0]);
        }
        return null;
    }

    public List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MarkerOptions options : markers) {
            titles.add(options.getTitle());
        }
        return titles;
    }
}
