package com.melvovio.app.modules.floorplan.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The routing network of the event: the points of all its maps (indoor_routing_points) joined by
 * the paths between them (indoor_routing_paths, startpoint to endpoint, both ways). A path may
 * join points of two maps (stairs, lifts). findPath gives the shortest route from the start over
 * the paths, each as long as the straight line between its points in map coordinates.
 */
public class Graph {

    public interface SetupListener {
        void onSetupFinished();
    }

    /** A routing point: its id, map and position in stored map coordinates. */
    public static class Vertex {
        public final String id;
        public final String mapId;
        public final String x;
        public final String y;

        public Vertex(String id, String mapId, String x, String y) {
            this.id = id;
            this.mapId = mapId;
            this.x = x;
            this.y = y;
        }

        float distanceTo(Vertex other) {
            float dx = Marker.number(x) - Marker.number(other.x);
            float dy = Marker.number(y) - Marker.number(other.y);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }

    private final String mapId;
    private final String eventId;
    private final Map<String, Vertex> vertices = new HashMap<>();
    private final Map<String, List<Vertex>> edges = new HashMap<>();
    private volatile boolean ready;
    private Vertex start;

    public Graph(String mapId, String eventId) {
        this.mapId = mapId;
        this.eventId = eventId;
    }

    /** Reads the network in the background; the listener hears on the main thread when it is ready. */
    public void setup(Context context, final SetupListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSetupFinished();
                    }
                });
            }
        }).start();
    }

    private synchronized void load() {
        for (DataRecord point : rows("SELECT id, mapid, x, y FROM indoor_routing_points WHERE mapid IN (SELECT id FROM map WHERE eventid = ?)", eventId)) {
            vertices.put(point.getText("id"), new Vertex(point.getText("id"), point.getText("mapid"), point.getText("x"), point.getText("y")));
            edges.put(point.getText("id"), new ArrayList<Vertex>());
        }
        for (DataRecord path : rows("SELECT startpoint, endpoint FROM indoor_routing_paths", null)) {
            Vertex a = vertices.get(path.getText("startpoint"));
            Vertex b = vertices.get(path.getText("endpoint"));
            if (a != null && b != null) {
                edges.get(a.id).add(b);
                edges.get(b.id).add(a);
            }
        }
        ready = true;
    }

    static List<DataRecord> rows(String sql, String arg) {
        return DatabaseHelper.rawQuery(sql, arg == null ? null : new String[]{arg});
    }

    public boolean isReady() {
        return ready;
    }

    public void setStart(Vertex start) {
        this.start = start;
    }

    /**
     * The shortest route from the start to end (Dijkstra), both included, as the network's own
     * points; null when either point is not in the network or no paths lead from one to the other.
     */
    public synchronized List<Vertex> findPath(Vertex end) {
        if (start == null || end == null || !vertices.containsKey(start.id) || !vertices.containsKey(end.id)) {
            return null;
        }
        Map<String, Float> distance = new HashMap<>();
        Map<String, Vertex> previous = new HashMap<>();
        Set<String> done = new HashSet<>();
        distance.put(start.id, 0f);
        while (true) {
            Vertex nearest = null;
            for (Map.Entry<String, Float> entry : distance.entrySet()) {
                if (!done.contains(entry.getKey()) && (nearest == null || entry.getValue() < distance.get(nearest.id))) {
                    nearest = vertices.get(entry.getKey());
                }
            }
            if (nearest == null) {
                return null;
            }
            if (nearest.id.equals(end.id)) {
                break;
            }
            done.add(nearest.id);
            for (Vertex next : edges.get(nearest.id)) {
                float through = distance.get(nearest.id) + nearest.distanceTo(next);
                if (!done.contains(next.id) && (!distance.containsKey(next.id) || through < distance.get(next.id))) {
                    distance.put(next.id, through);
                    previous.put(next.id, nearest);
                }
            }
        }
        List<Vertex> route = new ArrayList<>();
        for (Vertex at = vertices.get(end.id); at != null; at = previous.get(at.id)) {
            route.add(0, at);
        }
        return route;
    }
}
