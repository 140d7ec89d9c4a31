/*
 * Reads the device's last known position for the map screen and offers a dialog that sends the
 * user to the system location settings. The constructor takes the LocationManager from the given
 * Context and keeps the Activity, which getLocation uses for the permission check and
 * showSettingsAlert uses to build the dialog and start the settings screen. canGetLocation only
 * reports whether a provider is switched on. The latitude and longitude getters each make a fresh
 * lookup, so two calls in a row can read from different fixes.
 */
package tj.agroinform.hosil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

/**
 * The phone's location for the map screen, read from Android's LocationManager through the GPS
 * or the network provider.
 */
public class LatitudeLongitude {

    private LocationManager locationManager;
    private Activity activity;

    public LatitudeLongitude(Context context, Activity activity) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.activity = activity;
    }

    /**
     * True when either the GPS or the network provider is enabled. It checks neither permission
     * nor whether a fix exists, so getLatitude can still give 0 after this returns true.
     */
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Last known latitude, from GPS before the network; 0 when there is none or the location
     * permission is not granted.
     */
    public double getLatitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLatitude();
    }

    /**
     * Same lookup and same 0 fallback as getLatitude, made again on each call.
     */
    public double getLongitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLongitude();
    }

    private Location getLocation() {
        // Either fine or coarse permission is enough. Null is returned only when both are missing,
        // and before getLastKnownLocation is called, which Android rejects with a
        // SecurityException without permission.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity,
            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // The cached GPS fix wins. The network provider is asked only when GPS has none, and both
        // can be null when no provider has a fix yet. No new fix is requested.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * The dialog is shown without waiting for the user, and the providers are not checked again
     * afterwards.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Настройки местоположения");
        builder.setMessage("Определение местоположения выключено. Включить его в настройках?");
        builder.setPositiveButton("Настройки", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        // With a null listener the negative button only dismisses the dialog.
        builder.setNegativeButton("Отмена", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
