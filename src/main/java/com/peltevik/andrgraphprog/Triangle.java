/*
 * Builds a right triangle with legs w along x and h along y, shifted slightly off the origin and
 * given texture coordinates, for the Mesh base class.
 */
package com.peltevik.andrgraphprog;

public class Triangle extends Mesh
{
    public Triangle( float w, float h)
    {
        float vertices[]         = { 0 , 0 , 0,
                 w, 0 , 0,
                 0, h , 0 };
        // The order of vertexrendering.

        short indices[] = { 2,1,0 };


        // The apex (0, h) maps to u 0.5, v 1, and the base corners map to v 0.
        float textureCoordinates[] = { 0.5f,1, 1,0, 0,0 };


        //offset of the triangle, from its scaled centroid
        float cx=(vertices[0]+vertices[3]+vertices[6])/120f;
        float cy=(vertices[1]+vertices[4]+vertices[7])/120f;
        float cz=(vertices[2]+vertices[5]+vertices[8])/120f;

        //move triangle
        vertices[0]+=cx;
        // With w = 12 and h = 6, cx = 12/120 = 0.1 and cy = 0.05, so every vertex moves by (0.1,
        // 0.05, 0).
        vertices[3]+=cx;
        vertices[6]+=cx;

        vertices[1]+=cy;
        vertices[4]+=cy;
        vertices[7]+=cy;

        vertices[2]+=cz;
        vertices[5]+=cz;
        vertices[8]+=cz;
        

        setIndices( indices );
        setVertices( vertices );
        setTextureCoordinates( textureCoordinates );
    }

}
