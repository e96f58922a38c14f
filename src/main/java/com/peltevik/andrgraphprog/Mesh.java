/*
 * Holds one drawable shape as direct, native-order buffers of vertices, triangle indices, line
 * indices, per-vertex colours and texture coordinates, filled by the protected setters. draw
 * resets the modelview matrix and applies the parent transform stored by setposition, then the
 * mesh's own offset and rotations, then scales by 0.1. It issues a draw for each index buffer that
 * is set. A bitmap given to loadBitmap is uploaded lazily inside the next draw, where a GL10 is at
 * hand.
 */
package com.peltevik.andrgraphprog;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Mesh {

	private int mNumOfLineIndices=0;

	private ShortBuffer mLineIndicesBuffer=null;
	private FloatBuffer mVerticesBuffer=null;
	private ShortBuffer mIndicesBuffer=null;
	private int mTextureId = -1;
	private Bitmap mBitmap;
	private boolean mShouldLoadTexture = false;
	private int mNumOfIndices = -1;
	/**
	 * Flat colour used when no per-vertex colour array is active; setColor changes its contents.
	 */
	private final float[] mRGBA = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	private FloatBuffer mColorBuffer = null;
	private FloatBuffer mTextureBuffer;

	/**
	 * Own offset and rotation in degrees, written directly by Group; mywidth is the width for the
	 * line-index pass.
	 */
	public float x=0,y=0,z=0,mywidth=0;
	/**
	 * Parent transform copied in by setposition before each draw.
	 */
	float xpos,ypos,zpos,xang,yang,zang;

	public float rx=0,ry=0,rz=0;

	public void draw(GL10 gl, int pass) {

		gl.glLoadIdentity();

		gl.glFrontFace(GL10.GL_CCW);        // Front face in counter-clockwise orientation
		gl.glCullFace(GL10.GL_BACK);
		// Enable the vertex state
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState (1);
		// Point to our buffers
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVerticesBuffer);


		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glColor4f( mRGBA[0], mRGBA[1], mRGBA[2], mRGBA[3] );

		// Per-vertex colours are used only while MainActivity.texture is false.
		if (mColorBuffer != null && !MainActivity.texture) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
		}

		// The upload happens here, once per loadBitmap call, because it needs the GL object passed
		// to draw.
		if ( mShouldLoadTexture ) {
			loadGLTexture(gl);
			mShouldLoadTexture = false;
		}

		// Texturing is on only when both a texture id and texture coordinates exist.
		if ( mTextureId != -1 && mTextureBuffer != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);

			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
		}

		// The last matrix applied acts first, so vertices are scaled by 0.1, turned by rx, ry, rz,
		// moved by x, y, z and the parent position, and finally turned by the parent angles.
		gl.glRotatef(xang, 1, 0, 0);
		gl.glRotatef(zang, 0, 0, 1);
		gl.glRotatef(yang, 0, 1, 0);
		gl.glTranslatef(xpos, ypos, zpos);

		gl.glTranslatef(x,y, z);

		gl.glRotatef(rx, 1, 0, 0);
		gl.glRotatef(ry, 0, 1, 0);
		gl.glRotatef(rz, 0, 0, 1);

		gl.glScalef(0.1f,0.1f, 0.1f);

		gl.glEnable(GL10.GL_BLEND);         // Turn Blending On
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
		gl.glEnable (GL10.GL_ALPHA_BITS);
        // In wire mode the triangle index list is drawn as GL_LINES, so consecutive index pairs
        // become segments, not triangle outlines.
        if (mIndicesBuffer != null) {
            if (!MainActivity.mwire) gl.glDrawElements(GL10.GL_TRIANGLES, mNumOfIndices, GL10.GL_UNSIGNED_SHORT, mIndicesBuffer);
            else gl.glDrawElements(GL10.GL_LINES, mNumOfIndices, GL10.GL_UNSIGNED_SHORT, mIndicesBuffer);
        }
        if (mLineIndicesBuffer != null) {
            gl.glLineWidth(mywidth);
            gl.glDrawElements(GL10.GL_LINES, mNumOfLineIndices, GL10.GL_UNSIGNED_SHORT, mLineIndicesBuffer);
        }
		gl.glDisable(GL10.GL_ALPHA_BITS);

		// Disable the vertices buffer.
		gl.glDisableClientState( GL10.GL_VERTEX_ARRAY );
		gl.glDisableClientState( 1 );

		if ( mTextureId != -1 && mTextureBuffer != null)
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		gl.glDisable (GL10.GL_CULL_FACE);
	}

	protected void setposition(float ixpos, float iypos, float izpos, float ixang, float iyang, float izang) {
	xpos=ixpos;ypos=iypos;zpos=izpos;xang=ixang;yang=iyang;zang=izang;
	}

	protected void setVertices( float[] vertices ) {
		// Four bytes per float; native order lets GL read the data directly, and position(0) makes
		// GL start at the first value rather than after the written ones.
		ByteBuffer vbb = ByteBuffer.allocateDirect( vertices.length * 4 );
		vbb.order( ByteOrder.nativeOrder() );
		mVerticesBuffer = vbb.asFloatBuffer();
		mVerticesBuffer.put( vertices );
		mVerticesBuffer.position( 0 );
	}

	/**
	 * Two bytes per short; the index count is kept for glDrawElements.
	 */
	protected void setIndices( short[] indices ) {
		ByteBuffer ibb = ByteBuffer.allocateDirect( indices.length * 2 );
		ibb.order( ByteOrder.nativeOrder() );
		mIndicesBuffer = ibb.asShortBuffer();
		mIndicesBuffer.put( indices );
		mIndicesBuffer.position( 0 );
		mNumOfIndices = indices.length;
	}

	/**
	 * Same layout as setIndices, but for the separate GL_LINES pass drawn at mywidth.
	 */
	protected void setLineIndices( short[] indices ) {
		ByteBuffer ibb = ByteBuffer.allocateDirect( indices.length * 2 );
		ibb.order( ByteOrder.nativeOrder() );
		mLineIndicesBuffer = ibb.asShortBuffer();
		mLineIndicesBuffer.put( indices );
		mLineIndicesBuffer.position( 0 );
		mNumOfLineIndices = indices.length;
	}

	protected void setTextureCoordinates( float[] textureCoords ) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect( textureCoords.length * 4 );
		byteBuffer.order( ByteOrder.nativeOrder() );
		mTextureBuffer = byteBuffer.asFloatBuffer();
		mTextureBuffer.put( textureCoords );
		mTextureBuffer.position( 0 );
	}

	protected void setColor( float red, float green, float blue, float alpha ) {
		mRGBA[0] = red;
		mRGBA[1] = green;
		mRGBA[2] = blue;
		mRGBA[3] = alpha;
	}

	protected void setColors( float[] colors ) {
		ByteBuffer cbb = ByteBuffer.allocateDirect( colors.length * 4 );
		cbb.order( ByteOrder.nativeOrder() );
		mColorBuffer = cbb.asFloatBuffer();
		mColorBuffer.put( colors );
		mColorBuffer.position( 0 );
	}

	/**
	 * Only stores the bitmap; the upload waits for the next draw.
	 */
	public void loadBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
		mShouldLoadTexture = true;
	}

	/**
	 * Creates a new texture name on each upload, with linear filtering, clamped in S and repeating
	 * in T.
	 */
	private void loadGLTexture(GL10 gl) {
		// loading texture
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);

		mTextureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT );

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);

	}
}
