/*
 * Stores one registration record as a JSON string in the private DRIVERSAPP_PREFS preferences
 * under PREFS_KEY, and reads it back. A lazily created singleton gives access to save and
 * getValue. getVehicleNumber decodes the stored JSON with Gson into a RegistrationModel and
 * returns its vehicle number.
 */
package com.obnovo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obnovo.model.RegistrationModel;

public class PreferenceUtils {
    private static final String PREFS_NAME = "DRIVERSAPP_PREFS";
    public static final String PREFS_KEY = "USER_REGISTERED_DATA";

    private static PreferenceUtils mPreferenceUtils;


    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized PreferenceUtils newInstance() {
        if (mPreferenceUtils == null) {
            mPreferenceUtils = new PreferenceUtils();
        }
        return mPreferenceUtils;
    }


    public void save(Context mContext, String text) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(PREFS_KEY, text);

        // commit writes synchronously, so a getValue right after save sees the new text.
        editor.commit();
       String value= getValue(mContext);
    }
    public String getValue( Context mContext) {
        SharedPreferences settings;

        settings = mContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Null when nothing has been saved yet.
        return settings.getString(PREFS_KEY, null);
    }

    public static String getVehicleNumber(Context mContext){
        PreferenceUtils mPreferenceUtils = PreferenceUtils.newInstance();
        String registrationJson = mPreferenceUtils.getValue(mContext);
        RegistrationModel mRegisterModel;
        // With no saved registration the result is null, and no JSON is parsed.
        if (registrationJson == null) {
            return null;
        }
        Gson gson = new Gson();
        mRegisterModel = gson.fromJson(registrationJson, RegistrationModel.class);
        return mRegisterModel.getVechileno();
    }
}
