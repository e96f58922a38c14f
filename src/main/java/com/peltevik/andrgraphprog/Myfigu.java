/*
 * Builds a quad mesh for a surface whose formulas arrive as text in MainActivity static fields and
 * are evaluated through the Parsea instance mp. The constructor reads the x and y bounds, then
 * MainActivity.mytipo chooses the sampler. go() samples a height z(x,y) on a grid, and goesf()
 * samples a parametric surface x, y, z over parameters a and t. Both store four-corner cells in
 * the preallocated mlnew array and leave the count in nump. A second pass turns those cells into
 * vertex, index and either colour or texture-coordinate arrays for the Mesh setters. A parse error
 * sets mp.nerror2 to 1 and cuts the current step short without throwing.
 */
package com.peltevik.andrgraphprog;

import android.graphics.Point;

/**
 * Holds the parser, its input strings, the bounds and the cell store that the sampling and
 * mesh-building methods share.
 */
public class Myfigu extends Mesh {
    /**
     * One parser serves every method. Its input (pl, ipl) and variables (xpar, ypar, apar, tpar)
     * are set just before each mpars call, so evaluations must run one at a time.
     */
    Parsea mp = new Parsea();
    /**
     * Placeholder bounds, which the constructor overwrites with MainActivity's values before any
     * parsing. Each bounds string is read as two values in turn, start then end.
     */
    String sBufferlimx = "-10 , 10";
    String sBufferlimy = "-10 , 10";
    /**
     * Expression strings copied from MainActivity when the object is created, with spaces
     * appended. sBufferx, sBuffery and sBufferz give the parametric coordinates, while sBufferlima
     * and sBufferlimt give the a and t ranges.
     */
    String sBufferx = MainActivity.sBufferx + "     ";
    String sBuffery = MainActivity.sBuffery + "     ";
    String sBufferz = MainActivity.sBufferz + "     ";
    String sBufferlima = MainActivity.sBufferlima + "     ";
    String sBufferlimt = MainActivity.sBufferlimt + "     ";
    /**
     * Height expression z(x,y) for the grid surface, set in the constructor.
     */
    String sBuffer;
    float limxi, limxf, limyi, limyf;
    double limai, limaf, limti, limtf;

    /**
     * xpar and ypar are go()'s grid loop variables; inca and inct are the a and t steps computed
     * in goesf().
     */
    double xpar,ypar,inca,inct;
    /**
     * Cells stored by the last sampling pass. Each mesh builder resets it to zero and counts it up
     * again as it reads the cells back.
     */
    int nump;
    /**
     * Step counts over the a and t ranges in goesf(), each at least 20.
     */
    int numvueltasa, numvueltast;
    int mx;
    int my;
    /**
     * Capacity of mlnew. Both samplers stop once nump reaches MAX_PLANO - 5.
     */
    int MAX_PLANO = 10000;
    /**
     * Cell store written by go() or goesf() and read back by the mesh builders. ini3d() must fill
     * every slot before sampling writes into it.
     */
    private final mPLANO[] mlnew = new mPLANO[MAX_PLANO];
    /**
     * One quadrilateral cell. go() and goesf() write mv's corners in the order (s,u), (s+step,u),
     * (s,u+step), (s+step,u+step) and set nv to 4.
     */
    public class mPLANO
    {
        class mPOINT
        {
            double x, y, z;
            public mPOINT()
            {
            };

        }
        mPOINT mv[];
        int nv;

        Point[] ms = new Point[4];
        mPOINT mi = new mPOINT();
        float d;
        int r;
        int pro;
        int g;
        int co;
        int b;


        /**
         * Allocates all four corners up front, so the samplers can assign coordinates without
         * creating objects.
         */
        public mPLANO()
        {
            mv = new mPOINT[4];
            for (int i = 0; i < 4; i++) mv[i] = new mPOINT();
            for (int i = 0; i < 4; i++) ms[i] = new Point();
        }
    };

    /**
     * A separate type from mPLANO.mPOINT. Inside mPLANO the nested class of the same name takes
     * precedence, so mv's elements are mPLANO.mPOINT.
     */
    public class mPOINT
    {
        double x, y, z;
    }

