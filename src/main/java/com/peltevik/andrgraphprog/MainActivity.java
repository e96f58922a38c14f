/*
 * Runs an Android activity that draws 3D scenes described by a small line-based script language.
 * It builds an OpenGL view around a Render, lays a DrawOnTop overlay over it for the menu hot
 * spot, zoom label, grid and error text, and turns touch drags into zoom and rotation of
 * renderer.root. Scripts come from the editor dialog, a saved file or a built-in sample; Fmacros
 * splits them into mamacros, and arrancametext hands them to ejecuta, which handles one line per
 * call and recurses to the next, creating meshes, choosing textures and running do/enddo loops
 * through the mdo stack. Expressions are evaluated by the shared Parsea mpar, whose pl/ipl input
 * and nerror/nerror2 counters every step resets and checks. Picking an image goes through
 * onActivityResult, which turns it into a square texture and reruns the current script.
 */
package com.peltevik.andrgraphprog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

@SuppressLint("InvalidWakeLockTag")
public class MainActivity extends Activity {
	/**
	 * 0 until the first ponemundo call has built the GL view; ponemundo and arrancametext set it
	 * to 1, so later ponemundo calls reuse the existing renderer and only add another overlay.
	 * onCreate resets it to 0 because the field is static and outlives the activity instance.
	 */
	static int inicia = 0;
	private PowerManager mPowerManager;
	private WakeLock mWakeLock;
	String ss;
	static float xmax;
	static float ymax;
	float x;
	float y;
	/**
	 * Set by eserror and cleared at the start of each run; while it is true the overlay prints the
	 * failing line held in ss.
	 */
	boolean merror = false;
	/**
	 * True from confirming a screenshot name until the next touch-down; while set, the overlay
	 * shows the file name with a notice.
	 */
	boolean prescreenshot = false;
	static boolean flagplay;
	static String nombrefoto;
	/**
	 * When above 0 the overlay prints its value; confirming the screenshot dialog resets it to 0.
	 */
	static int chivato = 0;
	/**
	 * Expression texts for the current figure: sBuffer holds the right side of the last z= line,
	 * sBufferx/y/z those of sx=, sy= and sz=, and sBufferlima/sBufferlimt the ranges from sa= and
	 * st=. Being static, they keep their values from one run to the next, and the initial strings
	 * apply until a script sets them.
	 */
	static String sBuffer = "(x^2-y^2)/12";
	static String sBufferx = "10*sin(t)*cos(a)";
	static String sBuffery = "10*sin(t)*sin(a)";
	static String sBufferz = "12*cos(t)";
	static String sBufferlima = "0 , pi";
	static String sBufferlimt = "0 , pi";
	static float[] dx = new float[36];
	static float[] dy = new float[36];
	static float[] dz = new float[36];
	boolean espeque = false;
	/**
	 * 0 after z= and the solid-building commands, 1 after the sx/sy/sa/st/sz lines and in most
	 * samples; it is assigned before the matching Myfigu is constructed.
	 */
	static int mytipo = 0;
	static int myobj = 0;
	String mversion = "Version 3.8";
	String filePath;
	File file;
	static boolean mwire;

	/**
	 * Busy flag, set while a dialog or a script run is in progress and cleared when it ends or is
	 * cancelled. Every exit of a dialog that sets it, Cancel buttons included, has to clear it
	 * again.
	 */
	static boolean flagocupado;
	static boolean esadd = true;
	static boolean mejes;
	static boolean mstrobe;
	Parsea mpar;
	Myfigu mfg;
	boolean esgrid = false;
	static boolean texture = true;
	/**
	 * Index of the last choice in the texture dialog, used as its preselected item; 0 stands for
	 * no texture.
	 */
	int quetextu = 0;
	int countmacros;
	Fmacros fmac;
	DrawOnTop mDraw;
	Render renderer;
	/**
	 * Pixels of drag per unit of rotation or zoom in onTouchEvent; computed in onCreate as escala
	 * * 64 * 0.7.
	 */
	float factesc;
	/**
	 * Screen scale relative to a 480-pixel short side; overlay text sizes and stroke widths are
	 * multiples of it.
	 */
	static float escala;
	boolean mpermiso = true;
	static boolean managl = true;
	double svalor;
	static String sBufferlimx = "-10 , 10";
	static String sBufferlimy = "-10 , 10";
	float numveces;
	/**
	 * Loop stack for do/enddo. inddosactivos counts the open loops and is the index of the next
	 * free slot, so at most ten loops can be nested.
	 */
	Cdo mdo[] = new Cdo[10];
	/**
	 * Index in fmac.mamacros of the line ejecuta is handling; each handler advances it before
	 * recursing, and enddo may move it back to a loop start.
	 */
	int indiceejecuta;
	boolean resadd = esadd;
	/**
	 * Eleven main-menu entries; mymenustart0 refills them each time, and their order has to match
	 * the switch cases there.
	 */
	CharSequence[] items0 = new CharSequence[11];
	static Context mcontext;
	/**
	 * Sample last chosen in the samples dialog; it persists so the dialog reopens with the same
	 * item selected.
	 */
	int nsample = 0;
	/**
	 * Bitmap given to every mesh created while texture is true; replaced by the texture dialog, by
	 * texture(n) lines and by a picked image.
	 */
	Bitmap bmtextu;
	Toast toast;

