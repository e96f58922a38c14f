/*
 * Builds an axis-aligned box centred on the origin as six faces, each with its own four vertices,
 * so each face gets a complete texture. Every face uses the same two-triangle pattern and the same
 * texture corners, and the arrays go to the Mesh base class.
 */
package com.peltevik.andrgraphprog;

public class para2 extends Mesh
{

    /**
     * Each argument is a half extent, so para2(1, 2, 3) makes a box 2 wide in x, 4 tall in y and 6
     * deep in z.
     */
    public para2(float width , float depth, float height)
    {
        // 6 faces × 2 triangles × 3 = 36 indices, 6 × 4 vertices × 3 = 72 floats, and 6 × 4 × 2 =
        // 48 texture values.
        short indices[]          = new short[36];
        float vertices[]         = new float[72];
        float textureCoordinates[] = new float[48];
		//front
        vertices [0] = -width;
        vertices [1] = -height;
        vertices [2] = depth;

        vertices [3] = width;
        vertices [4] = -height;
        vertices [5] = depth;

        vertices [6] = -width;
        vertices [7] = height;
        vertices [8] = depth;

        vertices [9] = width;
        vertices [10] = height;
        vertices [11] = depth;

        // Face k uses indices 4k, 4k+1, 4k+2 and 4k+1, 4k+3, 4k+2, so the two triangles share the
        // diagonal between its second and third vertices.
        indices[0] = 0;
        indices[1] = 1;
        indices[2] = 2;
        indices[3] = 1;
        indices[4] = 3;
        indices[5] = 2;


        // All six faces repeat these corners: v is 1 on each face's first two vertices and 0 on
        // its last two.
        textureCoordinates [0] = 0f;
        textureCoordinates [1] = 1f;

        textureCoordinates [2] = 1f;
        textureCoordinates [3] = 1f;

        textureCoordinates [4] = 0f;
        textureCoordinates [5] = 0f;

        textureCoordinates [6] = 1f;
        textureCoordinates [7] = 0f;

		//left
        vertices [12] = -width;
        vertices [13] = -height;
        vertices [14] = -depth;

        vertices [15] = -width;
        vertices [16] = -height;
        vertices [17] = depth;

        vertices [18] = -width;
        vertices[19] = height;
        vertices [20] = -depth;

        vertices [21] = -width;
        vertices [22] = height;
        vertices [23] = depth;

        // Offset 4, the first vertex of the left face.
        indices[6] = 4;
        indices[7] = 5;
        indices[8] = 6;
        indices[9] = 5;
        indices[10] = 7;
        indices[11] = 6;

        textureCoordinates [8] = 0f;
        textureCoordinates [9] = 1f;

        textureCoordinates [10] = 1f;
        textureCoordinates [11] = 1f;

        textureCoordinates [12] = 0f;
        textureCoordinates [13] = 0f;

        textureCoordinates [14] = 1f;
        textureCoordinates [15] = 0f;
		
        // back
        vertices [24] = -width;
        vertices [25] = -height;
        vertices [26] = -depth;

        vertices [27] = width;
        vertices [28] = -height;
        vertices [29] = -depth;

        vertices [30] = -width;
        vertices [31] = height;
        vertices [32] = -depth;

        vertices [33] = width;
        vertices [34] = height;
        vertices [35] = -depth;


        // Offset 8 for the back face.
        indices[12] = 8;
        indices[13] = 9;
        indices[14] = 10;
        indices[15] = 9;
        indices[16] = 11;
        indices[17] = 10;

        textureCoordinates [16] = 0f;
        textureCoordinates [17] = 1f;

        textureCoordinates [18] = 1f;
        textureCoordinates [19] = 1f;

        textureCoordinates [20] = 0f;
        textureCoordinates [21] = 0f;

        textureCoordinates [22] = 1f;
        textureCoordinates [23] = 0f;
		
        //right
        vertices [36] = width;
        vertices [37] = -height;
        vertices [38] = -depth;

        vertices [39] = width;
        vertices [40] = -height;
        vertices [41] = depth;

        vertices [42] = width;
        vertices [43] = height;
        vertices [44] = -depth;

        vertices [45] = width;
        vertices [46] = height;
        vertices [47] = depth;

        // Offset 12 for the right face.
        indices[18] = 12;
        indices[19] = 13;
        indices[20] = 14;
        indices[21] = 13;
        indices[22] = 15;
        indices[23] = 14;


        textureCoordinates [24] = 0f;
        textureCoordinates [25] = 1f;

        textureCoordinates [26] = 1f;
        textureCoordinates [27] = 1f;

        textureCoordinates [28] = 0f;
        textureCoordinates [29] = 0f;

        textureCoordinates [30] = 1f;
        textureCoordinates [31] = 0f;
		
        // top
        vertices [48] = -width;
        vertices [49] = height;
        vertices [50] = -depth;

        vertices [51] = width;
        vertices [52] = height;
        vertices [53] = -depth;

        vertices [54] = -width;
        vertices [55] = height;
        vertices [56] = depth;

        vertices [57] = width;
        vertices [58] = height;
        vertices [59] = depth;


        // Offset 16 for the top face.
        indices[24] = 16;
        indices[25] = 17;
        indices[26] = 18;
        indices[27] = 17;
        indices[28] = 19;
        indices[29] = 18;

        textureCoordinates [32] = 0f;
        textureCoordinates [33] = 1f;

        textureCoordinates [34] = 1f;
        textureCoordinates [35] = 1f;

        textureCoordinates [36] = 0f;
        textureCoordinates [37] = 0f;

        textureCoordinates [38] = 1f;
        textureCoordinates [39] = 0f;
		
        // bottom
        vertices [60] = -width;
        vertices [61] = -height;
        vertices [62] = -depth;

        vertices [63] = width;
        vertices [64] = -height;
        vertices [65] = -depth;

        vertices [66] = -width;
        vertices [67] = -height;
        vertices [68] = depth;

        vertices [69] = width;
        vertices [70] = -height;
        vertices [71] = depth;

        // Offset 20 for the bottom face, whose last index, 23, is the final vertex.
        indices[30] = 20;
        indices[31] = 21;
        indices[32] = 22;

        indices[33] = 21;
        indices[34] = 23;
        indices[35] = 22;

        textureCoordinates [40] = 0f;
        textureCoordinates [41] = 1f;

        textureCoordinates [42] = 1f;
        textureCoordinates [43] = 1f;

        textureCoordinates [44] = 0f;
        textureCoordinates [45] = 0f;

        textureCoordinates [46] = 1f;
        textureCoordinates [47] = 0f;

		
        // The index, vertex and texture arrays all follow the same face order: front, left, back,
        // right, top, bottom.
        setIndices( indices );
        setVertices( vertices );
        setTextureCoordinates( textureCoordinates );
    }

}
