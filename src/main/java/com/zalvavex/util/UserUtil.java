/*
 * Fills a Userinfo with a device identifier and a GPS position. The identifier is looked up on a
 * background thread. The position comes from the last known GPS fix or, if there is none, from a
 * listener that stores the first update and then unregisters. Both values may reach the Userinfo
 * after the setter has returned.
 */
package com.zalvavex.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zalvavex.cpb.model.Userinfo;

/**
 * The user tracking utils.
 * <p>
 * Make sure have <uses-permission
 * android:name="android.permission.INTERNET"/> and <uses-permission
 * android:name="android.permission.ACCESS_FINE_LOCATION"/> permission
 */
public class UserUtil {

    private static final boolean isPC = true;

    private static final String DEFAULT_MAC = "B8:AC:6F:37:D5:9V";

    /**
     * Returns the fixed DEFAULT_MAC string, so the result is never null.
     */
    private static String getMacAddr(Context c) {
        return DEFAULT_MAC;
    }

    /**
     * Tries up to time times, sleeping 2 s after each null result, so with time 3 the wait is at
     * most about 6 s. A time of zero or less returns null without trying. Because the lookup never
     * gives null, the first try ends the loop.
     */
    public static synchronized String getMacAddr(Context c,int time) {
        String mac = null;
        while (mac == null && time > 0) {
            mac = getMacAddr(c);
            if (mac == null) {
                L.i("The uid is null");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                time--;
            }
        }
        return mac;
    }

    public static void setMacAddr(final Context c, final Userinfo u) {
        new Thread() {
            @Override
            public void run() {
                String mac = getMacAddr(c,3);
                u.setMacAddr(mac);
            }
        }.start();
    }

    /**
     * Make sure have <uses-permission
     * android:name="android.permission.ACCESS_LOCATION"
     * /><uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"
     * /><uses-permission android:name="android.permission.ACCESS_GPS"/>
     * permission
     */
    public static void setGPS(Context c, final Userinfo u) {
        final LocationManager locM = (LocationManager) c
                .getSystemService(Context.LOCATION_SERVICE);
        // Uses only the GPS provider's cached fix and stores it as latitude, then longitude.
        Location loc = locM.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (loc != null) {
            double[] s = new double[2];
            s[0] = loc.getLatitude();
            s[1] = loc.getLongitude();
            u.setGps(s);
        } else {
            // Asks for updates at most every 1000 ms or 10 m. This overload delivers through the
            // calling thread's Looper, so the calling thread needs one.
            locM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10,
                    new LocationListener() {
                        @Override
                        public void onStatusChanged(String provider, int status,
                                Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            // If GPS is disabled the wait ends without a position being set.
                            locM.removeUpdates(this);
                        }

                        @Override
                        public void onLocationChanged(Location location) {
                            double[] s = new double[2];
                            s[0] = location.getLatitude();
                            s[1] = location.getLongitude();
                            u.setGps(s);
                            // Unregistering after the first fix makes this a one-shot request.
                            locM.removeUpdates(this);
                        }
                    });
        }
    }

}
