/*
 * Covers SavedMapsActivity's list of saved fields and its two ways of sharing one: as the snapshot
 * image or as the coordinates in plain text. setUp writes an empty picture file and two polygons
 * rows pointing at it straight into DBHelper's database before the activity is built, so the list
 * shows them from the start. share clicks the second list item and presses one button on the
 * dialog that follows. It then unwraps the Intent inside the chooser the activity started, or
 * gives null when nothing was started.
 */
package tj.agroinform.hosil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavedMapsActivityTest {

    private File image;
    private SavedMapsActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The external storage root is set to the parent of Pictures, so the image sits in that
        // storage's Pictures folder.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        image = new File(pictures, "field.jpg");
        // The file is empty, so the photo test reads 0 available bytes through the content URI.
        new FileOutputStream(image).close();
        for (int i = 1; i <= 2; i++) {
            ContentValues values = new ContentValues();
            values.put("name", "Поле " + i);
            // Row i gets latitude 38.5i, so the second row holds 38.52.
            values.put("coordinates", "[{\"latitude\":38.5" + i + ",\"longitude\":68.77}]");
            values.put("img", image.getPath());
            new DBHelper(app).getDatabase().insert("polygons", null, values);
        }
        activity = Robolectric.buildActivity(SavedMapsActivity.class).setup().get();
    }

    private Intent share(int button) {
        ListView list = activity.findViewById(R.id.list_of_saved_maps);
        // Position 1 is the second saved field.
        list.performItemClick(null, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listsSavedFieldNames() {
        ListView list = activity.findViewById(R.id.list_of_saved_maps);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Поле 1", list.getAdapter().getItem(0));
        assertEquals("Поле 2", list.getAdapter().getItem(1));
    }

    @Test
    public void sharesPhotoOfField() throws Exception {
        Intent send = share(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The image is shared through a content URI with read permission rather than a file path,
        // and it opens to the empty file from setUp.
        assertEquals(0, activity.getContentResolver().openInputStream(uri).available());
    }

    @Test
    public void photoGoneShowsToast() {
        image.delete();
        // With the file deleted, no chooser is started and a toast is shown instead.
        assertNull(share(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("Снимок удален из галереи", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesCoordinatesAsText() {
        Intent send = share(DialogInterface.BUTTON_POSITIVE);
        assertEquals("text/plain", send.getType());
        // The shared text is exactly the second row's stored coordinates string.
        assertEquals("[{\"latitude\":38.52,\"longitude\":68.77}]", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
