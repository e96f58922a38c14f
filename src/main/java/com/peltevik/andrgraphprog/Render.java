/*
 * Draws the root group with OpenGL ES 1.x on every frame, either in one normal pass or as a
 * red/cyan anaglyph made of two passes with shifted cameras and frustums. onSurfaceCreated sets
 * clear, depth and shading state once. onSurfaceChanged stores the surface size, and onDrawFrame
 * reads it to get the aspect ratio. The code also shares state through statics on MainActivity:
 * managl, mstrobe, xmax, ymax, nombrefoto and flagocupado. When root.screenshot is set, the next
 * onDrawFrame reads the framebuffer into a Bitmap, and msave writes it as a JPEG before drawing
 * goes on.
 */
package com.peltevik.andrgraphprog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Render implements GLSurfaceView.Renderer
{
    /**
     * Scene root that every draw pass renders; its screenshot flag is polled at the start of each
     * frame and cleared before the capture, so one request produces one save attempt.
     */
    public final Group root;
    //some stereoscopic
    // parameters
    float near = .1f;
    /**
     * near and far bound the depth range given to glFrustumf in both eye passes, and focalLength
     * divides the sideways frustum shift applied to each eye.
     */
    float far = 2000f;
    float focalLength = 20f;
    float aperature = 55f;
    /**
     * halfap and adj are computed once, when the object is built, so later changes to near or
     * aperature do not update them: 55 degrees gives halfap of about 0.48 rad and adj = 0.1 ×
     * tan(0.48) ≈ 0.052, the half height of the near plane.
     */
    float halfap = (float) Math.toRadians(aperature / 2);
    float adj = (float) (near * Math.tan(halfap));
    //dimensions
    int mw;
    int mh;
    boolean mynpot=false;
    /**
     * Flipped between 0 and 1 at the start of every frame; in strobe mode the left eye is drawn
     * only on frames where, after the flip, it is 0, and the right eye only where it is 1.
     */
    int strobe=0;


    public Render()
    {
        root = new Group();
        root.mreset();

    }//end constructor

    //camera class
    public class Camera
    {
        //camera position
        public float x;
        public float y;
        public float z = 0.0f;

        //look point
        public float lookX;
        public float lookY = 0.0f;
        public float lookZ = -.1f;
    }

    /**
     * Camera with a fixed pose: onDrawFrame sets z to 5 on every frame and aims toward (0, 0,
     * -0.1) with +y up, and each eye pass moves only x, by half the eye separation.
     */
    private final Camera camera = new Camera();





    //onsurfacecreated()
    public void onSurfaceCreated( GL10 gl , EGLConfig config )
    {
        gl.glClearColor( 0.0f , 0.0f , 0.0f , 0.0f );
        //color to clear with . range 0.0 to 1.0

        gl.glShadeModel( GL10.GL_SMOOTH );
        //smooth shading

        gl.glClearDepthf( 1.0f );
        //set depth buffer to farthest depth

        gl.glEnable( GL10.GL_DEPTH_TEST );
        //set deptht testing

        gl.glDepthFunc( GL10.GL_LEQUAL );
        //set type of depth testing to perform

        //perspective correction hint
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        // Cached once per surface creation; the test runs again whenever the GL context and
        // surface are recreated.
        mynpot = checknpot(gl);

    }//end onsurfacecreated

    public boolean checknpot( GL10 gl)
    {
        String extensions = gl.glGetString( GL10.GL_EXTENSIONS );
        // A plain substring search of the space-separated extension list.
        return extensions.indexOf( "GL_OES_texture_npot" ) != -1;
    }//end checknpot


    /**
     * Saves a JPEG named MainActivity.nombrefoto under Pictures and does nothing for a null
     * bitmap. Failures to write throw after the partial record or file is deleted. On older devices
     * it returns silently when storage is unmounted or the file cannot be opened.
     */
    public void msave(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return;
        }

        // Above Android 9 the image goes through a MediaStore insert with a relative path under
        // Pictures, and older versions write a file directly and then ask the media scanner to
        // index it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
        {
            String relativeLocation = Environment.DIRECTORY_PICTURES;

            final ContentValues contentValues = new ContentValues();

            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, MainActivity.nombrefoto);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);


            final ContentResolver resolver = MainActivity.mcontext.getContentResolver();

            OutputStream stream = null;
            Uri uri = null;

            try {
                final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                uri = resolver.insert(contentUri, contentValues);

                if (uri == null) {
                    throw new IOException("Failed to create new MediaStore record.");
                }

                stream = resolver.openOutputStream(uri);

                if (stream == null) {
                    throw new IOException("Failed to get output stream.");
                }

                // JPEG quality is 95 here and 80 in the file branch.
                if (! bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream)) {
                    throw new IOException("Failed to save bitmap.");
                }
            } catch (IOException e) {

                if (uri != null) {
                    // Don't leave an orphan entry in the MediaStore
                    resolver.delete(uri, null, null);
                }

                // Rethrown after the record is removed, so the caller sees the original failure;
                // the finally block still closes the stream.
                throw e;
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
        else
        {



            // Get the directory for the user's public pictures directory.
            String state = Environment.getExternalStorageState();
            // Without mounted external storage nothing is written and no exception reaches the
            // caller.
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                // success
            } else
                return;



            File exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!exportDir.exists())
            {
                if (!exportDir.mkdirs())
                {
                    return;
                }
            }

            File file = new File(exportDir, MainActivity.nombrefoto);

            exportDir.mkdirs();
            //name an individual picture:
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file.toString());
            } catch (IOException e) {
                //error
                return;
            }



            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            boolean guardado = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);//compress image
            // A failure to flush or close counts as a failed save, so the partial file is deleted
            // below.
            try{bos.flush();} catch (IOException e) {guardado = false;}
            try{bos.close();} catch (IOException e) {guardado = false;}
            // A partial file is deleted, not scanned, and the failure reaches the caller.
            if (!guardado) {
                file.delete();
                throw new IOException("Failed to save bitmap.");
            }



            // Registers the finished file with the media scanner; the completion callback ignores
            // the path and Uri it receives.
            MediaScannerConnection.scanFile(MainActivity.mcontext,new String[] { file.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });



        }


    }//end save



    // onDrawFrame()
    public void onDrawFrame( GL10 gl )
    {
        // The capture reads the framebuffer before this frame's clear and draw.
        if(root.screenshot) {
            root.screenshot=false;

            // The size comes from MainActivity.xmax and ymax, not from mw and mh, and each RGBA
            // pixel takes 4 bytes.
            int screenshotSize = (int)MainActivity.xmax * (int)MainActivity.ymax;
            ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
            bb.order(ByteOrder.nativeOrder());
            gl.glReadPixels(0, 0, (int)MainActivity.xmax, (int)MainActivity.ymax, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
            int pixelsBuffer[] = new int[screenshotSize];
            bb.asIntBuffer().get(pixelsBuffer);
            for (int i = 0; i < screenshotSize; ++i) {
                // glReadPixels writes the bytes R, G, B, A, so on a little-endian device each
                // native-order int reads 0xAABBGGRR; swapping the low byte with the third byte
                // gives Bitmap's 0xAARRGGBB, so opaque red 0xFF0000FF becomes 0xFFFF0000.
                pixelsBuffer[i] = ((pixelsBuffer[i] & 0xff00ff00)) | ((pixelsBuffer[i] & 0x000000ff) << 16) | ((pixelsBuffer[i] & 0x00ff0000) >> 16);
            }
            Bitmap mbm = Bitmap.createBitmap((int) MainActivity.xmax, (int) MainActivity.ymax, Bitmap.Config.ARGB_8888);

            // GL rows start at the bottom, so reading from the last row with a negative stride
            // flips the image vertically: with xmax 4 and ymax 3, the offset is 8 and source rows
            // starting at 8, 4 and 0 become bitmap rows 0, 1 and 2.
            mbm.setPixels(pixelsBuffer, screenshotSize - (int)MainActivity.xmax, -(int)MainActivity.xmax, 0, 0, (int)MainActivity.xmax, (int)MainActivity.ymax);
            try {
                msave(mbm);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even when saving failed, because the IOException is caught just above.
            MainActivity.flagocupado = false;

        }
        if(strobe==0)
            strobe=1;
        else
            strobe=0;

        float ratio;
        float eye;

        camera.z=5f;
        // The cast makes this a float division, so a 1080 by 1920 surface gives 0.5625.
        ratio = (float) mw / mh;//aspect

        // Eye separation; it is set to 0 when managl is off, which removes both the camera shift
        // and the frustum shift and leaves one symmetric pass.
        eye = 0.2f;

        gl.glMatrixMode( GL10.GL_PROJECTION );
        // The mask is opened fully before glClear because glClear honours the color mask, and the
        // previous frame left it limited to one eye's channels.
        gl.glColorMask( true , true , true , true );
        gl.glLoadIdentity();



        if(!MainActivity.managl)
            eye=0;

        //set color on which to set buffer
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        //clear buffer set to clear color
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // In anaglyph mode the first pass writes only red (plus alpha), and the second pass writes
        // green and blue.
        if(MainActivity.managl)
            gl.glColorMask(true, false, false, true);
        else
            gl.glColorMask(true, true, true, true);

        // Each eye's frustum is shifted sideways by eye/2 × near / focalLength = 0.1 × 0.1 / 20 =
        // 0.0005, toward negative x for this pass and toward positive x for the second.
        gl.glFrustumf(-ratio * adj - eye / 2 * near / focalLength, ratio * adj - eye / 2 * near / focalLength, -adj, adj, near, far);//asymm. viewing volume
        GLU.gluLookAt(gl, camera.x-(eye / 2), camera.y, camera.z, camera.lookX, camera.lookY, camera.lookZ, 0.0f, 1f, 0.0f);


        gl.glMatrixMode( GL10.GL_MODELVIEW );
        gl.glLoadIdentity();
        // With mstrobe on, each eye is drawn only on alternate frames; with it off, both eyes are
        // drawn every frame.
        if(strobe==0||!MainActivity.mstrobe)
            root.draw( gl , 1 );
        gl.glFlush();


        if(MainActivity.managl)
        {
        // Only depth is cleared between passes, so right-eye geometry is not rejected by the left
        // eye's depth values while the red channel from the first pass stays in the color buffer.
        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_PROJECTION);

            gl.glLoadIdentity();

        if(!MainActivity.mstrobe) {
            // Blending is turned on for the second pass only when strobe mode is off.
            gl.glEnable(GL10.GL_BLEND);
        }
            gl.glColorMask(false, true, true, true);


            gl.glFrustumf(-ratio*adj + eye / 2 * near / focalLength, ratio*adj + eye / 2 * near / focalLength, -adj, adj, near, far);

            GLU.gluLookAt(gl,
                    camera.x + (eye / 2), camera.y, camera.z,
                    camera.lookX, camera.lookY, camera.lookZ,
                    0.0f, 1f, 0.0f);


            gl.glMatrixMode( GL10.GL_MODELVIEW );
            gl.glLoadIdentity();

            if(strobe==1||!MainActivity.mstrobe)
                root.draw( gl , 2 );
            gl.glFlush();
        }
    }//end ondrawframe()





    // onSurfaceChanged
    public void onSurfaceChanged( GL10 gl , int width , int height )
    {

        mw=width;
        mh=height;

        // The viewport covers the whole surface; the projection is rebuilt on every frame in
        // onDrawFrame.
        gl.glViewport( 0 , 0 , width , height );
    }//end onSurfaceChanged





    //add or other manipulation of meshes
    public void addMesh( Mesh mesh )
    {
        // Adds the mesh to root, the group that each eye pass draws.
        root.add( mesh );
    }
}
