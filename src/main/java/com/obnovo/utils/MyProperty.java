/*
 * Reads key-value settings from the app.properties asset into one static Properties object shared
 * by all callers. The typed getters load the file the first time, and again whenever the cached
 * set is empty. They then trim the raw value and parse it as needed.
 */
package com.obnovo.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class MyProperty {
    private static Properties properties;
    private static String file = "app.properties";
    private Context context;

    public MyProperty(Context context) {
        super();
        this.context = context;
    }

    /**
     * Always reloads and replaces the shared cache. If opening or reading the asset fails, the
     * message is printed and the set is left empty.
     */
    public static Properties getMyProperties(Context cont) {
        try {
            properties = new Properties();
            InputStream ins = cont.getAssets().open(file);
            properties.load(ins);
            ins.close();
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
        return properties;
    }

    public static String getProperty(String name, Context cont) {
        if (properties == null || properties.size() <= 0) {
            getMyProperties(cont);
        }
        return properties.getProperty(name).trim();
    }

    public static int getPropertyInt(String name, Context cont) {
        if (properties == null || properties.size() <= 0) {
            getMyProperties(cont);
        }
        // The value must be a plain integer after trimming, e.g. " 30 " gives 30. Anything else
        // throws NumberFormatException.
        return Integer.parseInt(properties.getProperty(name).trim());
    }
    public static double getPropertyDouble(String name, Context cont) {
        if (properties == null || properties.size() <= 0) {
            getMyProperties(cont);
        }
        return Double.parseDouble(properties.getProperty(name).trim());
    }


}
