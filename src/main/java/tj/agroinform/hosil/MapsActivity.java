/*
 * Lets the user outline a field on a hybrid satellite map by adding the device's current position
 * as polygon vertices one press at a time, showing the shape and its area as it grows, then saving
 * it. The bottom navigation bar has three items, and the isDrawEnabled flag decides what each one
 * does: the handlers relabel all three items whenever the mode changes. The shared points list
 * feeds the drawn polygon, the area, the centre and the saved JSON. On save, a map snapshot is
 * written as a JPEG to the public Pictures directory, and the snapshot callback then inserts a
 * polygons row and empties points. The camera zoom is written to default shared preferences on
 * every redraw and read back in onCreate.
 */
package tj.agroinform.hosil;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, because the map is delivered asynchronously; the add-point
     * branch checks for this before asking for a location.
     */
    GoogleMap myGooglemap;
    public SQLiteDatabase database;
    Context mContext;
    int user_id;
    /**
     * Area in square metres rounded to two decimals, refreshed by each reDraw that has points;
     * insertPolygon stores whatever the last redraw left here.
     */
    double ploshad;
    LatitudeLongitude mylocation;
    /**
     * Vertices in the order they were added; reDraw, getPolygonCenterPoint and the Gson JSON all
     * read this list, so clearing it resets the shape.
     */
    private ArrayList<LatLng> points;
    SharedPreferences sPref;
    DBHelper dbHelper;
    /**
     * Starts at 19, is replaced by the stored preference in onCreate, and is overwritten with the
     * live camera zoom at the start of every reDraw.
     */
    float cameraZoom = 19;
    BottomNavigationView bottomNavigationView;
    EditText measureName;
    /**
     * False means browse mode and true means draw mode; the three navigation cases branch on it.
     */
    boolean isDrawEnabled = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);
        dbHelper = new DBHelper(this);
        database = dbHelper.getDatabase();
        points = new ArrayList<>();
        mContext = getApplicationContext();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync returns at once and calls onMapReady later, so myGooglemap is not usable for
        // the rest of onCreate.
        mapFragment.getMapAsync(this);
        mylocation = new LatitudeLongitude(mContext, this);

        // The zoom is stored as text; an empty result means nothing was saved yet and the default
        // 19 stays. For example, a stored "17.5" becomes 17.5f.
        if (!getCustomPreference("camera_zoom").isEmpty()) {
            cameraZoom = Float.parseFloat(getCustomPreference("camera_zoom"));
        }

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_draw_map:
                                if (mylocation.canGetLocation()) {

                                    // The first press only switches into draw mode and relabels
                                    // the items; no point is added until a later press.
                                    if (!isDrawEnabled) {

                                        item.setTitle("Добавить точки");
                                        item.setIcon(R.mipmap.add_point);
                                        bottomNavigationView.getMenu().findItem(R.id.action_saved_polygons).setTitle("Очистить").setIcon(R.mipmap.reset);
                                        bottomNavigationView.getMenu().findItem(R.id.action_share).setTitle("Сохранить").setIcon(R.mipmap.save);
                                        isDrawEnabled = true;
                                    } else {

                                        // getMyLocation gives null until the my-location layer has
                                        // a fix, and myGooglemap is null before onMapReady, so
                                        // both cases reach the toast.
                                        Location l = myGooglemap == null ? null : myGooglemap.getMyLocation();
                                        if (l == null) {
                                            Toast.makeText(mContext, "Местоположение еще не определено", Toast.LENGTH_LONG).show();
                                            // This break leaves the switch without adding a point;
                                            // the handler still returns false.
                                            break;
                                        }
                                        double lati = l.getLatitude();
                                        double longi = l.getLongitude();

                                        LatLng newMarker = new LatLng(lati, longi);
                                        // Each press appends the current position, and reDraw
                                        // repaints the whole polygon from the full list.
                                        points.add(newMarker);

                                        reDraw(myGooglemap);
                                    }

                                } else {
                                    mylocation.showSettingsAlert();
                                }
                                break;
                            case R.id.action_saved_polygons:

                                // In draw mode this item clears instead: the overlays and points
                                // are dropped and the labels return to browse mode.
                                if (isDrawEnabled) {
                                    clearPolygon(myGooglemap);
                                    points.clear();

                                    item.setTitle("Сохраненные").setIcon(R.mipmap.saved_polygons);
                                    bottomNavigationView.getMenu().findItem(R.id.action_draw_map).setTitle("Создать").setIcon(R.mipmap.map);
                                    bottomNavigationView.getMenu().findItem(R.id.action_share).setTitle("Назад").setIcon(R.mipmap.back);
                                    isDrawEnabled = false;

                                } else {
                                    Intent savedImagesIntent = new Intent(MapsActivity.this, SavedMapsActivity.class);
                                    startActivity(savedImagesIntent);
                                }

                                break;

                            case R.id.action_share:

                                if (isDrawEnabled) {

                                    // A polygon needs three vertices, so with two points only a
                                    // warning is shown and drawing continues.
                                    if (points.size() < 3) {
                                        setPointsAlert();
                                    } else {
                                        saveDrawedPolygon();
                                    }
                                } else {
                                    // In browse mode this item closes the screen.
                                    finish();
                                }

                                break;
                        }
                        // Returning false means the bar does not mark the tapped item as selected.
                        return false;
                    }
                });

        Intent intent = getIntent();
        // The caller must pass user_id as a numeric string extra; it is parsed to the int stored
        // with every saved polygon.
        user_id = Integer.parseInt(intent.getStringExtra("user_id"));

    }

    /**
     * Asks for a name. On confirm, the labels return to browse mode and a snapshot is started. The
     * name is read from measureName later, inside the snapshot callback. Cancel keeps the points
     * and draw mode.
     */
    public void saveDrawedPolygon() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Сохранить область");
        builder.setMessage("Введите название области");
        measureName = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        measureName.setLayoutParams(lp);
        builder.setView(measureName);

        // Add the buttons
        builder.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                bottomNavigationView.getMenu().findItem(R.id.action_share).setTitle("Назад").setIcon(R.mipmap.back);
                bottomNavigationView.getMenu().findItem(R.id.action_draw_map).setTitle("Создать").setIcon(R.mipmap.map);
                bottomNavigationView.getMenu().findItem(R.id.action_saved_polygons).setTitle("Сохраненные").setIcon(R.mipmap.saved_polygons);
                CaptureMapScreen();
                // Draw mode ends at once, while the file write and the database insert finish
                // later in the snapshot callback.
                isDrawEnabled = false;
            }
        });
        builder.setNegativeButton("Отмена", null);

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void setPointsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Предупреждение");
        builder.setMessage("Выберите минимум 3 точки");
        builder.setPositiveButton("ОК", null);

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The centre is computed from the current points, so this must run before points is cleared.
     * The stored centre is LatLng's toString text, not JSON. The date is today's date in the
     * default time zone as year-month-day.
     */
    public void insertPolygon(String geoCord, String polygonName, String imgPath) {

        ContentValues newPolygonValues = new ContentValues();

        newPolygonValues.put("name", polygonName);
        newPolygonValues.put("coordinates", geoCord);
        newPolygonValues.put("center_polygon", getPolygonCenterPoint(points).toString());
        newPolygonValues.put("area", ploshad);
        newPolygonValues.put("img", imgPath);
        newPolygonValues.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        newPolygonValues.put("user_id", user_id);
        database.insert("polygons", null, newPolygonValues);
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        myGooglemap = googleMap;

        myGooglemap.getUiSettings().setZoomControlsEnabled(true);

        // The location layer needs a granted permission. If neither fine nor coarse location is
        // granted, both are requested with request code 1 and the layer is left off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mylocation.showSettingsAlert();
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
        } else {
            myGooglemap.setMyLocationEnabled(true);
        }
        // reDraw runs here as well, so any existing points and the saved zoom are applied as soon
        // as the map is ready.
        myGooglemap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        reDraw(myGooglemap);
    }

    /**
     * If any permission in the result is granted, onMapReady runs again and now takes the branch
     * that enables the my-location layer.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                onMapReady(myGooglemap);
                return;
            }
        }
    }

    private void reDraw(GoogleMap map) {

        // The zoom is read before clearing so a zoom the user set by hand is kept for the next
        // launch as well as this redraw.
        cameraZoom = map.getCameraPosition().zoom;
        setCustomPreference("camera_zoom", Float.toString(cameraZoom));

        // clear removes every overlay, so the polygon is rebuilt from scratch each time rather
        // than updated.
        map.clear();

        if (points.size() > 0) {
            PolygonOptions polygonOpt = new PolygonOptions();
            polygonOpt.addAll(points);
            polygonOpt.strokeWidth(7);
            map.addPolygon(polygonOpt);

            // Example: a computed area of 12345.678 m² is shown as 12345.68 m² and 1.23 ha, and
            // ploshad becomes 12345.68.
            double area = SphericalUtil.computeArea(points);

            TextView measure = findViewById(R.id.area_textview);
            measure.setText(roundConvertMetersSquare(area, false) + " м²" + " (" + roundConvertMetersSquare(area,
                true) + " га)");
            ploshad = roundConvertMetersSquare(area, false);
            // The camera centres on the middle of the points' bounding box at the current zoom.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(getPolygonCenterPoint(points), cameraZoom));
        } else {
            // With no points, the camera moves to the LatitudeLongitude position only when both
            // coordinates are above zero; otherwise it stays put.
            if (mylocation.getLatitude() > 0 && mylocation.getLongitude() > 0) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mylocation.getLatitude(), mylocation.getLongitude()),
                    cameraZoom));
            }
        }
    }

    /**
     * snapshot is asynchronous, so the file write, the insert and clearing points all happen
     * inside the callback, after this method returns.
     */
    public void CaptureMapScreen() {

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

            @Override public void onSnapshotReady(Bitmap snapshot) {
                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + File.separator;

                File dir = new File(dirPath);
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdir();
                }
                // The file name is the current time in milliseconds plus .jpg.
                String path = dirPath + System.currentTimeMillis() + ".jpg";

                try {
                    FileOutputStream out = new FileOutputStream(path);
                    // JPEG at quality 100 into the public Pictures directory.
                    snapshot.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    // Close the output stream
                    out.close();

                    // Inform the media scanner about the new file so that it is immediately available to the user.
                    File mFile = new File(path);
                    String[] paths = new String[] { mFile.getPath() };
                    String[] mimeTypes = new String[] { "image/jpeg" };
                    // Registers the file with the media store so it shows in gallery apps without
                    // a rescan.
                    MediaScannerConnection.scanFile(getApplicationContext(), paths, mimeTypes, null);

                    Toast.makeText(getApplicationContext(), "Снимок сохранен в галерею.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Снимок не сохранен.", Toast.LENGTH_LONG).show();
                }

                // Gson writes each LatLng from its latitude and longitude fields, giving a JSON
                // array of objects.
                String geoCordJson = new Gson().toJson(points);

                // The insert comes before points.clear because insertPolygon reads points for the
                // centre.
                insertPolygon(geoCordJson, measureName.getText().toString(), path);
                points.clear();
            }
        };
        myGooglemap.snapshot(callback);
    }

    /**
     * Rounds to two decimals; for hectares it then divides by 10000 and rounds again. Example:
     * 12345.678 becomes 12345.68, then 1.234568, which rounds to 1.23.
     */
    private double roundConvertMetersSquare(double meters, boolean hectare) {

        meters = (double) Math.round(meters * 100) / 100;

        if (hectare) {

            meters = meters / 10000.0;
            meters = (double) Math.round(meters * 100) / 100;
        }
        return meters;
    }

    public void setCustomPreference(String key, String value) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    /**
     * Returns an empty string for a missing key, so callers test isEmpty rather than null.
     */
    public String getCustomPreference(String key) {
        String value;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (settings.contains(key)) {
            value = settings.getString(key, null);
        } else {
            value = "";
        }
        return value;
    }

    private void clearPolygon(GoogleMap map) {
        map.clear();
    }

    /**
     * Returns the centre of the bounding box, not the area centroid. LatLngBounds.Builder.build
     * throws if no point was included, so the list must not be empty.
     */
    private LatLng getPolygonCenterPoint(ArrayList<LatLng> polygonPointsList) {
        //create boundary for a map view
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polygonPointsList.size(); i++) {
            builder.include(polygonPointsList.get(i));
        }
        LatLngBounds bounds = builder.build();

        //finally find the center of a polygon
        return bounds.getCenter();
    }
}
