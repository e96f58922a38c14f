/*
 * Builds a one-segment mesh from two endpoints; with no triangle indices it draws only as a line.
 */
package com.peltevik.andrgraphprog;

public class Mline extends Mesh {
	public Mline() {
		this(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
	}
public Mline(float x0, float y0, float z0, float x1, float y1, float z1) {
		float[] vertices = {
				x0,  y0,  z0,
				x1,  y1,  z1
		};

		short[] indices = { 0, 1 };
		setLineIndices(indices);
		setVertices(vertices);
	}
}
