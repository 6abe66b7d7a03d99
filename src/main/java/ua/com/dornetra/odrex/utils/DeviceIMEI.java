package ua.com.dornetra.odrex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import ua.com.dornetra.odrex.App;

/** A device id that stays the same for this installation (no IMEI is read). */
public class DeviceIMEI {

    public static String getDeviceIMEI() {
        SharedPreferences prefs = App.getAppContext().getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
