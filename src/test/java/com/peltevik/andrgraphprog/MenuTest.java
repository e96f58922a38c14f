/*
 * Works the main menu and its dialogs the way touches reach them. A touch at the top right corner
 * opens an eleven-entry list, and drags elsewhere zoom or turn the root Group of the scene. Each
 * entry is shown to open its own dialog, intent or action. Display options toggle anaglyph, wire,
 * axes and grid. The texture dialog and a picked image both run the current script again, so every
 * mesh gets the new bitmap, and flagocupado must be false again once each dialog closes.
 * titleAfter ties an entry index to the title of the dialog that entry opens.
 */
package com.peltevik.andrgraphprog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class MenuTest extends AppTest {

    @Test
    public void touchesOpenTheMenuZoomAndTurnTheScene() {
        // (xmax - 2, 2) is the same corner that menu() touches.
        touch(MotionEvent.ACTION_DOWN, MainActivity.xmax - 2, 2);
        AlertDialog menu = latestDialog();
        assertTrue(menu.isShowing());
        menu.dismiss();

        Group root = activity.renderer.root;
        float step = activity.factesc;
        // A drag of one factesc along the top row opens no dialog and leaves rrr at 1 and ryang at
        // 0.
        touch(MotionEvent.ACTION_DOWN, MainActivity.xmax / 2, 2);
        touch(MotionEvent.ACTION_MOVE, MainActivity.xmax / 2 + step, 2);
        assertSame(menu, latestDialog());
        assertEquals(1, root.rrr, 1e-4);
        assertEquals(0, root.ryang, 0);

        touch(MotionEvent.ACTION_DOWN, MainActivity.xmax / 2, MainActivity.ymax / 2);
        // In the middle, a drag of (factesc, factesc/2) turns the root by 8 about y and by 4 about
        // x, so the turn keeps the drag's two-to-one ratio, and rrr stays at 1.
        touch(MotionEvent.ACTION_MOVE, MainActivity.xmax / 2 + step, MainActivity.ymax / 2 + step / 2);
        assertEquals(8, root.ryang, 1e-3);
        assertEquals(4, root.rxang, 1e-3);
        assertEquals(1, root.rrr, 1e-4);

        activity.prescreenshot = true;
        // Any touch down drops a pending screenshot.
        touch(MotionEvent.ACTION_DOWN, MainActivity.xmax / 2, MainActivity.ymax / 2);
        assertFalse(activity.prescreenshot);
    }

    @Test
    public void menuListsItsElevenEntriesAndEachOpensWhatItNames() {
        touch(MotionEvent.ACTION_DOWN, MainActivity.xmax - 2, 2);
        // The entries are listed in this order, and the indices passed to menu() throughout these
        // tests follow it.
        int[] names = { R.string.menu02, R.string.menu03, R.string.menu04, R.string.menu041,
                R.string.menu0411, R.string.menu042, R.string.menu06, R.string.menu00,
                R.string.menu01, R.string.menu09, R.string.menu10 };
        CharSequence[] items = shadowOf(latestDialog()).getItems();
        assertEquals(names.length, items.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(activity.getString(names[i]), items[i]);
        }
        latestDialog().dismiss();

        // Entry 0 starts an ACTION_PICK activity instead of opening a dialog.
        menu(0);
        assertEquals(Intent.ACTION_PICK,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(activity.getString(R.string.titu03), titleAfter(1));
        assertEquals(activity.getString(R.string.menu04), titleAfter(2));
        menu(3);
        assertEquals(R.id.editTextmacros, textField().getId());
        // A file is saved first so that entry 4 has exactly one file to list.
        activity.fmac.saveFile(activity, "start", "a.txt");
        assertEquals(activity.getString(R.string.nombrefich), titleAfter(4));
        assertEquals(List.of("a.txt"), Arrays.asList(shadowOf(latestDialog()).getItems()));
        assertEquals(activity.getString(R.string.nombrefich), titleAfter(5));
        assertEquals("AndrGraphProg", titleAfter(6));
        // Entry 6's title is the plain app name; entry 7's title adds the version.
        assertEquals("AndrGraphProg, Version 3.8", titleAfter(7));
        assertEquals(activity.getString(R.string.menu041), titleAfter(9));
        assertEquals(activity.getString(R.string.text04), titleAfter(10));
        assertFalse(activity.isFinishing());
        // Entry 8 finishes the activity.
        menu(8);
        assertTrue(activity.isFinishing());
    }

    private String titleAfter(int item) {
        menu(item);
        return shadowOf(latestDialog()).getTitle().toString();
    }

    @Test
    public void displayOptionsSetAnaglyphWireAxesAndGrid() throws Exception {
        int meshes = meshes().size();
        // The grid is drawn by the overlay, so with the grid off the overlay draws no lines.
        assertEquals(0, overlay().lines);
        menu(1);
        AlertDialog options = latestDialog();
        for (int item = 0; item < 4; item++) {
            // Each click toggles one option while the dialog stays open: 0 anaglyph, 1 wire, 2
            // axes, 3 grid.
            shadowOf(options).clickOnItem(item);
        }
        assertTrue(MainActivity.managl);
        assertTrue(MainActivity.mwire);
        List<Mesh> scene = meshes();
        // The axes add three Mline meshes after the meshes already in the scene.
        assertEquals(meshes + 3, scene.size());
        assertTrue(scene.get(meshes) instanceof Mline);
        assertTrue(overlay().lines > 10);
        click(options, AlertDialog.BUTTON_POSITIVE);
        // Closing the dialog sets flagocupado to false.
        assertFalse(MainActivity.flagocupado);

        menu(1);
        shadowOf(latestDialog()).clickOnItem(0);
        // Clicking 0 and 3 a second time turns anaglyph and grid off, so each option toggles.
        shadowOf(latestDialog()).clickOnItem(3);
        assertFalse(MainActivity.managl);
        assertEquals(0, overlay().lines);
    }

    @Test
    public void textureDialogRerunsTheScriptWithTheChosenTexture() throws Exception {
        // start clears the scene, so this run leaves two meshes: the sphere and the z=1 figure.
        runScript("start\nsphe(1,1,0,0,0)\nz=1");
        menu(2);
        shadowOf(latestDialog()).clickOnItem(0);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Choice 0 turns texturing off: no mesh holds a bitmap and the frame generates no texture.
        assertFalse(MainActivity.texture);
        for (Mesh mesh : meshes()) {
            assertNull(field(mesh, "mBitmap"));
        }
        assertTrue(frame().calls("glGenTextures").isEmpty());

        menu(2);
        shadowOf(latestDialog()).clickOnItem(5);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Choice 5 fills bmtextu with a plain colour, rgb(150,110,70) at its first pixel.
        assertEquals(Color.rgb(150, 110, 70), activity.bmtextu.getPixel(0, 0));
        for (Mesh mesh : meshes()) {
            assertSame(activity.bmtextu, field(mesh, "mBitmap"));
        }
        // The two meshes share one bitmap, but each generates its own texture, hence 2.
        assertEquals(2, frame().calls("glGenTextures").size());
        assertFalse(MainActivity.flagocupado);

        // Choice 9 uses imagetextu itself as the texture, as the assertSame checks show.
        activity.imagetextu = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        menu(2);
        shadowOf(latestDialog()).clickOnItem(9);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertSame(activity.imagetextu, activity.bmtextu);
        assertSame(activity.imagetextu, field(meshes().get(0), "mBitmap"));
    }

    @Test
    public void aPickedImageBecomesTheTextureAndTheScriptReruns() throws Exception {
        menu(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // A real PNG is inserted into MediaStore so that the result can be decoded as a picked
        // image.
        Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap green = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (OutputStream out = resolver.openOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap texture = activity.bmtextu;
        Render before = activity.renderer;
        // Id 99 was never inserted, so this URI opens nothing.
        Uri missing = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(missing));
        // A URI that can't be read leaves the texture and the renderer unchanged and still sets
        // flagocupado to false.
        assertSame(texture, activity.bmtextu);
        assertSame(before, activity.renderer);
        assertFalse(MainActivity.flagocupado);

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // The green image is decoded into imagetextu; (8,8) is its centre.
        assertEquals(Color.GREEN, activity.imagetextu.getPixel(8, 8));
        assertSame(activity.imagetextu, activity.bmtextu);
        // A new Render shows that the script ran again with the picked image.
        assertNotSame(before, activity.renderer);
        assertSame(activity.imagetextu, field(meshes().get(0), "mBitmap"));
        assertFalse(MainActivity.flagocupado);
    }

    @Test
    public void helpShowsItsTextAndAboutTheVersion() {
        menu(6);
        assertEquals(activity.getString(R.string.help00), shadowOf(latestDialog()).getMessage());
        // Closing the help dialog sets flagocupado to false.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(MainActivity.flagocupado);
        menu(7);
        assertTrue(shadowOf(latestDialog()).getTitle().toString().endsWith(BuildConfig.VERSION_NAME));
    }
}