	/**
	 * Handles only request code 3333, the one onCreate uses for storage write access. An empty
	 * result or a denial shows a message and finishes the activity; a grant needs no further
	 * action.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 3333: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				mpermiso = false;
				Toast.makeText(getApplicationContext(),
						getString(R.string.malo01), Toast.LENGTH_LONG).show();
				finish();
			}
		}
		}
	}

	/**
	 * Sets up sizes, helpers and the first scene. The permission request is made only on API 23 to
	 * 28 and does not wait for an answer, so the rest of the setup runs while the prompt is shown.
	 */
	@SuppressLint("Wakelock")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								3333);
			}
		}
		// Bright-screen wake lock tagged with the class name; it is created here but acquired only
		// in onResume.
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				getClass().getName());
		// fmac holds the script text, its split lines and the file access; mpar evaluates the
		// expressions inside script lines.
		fmac = new Fmacros(getApplicationContext());
		mpar = new Parsea();
		// escala is the shorter side divided by 480: a 1080 x 1920 screen gives 1080 / 480 = 2.25,
		// and then factesc = 2.25 * 64 * 0.7 = 100.8.
		xmax = getResources().getDisplayMetrics().widthPixels;
		ymax = getResources().getDisplayMetrics().heightPixels;
		if (ymax > xmax)
			escala = xmax / 480f;
		else
			escala = ymax / 480f;
		factesc = escala * 64 * 0.7f;
		// Screen diagonal in inches from pixel counts and densityDpi; only the diagonal is used,
		// so which side lands in which variable does not matter. For 1080 x 1920 at 420 dpi, 2.571
		// and 4.571 inches give sqrt(27.51), about 5.24, under 6, so espeque is set and the menu
		// is drawn wider.
		float pulcy = xmax / getResources().getDisplayMetrics().densityDpi;
		float pulcx = ymax / getResources().getDisplayMetrics().densityDpi;
		float pulcg = (float) Math.sqrt((pulcx * pulcx) + (pulcy * pulcy));
		if (pulcg < 6) {
			espeque = true;
		}
		// Default texture for the initial scene; it is loaded before ponemundo, which applies it
		// to the root figure.
		bmtextu = myloadbm(R.raw.descarga3);
		inicia = 0;
		esadd = true;
		items0[4] = getString(R.string.menu0411);
		msayuda = getString(R.string.help00);
		// Application context kept statically so the sample dialog can build a new overlay from
		// inside its listener.
		mcontext = getApplicationContext();
		// All ten loop frames exist before any script runs; do lines only overwrite their
		// counters.
		for (int i = 0; i < 10; i++) {
			mdo[i] = new Cdo();
		}
		ponemundo();
	}

	/**
	 * Keeps the screen on while the activity is visible; each acquire here is matched by the
	 * release in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
	}

	/**
	 * Releases the wake lock taken in onResume, so the screen can turn off while the activity is
	 * in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	/**
	 * Adds one line mesh to the current renderer, from (pcenx, pceny, pcenz) to (x1, y1, z1); w
	 * becomes its width, while the colour is fixed at RGBA (1, 1, 0.8, 1). renderer must already
	 * exist, so this only works after ponemundo or a start line.
	 */
	public void ponelinea(float pcenx, float pceny, float pcenz, float x1,
			float y1, float z1, float w, float g, float b, float a) {
		Mline mline = new Mline(pcenx, pceny, pcenz, x1, y1, z1);
		mline.mywidth = w;
		mline.setColor(1, 1, 0.8f, 1);
		renderer.addMesh(mline);
	}

	/**
	 * Builds the initial scene. On the first call a GLSurfaceView with a new Render becomes the
	 * content view; every call then stacks a full-screen DrawOnTop overlay on it and adds a Myfigu
	 * root mesh, textured with bmtextu when texture is on, which is mfg until a z= or sz= line
	 * makes another. With inicia already 1 it relies on the renderer built earlier.
	 */
	public void ponemundo() {
		if (inicia == 0) {
			GLSurfaceView view = new GLSurfaceView(this);
			view.setRenderer(renderer = new Render());
			setContentView(view);
		}
		// The overlay is added, not set, so it lies over the GL view and repaints on invalidate();
		// bringToFront keeps it above.
		addContentView(mDraw = new DrawOnTop(this), new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDraw.setVisibility(View.VISIBLE);
		mDraw.bringToFront();
		mytipo = 0;
		if (inicia == 0) {
			managl = false;
			texture = true;
			inicia = 1;
		}
		Myfigu root = new Myfigu();
		mfg = root;
		if (inicia == 0) {
			root.rx = 90;
		}
		if (texture)
			root.loadBitmap(bmtextu);
		renderer.addMesh(root);
		if (inicia == 0) {
			inicia = 1;
			bmtextu = myloadbm(R.raw.descarga3);
		}
	}

	/**
	 * Decodes a raw resource into a bitmap. The stream is closed in finally even if decoding
	 * throws, and a failure to close is ignored; BitmapFactory returns null for data it cannot
	 * decode, so callers may get null.
	 */
	public Bitmap myloadbm(int resourceId) {
		Bitmap returnedBitmap;
		InputStream ins = getResources().openRawResource(resourceId);
		try {
			returnedBitmap = BitmapFactory.decodeStream(ins);
		} finally {
			try {
				ins.close();
			} catch (IOException ignored) {
			}
		}
		return returnedBitmap;
	}

	/**
	 * Shows the main menu as a translucent list near the top right. Positions map to actions: 0
	 * pick image, 1 display options, 2 texture, 3 editor, 4 open file, 5 save file, 6 help, 7
	 * about, 8 exit, 9 samples, 10 screenshot. Some cases clear flagocupado at once; the others
	 * leave it to the dialog they open.
	 */
	public void mymenustart0() {
		items0[0] = getString(R.string.menu02);
		items0[1] = getString(R.string.menu03);
		items0[2] = getString(R.string.menu04);
		items0[3] = getString(R.string.menu041);
		items0[4] = getString(R.string.menu0411);
		items0[5] = getString(R.string.menu042);
		items0[6] = getString(R.string.menu06);
		items0[7] = getString(R.string.menu00);
		items0[8] = getString(R.string.menu01);
		items0[9] = getString(R.string.menu09);
		items0[10] = getString(R.string.menu10);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setItems(items0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					mopen();
					flagocupado = false;
					break;
				case 1:
					mdialog01();
					flagocupado = false;
					break;
				case 2:
					mydialog03();
					break;
				case 3:
					dialogmacros();
					break;
				case 4:
					mydialogabrirmacros();
					break;
				case 5:
					mydialogguardarmacros();
					break;
				case 6:
					mydialogayuda();
					break;
				case 7:
					mydialogabout();
					break;
				case 8:
					finish();
					flagocupado = false;
					break;
				case 9:
					mdialogsamples();
					break;
				case 10:
					nombrefoto = null;
					dialogscreenshot();
					break;
				default:
					flagocupado = false;
					break;
				}
			}
		});
		AlertDialog mdialog1 = alert.create();
		// Attributes are copied from the created dialog and set again after show(), when its
		// window exists. x and y shift the window from its default centred place, half the screen
		// width to the right and half the height up. On a 1080-wide screen the width is 810 when
		// espeque is set and 540 otherwise.
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(mdialog1.getWindow().getAttributes());
		if (espeque) {
			wmlp.width = (int) (3 * xmax / 4);
		} else {
			wmlp.width = (int) (xmax / 2);
		}
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.x = (int) (xmax / 2);
		wmlp.y = -(int) (ymax / 2);
		wmlp.alpha = 0.7f;
		mdialog1.show();
		mdialog1.getWindow().setAttributes(wmlp);
	}

	/**
	 * Offers 36 built-in scripts. Choosing an item only sets nsample; OK adds a fresh overlay,
	 * puts the chosen script into fmac.metext and opens the editor, so nothing runs until the user
	 * confirms there. Cancel only clears the busy flag.
	 */
	public void mdialogsamples() {
		flagocupado = true;
		CharSequence[] items0 = new CharSequence[36];
		items0[0] = getString(R.string.menu09) + " 1 f(x,y)";
		items0[1] = getString(R.string.menu09) + " 2 f(a,t)";
		items0[2] = getString(R.string.menu09) + " 3 f(x,y)";
		items0[3] = getString(R.string.menu09) + " 4 f(x,y)";
		items0[4] = getString(R.string.menu09) + " 5 planos";
		items0[5] = getString(R.string.menu09) + " 6 f(a,t)";
		items0[6] = getString(R.string.menu09) + " 7 cubo";
		items0[7] = getString(R.string.menu09) + " 8 no start";
		items0[8] = getString(R.string.menu09) + " 9 do-enddo";
		items0[9] = getString(R.string.menu09) + " 10 f(a,t)";
		items0[10] = getString(R.string.menu09) + " 11 f(a,t)";
		items0[11] = getString(R.string.menu09) + " 12 planos";
		items0[12] = getString(R.string.menu09) + " 13 Chair";
		items0[13] = getString(R.string.menu09) + " 14 planos u v";
		items0[14] = getString(R.string.menu09) + " 15 screw";
		items0[15] = getString(R.string.menu09) + " 16 screw2";
		items0[16] = getString(R.string.menu09) + " 17 triangle";
		items0[17] = getString(R.string.menu09) + " 18 house tex";
		items0[18] = getString(R.string.menu09) + " 19 planos u v";
		items0[19] = getString(R.string.menu09) + " 20 textures";
		items0[20] = getString(R.string.menu09) + " 21 textures";
		items0[21] = getString(R.string.menu09) + " 22 pyramid";
		items0[22] = getString(R.string.menu09) + " 23 cube";
		items0[23] = getString(R.string.menu09) + " 24 sphere";
		items0[24] = getString(R.string.menu09) + " 25 pyramid";
		items0[25] = getString(R.string.menu09) + " 26 cylinder";
		items0[26] = getString(R.string.menu09) + " 27 Man";
		items0[27] = getString(R.string.menu09) + " 28 Cone";
		items0[28] = getString(R.string.menu09) + " 29 Planes";
		items0[29] = getString(R.string.menu09) + " 30 Bird";
		items0[30] = getString(R.string.menu09) + " 31 parallelepiped";
		items0[31] = getString(R.string.menu09) + " 32 Man cone";
		items0[32] = getString(R.string.menu09) + " 33 Parthenon";
		items0[33] = getString(R.string.menu09) + " 34 Woods";
		items0[34] = getString(R.string.menu09) + " 35 Stairs";
		items0[35] = getString(R.string.menu09) + " 36 parallelepiped2";
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.menu041))
				.setSingleChoiceItems(items0, nsample,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								nsample = item;
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// A new overlay is stacked on each OK, and mDraw is pointed at it so later
						// invalidate calls reach the topmost one.
						mDraw = new DrawOnTop(mcontext);
						addContentView(mDraw, new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
						mDraw.setVisibility(View.VISIBLE);
						mDraw.bringToFront();
						// Each sample is plain script text; ejecuta lowercases every line, so
						// mixed-case comments and names are accepted. From index 8 on, the samples
						// also set mytipo to 1 before the editor opens.
						if (nsample == 0) {
							fmac.metext = "//Sample 1\nstart\nz=pow(abs(x),abs(y/8))/2\nz=-2";
							dialogmacros();

						} else if (nsample == 1) {
							fmac.metext = "start\nsa=0,2*pi-1\nst=-2,2\nsx=10*cos(a)\nsy=10*sin(a)\nsz=5*t";
							dialogmacros();

						} else if (nsample == 2) {
							fmac.metext = "start\nz=pow(abs(x),abs(y/8))/2\ndx=2\ndz=1\ndy=-3\ndz=-2";
							dialogmacros();
						} else if (nsample == 3) {
							fmac.metext = "start\nz=pow(abs(x),abs(y/8))/2\nrx=60\n//ry=45\n//rz=30\nz=-2";
							dialogmacros();
						} else if (nsample == 4) {
							fmac.metext = "start\nplane(2,7,0,0,45,-1,0,0)\nplane(3,10,0,0,45,1,0,0)\nz=1";
							dialogmacros();
						} else if (nsample == 5) {
							fmac.metext = "start\nsa=0,2*pi\nst=0,pi\nsx=9*sin(a)*sin(t)\nsy=9*cos(a)*sin(t)\nsz=9*cos(t)\ndz=1\nsx=5*sin(a)*sin(t)\nsy=5*cos(a)*sin(t)\nsz=5*cos(t)\ndz=-0.39\nz=-4\nrx=90\ndy=0.4";
							dialogmacros();
						} else if (nsample == 6) {
							fmac.metext = "start\nz=10\nz=-10\nz=10\nry=90\nz=-10\nry=90\nz=0\nrx=90\ndy=-1";
							dialogmacros();
						} else if (nsample == 7) {
							// Has no start line, so its figure is added to the scene already on
							// screen instead of replacing it.
							fmac.metext = "//Without start\nz=0\nrx=90\ndy=-1";
							dialogmacros();
						} else if (nsample == 8) {
							mytipo = 1;
							// do 18 runs the body 18 times; each new figure is turned by rx=u, and
							// u takes 0, 10, ..., 170.
							fmac.metext = "start\nu=0\ndo 18\nz=0\nrx=u\nu=u+10\nenddo";
							dialogmacros();
						} else if (nsample == 9) {
							mytipo = 1;
							fmac.metext = "start\nsa=0,4*pi\nst=0 , pi-0.8\nsx=10*sin(t)*cos(a)\nsy=10*sin(t)*sin(a)\nsz=5*cos(t)+2*a-4\ndz=-1";
							dialogmacros();
						} else if (nsample == 10) {
							mytipo = 1;
							fmac.metext = "start\nsa=0,2*pi\nst=0 , pi-0.8\nsx=10*sin(t)*cos(a)\nsy=10*sin(t)*sin(a)*t\nsz=10*cos(t)*sin(a)";
							dialogmacros();
						} else if (nsample == 11) {
							mytipo = 1;
							fmac.metext = "start\nplane(2,2,0,0,0,0,0,0.5)\nplane(5,5,0,0,-40,0.7,0,0)\nplane(5,5,0,0,40,-0.7,0,0)\nplane(2,2,0,0,0,0,0,-0.5)";
							dialogmacros();
						} else if (nsample == 12) {
							mytipo = 1;
							fmac.metext = "start\ntexture(5)\n//seat\ncube(10,1,0,0,0,0,0,-1)\n"
									+ "//back\ncube(10,1,80,0,0,0,-1.1,-0.1)\n"
									+ "//Legs\ncube(1,5,0,0,0,-0.9,0.6,-1.5)\ncube(1,5,0,0,0,-0.9,-0.6,-1.5)\n"
									+ "cube(1,5,0,0,0,0.9,0.6,-1.5)\ncube(1,5,0,0,0,0.9,-0.6,-1.5)";
							dialogmacros();
						} else if (nsample == 13) {
							mytipo = 1;
							fmac.metext = "start\ntexture(2)\nu=0\nv=0\ndo 144\nplane(8,8,u,v,u+v,v/200,0,0)\nu=u+1.2\nv=v+1.21\nenddo";
							dialogmacros();
						} else if (nsample == 14) {
							mytipo = 1;
							// u runs from -10 in 300 steps of 0.08 up to 14; each plane is turned
							// by 90*u and moved along x by u/10.
							fmac.metext = "start\nu=-10\ndo 300\nplane(0.2,5,90*u,0,0,u/10,0,0)\nu=u+0.08\nenddo";
							dialogmacros();
						} else if (nsample == 15) {
							mytipo = 1;
							fmac.metext = "start\nu=-13\ndo 300\nplane(0.4+u/60,5*sin(u/4),90*u,0,0,u/10,0,0)\nu=u+0.08\nenddo";
							dialogmacros();
						} else if (nsample == 16) {
							mytipo = 1;
							fmac.metext = "start\nu=0\ndo 40\ntrian(8,8,0,0,0,sin(u),-u,-cos(u))\nu=u+0.1\nenddo";
							dialogmacros();
						} else if (nsample == 17) {
							mytipo = 1;
							fmac.metext = "//Open an image\nstart\ntexture(3)\nz=10\nz=-10\nz=10\nry=90\nz=-10\nry"
									+ "=90\nplane(10,10,0,0,0,0,-1,0)\ntexture(9)\nplane(10,8,0,0,0,0,-0.99,0)\ntexture(5)\ntrian(10,10,0,0,0,0,1,1)\n"
									+ "trian(-10,10,0,0,0,0,1,1)\ntrian(10,10,0,0,0,0,-1,1)\ntrian(-10,10,0,0,0,0,-1,1)\ntexture(7)\n"
									+ "plane(7.5,10,-90,0,-45,-0.54,0,1.48)\nplane(7.5,10,-90,0,45,0.54,0,1.48)";
							dialogmacros();
						} else if (nsample == 18) {
							mytipo = 1;
							fmac.metext = "start\ntexture(2)\nu=0\nv=0\ndo 244\nplane(8,8,u-v,v,u+v,v/200-0.6,0,0)\nu=u+1.2\nv=v+1.21\nenddo";
							dialogmacros();
						} else if (nsample == 19) {
							mytipo = 1;
							fmac.metext ="//Open an image for texture 8\nstart\n" +
									"texture(1)\nplane(1.5,8,0,0,0,0,0,1)\ntexture(2)\nplane(1.5,8,0,0,0,-0.4,0,1)\n"+
				                     "texture(3)\nplane(1.5,8,0,0,0,-0.8,0,1)\ntexture(4)\nplane(1.5,8,0,0,0,-1.2,0,1)\n"+
						             "texture(5)\nplane(1.5,8,0,0,0,-1.6,0,1)\ntexture(6)\nplane(1.5,8,0,0,0,0.4,0,1)\n"+
				                     "texture(7)\nplane(1.5,8,0,0,0,0.8,0,1)\ntexture(8)\nplane(1.5,8,0,0,0,1.2,0,1)\n"+
		                             "texture(9)\nplane(1.5,8,0,0,0,1.6,0,1)\nplane(11,8,0,0,0,0,0,-1)";
							dialogmacros();
						} else if (nsample == 20) {
							mytipo = 1;
							// u rises 0, 10, ..., 990 over the 100 passes, so the if() picks
							// texture 5 for the first 50 planes and texture 3 for the last 50.
							fmac.metext = "start\ntexture(5)\nu=0\ndo 100\n"+
			                       "texture(if(u < 500,5,3))\n"+
			                       "plane(1,2+5*sin(u/100),u,0,0,0,2-u/400,0)\nu=u+10\nenddo";
							dialogmacros();
						} else if (nsample == 21) {
							mytipo = 1;
							fmac.metext = "start\ntexture(7)\nv=10\n"+
					               "u=0\n"+
					               "do 9\n"+
					               "plane(v,v,90,0,0,0,0,u-1.5)\n"+
					               "plane(v,2,0,0,0,0,-1+u/4,-0.2+u-1.5)\nplane(v,2,0,0,0,0,1-u/4,-0.2+u-1.5)\n"+
					               "plane(v,2,0,0,90,1-u/4,0,-0.2+u-1.5)\nplane(v,2,0,0,90,-1+u/4,0,-0.2+u-1.5)\n"+
					               "v=v-1\n"+
					               "u=u+0.4\n"+
					               "enddo";
							dialogmacros();
						} else if (nsample == 22) {
							mytipo = 1;
							fmac.metext = "start\nu=0\ndo 20\ncube(6,4,0,u*5,0,0.3-u/5,-u,u/5)\nu=u+1\nenddo";
							dialogmacros();
						} else if (nsample == 23) {
							mytipo = 1;
							fmac.metext = "start\nsphe(12,12,0,0,0)";
							dialogmacros();
						} else if (nsample == 24) {
							mytipo = 1;
							fmac.metext = "start\ntexture(3)\npyra(8,12,0,0,0,0,0,0.1)\ntexture(2)\n"
									+ "cube(7,10,0,0,0,0,0,-0.8)\ntexture(7)\nplane(10,10,90,0,0,0,0,-1.8)";
							dialogmacros();
						} else if (nsample == 25) {
							mytipo = 1;
							fmac.metext = "start\ntexture(2)\ncyli(7,10,0,0,0,0,0,-0.8)\ntexture(7)\n"
									+ "plane(10,10,90,0,0,0,0,-1.8)";
							dialogmacros();
						} else if (nsample == 26) {
							mytipo = 1;
							fmac.metext = "start\ntexture(5)\n"+
			                      "sphe(4,4,0,0,1)\n"+
			                      "texture(4)\n"+
			                      "sphe(1,1,0.15,0.3,1.15)\n"+
				                 "sphe(1,1,-0.15,0.3,1.15)\n"+
			                      "texture(3)\n"+
			                       "sphe(1,1,0,0.4,1)\n"+
			                       "sphe(1.7,0.4,0,0.25,0.8)\n"+
			                       "sphe(7,8,0,0,0)\n"+
                                 "cyli(1,3,0,90,-30,0.8,0,0.2)\n"+
                                 "cyli(1,3,0,90,30,-0.8,0,0.2)\n"+
                               "cyli(1,4,0,0,0,0.3,0,-1.1)\n"+
                               "cyli(1,4,0,0,0,-0.3,0,-1.1)\n"+
				            "texture(5)\n"+
				            "sphe(1.5,1.5,1.1,0.2,0.2)\n"+
				            "sphe(1.5,1.5,-1.1,0.2,0.2)\n"+
				            "texture(6)\n"+
                                 "sphe(2,1,0.3,0,-1.6)\n"+
                                 "sphe(2,1,-0.3,0,-1.6)\n"+
                           "texture(6)\n"+
                                 "pyra(3,5,0,0,0,0,0,1.3)\n"+
                                 "sphe(1,1,0,0,1.8)\n"+
                                 "sphe(1,0.5,0,0.7,0)\n"+
                                 "sphe(1,0.5,0,0.64,0.3)\n"+
                                 "sphe(1,0.5,0,0.64,-0.3)";
							dialogmacros();
						} else if (nsample == 27) {
							mytipo = 1;
							fmac.metext = "start\ntexture(3)\n"+
			                        "cone(5,2,8,0,0,0,-0.5,0,1)\n"+
			                        "cone(2,5,8,0,0,0,0.5,0,1)\n"+
			                        "cone(5,0,8,0,0,0,-0.5,0,-0.6)\n"+
			                        "cone(0,5,8,0,0,0,0.5,0,-0.6)\n"+
			                        "texture(2)\n"+
			                        "z=2";
							dialogmacros();
						} else if (nsample == 28) {
							mytipo = 1;
							fmac.metext = "start\n"+
			"u=-3.5\n"+
			"do 3\n"+
			"texture(5)\n"+
			"cone(3,1.5,11,0,90,0,0,u,-0.3)\n"+
			"cone(0,3,2,0,90,0,-1.3,u,-0.3)\n"+
			"plane(2,14,90,0,0,-0.5,u,-0.3)\n"+
			"trian(4,3,40,0,0,-0.7,1.4+u,-0.3)\n"+
			"trian(4,3,-40,0,0,-0.7,-1.4+u,-0.3)\n"+
			"texture(7)\n"+
			"trian(4,3,70,90,0,1,0.16+u,-0.3)\n"+
			"trian(4,3,-70,90,0,1,-0.16+u,-0.3)\n"+
			"trian(4,3,0,90,0,1,u,-0.15)\n"+
			"u=u+3.5\n"+
			"enddo";
							dialogmacros();
						} else if (nsample == 29) {
							mytipo = 1;
							// v=if(v == 2,3,2) flips v on every pass and texture(v) applies it to
							// the next plane, so consecutive planes alternate between textures 2
							// and 3.
							fmac.metext = "start\n"+
			"texture(2)\n"+
			"v=2\n" +
			"u=-100\n"+
			"do 160\n" +
			"plane(6,6,u,0,u/4,-abs(u/200),u/120,0)\n"+
			"u=u+1.25\n"+
			"texture(v)\n"+
			"v=if(v == 2,3,2)\n" +
			"enddo\n"+
			"cyli(0.1,2,0,-30,0,0.4,-0.09,-0.7)\n"+
			"cyli(0.1,2,0,-20,0,0.4,0.09,-0.7)\n"+
			"trian(2,3,0,0,0,0.6,0,-0.2)\n"+
			"trian(1,1,180,15,0,0.6,0,-0.21)\n"+
			"texture(4)\n"+
			"sphe(0.4,0.5,0.6,0,0)";
							dialogmacros();
						} else if (nsample == 30) {
							mytipo = 1;
							// para(4,9,45,0,0,0,-1,0,0) reads 4, 9 and 45 as the three sizes and
							// places the solid at x = -1 with no rotation.
							fmac.metext = "start\ntexture(8)\npara(4,9,45,0,0,0,-1,0,0)";
							dialogmacros();
						} else if (nsample == 31) {
							mytipo = 1;
							fmac.metext = "start\ntexture(5)\n"+
			                      "sphe(4,4,0,0,1)\n"+
			                      "texture(4)\n"+
			                      "sphe(1,1,0.15,0.3,1.15)\n"+
				                 "sphe(1,1,-0.15,0.3,1.15)\n"+
			                      "texture(3)\n"+
			                       "cone(1,0,1,-90,0,0,0,0.5,1)\n"+
			                       "sphe(1.7,0.4,0,0.25,0.8)\n"+
			                       "sphe(7,8,0,0,0)\n"+
                                 "cyli(1,3,0,90,-30,0.8,0,0.2)\n"+
                                 "cyli(1,3,0,90,30,-0.8,0,0.2)\n"+
                               "cone(1.5,0.6,4.8,0,0,0,0.3,0,-1.1)\n"+
                               "cone(1.5,0.6,4.8,0,0,0,-0.3,0,-1.1)\n"+
				            "texture(5)\n"+
				            "sphe(1.5,1.5,1.1,0.2,0.2)\n"+
				            "sphe(1.5,1.5,-1.1,0.2,0.2)\n"+
				            "texture(6)\n"+
                                 "sphe(2,1,0.3,0,-1.6)\n"+
                                 "sphe(2,1,-0.3,0,-1.6)\n"+
                           "texture(6)\n"+
                                 "cone(0,3,2,0,0,0,0,0,1.5)\n"+
                                 "sphe(1,1,0,0,1.7)\n"+
                                 "sphe(1,0.5,0,0.7,0)\n"+
                                 "sphe(1,0.5,0,0.64,0.3)\n"+
                                 "sphe(1,0.5,0,0.64,-0.3)";
							dialogmacros();
						} else if (nsample == 32) {
							mytipo = 1;
							fmac.metext = "start\ntexture(5)\nu=-0.9\n"+
			       "do 7\n"+
			       "cyli(0.5,6,0,0,0,u,0,0)\n"+
			       "cyli(0.5,6,0,0,0,u,-1.8,0)\n"+
			       "u=u+0.3\n"+
			       "enddo\n"+
			       "texture(3)\n"+
		           "cube(0.5,9.4,0,90,0,0,0,0.65)\n"+
	               "cube(1,9.6,0,90,0,0,0,-0.65)\n"+
	               "plane(9.6,8,90,0,0,0,-0.9,-0.55)\n"+
	               "plane(9.4,9.5,90,0,0,0,-0.9,0.7)\n"+
                     "cube(0.5,9.4,0,90,0,0,-1.8,0.65)\n"+
                     "cube(1,9.6,0,90,0,0,-1.8,-0.65)\n"+
                     "plane(9,7.1,0,0,90,0.95,-0.9,0)\n"+
                     "plane(9,7.1,0,0,90,-0.95,-0.9,0)\n"+
                     "texture(3)\n"+
                     "pyra(9,9,0,0,0,0,-0.9,0.7)\n"+
                     "texture(2)\n"+
                     "sphe(1,1,0,-0.9,1.6)\n"+
                     "cyli(0.1,2,0,0,0,0,-0.9,1.9)\n"+
                     "cyli(0.1,1,0,90,0,0,-0.9,1.8)\n"+
                     "sphe(0.5,0.5,0,-0.9,2.1)\n"+
                     "cyli(0.1,2,0,0,0,0.9,0,0.9)\n"+
                     "cyli(0.1,2,0,0,0,-0.9,0,0.9)\n"+
                     "cyli(0.1,2,0,0,0,-0.9,-1.8,0.9)\n"+
                     "cyli(0.1,2,0,0,0,0.9,-1.8,0.9)";
							dialogmacros();
						} else if (nsample == 33) {
							mytipo = 1;
							fmac.metext = "start\ntexture(5)\nu=0\n"+
			 "do 10\n"+
			 "cube(2,8,0,0,0,0,u,0)\n"+
			 "cube(2,8,0,0,0,1,u,0)\n"+
			 "cube(2,8,0,0,0,-1,u,0)\n"+
			 "pyra(2,2,0,0,0,0,u,0.8)\n"+
			 "pyra(2,2,0,180,0,0,u,-0.8)\n"+
			 "pyra(2,2,0,0,0,1,u,0.8)\n"+
			 "pyra(2,2,0,180,0,1,u,-0.8)\n"+
			 "pyra(2,2,0,0,0,-1,u,0.8)\n"+
			 "pyra(2,2,0,180,0,-1,u,-0.8)\n"+
			 "u=u-1\n"+
			 "enddo\n"+
			 "cube(0.5,16,90,0,0,0.4,-1,0)\n"+
			 "cube(0.5,16,90,0,0,-0.4,-1,0)\n"+
			 "cube(0.5,16,90,0,0,0.4,-1,0.5)\n"+
			 "cube(0.5,16,90,0,0,-0.4,-1,0.5)\n"+
			 "cube(0.5,16,90,0,0,0.4,-1,-0.5)\n"+
			 "cube(0.5,16,90,0,0,-0.4,-1,-0.5)";
							dialogmacros();
						} else if (nsample == 34) {
							mytipo = 1;
							fmac.metext = "start\ntexture(5)\n"+
			 "u=-1.5\n"+
			 "do 20\n"+
			 "plane(6,1,0,0,0,0,-u,u)\n"+
			 "plane(6,1,90,0,0,0,-u-0.1,0.1+u)\n"+
			 "u=u+0.2\n"+
			 "enddo";
							dialogmacros();
						} else if (nsample == 35) {
							mytipo = 1;
							fmac.metext = "start\ntexture(5)\npara2(2,4,8,0,0,0,0,0,0)";
							dialogmacros();
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								flagocupado = false;
							}
						}).create().show();
	}

	/**
	 * Four display toggles, preset from managl, mwire, mejes and esgrid. The angle and wire flags
	 * are only stored here. Checking the axes item adds three lines at once and clears mejes
	 * again, so that box starts unchecked next time; the grid item redraws the overlay
	 * immediately.
	 */
	public void mdialog01() {
		CharSequence[] items01 = { "Rotar 90", "Espejoh", "2", "3" };
		items01[0] = getString(R.string.titu04);
		items01[1] = getString(R.string.menu0352);
		items01[2] = getString(R.string.menu0351);
		items01[3] = getString(R.string.menu03511);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.titu03))
				.setMultiChoiceItems(items01,
						new boolean[] { managl, mwire, mejes, esgrid },
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int indexSelected, boolean isChecked) {
								if (isChecked) {
									if (indexSelected == 0)
										managl = true;
									else if (indexSelected == 1)
										mwire = true;
									else if (indexSelected == 2) {
										mejes = true;
										// Each call adds a line of width 1 to the current scene;
										// unchecking the item only clears mejes and leaves the
										// lines in place.
										ponelinea(0, 0, 0, 0, 15, 0, 1, 1, 1, 0);
										ponelinea(0, 0, 0, 15, 0, 0, 1, 1, 1, 0);
										ponelinea(0, 0, 0, 0, 0, 15, 1, 1, 1, 0);
										mejes = false;
									} else if (indexSelected == 3) {
										esgrid = true;
										mDraw.invalidate();
									}
								} else {
									if (indexSelected == 0)
										managl = false;
									else if (indexSelected == 1)
										mwire = false;
									else if (indexSelected == 2)
										mejes = false;
									else if (indexSelected == 3) {
										esgrid = false;
										mDraw.invalidate();
									}
								}
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						flagocupado = false;
					}
				}).create().show();
	}

	/**
	 * Texture picker. Index 0 turns texturing off; 1 to 8 load the same raw images as texture(1)
	 * to texture(8) in a script, and 9 uses the picked image if one exists. OK reruns the whole
	 * script so every mesh is rebuilt with the new bitmap; selecting an item alone changes
	 * nothing.
	 */
	public void mydialog03() {
		flagocupado = true;
		CharSequence[] items5 = { "No texture", "Texture1", "Texture2",
				"Textura3", "Textura4", "Textura5", "Textura6", "Textura7",
				"Textura8", "My image" };
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.menu04))
				.setSingleChoiceItems(items5, quetextu,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								quetextu = item;
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (quetextu == 0) {
							texture = false;
							arrancametext();
							flagocupado = false;
							return;
						} else if (quetextu == 1) {
							texture = true;
							bmtextu = myloadbm(R.raw.descarga2);
						} else if (quetextu == 2) {
							texture = true;
							bmtextu = myloadbm(R.raw.descarga3);
						} else if (quetextu == 3) {
							texture = true;
							bmtextu = myloadbm(R.raw.descarga5);
						} else if (quetextu == 4) {
							texture = true;
							bmtextu = myloadbm(R.raw.descarge5);
						} else if (quetextu == 5) {
							texture = true;
							bmtextu = myloadbm(R.raw.descarga6);
						} else if (quetextu == 6) {
							texture = true;
							bmtextu = myloadbm(R.raw.descarga7);
						} else if (quetextu == 7) {
							texture = true;
							bmtextu = myloadbm(R.raw.descarga8);
						} else if (quetextu == 8) {
							texture = true;
							bmtextu = myloadbm(R.raw.descarga9);
						} else if (quetextu == 9) {
							// Without a picked image this choice leaves the texture flag and
							// bitmap as they were, though the script still reruns.
							if (imagetextu != null) {
								texture = true;
								bmtextu = imagetextu;
							}
						}
						arrancametext();
						flagocupado = false;
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								flagocupado = false;
							}
						}).create().show();
	}

	/**
	 * Help text, read from resources in onCreate.
	 */
	String msayuda;

	/**
	 * Shows the help text; OK clears the busy flag.
	 */
	public void mydialogayuda() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("AndrGraphProg")
				.setMessage(msayuda)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						flagocupado = false;
					}
				}).show();
	}

	/**
	 * Shows the name and version string; OK clears the busy flag.
	 */
	public void mydialogabout() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("AndrGraphProg, " + mversion)
				.setMessage("(C) 2021 by Example Author")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						flagocupado = false;
					}
				}).show();
	}

	// #################### Dialog screenshot
	public void dialogscreenshot() {
		// Asks for a screenshot name. A name of three or more characters gets .jpg appended and
		// raises renderer.root.screenshot, leaving the capture to the renderer: "abc" becomes
		// "abc.jpg", while "ab" is ignored. Cancel clears the name and the notice.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.text04);
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				chivato = 0;
				nombrefoto = input.getText().toString();
				if (nombrefoto != null && nombrefoto.length() > 2) {
					nombrefoto = nombrefoto + ".jpg";
					prescreenshot = true;
					renderer.root.screenshot = true;
					mDraw.invalidate();
				}
				flagocupado = false;
			}
		});
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						nombrefoto = null;
						prescreenshot = false;
						mDraw.invalidate();
						flagocupado = false;
					}
				});
		alert.show();
	}

	/**
	 * Request code shared by mopen and onActivityResult.
	 */
	static final int REQ_CODE_PICK_IMAGE = 1;
	/**
	 * Last image picked by the user, used by texture 9 and by the texture dialog; null until a
	 * pick succeeds.
	 */
	Bitmap imagetextu = null;

	// Makes every pixel outside the circle centred at (width/2, width/2)
	// transparent and every pixel inside it opaque.
	public void ojodepez(Bitmap bm1) {
		int mwidt = bm1.getWidth();
		int mhei = bm1.getHeight();
		int length = mwidt * mhei;
		int[] data = new int[length];
		bm1.getPixels(data, 0, mwidt, 0, 0, mwidt, mhei);
		// Centre and radius come from the width alone, with integer division: a 256-wide bitmap
		// gives 128, so pixel (0,0) has dd = 32768 > 16384 and turns transparent. The callers pass
		// square bitmaps, where the circle touches all four edges.
		float mrc = mwidt / 2;
		int rojo = 0;
		int azul = 0;
		int verde = 0;
		float dx = 0;
		float dy = 0;
		float dd = 0.0f;
		for (int y = 0; y < mhei; y++) {
			for (int x = 0; x < mwidt; x++) {
				int xy = y * mwidt + x;
				if (xy > 0 && xy < length) {
					// The three colour bytes are unpacked and repacked unchanged; only the top
					// byte, the alpha, becomes 0 or 255.
					rojo = data[xy] & 0xff;
					verde = (data[xy] >> 8) & 0xff;
					azul = (data[xy] >> 16) & 0xff;
					dx = x - mrc;
					dy = y - mrc;
					dd = dx * dx + dy * dy;
					if (dd > mrc * mrc)
						data[xy] = (rojo << 0) | (verde << 8) | (azul << 16)
								| (0 << 24);
					else {
						data[xy] = (rojo << 0) | (verde << 8) | (azul << 16)
								| (255 << 24);
					}
				}
			}
		}
		bm1.setPixels(data, 0, mwidt, 0, 0, mwidt, mhei);
	}

	/**
	 * Mirrors a bitmap left to right by scaling x by -1 about its centre and returns a new bitmap;
	 * the input is not recycled here.
	 */
	public Bitmap flipbm(Bitmap bmm) {
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1, bmm.getWidth() / 2, bmm.getHeight() / 2);
		return Bitmap.createBitmap(bmm, 0, 0, bmm.getWidth(),
				bmm.getHeight(), matrix, true);
	}

	/**
	 * Square texture built from the last picked image in onActivityResult; it is recycled before a
	 * new one is created.
	 */
	Bitmap bmnew = null;

	// #################### Dialog guardar macros ...
	public void mydialogguardarmacros() {
		// Saving needs script text, so without any the menu item does nothing. The typed name gets
		// .txt appended: "house" is saved as house.txt.
		if (fmac.metext != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.nombrefich);
			final EditText input = new EditText(this);
			alert.setView(input);
			alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String value = input.getText().toString() + ".txt";
							fmac.saveFile(getApplicationContext(), fmac.metext,
									value);
						}
					});
			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			alert.show();
		}
	}

	/**
	 * Script editor showing fmac.metext, or an empty field when there is none. OK stores the
	 * edited text, calls fmac.guardamacros, resets the parser's a and t values to 0 and starts a
	 * run; Cancel drops the edits.
	 */
	public void dialogmacros() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final View view1 = LayoutInflater.from(this).inflate(
				R.layout.dialogmacros, null);
		final EditText input1 = view1
				.findViewById(R.id.editTextmacros);
		if (fmac.metext == null)
			input1.setText("");
		else {
			input1.setText(fmac.metext);
		}
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setView(view1);
		dialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						flagocupado = false;
					}
				});
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				countmacros = 0;
				fmac.metext = input1.getText().toString();
				fmac.guardamacros();
				mpar.apar = 0;
				mpar.tpar = 0;
				esadd = true;
				arrancametext();
			}
		});
		dialog.show();
	}

	/**
	 * Lists the script files fmac finds; with none, no dialog appears. A chosen file is read into
	 * fmac.metext and opened in the editor unless readFile returns null.
	 */
	public void mydialogabrirmacros() {
		fmac.listafiles(getApplicationContext());
		int num = fmac.fitem.size();
		if (num > 0) {
			CharSequence[] items3 = new CharSequence[num];
			for (int i = 0; i < num; i++) {
				items3[i] = fmac.fitem.get(i);
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.nombrefich);
			alert.setItems(items3, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String lvar = Fmacros.readFile(getApplicationContext(),
							fmac.fitem.get(item));
					fmac.metext = lvar;
					if (lvar != null)
						dialogmacros();
				}
			});
			alert.create().show();
		}
	}

	// #################### Analizador sintáctico
	public void arrancametext() {

		inicia = 1;
		indiceejecuta = 0;
		inddosactivos = 0;
		mpar.nerror2 = 0;
		merror = false;
		flagocupado = true;
		fmac.pasametextamamacros();
		// Each line that asks ejecuta for the next one is answered here, one line at a time.
		do {
			otralinea = false;
			enlinea = false;
			ejecuta(indiceejecuta);
		} while (otralinea);
		enlinea = false;
	}

	/**
	 * enlinea is set while ejecuta runs a line; a call for the next line made then only sets
	 * otralinea, so a run does not nest one call per line.
	 */
	boolean enlinea, otralinea;

	/**
	 * Runs the script line at index ivalo and, on success, calls itself for the next one; that
	 * call returns at once and arrancametext runs the next line, so the stack does not grow with
	 * the lines, loop passes included. Each branch checks the parser error counters after every
	 * expression and stops through eserror at the first problem. Prefixes are tested in order and
	 * the first match wins.
	 */
	public void ejecuta(int ivalo) {
		if (enlinea) {
			otralinea = true;
			return;
		}
		enlinea = true;
		// Normal end of a run: past the last line the busy flag clears and the overlay redraws.
		if (ivalo >= fmac.num_macros) {
			indiceejecuta = 0;
			flagocupado = false;
			mDraw.invalidate();
			return;
		}
		// Ten spaces are appended so fixed offsets such as substring(3) stay inside short lines,
		// and Float.parseFloat, which trims whitespace, can still read the count: "do 18" yields
		// "18" plus spaces, parsed as 18. The padded line is also what the error message shows.
		ss = fmac.mamacros.get(ivalo) + "          ";
		ss = ss.toLowerCase(Locale.getDefault());
		// sx= and sy= only store their expression and evaluate it once to check it; the value is
		// discarded, and the figure itself is made later by sz=.
		if (ss.startsWith("sx=")) {
			mytipo = 1;
			sBufferx = ss.substring(3);
			mpar.ipl = 0;
			mpar.pl = ss.substring(3);
			svalor = mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("sy=")) {
			mytipo = 1;
			sBuffery = ss.substring(3);
			mpar.ipl = 0;
			mpar.pl = ss.substring(3);
			svalor = mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("sa=")) {
			// sa= and st= store a range such as "0 , pi" and call mpars twice without resetting
			// ipl in between, so the second call starts where the first stopped in the range text.
			mytipo = 1;
			sBufferlima = ss.substring(3);
			mpar.ipl = 0;
			mpar.pl = ss.substring(3);
			svalor = mpar.mpars(false);
			svalor = mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("st=")) {
			mytipo = 1;
			sBufferlimt = ss.substring(3);
			mpar.ipl = 0;
			mpar.pl = ss.substring(3);
			svalor = mpar.mpars(false);
			svalor = mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("sz=")) {
			// sz= completes a parametric figure: a new Myfigu is made, textured if enabled, added
			// to the scene and kept in mfg for the offset and rotation lines that follow. nerror2
			// is checked only after the mesh has been added.
			mytipo = 1;
			sBufferz = ss.substring(3);
			mfg = new Myfigu();
			if (texture)
				mfg.loadBitmap(bmtextu);
			renderer.addMesh(mfg);
			if (mpar.nerror2 > 0) {
				mpar.nerror2 = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("//")) {
			// Comment lines are skipped. When a comment is the last line the run ends here,
			// without the overlay redraw done at the normal end.
			indiceejecuta++;
			if (indiceejecuta >= fmac.num_macros) {
				indiceejecuta = 0;
				flagocupado = false;
				return;
			}
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("start")) {
			// start drops the current scene by building a new GL view, Render and overlay; lines
			// before it, or a script without it, add to the scene already shown.
			indiceejecuta++;
			GLSurfaceView view = new GLSurfaceView(this);
			view.setRenderer(renderer = new Render());
			setContentView(view);
			addContentView(mDraw = new DrawOnTop(this), new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mDraw.setVisibility(View.VISIBLE);
			mDraw.bringToFront();
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("z=")) {
			// z= makes a surface figure from its right side, and mfg now points at it, so later
			// offset and rotation lines move this figure. nerror2 is checked before the mesh is
			// added, unlike sz=.
			sBuffer = ss.substring(2);
			mytipo = 0;
			mfg = new Myfigu();
			if (mpar.nerror2 > 0) {
				mpar.nerror2 = 0;
				eserror();
				return;
			}
			if (texture)
				mfg.loadBitmap(bmtextu);
			renderer.addMesh(mfg);
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("dx=")) {
			mpar.ipl = 0;
			mpar.pl = ss.substring(3);
			mfg.x = (float) mpar.mpars(false);
			if ((mpar.nerror > 0) || (mpar.nerror2 > 0)) {
				mpar.nerror = 0;
				mpar.nerror2 = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("dy=")) {
			mpar.ipl = 0;
			mpar.pl = ss.substring(3);
			mfg.z = (float) mpar.mpars(false);
			if ((mpar.nerror > 0) || (mpar.nerror2 > 0)) {
				mpar.nerror = 0;
				mpar.nerror2 = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("dz=")) {
			mpar.ipl = 0;
			mpar.pl = ss.substring(3);
			mfg.y = (float) mpar.mpars(false);
			if ((mpar.nerror > 0) || (mpar.nerror2 > 0)) {
				mpar.nerror = 0;
				mpar.nerror2 = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("ry=")) {
			mpar.ipl = 0;
			mpar.pl = ss.substring(3);
			mfg.rz = (float) mpar.mpars(false);
			if ((mpar.nerror > 0) || (mpar.nerror2 > 0)) {
				mpar.nerror = 0;
				mpar.nerror2 = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("rx=")) {
			mpar.ipl = 0;
			mpar.pl = ss.substring(3);
			mfg.rx = (float) mpar.mpars(false);
			if ((mpar.nerror > 0) || (mpar.nerror2 > 0)) {
				mpar.nerror = 0;
				mpar.nerror2 = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("rz=")) {
			mpar.ipl = 0;
			mpar.pl = ss.substring(3);
			mfg.ry = (float) mpar.mpars(false);
			if ((mpar.nerror > 0) || (mpar.nerror2 > 0)) {
				mpar.nerror = 0;
				mpar.nerror2 = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("plane(")) { // plane(ancho,
			mytipo = 0; // plane(1,2,3,4,5,6,7,8)
			// Reading the first size from substring(6) and the second from after k1 relies on
			// mpars stopping at the comma that ends each value.
			int k1 = ss.indexOf(",");
			mpar.ipl = 0;
			mpar.pl = ss.substring(6);
			float ancho = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k1 + 1);
			float alto = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			SimplePlane2 mp = new SimplePlane2(ancho, alto);
			int k2 = ss.indexOf(",", k1);
			int k3 = ss.indexOf(",", k2 + 1);
			int k4 = ss.indexOf(",", k3 + 1);
			int k5 = ss.indexOf(",", k4 + 1);
			int k6 = ss.indexOf(",", k5 + 1);
			int k7 = ss.indexOf(",", k6 + 1);
			int k8 = ss.indexOf(",", k7 + 1);
			int kzfinal = ss.indexOf(")", k8 + 1);
			// Fewer than seven commas, or no closing parenthesis after the last, stops the run;
			// the mesh built from the two sizes is then not added.
			if ((k1 < 0) || (k2 < 0) || (k3 < 0) || (k4 < 0) || (k5 < 0)
					|| (k6 < 0) || (k7 < 0) || (k8 < 0) || (kzfinal < 0)) {
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k3 + 1);
			mp.rx = (float) (mpar.mpars(false));
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k4 + 1);
			mp.rz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k5 + 1);
			mp.ry = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k6 + 1);
			mp.x = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k7 + 1);
			mp.z = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k8 + 1);
			mp.y = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			// The plane is a new mesh and does not replace mfg, so later dx or dy lines still move
			// the last z= or sz= figure.
			if (texture)
				mp.loadBitmap(bmtextu);
			renderer.addMesh(mp);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("sphe(")) { // sphe(radioxy, radioz,px,py,pz)
			// sphe(1,2,0,0,0)
			mytipo = 0;
			// Five values: rxy and rz, then the third goes to x, the fourth to z and the fifth to
			// y. sphe(1,1,0.15,0.3,1.15) gives radii 1 and 1, x 0.15, z 0.3, y 1.15. Only four
			// commas are required; no closing parenthesis is looked for.
			int k1 = ss.indexOf(",");
			mpar.ipl = 0;
			mpar.pl = ss.substring(5);
			float rxy = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k1 + 1);
			float rz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			int k2 = ss.indexOf(",", k1);
			int k3 = ss.indexOf(",", k2 + 1);
			int k4 = ss.indexOf(",", k3 + 1);
			int k5 = ss.indexOf(",", k4 + 1);
			if ((k1 < 0) || (k2 < 0) || (k3 < 0) || (k4 < 0) || (k5 < 0)) {
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k3 + 1);
			float px = (float) (mpar.mpars(false));
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k4 + 1);
			float pz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k5 + 1);
			float py = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			Esfera esf = new Esfera(rxy, rz);
			esf.x = px;
			esf.y = py;
			esf.z = pz;
			if (texture)
				esf.loadBitmap(bmtextu);
			renderer.addMesh(esf);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("pyra(")) { // pyra(base,altura)
			mytipo = 0;
			int k1 = ss.indexOf(",");
			mpar.ipl = 0;
			mpar.pl = ss.substring(5);
			float bp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k1 + 1);
			float ally = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			int k2 = ss.indexOf(",", k1);
			int k3 = ss.indexOf(",", k2 + 1);
			int k4 = ss.indexOf(",", k3 + 1);
			int k5 = ss.indexOf(",", k4 + 1);
			int k6 = ss.indexOf(",", k5 + 1);
			int k7 = ss.indexOf(",", k6 + 1);
			int k8 = ss.indexOf(",", k7 + 1);
			int kzfinal = ss.indexOf(")", k8 + 1);
			if ((k1 < 0) || (k2 < 0) || (k3 < 0) || (k4 < 0) || (k5 < 0)
					|| (k6 < 0) || (k7 < 0) || (k8 < 0) || (kzfinal < 0)) {
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k3 + 1);
			float rxp = (float) (mpar.mpars(false));
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k4 + 1);
			float rzp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k5 + 1);
			float ryp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k6 + 1);
			float px = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k7 + 1);
			float pz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k8 + 1);
			float py = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			Piram4 mp = new Piram4(bp, ally);
			mp.x = px;
			mp.y = py;
			mp.z = pz;
			mp.rx = rxp;
			mp.ry = ryp;
			mp.rz = rzp;
			if (texture)
				mp.loadBitmap(bmtextu);
			renderer.addMesh(mp);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("cube(")) { // cube(base,altura)
			mytipo = 0;
			int k1 = ss.indexOf(",");
			mpar.ipl = 0;
			mpar.pl = ss.substring(5);
			float bp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k1 + 1);
			float ally = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			int k2 = ss.indexOf(",", k1);
			int k3 = ss.indexOf(",", k2 + 1);
			int k4 = ss.indexOf(",", k3 + 1);
			int k5 = ss.indexOf(",", k4 + 1);
			int k6 = ss.indexOf(",", k5 + 1);
			int k7 = ss.indexOf(",", k6 + 1);
			int k8 = ss.indexOf(",", k7 + 1);
			int kzfinal = ss.indexOf(")", k8 + 1);
			if ((k1 < 0) || (k2 < 0) || (k3 < 0) || (k4 < 0) || (k5 < 0)
					|| (k6 < 0) || (k7 < 0) || (k8 < 0) || (kzfinal < 0)) {
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k3 + 1);
			float rxp = (float) (mpar.mpars(false));
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k4 + 1);
			float rzp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k5 + 1);
			float ryp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k6 + 1);
			float px = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k7 + 1);
			float pz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k8 + 1);
			float py = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			Cubo mp = new Cubo(bp, ally);
			mp.x = px;
			mp.y = py;
			mp.z = pz;
			mp.rx = rxp;
			mp.ry = ryp;
			mp.rz = rzp;
			if (texture)
				mp.loadBitmap(bmtextu);
			renderer.addMesh(mp);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("cyli(")) { // cyli(base,altura)
			mytipo = 0;
			int k1 = ss.indexOf(",");
			mpar.ipl = 0;
			mpar.pl = ss.substring(5);
			float bp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k1 + 1);
			float ally = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			int k2 = ss.indexOf(",", k1);
			int k3 = ss.indexOf(",", k2 + 1);
			int k4 = ss.indexOf(",", k3 + 1);
			int k5 = ss.indexOf(",", k4 + 1);
			int k6 = ss.indexOf(",", k5 + 1);
			int k7 = ss.indexOf(",", k6 + 1);
			int k8 = ss.indexOf(",", k7 + 1);
			int kzfinal = ss.indexOf(")", k8 + 1);
			if ((k1 < 0) || (k2 < 0) || (k3 < 0) || (k4 < 0) || (k5 < 0)
					|| (k6 < 0) || (k7 < 0) || (k8 < 0) || (kzfinal < 0)) {
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k3 + 1);
			float rxp = (float) (mpar.mpars(false));
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k4 + 1);
			float rzp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k5 + 1);
			float ryp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k6 + 1);
			float px = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k7 + 1);
			float pz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k8 + 1);
			float py = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			Cilindro mp = new Cilindro(bp, ally);
			mp.x = px;
			mp.y = py;
			mp.z = pz;
			mp.rx = rxp;
			mp.ry = ryp;
			mp.rz = rzp;
			if (texture)
				mp.loadBitmap(bmtextu);
			renderer.addMesh(mp);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("cone(")) { // cone(base,altura,...)
			mytipo = 0;
			int k1 = ss.indexOf(",");
			mpar.ipl = 0;
			mpar.pl = ss.substring(5);
			float bp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k1 + 1);
			float ally = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			int k0a = ss.indexOf(",", k1);
			int k0b = ss.indexOf(",", k0a + 1);
			mpar.pl = ss.substring(k0b + 1);
			float allys = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			int k2 = ss.indexOf(",", k0b);
			int k3 = ss.indexOf(",", k2 + 1);
			int k4 = ss.indexOf(",", k3 + 1);
			int k5 = ss.indexOf(",", k4 + 1);
			int k6 = ss.indexOf(",", k5 + 1);
			int k7 = ss.indexOf(",", k6 + 1);
			int k8 = ss.indexOf(",", k7 + 1);
			int kzfinal = ss.indexOf(")", k8 + 1);
			if ((k1 < 0) || (k2 < 0) || (k3 < 0) || (k4 < 0) || (k5 < 0)
					|| (k6 < 0) || (k7 < 0) || (k8 < 0) || (kzfinal < 0)) {
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k3 + 1);
			float rxp = (float) (mpar.mpars(false));
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k4 + 1);
			float rzp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k5 + 1);
			float ryp = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k6 + 1);
			float px = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k7 + 1);
			float pz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k8 + 1);
			float py = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			cone mp = new cone(bp, ally, allys);
			mp.x = px;
			mp.y = py;
			mp.z = pz;
			mp.rx = rxp;
			mp.ry = ryp;
			mp.rz = rzp;
			if (texture)
				mp.loadBitmap(bmtextu);
			renderer.addMesh(mp);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("trian(")) { // trian(ancho,
			mytipo = 0; // trian(1,2,3,4,5,6,7,8)
			int k1 = ss.indexOf(",");
			mpar.ipl = 0;
			mpar.pl = ss.substring(6);
			float ancho = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k1 + 1);
			float alto = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			Triangle mp = new Triangle(ancho, alto);
			int k2 = ss.indexOf(",", k1);
			int k3 = ss.indexOf(",", k2 + 1);
			int k4 = ss.indexOf(",", k3 + 1);
			int k5 = ss.indexOf(",", k4 + 1);
			int k6 = ss.indexOf(",", k5 + 1);
			int k7 = ss.indexOf(",", k6 + 1);
			int k8 = ss.indexOf(",", k7 + 1);
			int kzfinal = ss.indexOf(")", k8 + 1);
			if ((k1 < 0) || (k2 < 0) || (k3 < 0) || (k4 < 0) || (k5 < 0)
					|| (k6 < 0) || (k7 < 0) || (k8 < 0) || (kzfinal < 0)) {
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k3 + 1);
			mp.rx = (float) (mpar.mpars(false));
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k4 + 1);
			mp.rz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k5 + 1);
			mp.ry = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k6 + 1);
			mp.x = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k7 + 1);
			mp.z = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k8 + 1);
			mp.y = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			if (texture)
				mp.loadBitmap(bmtextu);
			renderer.addMesh(mp);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("do")) {

			// The count is the text after "do " parsed as a plain number, not an expression, and
			// truncated: "do 2.7" gives 2. A count that does not parse stops the run.
			try {
				numveces = Float.parseFloat(ss.substring(3));
			} catch (NumberFormatException nfe) {
				eserror();
				return;
			}
			indiceejecuta++;
			// Pushes a loop frame holding the count, zero passes and the index of the first body
			// line; nesting is limited to the ten mdo slots, and an eleventh do stops the run.
			if (inddosactivos >= mdo.length) {
				eserror();
				return;
			}
			mdo[inddosactivos].numveces = (int) numveces;
			mdo[inddosactivos].pasos = 0;
			mdo[inddosactivos].indice = indiceejecuta;
			orden = "do";
			inddosactivos++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("para(")) {
			mytipo = 0;
			int k1 = ss.indexOf(",");
			mpar.ipl = 0;
			mpar.pl = ss.substring(5);
			float ancho = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k1 + 1);
			float alto = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			int k2a = ss.indexOf(",", k1);
			int k3a = ss.indexOf(",", k2a + 1);
			mpar.pl = ss.substring(k3a + 1);
			float fondo = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			int k2 = ss.indexOf(",", k3a);
			int k3 = ss.indexOf(",", k2 + 1);
			int k4 = ss.indexOf(",", k3 + 1);
			int k5 = ss.indexOf(",", k4 + 1);
			int k6 = ss.indexOf(",", k5 + 1);
			int k7 = ss.indexOf(",", k6 + 1);
			int k8 = ss.indexOf(",", k7 + 1);
			int kzfinal = ss.indexOf(")", k8 + 1);
			if ((k1 < 0) || (k2 < 0) || (k3 < 0) || (k4 < 0) || (k5 < 0)
					|| (k6 < 0) || (k7 < 0) || (k8 < 0) || (kzfinal < 0)) {
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k3 + 1);
			float angrx = (float) (mpar.mpars(false));
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k4 + 1);
			float angrz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k5 + 1);
			float angry = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k6 + 1);
			float px = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k7 + 1);
			float pz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k8 + 1);
			float py = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			paralelepipedo mp = new paralelepipedo(ancho, alto, fondo);
			mp.x = px;
			mp.y = py;
			mp.z = pz;
			mp.rx = angrx;
			mp.ry = angry;
			mp.rz = angrz;
			if (texture)
				mp.loadBitmap(bmtextu);
			renderer.addMesh(mp);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("para2(")) {
			mytipo = 0;
			int k1 = ss.indexOf(",");
			mpar.ipl = 0;
			mpar.pl = ss.substring(6);
			float ancho = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k1 + 1);
			float alto = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			int k2a = ss.indexOf(",", k1);
			int k3a = ss.indexOf(",", k2a + 1);
			mpar.pl = ss.substring(k3a + 1);
			float fondo = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			int k2 = ss.indexOf(",", k3a);
			int k3 = ss.indexOf(",", k2 + 1);
			int k4 = ss.indexOf(",", k3 + 1);
			int k5 = ss.indexOf(",", k4 + 1);
			int k6 = ss.indexOf(",", k5 + 1);
			int k7 = ss.indexOf(",", k6 + 1);
			int k8 = ss.indexOf(",", k7 + 1);
			int kzfinal = ss.indexOf(")", k8 + 1);
			if ((k1 < 0) || (k2 < 0) || (k3 < 0) || (k4 < 0) || (k5 < 0)
					|| (k6 < 0) || (k7 < 0) || (k8 < 0) || (kzfinal < 0)) {
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k3 + 1);
			float angrx = (float) (mpar.mpars(false));
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k4 + 1);
			float angrz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k5 + 1);
			float angry = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k6 + 1);
			float px = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k7 + 1);
			float pz = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			mpar.ipl = 0;
			mpar.pl = ss.substring(k8 + 1);
			float py = (float) mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			para2 mp = new para2(ancho, alto, fondo);
			mp.x = px;
			mp.y = py;
			mp.z = pz;
			mp.rx = angrx;
			mp.ry = angry;
			mp.rz = angrz;
			if (texture)
				mp.loadBitmap(bmtextu);
			renderer.addMesh(mp);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("enddo")) {
			// enddo without an open loop stops the run. Otherwise it counts a finished pass of the
			// innermost loop and jumps back to its first body line while passes < count, then pops
			// the frame and goes on after enddo. With do 3 the body runs three times; as the test
			// is at the end, do 0 and do 1 still run it once.
			if (inddosactivos < 1) {
				eserror();
				return;
			}
			indiceejecuta++;
			mdo[inddosactivos - 1].pasos++;
			if (mdo[inddosactivos - 1].pasos < mdo[inddosactivos - 1].numveces) {
				indiceejecuta = mdo[inddosactivos - 1].indice;
				ejecuta(indiceejecuta);
			} else {
				inddosactivos--;
				ejecuta(indiceejecuta);
			}
			orden = "do";
		} else if (ss.startsWith("u=")) {
			// u and v are parser variables read by later expressions; a new value holds for every
			// following line, including loop bodies on later passes.
			mpar.ipl = 0;
			mpar.pl = ss.substring(2);
			mpar.upar = mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("v=")) {
			mpar.ipl = 0;
			mpar.pl = ss.substring(2);
			mpar.vpar = mpar.mpars(false);
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else if (ss.startsWith("texture(")) {
			// The argument is an expression, truncated to int, so texture(v) or an if() works. 1
			// to 8 load the same raw images as the texture dialog and 9 the picked image if one
			// exists; any other value leaves texture and bmtextu unchanged, so a script cannot
			// turn texturing off this way.
			mpar.ipl = 0;
			mpar.pl = ss.substring(8);
			int mtext = (int) (mpar.mpars(false));
			if (mtext == 1) {
				texture = true;
				bmtextu = myloadbm(R.raw.descarga2);
			} else if (mtext == 2) {
				texture = true;
				bmtextu = myloadbm(R.raw.descarga3);
			} else if (mtext == 3) {
				texture = true;
				bmtextu = myloadbm(R.raw.descarga5);
			} else if (mtext == 4) {
				texture = true;
				bmtextu = myloadbm(R.raw.descarge5);
			} else if (mtext == 5) {
				texture = true;
				bmtextu = myloadbm(R.raw.descarga6);
			} else if (mtext == 6) {
				texture = true;
				bmtextu = myloadbm(R.raw.descarga7);
			} else if (mtext == 7) {
				texture = true;
				bmtextu = myloadbm(R.raw.descarga8);
			} else if (mtext == 8) {
				texture = true;
				bmtextu = myloadbm(R.raw.descarga9);
			} else if (mtext == 9) {
				if (imagetextu != null) {
					texture = true;
					bmtextu = imagetextu;
				}
			}
			if (mpar.nerror > 0) {
				mpar.nerror = 0;
				eserror();
				return;
			}
			indiceejecuta++;
			ejecuta(indiceejecuta);
		} else {
			// A line matching none of the prefixes after lowercasing stops the run with an error.
			eserror();
		}
	}

	/**
	 * Ends a run with an error: merror makes the overlay print the failing line, and mreset is
	 * called on the renderer root. Callers return right after, which unwinds the chain of ejecuta
	 * calls.
	 */
	public void eserror() {
		merror = true;
		mDraw.invalidate();
		renderer.root.mreset();
	}

	/**
	 * Starts the system image picker, asking for local images only on API 11 and later. The result
	 * comes back in onActivityResult under REQ_CODE_PICK_IMAGE, and flagocupado stays set until
	 * then.
	 */
	public void mopen() {
		flagocupado = true;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		}
		startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
	}

	/**
	 * Decodes the whole image behind a content URI through a read-only file descriptor, closing it
	 * afterwards; a failure to open propagates as IOException.
	 */
	private Bitmap getBitmapFromUri(Uri uri) throws IOException {
		ParcelFileDescriptor parcelFileDescriptor = getContentResolver()
				.openFileDescriptor(uri, "r");
		FileDescriptor fileDescriptor = parcelFileDescriptor
				.getFileDescriptor();
		Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
		parcelFileDescriptor.close();
		return image;
	}

	/**
	 * Set after a picked image has been mirrored and masked to a circle for myobj 14.
	 */
	boolean flagojo = false;

	/**
	 * Turns a picked image into a texture and reruns the script. Above API 19 the image is decoded
	 * at full size and used directly; on older systems it is found by file path, sampled down,
	 * centre-cropped to a square and drawn into bmnew. Cancelled picks and other request codes are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent incomingIntent) {
		super.onActivityResult(requestCode, resultCode, incomingIntent);
		Uri mUri = null;
		if ((resultCode == RESULT_OK) && (requestCode == REQ_CODE_PICK_IMAGE)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				// The new image is decoded through its URI and made the current texture before the
				// script reruns, and only then is the previous picked image recycled; an image that
				// can't be decoded changes nothing.
				mUri = incomingIntent.getData();
				Bitmap anterior = imagetextu;
				try {
					imagetextu = getBitmapFromUri(mUri);
				} catch (Exception e) {
					imagetextu = null;
				}
				if (imagetextu == null) {
					imagetextu = anterior;
					flagocupado = false;
					mDraw.invalidate();
					return;
				}
				if (anterior != null)
					anterior.recycle();
				texture = true;
				bmtextu = imagetextu;
				arrancametext();
				flagocupado = false;
				return;
			} else {
				mUri = incomingIntent.getData();
				// Reads the picked image's file path from the media provider; without a cursor the
				// overlay is redrawn, the busy flag cleared and nothing else happens.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(mUri, filePathColumn,
						null, null, null);
				if (cursor == null) {
					mDraw.invalidate();
					flagocupado = false;
					return;
				}
				cursor.moveToFirst();
				String mfilePath = cursor.getString(cursor
						.getColumnIndex(filePathColumn[0]));
				cursor.close();
				// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
				// returns null, so imagetextu is null after this until the first branch below
				// assigns it.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				if (imagetextu != null)
					imagetextu.recycle();
				imagetextu = BitmapFactory.decodeFile(mfilePath, options);
				int imageWidth = options.outWidth;
				int imageHeight = options.outHeight;
				int imageSize = imageWidth * imageHeight;
				// Finds the smallest scale whose square brings the pixel count to at most
				// 1,000,000. A 4000 x 3000 image has 12,000,000 pixels: 2 gives 3,000,000, 3 gives
				// 1,333,333 and 4 gives 750,000, so scale is 4. A result of 3 is raised to 4, as
				// for 2400 x 2000.
				int scale = 1;
				while (imageSize / (scale * scale) > 1000000)
					scale++;
				if (scale == 3)
					scale++;
				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;
				Rect originalRect = new Rect();
				Rect destRect = new Rect();
				// && binds tighter than ||, so this branch runs when the renderer reports mynpot
				// or both sides are powers of two; otherwise the image goes into a fixed-size
				// square.
				if ((renderer.mynpot) || (espot(imageWidth))
						&& (espot(imageHeight))) {
					Bitmap bmaux;
					try {
						bmaux = BitmapFactory.decodeFile(mfilePath, options);
						imagetextu = bmaux;
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Fail 21",
								Toast.LENGTH_LONG).show();
						flagocupado = false;
						mDraw.invalidate();
						return;
					}
					if (bmaux == null) {
						flagocupado = false;
						mDraw.invalidate();
						return;
					}
					// The square side is the shorter decoded side, rounded down to even: 1000 x
					// 750 gives 750.
					int ih = bmaux.getHeight();
					int iw = imagetextu.getWidth();
					float difa, difb;
					if (iw > ih)
						scale = ih;
					else
						scale = iw;
					if (scale % 2 != 0)
						scale--;
					if (bmnew != null) {
						bmnew.recycle();
					}
					try {
						bmnew = Bitmap.createBitmap(scale, scale,
								Bitmap.Config.ARGB_8888);
					}catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Fail 101",
								Toast.LENGTH_LONG).show();
						flagocupado = false;
						mDraw.invalidate();
						return;
					}
					Canvas canvas = new Canvas(bmnew);

					// Cuts the centre square out of the longer side and draws it at the same size:
					// for 1000 x 750, difa is 250, so source (125, 0, 875, 750) goes to
					// destination (0, 0, 750, 750). A tall image is trimmed top and bottom the
					// same way.
					difa = iw - ih;
					if (difa > 0) {
						originalRect.left = (int) (difa / 2);
						originalRect.right = iw - originalRect.left;
						originalRect.top = 0;
						originalRect.bottom = scale;
						destRect.left = 0;
						destRect.right = scale;
						destRect.top = 0;
						destRect.bottom = scale;
						canvas.drawBitmap(imagetextu, originalRect, destRect, null);
					} else {
						difb = (-iw + ih);
						difb = difb / 2;
						originalRect.left = 0;
						originalRect.right = iw;
						originalRect.top = (int) (difb);
						originalRect.bottom = ih - originalRect.top;
						destRect.left = 0;
						destRect.right = scale;
						destRect.top = 0;
						destRect.bottom = scale;
						canvas.drawBitmap(imagetextu, originalRect, destRect, null);
					}
					// For myobj 14 the square is mirrored and masked to a circle before it becomes
					// the texture.
					if(myobj==14){
						bmnew=flipbm(bmnew);
						ojodepez(bmnew);
						flagojo=true;
					}
					bmtextu = bmnew;
					arrancametext();
					flagocupado = false;
					return;
				} else {
					int difb, difa;
					Bitmap bmaux;
					try {
						bmaux = BitmapFactory.decodeFile(mfilePath, options);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Fail 10",
								Toast.LENGTH_LONG).show();
						flagocupado = false;
						mDraw.invalidate();
						return;
					}
					if (bmaux == null) {
						flagocupado = false;
						mDraw.invalidate();
						return;
					}
					// Fixed square of 256, or 512 on screens at least 600 pixels wide. The centre
					// square of the sampled image is scaled into it: 1000 x 750 gives source (125,
					// 0, 875, 750), stretched to 512 x 512 on a 1080-wide screen.
					int mmax = 256;
					if (xmax >= 600)
						mmax = 512;
					if (bmnew != null) {
						bmnew.recycle();
					}
					try {
						bmnew = Bitmap.createBitmap(mmax, mmax,
								Bitmap.Config.ARGB_8888);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Fail 11",
								Toast.LENGTH_LONG).show();
						flagocupado = false;
						mDraw.invalidate();
						return;
					}
					Canvas canvas = new Canvas(bmnew);
					int ih = bmaux.getHeight();
					int iw = bmaux.getWidth();
					int mmin;
					mmin = ih;
					if (iw < ih)
						mmin = iw;
					difa = iw - ih;
					if (difa > 0) {
						originalRect.left = difa / 2;
						originalRect.right = iw - originalRect.left;
						originalRect.top = 0;
						originalRect.bottom = mmin;
						destRect.left = 0;
						destRect.right = mmax;
						destRect.top = 0;
						destRect.bottom = mmax;
						canvas.drawBitmap(bmaux, originalRect, destRect, null);
					} else {
						difb = -iw + ih;
						difb = difb / 2;
						originalRect.left = 0;
						originalRect.right = iw;
						originalRect.top = difb;
						originalRect.bottom = ih - originalRect.top;
						destRect.left = 0;
						destRect.right = mmax;
						destRect.top = 0;
						destRect.bottom = mmax;
						canvas.drawBitmap(bmaux, originalRect, destRect, null);
					}
					// Only bmnew is kept; the sampled image is recycled once drawn.
					bmaux.recycle();
					if (myobj == 14) {
						bmnew = flipbm(bmnew);
						ojodepez(bmnew);
						flagojo = true;
					}
					bmtextu = bmnew;
					flagocupado = false;
					arrancametext();
				}
			}
		}
	}

	/**
	 * Power-of-two test: subtracting 1 clears the lowest set bit and sets every bit below it, so
	 * the AND is 0 only when one bit was set. 256 & 255 = 0 gives true, 300 & 299 = 296 gives
	 * false; 0 also gives true.
	 */
	public boolean espot(long valor) {
		return ((valor & (valor - 1)) == 0);
	}

	// ######################### Start (TouchEvent etc.) ########
	float xa;
	/**
	 * Pointer position from the previous touch event; each move uses the difference from it and
	 * then stores the new position.
	 */
	float ya;

	/**
	 * A touch-down beyond 7/8 of the width and above 1/10 of the height opens the menu (x > 945, y
	 * < 192 on 1080 x 1920); elsewhere it dismisses the screenshot notice. Dragging in the top
	 * eighth, left of the menu column, changes renderer.root.rrr by delta / factesc; other drags
	 * rotate by 8 * delta / factesc, so with factesc 100.8 a 100.8-pixel drag adds 8. Every event
	 * is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			y = event.getY();
			xa = x;
			ya = y;
			flagplay = false;
			if (xa > xmax - xmax / 8 && ya < ymax / 10) {
				mymenustart0();
			} else {
				if (prescreenshot) {
					prescreenshot = false;
					mDraw.invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			x = event.getX();
			y = event.getY();
			if (y < ymax / 8 && x < xmax - xmax / 12 ) {
				renderer.root.rrr += (this.x - xa) / factesc;
			} else {
				renderer.root.rxang += (y - ya) / factesc * 8;
				// For myobj 14 horizontal drags leave ryang unchanged; only vertical drags turn
				// the scene.
				if(myobj!=14)renderer.root.ryang += (this.x - xa) / factesc * 8;
			}
			xa = x;
			ya = y;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Count of open do loops, raised by do, lowered when enddo finishes a loop and cleared when a
	 * run starts.
	 */
	int inddosactivos = 0;

	// ######################### End (TouchEvent) ###############

	// ############ Clase DrawOnTop ######################
	class DrawOnTop extends View {
		/**
		 * Band near the bottom edge set up in the constructor: inset by escala * 24 in portrait,
		 * and in landscape placed over the centred square of the screen height.
		 */
		RectF mrr = new RectF();
		Paint paintmenu;
		Paint paint3;
		Paint paint;
		Paint paint1;

		/**
		 * Sizes come from the static screen metrics, which onCreate sets first. With escala 2.25
		 * the text sizes are about 77.1, 67.5 and 33.75 pixels for paint3, paint and paint1, and
		 * the menu dots get an 18-pixel stroke.
		 */
		public DrawOnTop(Context context) {
			super(context);
			if (ymax > xmax) {
				mrr.left = escala * 24;
				mrr.right = xmax - escala * 24;
				mrr.top = ymax - (ymax / 12);
				mrr.bottom = ymax - (ymax / 128);
			} else {
				mrr.left = ((xmax - ymax) / 2) + (ymax / 20);
				mrr.right = ((xmax - ymax) / 2) + (ymax) - (ymax / 20);
				mrr.top = ymax - (ymax / 10);
				mrr.bottom = ymax - (ymax / 128);
			}
			paintmenu = new Paint();
			paintmenu.setColor(Color.rgb(250, 250, 250));
			paintmenu.setStyle(Paint.Style.FILL_AND_STROKE);
			paintmenu.setStrokeWidth(escala * 8);

			paint3 = new Paint();
			paint3.setStyle(Paint.Style.FILL_AND_STROKE);
			paint3.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			paint3.setColor(Color.rgb(96, 128, 192));
			paint3.setTextSize(escala * 480 / 14);

			paint = new Paint();
			paint.setColor(Color.rgb(96, 128, 192));
			paint.setTextSize(escala * 480 / 16);

			paint1 = new Paint();
			paint1.setColor(Color.YELLOW);
			paint1.setTextSize(escala * 480 / 32);
		}

		/**
		 * Draws the three menu dots ex apart at xmax - xmax/12, with ex the longer side / 64. On
		 * 1080 x 1920 that is x 990 and y 16.9, 46.9 and 76.9, inside the corner that opens the
		 * menu.
		 */
		public void ponemenu(Canvas canvas) {
			float ex = xmax / 64;
			if (ymax > xmax)
				ex = ymax / 64;
			canvas.drawPoint(xmax - xmax / 12, xmax / 64, paintmenu);
			canvas.drawPoint(xmax - xmax / 12, xmax / 64 + ex, paintmenu);
			canvas.drawPoint(xmax - xmax / 12, xmax / 64 + 2 * ex, paintmenu);
		}


		/**
		 * Repaints on every invalidate: the zoom label, then any screenshot notice, the chivato
		 * value, the menu dots, the grid when esgrid is set and the error line. The chivato and
		 * error texts share one position.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			// The label lies in the top strip where horizontal drags zoom; it is centred with
			// measureText at 1/30 of the longer screen side.
			String msub = "-      Zoom      +";
			float sustxtm = paint.measureText(msub);
			if (ymax > xmax)
				canvas.drawText(msub, (xmax - sustxtm) / 2, ymax / 30, paint);
			else
				canvas.drawText(msub, (xmax - sustxtm) / 2, xmax / 30, paint);
			if (prescreenshot) {
				String msub0 = nombrefoto + " "
						+ getString(R.string.aviso04);
				float sustxt0 = paint1.measureText(msub0);
				canvas.drawText(msub0, (xmax - sustxt0) / 2, ymax / 2, paint1);
			}
			if (chivato > 0) {
				String msub2 = "chi: " + chivato;
				canvas.drawText(msub2, xmax / 2, (ymax / 1.6f), paint1);
			}
			ponemenu(canvas);
			if (esgrid)
				pintacampo(canvas);
			if (merror) {
				String msub3 = "error: " + ss;
				canvas.drawText(msub3, xmax / 2, (ymax / 1.6f), paint1);
			}
		}

		/**
		 * Square grid with cells a tenth of the width wide: vertical lines from the left edge plus
		 * one on the right edge, horizontal lines from the bottom edge upward at the same spacing.
		 * On 1080 x 1920 the cells are 108 pixels.
		 */
		public void pintacampo(Canvas canvas) {
			int midiv = 10;
			float divi = xmax / midiv;
			for (float xi = 0; xi < xmax; xi = xi + divi) {
				canvas.drawLine(xi, 0, xi, ymax, paint);
			}
			canvas.drawLine(xmax - 1, 0, xmax - 1, ymax, paint);
			for (float xi = ymax - 1; xi >= 0; xi = xi - divi) {
				canvas.drawLine(0, xi, xmax, xi, paint);
			}
		}
	}

	// ############ Fin Clase DrawOnTop ##################
	class Cdo {

		// index at start of loop
		int indice = 0;
		// # of times through loop
		int numveces = 0;
		/**
		 * Passes completed so far; enddo compares it with numveces.
		 */
		int pasos = 0;

		public Cdo() {
		}
	}

	String orden = "";
}
