package net.caltano.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known position as "lat,lng", or "" when none is known or allowed.
 */
public final class GeoHelper {
    public static String getGeo(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Uses the passive provider only, so no new fix is requested.
            Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location != null) {
                return location.getLatitude() + "," + location.getLongitude();
            }
        } catch (Exception e) {
            // A missing location permission or service lands here and yields "".
            EventLogger.log(e);
        }
        return "";
    }
}
