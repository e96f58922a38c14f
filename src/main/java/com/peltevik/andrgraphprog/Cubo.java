/*
 * Builds a box mesh centred on the origin from six faces, each with its own four vertices so every
 * face can carry a full 0..1 texture square. Vertices, triangle indices and texture coordinates
 * are filled into fixed array slots per face and passed to the Mesh setters at the end.
 */
package com.peltevik.andrgraphprog;

public class Cubo extends Mesh {
    public Cubo()
    {
        // Half-extents of 1 give a cube spanning -1 to 1 on every axis.
        this(1.0f,1.0f);
    }

    /**
     * ancho is the half-size on both X and Z and alto the half-size on Y, so the box is 2*ancho
     * wide and deep and 2*alto tall; e.g. (0.5, 2) gives a 1 x 4 x 1 column.
     */
    public Cubo(float ancho, float alto)
    {
        // The indices for all six sides of the cube
        short[] indices = new short[6*2*3];

        // Our vertex buffer.
        float[] vertexData = new float[4*6*3];
        // Two texture floats per vertex, 24 vertices, 48 entries.
        float[] coordData = new float[4*6*2];
        // Front face
        vertexData[0] = -ancho;
        // Corners go bottom-left, bottom-right, top-left, top-right, 3 floats each; this face sits
        // at z = +ancho.
        vertexData[1] = -alto;
        vertexData[2] = ancho;
        vertexData[3] = ancho;
        vertexData[4] = -alto;
        vertexData[5] = ancho;
        vertexData[6] = -ancho;
        vertexData[7] = alto;
        vertexData[8] = ancho;
        vertexData[9] = ancho;
        vertexData[10] = alto;
        vertexData[11]= ancho;
        // Triangles (0,1,2) and (1,3,2) split the quad along the diagonal from corner 1 to corner
        // 2; later faces reuse this pattern with indices raised by 4 per face.
        indices[0]=0;indices[1]=1;indices[2]=2;
        indices[3]=1;indices[4]=3;indices[5]=2;
        // Corners at -alto get v=1 and those at +alto get v=0, so each face maps the whole texture
        // once.
        coordData[0]=0;coordData[1]=1;
        coordData[2]=1;coordData[3]=1;
        coordData[4]=0;coordData[5]=0;
        coordData[6]=1;coordData[7]=0;
        // Left face
        vertexData[12] = -ancho;
        vertexData[13] = -alto;
        vertexData[14] = -ancho;
        vertexData[15] = -ancho;
        vertexData[16] = -alto;
        vertexData[17] = ancho;
        vertexData[18] = -ancho;
        vertexData[19] = alto;
        vertexData[20] = -ancho;
        vertexData[21] = -ancho;
        vertexData[22] = alto;
        vertexData[23]= ancho;
        // Left face at x = -ancho; indices 4 to 7 are its own four vertices.
        indices[6]=4;indices[7]=5;indices[8]=6;
        indices[9]=5;indices[10]=7;indices[11]=6;
        coordData[8]=0;coordData[9]=1;
        coordData[10]=1;coordData[11]=1;
        coordData[12]=0;coordData[13]=0;
        coordData[14]=1;coordData[15]=0;
        // Back face
        vertexData[24] = -ancho;
        vertexData[25] = -alto;
        vertexData[26] = -ancho;
        vertexData[27] = ancho;
        vertexData[28] = -alto;
        vertexData[29] = -ancho;
        vertexData[30] = -ancho;
        vertexData[31] = alto;
        vertexData[32] = -ancho;
        vertexData[33] = ancho;
        vertexData[34] = alto;
        vertexData[35]= -ancho;
        indices[12]=8;indices[13]=9;indices[14]=10;
        indices[15]=9;indices[16]=11;indices[17]=10;
        coordData[16]=0;coordData[17]=1;
        coordData[18]=1;coordData[19]=1;
        coordData[20]=0;coordData[21]=0;
        coordData[22]=1;coordData[23]=0;
        // Right face
        vertexData[36] = ancho;
        vertexData[37] = -alto;
        vertexData[38] = -ancho;
        vertexData[39] = ancho;
        vertexData[40] = -alto;
        vertexData[41] = ancho;
        vertexData[42] = ancho;
        vertexData[43] = alto;
        vertexData[44] = -ancho;
        vertexData[45] = ancho;
        vertexData[46] = alto;
        vertexData[47]= ancho;
        indices[18]=12;indices[19]=13;indices[20]=14;
        indices[21]=13;indices[22]=15;indices[23]=14;
        coordData[24]=0;coordData[25]=1;
        coordData[26]=1;coordData[27]=1;
        coordData[28]=0;coordData[29]=0;
        coordData[30]=1;coordData[31]=0;
        // Top face
        vertexData[48] = -ancho;
        vertexData[49] = alto;
        vertexData[50] = -ancho;
        vertexData[51] = ancho;
        vertexData[52] = alto;
        vertexData[53] = -ancho;
        vertexData[54] = -ancho;
        vertexData[55] = alto;
        vertexData[56] = ancho;
        vertexData[57] = ancho;
        vertexData[58] = alto;
        vertexData[59]=  ancho;
        // Top face lies at y = +alto, its corners varying in x and z.
        indices[24]=16;indices[25]=17;indices[26]=18;
        indices[27]=17;indices[28]=19;indices[29]=18;
        coordData[32]=0;coordData[33]=1;
        coordData[34]=1;coordData[35]=1;
        coordData[36]=0;coordData[37]=0;
        coordData[38]=1;coordData[39]=0;
        // Bottom face
        vertexData[60] = -ancho;
        vertexData[61] = -alto;
        vertexData[62] = -ancho;
        vertexData[63] = ancho;
        vertexData[64] = -alto;
        vertexData[65] = -ancho;
        vertexData[66] = -ancho;
        vertexData[67] = -alto;
        vertexData[68] = ancho;
        vertexData[69] = ancho;
        vertexData[70] = -alto;
        vertexData[71]=  ancho;
        indices[30]=20;indices[31]=21;indices[32]=22;
        indices[33]=21;indices[34]=23;indices[35]=22;
        coordData[40]=0;coordData[41]=1;
        coordData[42]=1;coordData[43]=1;
        coordData[44]=0;coordData[45]=0;
        coordData[46]=1;coordData[47]=0;
        // The indices for all six sides of the cube
        setIndices(indices);

        // Set the vertex data and texture coordinates
        setVertices(vertexData);
        setTextureCoordinates(coordData);
    }
};
