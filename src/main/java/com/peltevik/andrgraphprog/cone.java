/*
 * Builds the side of a truncated cone as 16 separate quads, each with its own four vertices,
 * running from a top ring of radius small at y = +height to a bottom ring of radius big at y =
 * -height. The vertex, index and texture arrays are filled in step and passed to the Mesh base
 * class.
 */
package com.peltevik.andrgraphprog;

public class cone extends Mesh
{

    public cone(float small,float big,float height)
    {

        // Sizes fit exactly 16 quads: 192 floats for 64 vertices, 96 indices, and 128 texture
        // values.
        float   vertices[]  = new float[16*4*3];
        short   indices[]  = new short[16*6];
        float texturearray[] = new float[16*8];


        /**
         *
         * @param small Radius at the top
         * @param big Radius at the bottom
         * @param height Half height of cone
         */


            int i=0;
            int j=0;
            int t=0;
            double twoPi = 2.0*Math.PI;
            int it2=0;
            double temps=0;
            int lados=16;
            float stepv=0.0f;
//make quad with indices of 0 1 2 and 1 3 2
            for(temps=0.0;temps<twoPi-0.1f;temps=temps+(2.0*Math.PI)/lados)
            {
                vertices[i++]=(float)(small*Math.cos(temps));
                vertices[i++]=height;
                vertices[i++]=(float)(small*Math.sin(temps));

                vertices[i++]=(float)(small*Math.cos(temps+(2.0*Math.PI)/lados));
                vertices[i++]=height;
                vertices[i++]=(float)(small*Math.sin(temps+(2.0*Math.PI)/lados));

                vertices[i++]=(float)(big*Math.cos(temps));
                vertices[i++]=-height;
                vertices[i++]=(float)(big*Math.sin(temps));

                vertices[i++]=(float)(big*Math.cos(temps+(2.0*Math.PI)/lados));
                vertices[i++]=-height;
                vertices[i++]=(float)(big*Math.sin(temps+(2.0*Math.PI)/lados));


                // make quad with indices of 0 1 2 and 1 3 2
                indices[j+0]=(short)(it2+0);
                indices[j+1]=(short)(it2+1);
                indices[j+2]=(short)(it2+2);

                indices[j+3]=(short)(it2+1);
                indices[j+4]=(short)(it2+3);
                indices[j+5]=(short)(it2+2);
                j=j+6;

                // Increase the vertex buffer offset
                it2 = it2 + 4;

                // Each quad takes one sixteenth of the texture width, and quad 3 spans u from
                // 0.1875 to 0.25, with v 1 on the top ring and 0 on the bottom ring.
                texturearray[t]   = (stepv /16);
                texturearray[t+1] = 1;

                stepv = stepv + 1;

                texturearray[t+2] = (stepv /16);
                texturearray[t+3] = 1;

                texturearray[t+4] = texturearray[t];
                texturearray[t+5] = 0;

                texturearray[t+6] = texturearray[t+2];
                texturearray[t+7] = 0;

                t = t + 8;
            }


        setIndices( indices );
        setVertices( vertices );
        setTextureCoordinates(texturearray);

    }
}
