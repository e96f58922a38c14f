package com.peltevik.andrgraphprog;

public class Piram4 extends Mesh{ //Clase Pirámide de 4 caras.
	public Piram4() {
		this(1,1);
	}
	public Piram4(float x, float y) {		
		float vertexData[] = {
				 -x,0,x,		//vertice 0.
				 x,0,x,			//vertice 1.
				 -x,0,-x,		//vertice 2.
				 x,0,-x,		//vertice 3.
				 0,y,0};		//vertice 4.
		// Only the four side triangles are indexed, so the square base stays open.
		setIndices(new short[] {0,4,2, 0,1,4, 1,3,4, 3,2,4});
		setVertices(vertexData);
		setTextureCoordinates(new float[] { 0,1, 1,1, 0,0, 1,0, 0.5f,0.5f });
	}
}
