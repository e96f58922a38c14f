package com.peltevik.andrgraphprog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: does the host's part and no more. Robolectric builds MainActivity as Android would,
 * then, as the GL thread would, the renderer gets a surface and one frame through the GL10
 * stand-in in stubs/. Prints what the frame drew and writes the window to target/screen.png.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecordingGL gl = new RecordingGL();
        Render renderer = activity.renderer;
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, (int) MainActivity.xmax, (int) MainActivity.ymax);
        renderer.onDrawFrame(gl.gl);
        System.out.println("meshes in root: " + renderer.root.size);
        System.out.println("glDrawElements in the frame: " + gl.calls("glDrawElements").size());

        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to target/screen.png");
    }
}
