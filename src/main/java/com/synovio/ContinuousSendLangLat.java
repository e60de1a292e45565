/*
 * As a started service it asks each provider from providers() for updates. Fixes then arrive in
 * onLocationChanged on the main thread, which formats the fix, saves it and hands the upload to a
 * background task. A subclass overrides only providers(), while registration, formatting and
 * upload stay here. onDestroy removes this one listener from every provider at once.
 */
package com.synovio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Follows this phone's location through the GPS and network providers, stores each one as
 * userLangLat ("<longitude> <latitude> <date time>") and sends it to the server for the saved
 * user_mobile, so that the users who track this phone see it.
 */
public class ContinuousSendLangLat extends Service implements LocationListener {
    /**
     * These are the hints for the smallest gap between updates, one minute and ten metres. Each
     * registered provider applies them separately.
     */
    private static final long MIN_TIME = 60000;
    private static final float MIN_DISTANCE = 10;
    LocationManager locationManager;

    /** The providers asked for updates. */
    String[] providers() {
        return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : providers()) {
            locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
        }
        // START_STICKY asks the system to recreate the service after killing it. onStartCommand
        // then runs again with a null intent, which is unused here, and registers anew.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix's own time is formatted in the device's time zone, with hh on the 12-hour clock.
        // Locale.US keeps AM and PM in English, so 21:05 is written as 09:05 PM after the day,
        // month and year.
        String date_time = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).format(new Date(location.getTime()));
        // Longitude comes first. A fix at 88.25 east and 22.5 north gives "88.25 22.5 " followed
        // by the date and time.
        String lang_lat = location.getLongitude() + " " + location.getLatitude() + " " + date_time;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes before returning, so the latest fix is stored even if the upload that
        // follows fails.
        sharedPreferences.edit().putString("userLangLat", lang_lat).commit();
        String user_mobile = sharedPreferences.getString("user_mobile", "user_mobile");
        // The default value doubles as the not-logged-in marker. Until a mobile has been saved,
        // the fix is kept locally but not sent.
        if (!user_mobile.equals("user_mobile")) {
            new SendLangLatAsynTask().execute(user_mobile, lang_lat);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Static, so it holds no reference to the service. The answer returned by post is not used.
     */
    private static class SendLangLatAsynTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return ServerActivity.post(ServerActivity.address("update-lan.php", "mob", params[0], "lan", params[1]));
        }
    }
}
