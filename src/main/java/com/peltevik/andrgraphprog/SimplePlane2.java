/*
 * Builds a flat textured rectangle centred on the origin in the z = 0 plane, made of four vertices
 * and two triangles that the Mesh base class stores through its setters.
 */
package com.peltevik.andrgraphprog;

public class SimplePlane2 extends Mesh
{
	/**
	 * Sum of each axis divided by 60; for this quad centred on the origin, all three come out as
	 * 0.
	 */
	float cx, cy, cz;

    /**
     * width and height are half extents, so SimplePlane2(2, 1) spans x from -2 to 2 and y from -1
     * to 1.
     */
    public SimplePlane2( float width , float height )
    {
        float vertices[]         = new float[12];

        // Two triangles sharing the edge between vertices 1 and 2: bottom-left, bottom-right,
        // top-left, then bottom-right, top-right, top-left.
        short indices[]          = { 0 , 1 , 2 , 1 , 3 , 2 };


        float textureCoordinates[] =
                {   0f, 1f,
                    1f, 1f,
                    0f, 0f,
                    1f, 0f
                };




        vertices [0] = -width;
        vertices [1] = -height;
        vertices [2] = 10;

        vertices [3] = width;
        vertices [4] = -height;
        vertices [5] = 10;

        vertices [6] = -width;
        vertices [7] = height;
        vertices [8] = 10;

        vertices [9] = width;
        vertices [10] = height;
        vertices [11] = 10;


        // These assignments replace the z = 10 values written just above, so the quad ends up at z
        // = 0.
        vertices [0] = -width;
        vertices [1] = -height;
        vertices [2] = 0;

        vertices [3] = width;
        vertices [4] = -height;
        vertices [5] = 0;

        vertices [6] = -width;
        vertices [7] = height;
        vertices [8] = 0;

        vertices [9] = width;
        vertices [10] = height;
        vertices [11] = 0;

        // v is 1 along the -height edge and 0 along the +height edge.
        textureCoordinates [0] = 0f;
        textureCoordinates [1] = 1f;

        textureCoordinates [2] = 1f;
        textureCoordinates [3] = 1f;

        textureCoordinates [4] = 0f;
        textureCoordinates [5] = 0f;

        textureCoordinates [6] = 1f;
        textureCoordinates [7] = 0f;



        cx=(vertices[0]+vertices[3]+vertices[6]+vertices[9])/60f;
        cy=(vertices[1]+vertices[4]+vertices[7]+vertices[10])/60f;
        cz=(vertices[2]+vertices[5]+vertices[8]+vertices[11])/60f;

        setIndices( indices );
        setVertices( vertices );
        setTextureCoordinates( textureCoordinates );
    }//end constructor
}//end class def simpleplane2
