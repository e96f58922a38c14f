/*
 * Runs scripts through the editor dialog and checks the scene they build. It covers each command's
 * mesh type and placement, loops, texture changes, errors, the editor's OK and Cancel, and the
 * bundled samples. A script that begins with start replaces the scene, while one without it adds
 * to or moves what is already there. On an error, merror is set, ss keeps the failing line, the
 * run stops there and the overlay prints that line.
 */
package com.peltevik.andrgraphprog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

public class ScriptTest extends AppTest {

    @Test
    public void editorShowsTheScriptAndItsOkStoresAndRunsIt() throws Exception {
        // Storage is marked mounted so that OK can write defaultmacro.txt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        menu(3);
        // The editor opens on the stored script text, fmac.metext.
        assertEquals(activity.fmac.metext, textField().getText().toString());
        textField().setText("start\nz=x/2");
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);

        // OK writes the script to defaultmacro.txt as well as running it.
        assertEquals("start\nz=x/2", Fmacros.readFile(activity, "defaultmacro.txt"));
        List<Mesh> meshes = meshes();
        assertEquals(1, meshes.size());
        // z= makes one Myfigu whose expression is the text after the equals sign.
        assertEquals("x/2", ((Myfigu) meshes.get(0)).sBuffer.trim());
        assertFalse(MainActivity.flagocupado);
    }

    @Test
    public void editorCancelDropsTheEdits() throws Exception {
        Render before = activity.renderer;
        String script = activity.fmac.metext;
        activity.dialogmacros();
        textField().setText("start\nz=1");
        // Cancel keeps metext, the renderer and the scene, and writes no file.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(script, activity.fmac.metext);
        assertSame(before, activity.renderer);
        assertEquals(1, meshes().size());
        assertFalse(new File(activity.getExternalFilesDir(null), "defaultmacro.txt").exists());
    }

    @Test
    public void scriptBuildsEachCommandsMeshWhereItsArgumentsPutIt() throws Exception {
        Render before = activity.renderer;
        // The dx to rz lines come after z=x/2 and place that figure. The sx, sy and sz lines with
        // sa and st build a second figure. In each solid's arguments, the last three numbers set
        // its position and the three before them its turn.
        runScript("start\n// a comment\nz=x/2\ndx=1\ndy=2\ndz=3\nrx=10\nry=20\nrz=30\n"
                + "sa=0,2*pi\nst=0,pi\nsx=5*sin(t)*cos(a)\nsy=5*sin(t)*sin(a)\nsz=5*cos(t)\n"
                + "plane(2,3,10,20,30,0.1,0.2,0.3)\nsphe(1,2,0.1,0.2,0.3)\n"
                + "pyra(2,3,10,20,30,0.1,0.2,0.3)\ncube(2,3,10,20,30,0.1,0.2,0.3)\n"
                + "cyli(2,3,10,20,30,0.1,0.2,0.3)\ncone(1,2,3,10,20,30,0.1,0.2,0.3)\n"
                + "trian(2,3,10,20,30,0.1,0.2,0.3)\npara(2,3,4,10,20,30,0.1,0.2,0.3)\n"
                + "para2(2,3,4,10,20,30,0.1,0.2,0.3)\n"
                + "u=1\nv=5\ndo 3\nplane(1,1,0,0,0,u,v,0)\nu=u+1\nenddo\ntexture(5)\nsphe(1,1,0,0,0)");
        assertFalse(activity.merror);
        assertNotSame(before, activity.renderer);
        List<Mesh> meshes = meshes();
        Class<?>[] kinds = { Myfigu.class, Myfigu.class, SimplePlane2.class, Esfera.class,
                Piram4.class, Cubo.class, Cilindro.class, cone.class, Triangle.class,
                paralelepipedo.class, para2.class, SimplePlane2.class, SimplePlane2.class,
                SimplePlane2.class, Esfera.class };
        // The start line and the comment line add nothing: fifteen meshes come from thirteen
        // figure lines, with the three loop passes counted as three.
        assertEquals(kinds.length, meshes.size());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], meshes.get(i).getClass());
        }
        // dx, dy and dz move mfg along x, z and y; rx, ry and rz turn it about x, z and y.
        assertPlaced(meshes.get(0), 1, 3, 2, 10, 30, 20);
        // The second Myfigu keeps its z expression as written.
        assertEquals("5*cos(t)", ((Myfigu) meshes.get(1)).sBufferz.trim());
        assertEquals(20, ((Myfigu) meshes.get(1)).numvueltasa);
        // A figure's last three arguments set x, z and y, the same swap as dx, dy and dz, so 0.1,
        // 0.2, 0.3 gives x 0.1, y 0.3, z 0.2. sphe takes no turn, so the sphere stays unrotated.
        assertPlaced(meshes.get(2), 0.1f, 0.3f, 0.2f, 10, 30, 20);
        assertPlaced(meshes.get(3), 0.1f, 0.3f, 0.2f, 0, 0, 0);
        for (int i = 4; i <= 10; i++) {
            assertPlaced(meshes.get(i), 0.1f, 0.3f, 0.2f, 10, 30, 20);
        }
        for (int pass = 0; pass < 3; pass++) {
            // The loop body reads u on each pass, so u = 1, 2, 3 puts the planes at x 1, 2 and 3,
            // and v = 5 puts them at z 5.
            assertPlaced(meshes.get(11 + pass), 1 + pass, 0, 5, 0, 0, 0);
        }
        assertEquals(Color.rgb(150, 110, 70), activity.bmtextu.getPixel(0, 0));
        // texture(5) applies to the sphere that follows it, with the same colour as texture choice
        // 5.
        assertSame(activity.bmtextu, field(meshes.get(14), "mBitmap"));

        runScript("z=1");
        // Without start the scene is kept, and z=1 adds one mesh.
        assertEquals(kinds.length + 1, meshes().size());
    }

    @Test
    public void offsetsBeforeAnyFigureMoveTheStartFigure() throws Exception {
        // With no start line, dx and rx act on the default figure set in startApp.
        runScript("dx=2\nrx=30");
        assertFalse(activity.merror);
        assertPlaced(meshes().get(0), 2, 0, 0, 30, 0, 0);
    }

    @Test
    public void aSurfaceWiderInYKeepsEveryCellTexturedOrColoured() throws Exception {
        MainActivity.sBufferlimy = "-20 , 20";
        for (boolean texture : new boolean[] { true, false }) {
            MainActivity.texture = texture;
            runScript("start\nz=x");
            // A y range of -20 to 20 gives 20*40 cells with 6 indices (two triangles) each, which
            // is 4800 whether texturing is on or off.
            assertEquals(20 * 40 * 6, field(meshes().get(0), "mNumOfIndices"));
        }
    }

    @Test
    public void loopsStartEmptyInEachRunNestTenDeepAndRunThousandsOfPasses() throws Exception {
        for (int run = 0; run < 11; run++) {
            // Runs eleven times, one more than the nesting depth allows, so loops left open by a
            // failed run would pile up across runs.
            runScript("start\ndo 2\nwhat\nenddo");
            assertTrue(activity.merror);
        }
        // Ten nested loops run; with eleven, the innermost do is the failing line.
        runScript("start\n" + "do 1\n".repeat(10) + "z=1\n" + "enddo\n".repeat(10));
        assertFalse(activity.merror);
        runScript("start\n" + "do 1\n".repeat(11) + "z=1\n" + "enddo\n".repeat(11));
        assertTrue(activity.merror);
        assertEquals("do 1", activity.ss.trim());

        // 5000 passes leave u at 5000, and dx then moves the figure by that amount.
        runScript("start\nz=1\nu=0\ndo 5000\nu=u+1\nenddo\ndx=u");
        assertFalse(activity.merror);
        assertEquals(5000, meshes().get(0).x, 0);
    }

    private static void assertPlaced(Mesh mesh, float x, float y, float z, float rx, float ry,
            float rz) {
        assertEquals(List.of(x, y, z, rx, ry, rz),
                List.of(mesh.x, mesh.y, mesh.z, mesh.rx, mesh.ry, mesh.rz));
    }

    @Test
    public void aFailingLineStopsTheRunAndTheOverlayShowsIt() throws Exception {
        // An unknown word, too few arguments, an enddo with no do, a do with no count, and parse
        // errors in an assignment and in a figure line.
        String[] bad = { "what", "cube(1,2,3)", "enddo", "do", "u=2$3", "z=2$3" };
        for (String line : bad) {
            // Each bad line sits between two good ones; only the first figure is built.
            runScript("start\nz=1\n" + line + "\nz=2");
            assertTrue(line, activity.merror);
            assertEquals(line, activity.ss.trim());
            assertEquals(line, 1, meshes().size());
            // The overlay prints ss as it is, so the untrimmed ss is matched.
            assertTrue(line, overlay().texts.contains("error: " + activity.ss));
        }
        runScript("start\nz=1");
        assertFalse(activity.merror);
        // A run with no error leaves no error text on the overlay.
        assertFalse(overlay().texts.toString().contains("error"));
    }

    @Test
    public void aChosenSampleFillsTheEditorWhoseOkRunsItWithOneMeshPerSphere() throws Exception {
        menu(9);
        AlertDialog samples = latestDialog();
        // Picking sample 26 fills the editor, and the editor's OK then runs it.
        shadowOf(samples).clickOnItem(26);
        click(samples, AlertDialog.BUTTON_POSITIVE);
        String script = textField().getText().toString();
        assertTrue(script.startsWith("start\ntexture(5)\nsphe(4,4,0,0,1)"));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);

        assertFalse(activity.merror);
        // Counts each sphe( in the script text; each one must give one Esfera.
        int spheres = script.split("sphe\\(").length - 1;
        int drawn = 0;
        for (Mesh mesh : meshes()) {
            if (mesh instanceof Esfera) drawn++;
        }
        assertEquals(spheres, drawn);
    }

    @Test
    public void everySampleRunsWithoutAnError() throws Exception {
        // Runs all 36 samples: the first OK picks the sample and the second runs it from the
        // editor.
        for (int sample = 0; sample < 36; sample++) {
            menu(9);
            shadowOf(latestDialog()).clickOnItem(sample);
            click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
            click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
            assertFalse("sample " + (sample + 1), activity.merror);
            assertFalse("sample " + (sample + 1), meshes().isEmpty());
        }
    }

    @Test
    public void cancellingTheEditorAfterASampleLetsTheSceneDrawAgain() {
        assertEquals(1, frame().calls("glDrawElements").size());
        menu(9);
        // OK on the sample list with nothing clicked, then Cancel in the editor; flagocupado is
        // false again and the next frame draws the figure as before.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(MainActivity.flagocupado);
        assertEquals(1, frame().calls("glDrawElements").size());
    }
}
