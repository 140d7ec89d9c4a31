/*
 * Drives MapsActivity under Robolectric with both location permissions granted, GPS enabled and a
 * GPS fix at a starting point. It then works the bottom navigation through drawing, clearing,
 * saving and leaving. Each point of a field is taken by moving the GPS fix with moveTo and then
 * pressing the draw item, so the order of moveTo and press decides the polygon. Every press and
 * dialog click is followed by idling the main looper, so that work the activity posted has run
 * before the checks. Results are read from menu titles, the area label, toasts, the latest dialog
 * and the polygons table.
 */
package tj.agroinform.hosil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private Application app;
    private LocationManager locationManager;
    private MapsActivity activity;
    private BottomNavigationView nav;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The starting fix, 38.56, 68.77. The camera and the first drawn point are expected here.
        moveTo(38.56, 68.77);
    }

    private void moveTo(double latitude, double longitude) {
        // Replaces GPS's last known location, which LatitudeLongitude.getLocation reads before the
        // network provider.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void start() {
        // user_id is passed as the text "7", and the saved polygon row later holds the integer 7.
        Intent intent = new Intent(app, MapsActivity.class).putExtra("user_id", "7");
        // setup() takes the activity through create, start and resume before the looper is idled.
        activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        idle();
        nav = activity.findViewById(R.id.bottom_navigation);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int itemId) {
        nav.setSelectedItemId(itemId);
        idle();
    }

    private String title(int itemId) {
        return nav.getMenu().findItem(itemId).getTitle().toString();
    }

    /** Enters draw mode and adds a triangle of about 111 m by 87 m. */
    private void drawTriangle() {
        // The first press enters draw mode and the second adds the starting fix. After that, each
        // moveTo and press adds one more corner. The result is a right triangle with legs of about
        // 111.2 m and 87.0 m, whose half product is near the 4834.12 m² expected below.
        press(R.id.action_draw_map);
        press(R.id.action_draw_map);
        moveTo(38.561, 68.77);
        press(R.id.action_draw_map);
        moveTo(38.561, 68.771);
        press(R.id.action_draw_map);
    }

    private void save(String name) {
        press(R.id.action_share);
        // The name is typed straight into the activity's measureName field of the open save
        // dialog.
        activity.measureName.setText(name);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private String area() {
        return ((TextView) activity.findViewById(R.id.area_textview)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The newest dialog must still be showing, so a test cannot act on one that has already
        // closed.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void opensMapOnPhoneLocation() {
        start();
        GoogleMap map = activity.myGooglemap;
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(map.isMyLocationEnabled());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        assertEquals(38.56, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(68.77, map.getCameraPosition().target.longitude, 1e-9);
        // The zoom is kept as text under camera_zoom in the default preferences, in Float.toString
        // form.
        assertEquals(Float.toString(map.getCameraPosition().zoom),
            PreferenceManager.getDefaultSharedPreferences(app).getString("camera_zoom", null));
    }

    @Test
    public void withoutPermissionShowsSettingsAlertAndAsksForIt() {
        // Both permissions are revoked before start. The activity must then show the settings
        // dialog, leave my-location off and request permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        assertEquals("Настройки", latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(activity.myGooglemap.isMyLocationEnabled());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        shadowOf(app).grantPermissions(asked);
        // The shadow is granted first, then a result with request code 1 is delivered. The
        // callback has to turn the my-location layer on.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.myGooglemap.isMyLocationEnabled());
    }

    @Test
    public void addPointWithoutLocationFixAddsNothing() {
        // With the GPS fix cleared there is no position, so adding a point is refused with a toast
        // and the area stays empty.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        start();
        press(R.id.action_draw_map);
        press(R.id.action_draw_map);
        assertEquals("", area());
        assertEquals("Местоположение еще не определено", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationOffAlertOpensSettings() {
        // With both providers off, pressing the draw item keeps its title and shows
        // LatitudeLongitude's settings dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start();
        press(R.id.action_draw_map);
        assertEquals("Создать", title(R.id.action_draw_map));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void drawsFieldFromPhoneLocationsAndShowsArea() {
        start();
        press(R.id.action_draw_map);
        // Entering draw mode relabels all three items, and the area stays empty until a point
        // exists.
        assertEquals("Добавить точки", title(R.id.action_draw_map));
        assertEquals("Очистить", title(R.id.action_saved_polygons));
        assertEquals("Сохранить", title(R.id.action_share));
        assertEquals("", area());
        drawTriangle();
        // 4834.12 m² divided by 10 000 is 0.483 ha, shown to two places as 0.48.
        assertEquals("4834.12 м² (0.48 га)", area());
        // 38.5605 is midway between the lowest and highest latitudes, 38.56 and 38.561. It is the
        // bounds centre, not the corner average of about 38.5607.
        assertEquals(38.5605, activity.myGooglemap.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void clearLeavesDrawModeAndDropsPoints() {
        start();
        drawTriangle();
        // In draw mode this item clears the points and leaves draw mode, so the normal titles
        // return.
        press(R.id.action_saved_polygons);
        assertEquals("Создать", title(R.id.action_draw_map));
        assertEquals("Сохраненные", title(R.id.action_saved_polygons));
        assertEquals("Назад", title(R.id.action_share));
        press(R.id.action_draw_map);
        press(R.id.action_draw_map);
        // A single new point gives 0.0 m², so none of the earlier three points remain.
        assertEquals("0.0 м² (0.0 га)", area());
    }

    @Test
    public void savingFewerThanThreePointsWarns() {
        start();
        press(R.id.action_draw_map);
        press(R.id.action_draw_map);
        press(R.id.action_share);
        assertEquals("Сохранить", title(R.id.action_share));
        // One point is too few: the save is refused and the item keeps its draw-mode title.
        assertEquals("Выберите минимум 3 точки", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void savesNamedFieldWithSnapshot() {
        start();
        drawTriangle();
        save("Поле 1");
        assertEquals("Назад", title(R.id.action_share));

        Cursor c = new DBHelper(app).getDatabase().rawQuery("SELECT * FROM polygons", null);
        assertTrue(c.moveToFirst());
        assertEquals("Поле 1", c.getString(c.getColumnIndex("name")));
        // The stored area is the same rounded number the label shows.
        assertEquals(4834.12, c.getDouble(c.getColumnIndex("area")), 1e-9);
        assertEquals(7, c.getInt(c.getColumnIndex("user_id")));
        // Coordinates are a JSON array in drawing order, starting with the starting fix.
        assertTrue(c.getString(c.getColumnIndex("coordinates")).startsWith("[{\"latitude\":38.56,\"longitude\":68.77}"));
        // center_polygon holds the same bounds centre the camera moved to.
        assertTrue(c.getString(c.getColumnIndex("center_polygon")).contains("38.5605"));
        assertTrue(new File(c.getString(c.getColumnIndex("img"))).length() > 0);
        c.close();
    }

    @Test
    public void secondFieldSavedInOneVisitHoldsOnlyItsPoints() {
        start();
        drawTriangle();
        save("Поле 1");
        // Returning the fix to the start makes the second triangle repeat the first.
        moveTo(38.56, 68.77);
        drawTriangle();
        save("Поле 2");

        Cursor c = new DBHelper(app).getDatabase().rawQuery("SELECT coordinates, area FROM polygons ORDER BY name", null);
        assertTrue(c.moveToFirst());
        String first = c.getString(0);
        assertTrue(c.moveToNext());
        // Identical coordinates show that the second save did not carry over the first field's
        // points.
        assertEquals(first, c.getString(0));
        // The second row's area is one triangle's area, not the area of six points.
        assertEquals(4834.12, c.getDouble(1), 1e-9);
        c.close();
    }

    @Test
    public void snapshotNotWrittenStillSavesField() throws Exception {
        // delete() fails when the directory is missing or not empty, which the assert catches. It
        // has to go so that the link can take its path.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Pictures becomes a folder that no one, root included, may write a file in.
        assertTrue(pictures.delete());
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc"));
        start();
        drawTriangle();
        save("Поле 1");

        Cursor c = new DBHelper(app).getDatabase().rawQuery("SELECT name FROM polygons", null);
        assertTrue(c.moveToFirst());
        assertEquals("Поле 1", c.getString(0));
        c.close();
        // The only sign of the failed image is this toast, while the row is still written.
        assertEquals("Снимок не сохранен.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedOpensListAndBackCloses() {
        start();
        press(R.id.action_saved_polygons);
        // Outside draw mode this item opens the saved list without finishing the map, and the
        // share item then acts as Back and finishes it.
        assertEquals(SavedMapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        press(R.id.action_share);
        assertTrue(activity.isFinishing());
    }
}
