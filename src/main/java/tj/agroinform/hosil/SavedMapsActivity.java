/*
 * Lists saved polygon names from the polygons table. Tapping one loads that row's coordinates JSON
 * and image path and offers to share either one through the system chooser. Row ids and names are
 * kept in two parallel lists, so a tapped list position maps back to its row id. polygonData
 * carries the selected row from the tap to the dialog button callbacks.
 */
package tj.agroinform.hosil;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SavedMapsActivity extends AppCompatActivity {

    public SQLiteDatabase database;
    DBHelper dbHelper;
    /**
     * Index i here holds the _id of the name at index i in listOfSavedMaps; the two lists are only
     * ever filled together.
     */
    ArrayList<Integer> listOfSavedMapID;
    ArrayList<String> listOfSavedMaps;
    Map<String, String> polygonData;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saved_maps);

        ListView listView = findViewById(R.id.list_of_saved_maps);

        listOfSavedMapID = new ArrayList<>();
        listOfSavedMaps = new ArrayList<>();
        dbHelper = new DBHelper(getApplicationContext());
        database = dbHelper.getDatabase();

        // Each map entry is added to both lists in the same step, which keeps ids and names
        // aligned by position.
        for (Map.Entry<Integer, String> entry : listOfSavedMaps().entrySet()) {
            listOfSavedMapID.add(entry.getKey());
            listOfSavedMaps.add(entry.getValue());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
            listOfSavedMaps);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The adapter position is turned into a row id through the parallel list, and the
                // row is loaded before the dialog opens.
                polygonData = getSavedMapData(listOfSavedMapID.get(position));
                showShareAlertDialogButtonClicked();
            }
        });
    }

    public void showShareAlertDialogButtonClicked() {

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Поделиться");
        builder.setMessage("Выберите то, что хотите поделиться");

        builder.setNeutralButton("Фото карты", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                shareImage(polygonData.get("img"));
            }
        });

        builder.setPositiveButton("Координаты", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String geoCordJson = polygonData.get("coordinates");
                shareCoordinates(geoCordJson);
                System.out.println(geoCordJson);
            }
        });

        builder.setNegativeButton("Отмена", null);

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * If the file is missing, a toast is shown. Otherwise the image is shared through a content
     * URI whose authority is the package name plus ".fileprovider", and the read grant lets the
     * receiving app open it.
     */
    public void shareImage(String filePath) {

        File imgFile = new File(filePath);
        if (!imgFile.exists()) {
            Toast.makeText(getApplicationContext(), "Снимок удален из галереи", Toast.LENGTH_LONG).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            Uri imgUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imgFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Поделиться"));
        }
    }

    /**
     * The coordinates JSON is sent unchanged as plain text.
     */
    public void shareCoordinates(String polygonCoordinates) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, polygonCoordinates);
        startActivity(Intent.createChooser(sendIntent, "Поделиться"));
    }

    /**
     * Maps _id to name for every row; an empty table gives an empty map. The cursor is closed
     * before returning.
     */
    public Map<Integer, String> listOfSavedMaps() {

        Map<Integer, String> displaySavedMapList = new HashMap<>();

        Cursor c = database.rawQuery("SELECT * FROM polygons ORDER BY _id", null);
        if (c.getCount() > 0) {

            if (c.moveToFirst()) {
                do {

                    displaySavedMapList.put(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("name")));
                } while (c.moveToNext());
            }
        }
        c.close();
        return displaySavedMapList;
    }

    /**
     * Returns null for an id of zero or less. Otherwise it returns a map with coordinates and img
     * keys, which stays empty when no row matches; if several rows matched, the last one's values
     * would remain.
     */
    public Map<String, String> getSavedMapData(int id) {
        Map<String, String> selectedPolygonData = null;

        if (id > 0) {

            selectedPolygonData = new HashMap<>();

            Cursor c = database.rawQuery("SELECT * FROM polygons WHERE _id = " + id, null);

            if (c.moveToFirst()) {
                do {
                    selectedPolygonData.put("coordinates", c.getString(c.getColumnIndex("coordinates")));
                    selectedPolygonData.put("img", c.getString(c.getColumnIndex("img")));
                } while (c.moveToNext());
            }
            c.close();
        }
        return selectedPolygonData;
    }
}
