/*
 * Drives the file entries of the menu through the same dialogs a user sees. A script run in the
 * editor is saved by name into the app's external files directory, listed and reopened unchanged.
 * With storage left unmounted the list still opens, but the chosen file reads as null and no
 * editor follows. A screenshot name arms the next GL frame to read its pixels back and store them
 * as a JPEG in the MediaStore images collection.
 */
package com.peltevik.andrgraphprog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class FilesTest extends AppTest {

    @Test
    public void aSavedScriptIsListedAndOpensUnchangedInTheEditor() {
        // Storage is marked mounted so that both saving and reading the file go through; the next
        // test covers the unmounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String script = "start\nz=x*y/10\ncube(2,3,0,0,0,0,0,0)";
        runScript(script);
        // Entry 5 asks for a file name; the .txt suffix is added to it, as the check for house.txt
        // shows.
        menu(5);
        textField().setText("house");
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(activity.getExternalFilesDir(null), "house.txt").exists());

        menu(4);
        List<CharSequence> files = Arrays.asList(shadowOf(latestDialog()).getItems());
        // The list order is not relied on: the entry is found by its name.
        shadowOf(latestDialog()).clickOnItem(files.indexOf("house.txt"));
        idle();
        assertEquals(script, textField().getText().toString());
    }

    @Test
    public void withStorageNotMountedAFileIsNotOpened() {
        // No MEDIA_MOUNTED state is set here, unlike in the test above.
        activity.fmac.saveFile(activity, "start", "a.txt");
        menu(4);
        AlertDialog list = latestDialog();
        shadowOf(list).clickOnItem(0);
        idle();
        assertNull(Fmacros.readFile(activity, "a.txt"));
        // No editor dialog follows the click, so the file list is still the latest dialog.
        assertSame(list, latestDialog());
    }

    @Test
    public void aScreenshotNameSavesTheNextFrameAsAJpegInPictures() throws Exception {
        menu(10);
        textField().setText("shot");
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Naming the shot only arms it: the overlay announces shot.jpg, and nothing is read back
        // until the next frame.
        assertTrue(overlay().texts.contains("shot.jpg " + activity.getString(R.string.aviso04)));
        RecordingGL gl = frame();
        // Exactly one readback happens for that frame, and flagocupado is false again once it is
        // done.
        assertEquals(1, gl.calls("glReadPixels").size());
        assertFalse(MainActivity.flagocupado);

        ContentResolver resolver = activity.getContentResolver();
        Uri pictures = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor saved = resolver.query(pictures, null, MediaStore.MediaColumns.DISPLAY_NAME + "=?",
                new String[] { "shot.jpg" }, null)) {
            assertEquals(1, saved.getCount());
            saved.moveToFirst();
            long id = saved.getLong(saved.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            assertEquals("image/jpeg",
                    saved.getString(saved.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            try (InputStream in = resolver.openInputStream(Uri.withAppendedPath(pictures, "" + id))) {
                Bitmap jpeg = BitmapFactory.decodeStream(in);
                // The JPEG has the surface size that frame() passes to onSurfaceChanged, xmax by
                // ymax.
                assertEquals((int) MainActivity.xmax, jpeg.getWidth());
                assertEquals((int) MainActivity.ymax, jpeg.getHeight());
            }
        }

        menu(10);
        textField().setText("ab");
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The two-letter name ab arms no capture, so the next frame reads no pixels.
        assertTrue(frame().calls("glReadPixels").isEmpty());

        menu(10);
        textField().setText("name");
        // Cancelling the name dialog leaves nombrefoto null and prescreenshot false.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(MainActivity.nombrefoto);
        assertFalse(activity.prescreenshot);
    }
}
