package com.peltevik.andrgraphprog;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity as the app starts and joins the tests to it: touches, the menu, dialogs,
 * frames through the GL10 stand-in and what the overlay draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startApp() {
        // MainActivity keeps these in static fields, which outlive one test's activity.
        MainActivity.flagocupado = false;
        MainActivity.mwire = false;
        MainActivity.sBuffer = "(x^2-y^2)/12";
        MainActivity.sBufferlimy = "-10 , 10";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The meshes that the current scene's root draws, in order. */
    @SuppressWarnings("unchecked")
    List<Mesh> meshes() throws Exception {
        Field children = Group.class.getDeclaredField("mChildren");
        children.setAccessible(true);
        return new ArrayList<>((List<Mesh>) children.get(activity.renderer.root));
    }

    /** What a mesh holds in one of Mesh's private fields. */
    static Object field(Mesh mesh, String name) throws Exception {
        Field field = Mesh.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(mesh);
    }

    /** One frame of the current renderer, as the GL thread draws it, through the GL stand-in. */
    RecordingGL frame() {
        RecordingGL gl = new RecordingGL();
        activity.renderer.onSurfaceCreated(gl.gl, null);
        activity.renderer.onSurfaceChanged(gl.gl, (int) MainActivity.xmax, (int) MainActivity.ymax);
        activity.renderer.onDrawFrame(gl.gl);
        return gl;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /** Opens the main menu through its corner and chooses an entry. */
    void menu(int item) {
        touch(MotionEvent.ACTION_DOWN, MainActivity.xmax - 2, 2);
        shadowOf(latestDialog()).clickOnItem(item);
        idle();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The text field of the latest dialog, as the user sees it. */
    static EditText textField() {
        return (EditText) shadowOf(latestDialog()).getView();
    }

    /** Types a script into the editor and confirms it, as the user does. */
    void runScript(String script) {
        activity.dialogmacros();
        idle();
        textField().setText(script);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Draws the overlay and returns what it drew. */
    TextCanvas overlay() {
        TextCanvas canvas = new TextCanvas();
        activity.mDraw.draw(canvas);
        return canvas;
    }

    static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        int lines;

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines++;
        }
    }
}
