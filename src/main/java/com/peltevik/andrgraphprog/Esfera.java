/*
 * Builds a sphere, or an ellipsoid stretched on Y, from 14 rings of 16 quads, each quad with its
 * own four vertices, two triangles and texture cell, passed to the Mesh setters at the end.
 */
package com.peltevik.andrgraphprog;

public class Esfera extends Mesh {
    public Esfera()
    {
        // Radius 1 with Y scale 1 gives a unit sphere.
        this(1.0f,1.0f);
    }

    public Esfera(float radio,float escala) {
        // 14 rings of 16 quads, each quad 4 vertices and 2 triangles
        float[] vertexData = new float[14*16*4*3];
        float[] coordData = new float[14*16*4*2];
        short[] indices = new short[14*16*6];
        // theta walks down from 2π in steps of π/8 for 16 quads per ring; phi climbs from 0 in
        // steps of π/16 and the bound stops it after 13π/16, so the rings cover polar angles 0 to
        // 14π/16.
        double thetaStep = -2*Math.PI/16.0;
        double phiStep = Math.PI/16.0;
        int x=0,y=0,z=0,i=0;
        int indiceA=0,indiceB=1,indiceC=2,indiceD=3;
        int ind=0;
        for(double phi = 0.0; phi < Math.PI-(2 * phiStep); phi+=phiStep)
        {
            y+=1;x=0;
            for(double theta = 2*Math.PI; theta > 0.1f; theta += thetaStep)
            {
                // The first pair of corners lies on the ring at phi+phiStep, the second pair on
                // the ring at phi; escala replaces the radius only in y.
                vertexData[i++] = (float) (radio * Math.sin(phi+ phiStep) * Math.cos(theta));
                vertexData[i++] = (float) (escala * Math.cos(phi+ phiStep));
                vertexData[i++] = (float) (radio * Math.sin(phi+ phiStep) * Math.sin(theta));

                vertexData[i++] = (float) (radio * Math.sin(phi+phiStep) * Math.cos(theta+thetaStep) );
                vertexData[i++] = (float) (escala * Math.cos(phi+phiStep) );
                vertexData[i++] = (float) (radio * Math.sin(phi+phiStep) * Math.sin(theta+thetaStep) );

                vertexData[i++] = (float) (radio * Math.sin(phi) * Math.cos(theta));
                vertexData[i++] = (float) (escala * Math.cos(phi));
                vertexData[i++] = (float) (radio * Math.sin(phi) * Math.sin(theta));

                vertexData[i++] = (float) (radio * Math.sin(phi) * Math.cos(theta+thetaStep) );
                vertexData[i++] = (float) (escala * Math.cos(phi));
                vertexData[i++] = (float) (radio * Math.sin(phi) * Math.sin(theta+thetaStep));

                indices[z++] = (short) (indiceA);
                indices[z++] = (short) (indiceC);
                indices[z++] = (short) (indiceB);

                indices[z++] = (short) (indiceB);
                indices[z++] = (short) (indiceC);
                indices[z++] = (short) (indiceD);

                indiceA+=4;indiceB+=4;indiceC+=4;indiceD+=4;

                // y is raised before the inner loop, so ring 1 spans v 1/15 to 2/15 and ring 14
                // spans 14/15 to 1; u covers x/16 to (x+1)/16.
                coordData[ind++] = x/16.0f;coordData[ind++] =(y+1)/15.0f;
                coordData[ind++] = ((x+1)/16.0f);coordData[ind++] = (y+1)/15.0f;
                coordData[ind++] = x/16.0f;coordData[ind++] = y/15.0f;
                coordData[ind++] = (x+1)/16.0f;coordData[ind++] = y/15.0f;
                x+=1;
            }

        }

        setIndices(indices);
        // Set the vertex data and texture coordinates
        setVertices(vertexData);
        setTextureCoordinates(coordData);
    }


    }
