package com.obnovo.googlemapRouter;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetDataFromUrl {

    public static String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        // Output format
        String output = "json";
        // Building the url to the web service

        String GOOGLE_DIRECTIONS_API_KEY = "YOUR_DIRECTIONS_API_KEY";
        // Google's address, unless a run sets the "directions.url" system property (tests: the stand-in back-end)
        return System.getProperty("directions.url", "https://maps.googleapis.com") + "/maps/api/directions/"+output+"?"+parameters+"&key="+GOOGLE_DIRECTIONS_API_KEY;
    }

    /**
     * A method to download json data from url
     */
    public static String getDataFromUrl(String url) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL urlIns = new URL(url);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) urlIns.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader brd = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = brd.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();
            brd.close();

        } catch (Exception e) {
        }
        finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}