    /**
     * Order matters: ini3d() allocates the cells before go() or goesf() writes into them. The
     * bounds read here are read again inside go().
     */
    public Myfigu() {

        sBufferlimx = MainActivity.sBufferlimx + "     ";
        sBufferlimy = MainActivity.sBufferlimy + "     ";
        sBuffer = MainActivity.sBuffer + "     ";
        mp.rpar = 0;
        ini3d();
        // Resetting ipl to 0 restarts reading at the beginning of the new pl string. The next two
        // mpars calls then read its start and end values in turn.
        mp.ipl = 0;
        mp.pl = sBufferlimx + "       ";
        limxi = (float) mp.mpars(false);
        // On a parse error the constructor returns without sampling or calling any Mesh setter.
        if (mp.nerror > 0) {
            mp.nerror2 = 1;
            return;
        }
        limxf = (float) mp.mpars(false);
        if (mp.nerror > 0) {
            mp.nerror2 = 1;
            return;
        }
        mp.ipl = 0;
        mp.pl = sBufferlimy + "       ";
        limyi = (float) mp.mpars(false);
        if (mp.nerror > 0) {
            mp.nerror2 = 1;
            return;
        }
        limyf = (float) mp.mpars(false);
        if (mp.nerror > 0) {
            mp.nerror2 = 1;
            return;
        }
        // mytipo 0 selects the height-field grid and 1 the parametric surface; any other value
        // builds nothing. The sampler's return value is not checked, so the builder runs either
        // way.
        if (MainActivity.mytipo == 0) {
            go();
            if (MainActivity.texture) mplanonewtextu();
            else mplanonew();
        } else if (MainActivity.mytipo ==1) {
            goesf();
            if (MainActivity.texture) mplanonewesftextu();
            else mplanonewesf();
        }
    }
    // Create the plane
    private void mplanonew()
    {
        // Sized for the nump cells that go() filled (20 × 20 for equal spans). Each cell takes 4
        // vertices × 3 coordinates = 12 floats, 4 × RGBA = 16 floats and 2 triangles = 6 indices.
        int cells = nump;
        float[] vertices = new float[12*cells];
        float[] colors = new float[16*cells];
        short[] indices = new short[6*cells];
        float ampx = (limxf - limxi) ;
        float inc = ampx / 20;
        int ni = 0, nc=0, nin=0, count=0;
        float dx,dy;
        float r0,g0,b0,r1,g1,b1,r2,g2,b2,r3,g3,b3;
        short nr =0;
        nump = 0;
        // This must visit the same cells in the same order as go(), because nump reads back the
        // cells go() stored in that order; it stops at the cells go() filled.
        for (double i = limxi; i < limxf && count < cells; i += inc)
            for (double j = limyi; j < limyf && count < cells; j += inc)
            {
                // each vertex is coloured from its height (z) and its x position
                vertices[ni++] = (float) mlnew[nump].mv[0].x;
                // dx keeps the x coordinate. dy, after the next store, keeps the height z rather
                // than y, because z is written second.
                dx=vertices[ni-1];
                // Components are stored as (x, z, y), so the sampled height becomes the mesh's
                // second axis.
                vertices[ni++] = (float) mlnew[nump].mv[0].z;
                dy=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[0].y;
                // Worked colour: at x = 0 and z = 0 this gives b = 0.5, r = 0.45 and g = 0.45. At
                // z = 10, b = 1.0 and r = 0.2. Nothing is clamped, so |z| or |x| above 10 pushes a
                // component outside 0..1.
                b0 = dy/20 + 0.5f;
                r0 = 0.7f - b0 /2;
                g0 = 0.7f - (dx/ 20 + 0.5f) /2;

                vertices[ni++] = (float) mlnew[nump].mv[1].x;
                dx=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[1].z;
                dy=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[1].y;
                b1 = dy/20 + 0.5f;
                r1 = 0.7f - b1 /2;
                g1 = 0.7f - (dx/ 20 + 0.5f) /2;

                vertices[ni++] = (float) mlnew[nump].mv[2].x;
                dx=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[2].z;
                dy=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[2].y;
                b2 = dy/20 + 0.5f;
                r2 = 0.7f - b2 /2;
                g2 = 0.7f - (dx/ 20 + 0.5f) /2;

                vertices[ni++] = (float) mlnew[nump].mv[3].x;
                dx=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[3].z;
                dy=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[3].y;
                b3 = dy/20 + 0.5f;
                r3 = 0.7f - b3 /2;
                g3 = 0.7f - (dx/ 20 + 0.5f) /2;
                count++;
                nump++;

                colors[nc++]=r0;
                colors[nc++]=g0;
                colors[nc++]=b0;
                colors[nc++]=1.0f;
                colors[nc++]=r1;
                colors[nc++]=g1;
                colors[nc++]=b1;
                colors[nc++]=1.0f;
                colors[nc++]=r2;
                colors[nc++]=g2;
                colors[nc++]=b2;
                colors[nc++]=1.0f;
                colors[nc++]=r3;
                colors[nc++]=g3;
                colors[nc++]=b3;
                colors[nc++]=1.0f;
                // Two triangles per quad, (0,1,2) and (1,3,2) relative to nr. With mPLANO's corner
                // order, both have the same winding.
                indices[nin++] = nr;
                indices[nin++] = (short) (nr + 1);
                indices[nin++] = (short) (nr + 2);
                indices[nin++] = (short) (nr + 1);
                indices[nin++] = (short) (nr + 3);
                indices[nin++] = (short) (nr + 2);
                // Each cell has four vertices of its own, none shared with neighbours, so the base
                // index advances by 4.
                nr += 4;
            }
        setIndices(indices);
        setVertices(vertices);
        setColors(colors);
    }
    /**
     * Same geometry pass as mplanonew(), but it emits texture coordinates instead of colours.
     * textx advances 0.05 per row and text 0.05 per cell, so a 20 × 20 grid spans 0..1 on both
     * axes.
     */
    private void mplanonewtextu()
    {
        int cells = nump;
        float[] cc = new float[8*cells];
        float[] vertices = new float[12*cells];
        short[] indices = new short[6*cells];
        float ampx = (limxf - limxi) ;
        float inc = ampx / 20;
        int ni = 0, nin=0, count=0;
        short nr =0;
        nump = 0;
        float textx=0;
        float text=0;
        int ik=0;
        for (double i = limxi; i < limxf && count < cells; i += inc)
        {
            // text restarts at 0 for every row, so each row covers the same strip of the texture.
            text=0;
            for (double j = limyi; j < limyf && count < cells; j += inc)
            {
                vertices[ni++] = (float) mlnew[nump].mv[0].x;
                vertices[ni++] = (float) mlnew[nump].mv[0].z;
                vertices[ni++] = (float) mlnew[nump].mv[0].y;

                vertices[ni++] = (float) mlnew[nump].mv[1].x;
                vertices[ni++] = (float) mlnew[nump].mv[1].z;
                vertices[ni++] = (float) mlnew[nump].mv[1].y;

                vertices[ni++] = (float) mlnew[nump].mv[2].x;
                vertices[ni++] = (float) mlnew[nump].mv[2].z;
                vertices[ni++] = (float) mlnew[nump].mv[2].y;

                vertices[ni++] = (float) mlnew[nump].mv[3].x;
                vertices[ni++] = (float) mlnew[nump].mv[3].z;
                vertices[ni++] = (float) mlnew[nump].mv[3].y;
                count++;
                nump++;


                indices[nin++] = nr;
                indices[nin++] = (short) (nr + 1);
                indices[nin++] = (short) (nr + 2);
                indices[nin++] = (short) (nr + 1);
                indices[nin++] = (short) (nr + 3);
                indices[nin++] = (short) (nr + 2);
                nr += 4;
                // Corner UVs follow mv's order: (textx, text), (textx+0.05, text), (textx,
                // text+0.05), (textx+0.05, text+0.05). For example, the second cell of the first
                // row gets (0,0.05), (0.05,0.05), (0,0.1) and (0.05,0.1).
                cc[ik++] = textx;
                cc[ik++] = text;
                cc[ik++] = textx+0.05f;
                cc[ik++] = text;
                cc[ik++] = textx;
                text +=0.05f;
                cc[ik++] = text;
                cc[ik++] = textx+0.05f;
                cc[ik++] = text;
            }
            textx +=0.05f;
        }
        setIndices(indices);
        setVertices(vertices);
        setTextureCoordinates(cc);
    }
    /**
     * Allocates all MAX_PLANO cells, each with four corners. The constructor calls it once before
     * sampling; calling it again replaces every stored cell.
     */
    public void ini3d()
    {
        for( int i = 0; i < MAX_PLANO; i++) mlnew[i] =new mPLANO();
    }
    /**
     * Returns 1 when the whole grid is sampled, and 0 on a parse error or when nump reaches
     * MAX_PLANO - 5. In the early cases nump keeps the count reached so far.
     */
    public float go()
    {//Entrada de datos
        // Clears any earlier error, so the checks below see only errors from this pass.
        mp.nerror = 0;

        mp.ipl = 0;
        // The bounds are read again from sBufferlimx and sBufferlimy each time go() runs.
        mp.pl = sBufferlimx + "       ";
        limxi = (float) mp.mpars(false);
        if (mp.nerror > 0) {
            mp.nerror2 = 1;
            return 0;
        }
        limxf = (float) mp.mpars(false);
        if (mp.nerror > 0) {
            mp.nerror2 = 1;
            return 0;
        }
        mp.ipl = 0;
        mp.pl = sBufferlimy + "       ";
        limyi = (float) mp.mpars(false);
        if (mp.nerror > 0) {
            mp.nerror2 = 1;
            return 0;
        }
        limyf = (float) mp.mpars(false);
        if (mp.nerror > 0) {
            mp.nerror2 = 1;
            return 0;
        }
        // fin Entrada de datos
        nump = 0;
        float ampx = (limxf - limxi) ;
        // The y loop uses the x step too. With x in [-10,10] and y in [-5,5], inc = 1, giving 20
        // columns × 10 rows = 200 cells.
        float inc = ampx / 20;
        for (xpar = limxi; xpar < limxf; xpar += inc)
        {
            for ( ypar=limyi; ypar < limyf; ypar += inc)
            {
                // The parser reads x and y through mp.xpar and mp.ypar, so they are set before
                // sBuffer is evaluated for each corner. ipl is reset so each evaluation starts at
                // the beginning of the expression.
                mlnew[nump].nv = 4;
                mlnew[nump].mv[0].x = mp.xpar = xpar;
                mlnew[nump].mv[0].y = mp.ypar = ypar;
                mp.pl = sBuffer;
                mp.ipl = 0;
                mlnew[nump].mv[0].z = mp.mpars(false);
                if (mp.nerror > 0) {
                    mp.nerror2 = 1;
                    return 0;
                }
                // xpar and ypar move to each corner in turn and are restored at the end of the
                // cell. The loop updates therefore still step from the cell's first corner.
                xpar += inc;
                mlnew[nump].mv[1].x = mp.xpar = xpar;
                mlnew[nump].mv[1].y = mp.ypar = ypar;
                mp.pl = sBuffer;
                mp.ipl = 0;
                mlnew[nump].mv[1].z = mp.mpars(false);
                if (mp.nerror > 0) {
                    mp.nerror2 = 1;
                    return 0;
                }
                xpar -= inc;
                ypar += inc;
                mlnew[nump].mv[2].x = mp.xpar = xpar;
                mlnew[nump].mv[2].y = mp.ypar = ypar;
                mp.pl = sBuffer;
                mp.ipl = 0;
                mlnew[nump].mv[2].z = mp.mpars(false);
                if (mp.nerror > 0) {
                    mp.nerror2 = 1;
                    return 0;
                }
                xpar += inc;
                mlnew[nump].mv[3].x = mp.xpar = xpar;
                mlnew[nump].mv[3].y = mp.ypar = ypar;
                mp.pl = sBuffer;
                mp.ipl = 0;
                mlnew[nump++].mv[3].z = mp.mpars(false);
                if (mp.nerror > 0) {
                    mp.nerror2 = 1;
                    return 0;
                }
                xpar -= inc;
                ypar -= inc;
                // Keeps a margin of 5 slots below MAX_PLANO. Equal spans give 20 × 20 = 400 cells,
                // far under this cap.
                if (nump >=MAX_PLANO-5) return 0;
            }
        }
        return 1;
    }
    /**
     * Texture variant for the parametric surface, using the same UV scheme as mplanonewtextu().
     * Cells are read back in goesf()'s order, a outer and t inner. With 40 a-steps, textx reaches
     * 2.0.
     */
    private void mplanonewesftextu()
    {
        float[] cc = new float[8*numvueltasa*numvueltast];
        float[] vertices = new float[12*numvueltasa*numvueltast];
        short[] indices = new short[6*numvueltasa*numvueltast];
        int ni = 0, nin=0, count=0;
        short nr =0;
        nump = 0;
        float textx=0;
        float text=0;
        int ik=0, j=0, k=0;
        // The count cap matches goesf()'s store limit of MAX_PLANO - 5 cells.
        for (j=0; j<numvueltasa && count<MAX_PLANO-5;j++)
        {
            text=0;
            for ( k=0; k<numvueltast && count<MAX_PLANO-5; k++)
            {
                vertices[ni++] = (float) mlnew[nump].mv[0].x;
                vertices[ni++] = (float) mlnew[nump].mv[0].z;
                vertices[ni++] = (float) mlnew[nump].mv[0].y;

                vertices[ni++] = (float) mlnew[nump].mv[1].x;
                vertices[ni++] = (float) mlnew[nump].mv[1].z;
                vertices[ni++] = (float) mlnew[nump].mv[1].y;

                vertices[ni++] = (float) mlnew[nump].mv[2].x;
                vertices[ni++] = (float) mlnew[nump].mv[2].z;
                vertices[ni++] = (float) mlnew[nump].mv[2].y;

                vertices[ni++] = (float) mlnew[nump].mv[3].x;
                vertices[ni++] = (float) mlnew[nump].mv[3].z;
                vertices[ni++] = (float) mlnew[nump].mv[3].y;
                count++;
                nump++;


                indices[nin++] = nr;
                indices[nin++] = (short) (nr + 1);
                indices[nin++] = (short) (nr + 2);
                indices[nin++] = (short) (nr + 1);
                indices[nin++] = (short) (nr + 3);
                indices[nin++] = (short) (nr + 2);
                nr += 4;
                cc[ik++] = textx;
                cc[ik++] = text;
                cc[ik++] = textx+0.05f;
                cc[ik++] = text;
                cc[ik++] = textx;
                text +=0.05f;
                cc[ik++] = text;
                cc[ik++] = textx+0.05f;
                cc[ik++] = text;
            }
            textx +=0.05f;
        }
        setIndices(indices);
        setVertices(vertices);
        setTextureCoordinates(cc);
    }
    /**
     * Coloured variant for the parametric surface. It applies mplanonew()'s colour formula to each
     * evaluated x and z and reads cells in goesf()'s a-outer, t-inner order.
     */
    private void mplanonewesf()
    {
        // Sized from the step counts. For example, 20 × 20 = 400 cells gives 4800 vertex floats,
        // 6400 colour floats and 2400 indices.
        float[] vertices = new float[12*numvueltasa*numvueltast];
        float[] colors = new float[16*numvueltasa*numvueltast];
        short[] indices = new short[6*numvueltasa*numvueltast];
        int j=0, k=0;
        int ni = 0, nc=0, nin=0;
        float dx,dy;
        float r0,g0,b0,r1,g1,b1,r2,g2,b2,r3,g3,b3;
        short nr =0;
        nump = 0;
        // Filling stops at the MAX_PLANO - 5 cells that goesf() can store.
        for (j=0; j<numvueltasa && nump<MAX_PLANO-5;j++)
            for ( k=0; k<numvueltast && nump<MAX_PLANO-5; k++)
            {
                // each vertex is coloured from its height (z) and its x position
                vertices[ni++] = (float) mlnew[nump].mv[0].x;
                dx=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[0].z;
                dy=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[0].y;
                b0 = dy/20 + 0.5f;
                r0 = 0.7f - b0 /2;
                g0 = 0.7f - (dx/ 20 + 0.5f) /2;

                vertices[ni++] = (float) mlnew[nump].mv[1].x;
                dx=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[1].z;
                dy=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[1].y;
                b1 = dy/20 + 0.5f;
                r1 = 0.7f - b1 /2;
                g1 = 0.7f - (dx/ 20 + 0.5f) /2;

                vertices[ni++] = (float) mlnew[nump].mv[2].x;
                dx=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[2].z;
                dy=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[2].y;
                b2 = dy/20 + 0.5f;
                r2 = 0.7f - b2 /2;
                g2 = 0.7f - (dx/ 20 + 0.5f) /2;

                vertices[ni++] = (float) mlnew[nump].mv[3].x;
                dx=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[3].z;
                dy=vertices[ni-1];
                vertices[ni++] = (float) mlnew[nump].mv[3].y;
                b3 = dy/20 + 0.5f;
                r3 = 0.7f - b3 /2;
                g3 = 0.7f - (dx/ 20 + 0.5f) /2;
                nump++;
                colors[nc++]=r0;
                colors[nc++]=g0;
                colors[nc++]=b0;
                colors[nc++]=1.0f;
                colors[nc++]=r1;
                colors[nc++]=g1;
                colors[nc++]=b1;
                colors[nc++]=1.0f;
                colors[nc++]=r2;
                colors[nc++]=g2;
                colors[nc++]=b2;
                colors[nc++]=1.0f;
                colors[nc++]=r3;
                colors[nc++]=g3;
                colors[nc++]=b3;
                colors[nc++]=1.0f;
                indices[nin++] = nr;
                indices[nin++] = (short) (nr + 1);
                indices[nin++] = (short) (nr + 2);
                indices[nin++] = (short) (nr + 1);
                indices[nin++] = (short) (nr + 3);
                indices[nin++] = (short) (nr + 2);
                nr += 4;
            }
        setIndices(indices);
        setVertices(vertices);
        setColors(colors);
    }
    //  Entrada de datos
    public float goesf()
    {
        // goesf() evaluates sBufferx, sBuffery and sBufferz at each (a, t) corner to get its
        // coordinates, and the parser reads a and t from mp.apar and mp.tpar. It returns 1 when
        // done, and 0 on a parse error or a full store. This line clears any earlier error.
        mp.nerror = 0;

        mp.ipl = 0;
        mp.pl = sBufferlima + "       ";
        limai = mp.mpars(false);
        if (mp.nerror > 0) {
           mp.nerror2 = 1;
           return 0;
        }
        limaf = mp.mpars(false);
        if (mp.nerror > 0) {
            mp.nerror2 = 1;
            return 0;
        }
        // Twenty steps per 2π of range, with a minimum of 20. A span of 4π gives 40 steps, and a
        // span of π gives 10, which is raised to 20.
        numvueltasa = (int) ((20d * (limaf - limai) / 2d / Math.PI));
        if (numvueltasa < 20) numvueltasa = 20;
        mp.ipl = 0;
        mp.pl = sBufferlimt + "       ";
        limti = mp.mpars(false);
        if (mp.nerror > 0) {
            mp.nerror2 = 1;
            return 0;
        }
        limtf = mp.mpars(false);
        if (mp.nerror > 0) {
            mp.nerror2 = 1;
            return 0;
        }
        numvueltast = (int) ((20d * (limtf - limti)  / 2d / Math.PI));
        if (numvueltast < 20) numvueltast = 20;
        nump = 0;
        // Each step is the span divided by the step count, so that many steps exactly cover the
        // range.
        inca = (limaf - limai) / numvueltasa;
        inct = (limtf - limti) / numvueltast;
        int ia = 0, it = 0;
        // The loops drive the parser's own mp.apar and mp.tpar, so each corner's expressions see
        // the current parameter values directly.
        for ( mp.apar = limai; mp.apar < limaf; mp.apar += inca)
        {
            // The counters stop each loop after numvueltasa or numvueltast passes. Repeated
            // floating-point addition of inca or inct can leave the parameter just under its end
            // value and allow an extra pass.
            ia++;if (ia > numvueltasa) break;
            it = 0;
            for ( mp.tpar=limti; mp.tpar < limtf; mp.tpar += inct)
            {
                it++;if (it > numvueltast) break;
                mlnew[nump].nv = 4;
                mp.pl = sBufferx;
                mp.ipl = 0;
                mlnew[nump].mv[0].x = mp.mpars(false);
                if (mp.nerror > 0) {
                    mp.nerror2 = 1;
                    return 0;
                }
                mp.pl = sBuffery;
                mp.ipl = 0;
                mlnew[nump].mv[0].y = mp.mpars(false);

                if (mp.nerror > 0) {
                   mp.nerror2 = 1;
                    return 0;
                }
                mp.pl = sBufferz;
                mp.ipl = 0;
                mlnew[nump].mv[0].z = mp.mpars(false);
                if (mp.nerror > 0) {
                   mp.nerror2 = 1;
                    return 0;
                }
                // Corner 1 is one a step on. Corner 2 below moves back in a and one t step on, and
                // corner 3 is one step on in both.
                mp.apar += inca;
                mp.pl = sBufferx;
                mp.ipl = 0;
                mlnew[nump].mv[1].x = mp.mpars(false);
                if (mp.nerror > 0) {
                    mp.nerror2 = 1;
                    return 0;
                }
                mp.pl = sBuffery;
                mp.ipl = 0;
                mlnew[nump].mv[1].y = mp.mpars(false);

                if (mp.nerror > 0) {
                    mp.nerror2 = 1;
                    return 0;
                }
                mp.pl = sBufferz;
                mp.ipl = 0;
                mlnew[nump].mv[1].z = mp.mpars(false);
                // From here an error falls through the nested else branches to the final return 0
                // rather than returning directly.
                if (mp.nerror > 0) {
                   mp.nerror2 = 1;
                } else {
                    mp.apar -= inca;
                    mp.tpar += inct;

                    mp.pl = sBufferx;
                    mp.ipl = 0;
                    mlnew[nump].mv[2].x = mp.mpars(false);
                    if (mp.nerror > 0) {
                        mp.nerror2 = 1;
                    } else {
                        mp.pl = sBuffery;
                        mp.ipl = 0;
                        mlnew[nump].mv[2].y = mp.mpars(false);

                        if (mp.nerror > 0) {
                           mp.nerror2 = 1;
                        } else {
                            mp.pl = sBufferz;
                            mp.ipl = 0;
                            mlnew[nump].mv[2].z = mp.mpars(false);
                            if (mp.nerror > 0) {
                               mp.nerror2 = 1;
                            } else {
                                mp.apar += inca;
                                mp.pl = sBufferx;
                                mp.ipl = 0;
                                mlnew[nump].mv[3].x = mp.mpars(false);
                                if (mp.nerror > 0) {
                                   mp.nerror2 = 1;
                                } else {
                                    mp.pl = sBuffery;
                                    mp.ipl = 0;
                                    mlnew[nump].mv[3].y = mp.mpars(false);

                                    if (mp.nerror > 0) {
                                       mp.nerror2 = 1;
                                    } else {
                                        mp.pl = sBufferz;
                                        mp.ipl = 0;
                                        // nump advances as the last coordinate is evaluated, so a
                                        // failure on corner 3's z still leaves that cell counted.
                                        mlnew[nump++].mv[3].z = mp.mpars(false);
                                        if (mp.nerror <= 0) {
                                            // Undoing both offsets puts apar and tpar back at the
                                            // cell's first corner.
                                            mp.apar -= inca;
                                            mp.tpar -= inct;
                                            // Stops at the same MAX_PLANO - 5 cap as go().
                                            if (nump >=MAX_PLANO-5) return 0;
                                            // the loop update advances tpar to the next row
                                            continue;
                                        } else {
                                           mp.nerror2 = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when a nested step above failed, with mp.nerror2 already set to 1.
                return 0;
            }
        }
        return 1;
    }

}
