package com.peltevik.andrgraphprog;

/***
 * Novo objeto em forma de paralelepipedo a ser desenhado na tela.
 */
public class paralelepipedo extends Mesh {

    public paralelepipedo() {
        // A 2 x 2 x 2 box leaning by 1 degree, so dx = 2 * tan(1 degree), about 0.035.
        this(1.0f, 1.0f, 1.0);
    }

    /**
     * Builds a box 2r wide, 2h tall and 2r deep, centred on the origin, whose top face is shifted
     * along x by dx. Theta is in degrees; with h = 1 and theta = 45 the top moves by 2, and near
     * 90 degrees the tangent grows without bound.
     */
    public paralelepipedo(float r, float h, double theta) {
        // Each of the 6 faces has its own 4 vertices (24 in all) so that every face can carry a
        // full texture. That gives 72 coordinates, 48 texture values and 36 indices for 12
        // triangles.
        short[] indices = new short[36];
        float[] vertices = new float[72];
        float[] texCoord = new float[48];

        // deslocamento horizontal do topo causado pela inclinacao theta (em graus)
        float dx = (float)(h*2.0*Math.tan(theta/180*Math.PI));
        // face da frente
        vertices[0] = -r; vertices[1] = -h; vertices[2] = r;  // canto inferior esquerdo
        vertices[3] = r; vertices[4] = -h; vertices[5] =  r;  // canto inferior direito
        vertices[6] = -r + dx; vertices[7] = h; vertices[8] =  r;  // canto superior esquerdo
        vertices[9] = r + dx; vertices[10] = h; vertices[11 ] =  r;  // canto superior direito
        // Every face lists its corners as bottom-left, bottom-right, top-left, top-right. The
        // triangles (0,1,2) and (1,3,2) are then repeated with an offset of 4 per face.
        indices[0] = 0; indices[1] = 1; indices[2] = 2;
        indices[3] = 1; indices[4] = 3; indices[5] = 2;

        // The texture's v runs from 1 at the lower corners to 0 at the upper ones. The same
        // mapping is used on every face.
        texCoord[0] = 0;   texCoord[1] = 1;
        texCoord[2] = 1;   texCoord[3] = 1;
        texCoord[4] = 0;   texCoord[5] = 0;
        texCoord[6] = 1;   texCoord[7] = 0;

        // face da esquerda
        vertices[12] = -r; vertices[13] = -h; vertices[14] = -r;  // canto inferior traseiro
        vertices[15] = -r; vertices[16] = -h; vertices[17] =  r;  // canto inferior frontal
        vertices[18] = -r + dx; vertices[19] = h; vertices[20] = -r;  // canto superior traseiro
        vertices[21] = -r + dx; vertices[22] = h; vertices[23]=  r;  // canto superior frontal
        indices[6] = 4; indices[7] = 5; indices[8] = 6;
        indices[9] = 5; indices[10] = 7; indices[11] = 6;

        texCoord[8] = 0;   texCoord[9] = 1;
        texCoord[10] = 1;   texCoord[11] = 1;
        texCoord[12] = 0;   texCoord[13] = 0;
        texCoord[14] = 1;   texCoord[15] = 0;

        // face do fundo
        vertices[24] = -r; vertices[25] = -h; vertices[26] = -r;  // canto inferior esquerdo
        vertices[27] = r; vertices[28] = -h; vertices[29] = -r;  // canto inferior direito
        vertices[30] = -r + dx; vertices[31] = h; vertices[32] = -r;  // canto superior esquerdo
        vertices[33] = r + dx; vertices[34] = h; vertices[35] = -r;  // canto superior direito
        indices[12] = 8; indices[13] = 9; indices[14] = 10;
        indices[15] = 9; indices[16] = 11; indices[17] = 10;

        texCoord[16] = 0;   texCoord[17] = 1;
        texCoord[18] = 1;   texCoord[19] = 1;
        texCoord[20] = 0;   texCoord[21] = 0;
        texCoord[22] = 1;   texCoord[23] = 0;


        // face da direita
        vertices[36] = r; vertices[37] = -h; vertices[38] = -r;  // canto inferior traseiro
        vertices[39] = r; vertices[40] = -h; vertices[41] = r;  // canto inferior frontal
        vertices[42] = r + dx; vertices[43] = h; vertices[44] = -r;  // canto superior traseiro
        vertices[45] = r + dx; vertices[46] = h; vertices[47] = r;  // canto superior frontal
        indices[18] = 12; indices[19] = 13; indices[20] = 14;
        indices[21] = 13; indices[22] = 15; indices[23] = 14;

        texCoord[24] = 0;   texCoord[25] = 1;
        texCoord[26] = 1;   texCoord[27] = 1;
        texCoord[28] = 0;   texCoord[29] = 0;
        texCoord[30] = 1;   texCoord[31] = 0;

        // face de cima
        vertices[48] = -r + dx; vertices[49] = h; vertices[50] = -r;  // canto traseiro esquerdo
        vertices[51] = r + dx; vertices[52] = h; vertices[53] = -r;  // canto traseiro direito
        vertices[54] = -r + dx ; vertices[55] = h; vertices[56] = r;  // canto frontal esquerdo
        vertices[57] = r + dx;  vertices[58] = h; vertices[59] = r;  // canto frontal direito
        indices[24] = 16; indices[25] = 17; indices[26] = 18;
        indices[27] = 17; indices[28] = 19; indices[29] = 18;

        texCoord[32] = 0;   texCoord[33] = 1;
        texCoord[34] = 1;   texCoord[35] = 1;
        texCoord[36] = 0;   texCoord[37] = 0;
        texCoord[38] = 1;   texCoord[39] = 0;

        // face de baixo
        vertices[60] = -r; vertices[61] = -h; vertices[62] = -r;  // canto traseiro esquerdo
        vertices[63] = r; vertices[64] = -h; vertices[65] = -r;  // canto traseiro direito
        vertices[66] = -r ; vertices[67] = -h; vertices[68] = r;  // canto frontal esquerdo
        vertices[69] = r;  vertices[70] = -h; vertices[71] = r;  // canto frontal direito
        indices[30] = 20; indices[31] = 21; indices[32] = 22;
        indices[33] = 21; indices[34] = 23; indices[35] = 22;

        texCoord[40] = 0;   texCoord[41] = 1;
        texCoord[42] = 1;   texCoord[43] = 1;
        texCoord[44] = 0;   texCoord[45] = 0;
        texCoord[46] = 1;   texCoord[47] = 0;

        setIndices(indices);
        setVertices(vertices);
        setTextureCoordinates(texCoord);
    }

}
