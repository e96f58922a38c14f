/*
 * Checks how MainActivity starts and how its renderer draws. After setup it checks the view stack,
 * the default figure and the wake lock across a pause. It then checks what one or two frames send
 * to GL10 through RecordingGL, how the wire, anaglyph and colour settings change those calls, and
 * what the answer to the storage permission request does. Display and texture choices are made
 * through the menu before a frame is drawn, because frame() renders whatever scene the activity
 * holds at that moment.
 */
package com.peltevik.andrgraphprog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.PowerManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithTheDefaultFigureAndHoldsTheWakeLockWhileResumed() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The GL surface is the first child and the DrawOnTop overlay the second, so the overlay
        // is drawn over the scene.
        assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
        assertTrue(content.getChildAt(1) instanceof MainActivity.DrawOnTop);
        assertTrue(overlay().texts.contains("-      Zoom      +"));

        List<Mesh> meshes = meshes();
        assertEquals(1, meshes.size());
        assertTrue(meshes.get(0) instanceof Myfigu);
        // The default expression set in startApp comes back with five trailing spaces.
        assertEquals("(x^2-y^2)/12     ", ((Myfigu) meshes.get(0)).sBuffer);
        assertNotNull(field(meshes.get(0), "mBitmap"));
        assertEquals(64, activity.bmtextu.getWidth());

        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Pausing releases the lock that resuming took.
        controller.pause();
        assertFalse(lock.isHeld());
    }

    @Test
    public void framesUploadTheTextureOnceAndDrawTriangles() {
        RecordingGL gl = frame();
        // A second frame is drawn on the same surface. The texture is generated only once, but
        // each frame draws the figure once, hence 1 and 2.
        activity.renderer.onDrawFrame(gl.gl);
        assertEquals(1, gl.calls("glGenTextures").size());
        assertEquals(2, gl.calls("glDrawElements").size());
        assertEquals(GL10.GL_TRIANGLES, gl.calls("glDrawElements").get(0).args[0]);
    }

    @Test
    public void colourArraysAreOnOnlyForTheMeshesThatHaveColours() {
        // Entry 2, choice 0, turns the texture off. Display option 2 then adds three axis meshes
        // after the figure.
        menu(2);
        shadowOf(latestDialog()).clickOnItem(0);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        menu(1);
        shadowOf(latestDialog()).clickOnItem(2);
        List<Boolean> colouredDraws = new ArrayList<>();
        boolean colours = false;
        for (RecordingGL.Call call : frame().calls) {
            // Tracks whether GL_COLOR_ARRAY is on at each draw by following the enable and disable
            // calls in the order they were made.
            boolean colourArray = call.args.length == 1 && call.args[0].equals(GL10.GL_COLOR_ARRAY);
            if (colourArray && call.name.equals("glEnableClientState")) colours = true;
            if (colourArray && call.name.equals("glDisableClientState")) colours = false;
            if (call.name.equals("glDrawElements")) colouredDraws.add(colours);
        }
        // Only the figure, which is drawn first, has colours on; the three meshes added by the
        // option draw without them.
        assertEquals(List.of(true, false, false, false), colouredDraws);
    }

    @Test
    public void wireModeDrawsLines() {
        MainActivity.mwire = true;
        RecordingGL gl = frame();
        // The first draw uses GL_LINES where the default uses GL_TRIANGLES.
        assertEquals(GL10.GL_LINES, gl.calls("glDrawElements").get(0).args[0]);
    }

    @Test
    public void anaglyphDrawsARedPassThenAGreenAndBluePass() {
        MainActivity.managl = true;
        RecordingGL gl = frame();
        // One figure gives two draws, one for each colour pass.
        assertEquals(2, gl.calls("glDrawElements").size());
        List<RecordingGL.Call> masks = gl.calls("glColorMask");
        // Mask call 1 lets only red through and call 2 lets green and blue through; call 0 is not
        // checked.
        assertEquals(List.of(true, false, false, true), List.of(masks.get(1).args));
        assertEquals(List.of(false, true, true, true), List.of(masks.get(2).args));
    }

    @Test
    public void aRefusedStoragePermissionShowsMalo01AndFinishes() {
        String[] storage = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // Granting the permission leaves the activity running; only a denial shows malo01 and
        // finishes it.
        activity.onRequestPermissionsResult(3333, storage,
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(3333, storage,
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(activity.getString(R.string.malo01), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
