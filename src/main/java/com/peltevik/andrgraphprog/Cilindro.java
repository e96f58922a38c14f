/*
 * Builds an open cylinder (side wall only, no end caps) as a mesh of 16 flat quads around the Y
 * axis, with radius radio and height 2*largo from y=-largo to y=+largo. Each quad gets its own 4
 * vertices, 2 triangles and a strip of texture that wraps once around the side, all handed to the
 * Mesh setters at the end.
 */
package com.peltevik.andrgraphprog;

public class Cilindro extends Mesh {
    public Cilindro(float radio,float largo)
    {
        // 16 side segments, each a quad of 4 vertices and 2 triangles
        float[] vertexData = new float[16*4*3];
        short[] indices = new short[16*3*2];
        float[] coordData = new float[16*4*2];
        int pos = 0;
        int indexCount = 0;
        // Angle step of 2π/16; the loop bound of 2π - 0.1 keeps rounding in the summed angle from
        // adding a 17th step that would overrun the arrays.
        double nh=2*Math.PI/16.0;
        int ind=0;
        float seg=0.0f;
        int indiceA=0,indiceB=1,indiceC=2,indiceD=3;
        for (double i = 0.0; i < 2*Math.PI - 0.1f; i = i+nh)
        {
            vertexData[pos++] = (float) (radio*Math.cos(i));
            vertexData[pos++] = largo;
            vertexData[pos++] = (float) (radio*Math.sin(i));

            vertexData[pos++] = (float) (radio*Math.cos(i+nh));
            vertexData[pos++] = largo;
            vertexData[pos++] = (float) (radio*Math.sin(i+nh));

            vertexData[pos++] = (float) (radio*Math.cos(i));
            vertexData[pos++] = -largo;
            vertexData[pos++] = (float) (radio*Math.sin(i));

            vertexData[pos++] = (float) (radio*Math.cos(i+nh));
            vertexData[pos++] = -largo;
            vertexData[pos++] = (float) (radio*Math.sin(i+nh));

            indices[indexCount++] = (short) indiceA;
            indices[indexCount++] = (short) indiceB;
            indices[indexCount++] = (short) indiceC;

            indices[indexCount++] = (short) indiceB;
            indices[indexCount++] = (short) indiceD;
            indices[indexCount++] = (short) indiceC;
            indiceA=indiceA+4;indiceB=indiceB+4;indiceC=indiceC+4;indiceD=indiceD+4;

            // u runs from seg/16 to (seg+1)/16, v is 1 on the top edge and 0 on the bottom; e.g.
            // seg 3 spans u 0.1875 to 0.25.
            coordData[ind++]=(seg/16.0f);coordData[ind++]=1.0f;
            coordData[ind++]=((seg+1)/16.0f);coordData[ind++]=1.0f;
            coordData[ind++]=(seg/16.0f);coordData[ind++]=0.0f;
            coordData[ind++]=((seg+1)/16.0f);coordData[ind++]=0.0f;
            seg=seg+1;

        }
        setIndices(indices);

        // Set the vertex data and texture coordinates
        setVertices(vertexData);
        setTextureCoordinates(coordData);
    }
    }
