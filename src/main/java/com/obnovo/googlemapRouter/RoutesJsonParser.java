/*
 * Turns a directions JSON response into point lists. parse walks each route, then its legs, then
 * their steps, and passes each step's encoded polyline string to decodePoly. Each decoded point
 * becomes a map whose "lat" and "lng" values are decimal strings. All the points of one route,
 * across all its legs and steps, are joined in order into one flat list. decodePoly keeps running
 * latitude and longitude totals through the whole string, because each encoded pair is an offset
 * from the previous point.
 */
package com.obnovo.googlemapRouter;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesJsonParser {

    /**
     * The result holds one list per entry of "routes", in response order. On a JSONException the
     * stack trace is printed, and on any other exception nothing is printed. In both cases the
     * routes finished so far are returned, and the route being built is dropped because routes.add
     * comes after its loops.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = null;
        JSONArray jLegs = null;
        JSONArray jSteps = null;

        try {
            jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

                for (int j = 0; j < jLegs.length(); j++) {
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = "";
                        polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePoly(polyline);

                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("lat", Double.toString(list.get(l).latitude));
                            hm.put("lng", Double.toString(list.get(l).longitude));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return routes;
    }

    // Method to decode polyline points
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            int dlat, dlng;

            while(true) {
                // Each character minus 63 gives a chunk of up to six bits. The low five bits are
                // data, placed at increasing shifts, and the 0x20 bit means another chunk follows.
                // For example, '?' gives 0, which ends the number with value 0.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;

                if (b < 0x20) {
                    break;
                }
            }

            // The lowest bit carries the sign. An odd result is negative: result 3 gives ~(1) =
            // -2, while result 4 gives 2.
            if ((result & 1) != 0) {
                dlat = ~(result >> 1);
            } else {
                dlat = result >> 1;
            }

            lat += dlat;
            shift = 0;
            result = 0;

            while(true) {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;

                if (b < 0x20) {
                    break;
                }
            }

            if ((result & 1) != 0) {
                dlng = ~(result >> 1);
            } else {
                dlng = result >> 1;
            }

            lng += dlng;

            // The totals are whole numbers scaled by 100000, so a running lat of 3850000 becomes
            // 38.5 degrees.
            LatLng p = new LatLng((((double) lat / 100000)), (((double) lng / 100000)));
            poly.add(p);
        }

        return poly;
    }
}
