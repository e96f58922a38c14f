/*
 * Animates and draws a set of child meshes as one scene node. draw places the group on a sphere
 * from the radius rrr and the angles rxang and ryang. When MainActivity.flagplay is set, it then
 * runs one of several per-frame animations chosen by MainActivity.myobj. Finally it passes the
 * group position and angles to every child and draws that child. The animation helpers write
 * straight into the children's public x, y, z, rx, ry fields and vertex buffers, and keep their
 * progress in counters on this object, so each call advances one frame.
 */
package com.peltevik.andrgraphprog;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Group extends Mesh {

    /**
     * Children in insertion order; calcuav and calcupos address them by fixed index, so the order
     * of add calls matters.
     */
    private final Vector<Mesh> mChildren = new Vector<Mesh>();

    /**
     * rxang, ryang and rrr are the requested angles and radius; draw copies them into xang, yang
     * and rr each frame and derives xpos, ypos, zpos from them.
     */
    float xang, xpos,ypos, zpos, yang, zang, rxang, ryang, rzang, rr, rrr;
    /**
     * countexp steps the outward and inward motion in calcuexp; countexp0 counts down pass-1
     * frames before a cycle starts, 50 at first and 97 after each cycle.
     */
    int countexp=0;
    int countexp0=50;
    /**
     * Degrees-to-radians factor, pi/180; dividing by it turns radians back into degrees, as
     * calcuav does for ry.
     */
    float rad =0.017453292f;

    /**
     * Child count cached by draw and reused by calcuplay in the same frame.
     */
    int size;

    boolean screenshot=false;
    /**
     * Orbit angles in radians advanced by calcuav; beta grows faster than alfa, so the orbits
     * drift apart.
     */
    double alfa=0, beta=0;
    /**
     * Frame counter 0..19 for the shape toggle in modes 12 and 13.
     */
    int contplay12=0;

    /**
     * Per-child velocity for calcupos, indexed like the children.
     */
    float vx[]=new float[30], vy[]=new float[30], vz[]=new float[30];
    /**
     * Raw velocity toward the target before smoothing.
     */
    float rvx[]=new float[30], rvy[]=new float[30], rvz[]=new float[30];
    /**
     * Random target per child; all zero until the first reshuffle.
     */
    float gx[]=new float[30], gy[]=new float[30], gz[]=new float[30];
    /**
     * Reshuffle counter: it runs up to 50 and then restarts at -50, so after the first 50 frames
     * targets change every 100 frames.
     */
    int gtics=0;


    /**
     * Triangle shared by even children in modes 12 and 13; calcuplay rewrites elements 7 and 8,
     * the third vertex's y and z, every frame.
     */
    float[] vertices = {
            -2.0f,  0.0f,  0.0f,
            2.0f,  0.0f,  0.0f,
            0.0f,  2.0f,  3.0f
    };

    /**
     * Mirror of vertices with the third vertex's z negated, used by odd children.
     */
    float[] vertices1 = {
            -2.0f,  0.0f,  0.0f,
            2.0f,  0.0f,  0.0f,
            0.0f,  2.0f,  -3.0f
    };


    /**
     * Zeroes position, current and requested angles and radius, so the next draw puts the group at
     * the origin unrotated.
     */
    public void mreset(){
        xpos=0.0f;
        ypos=0;
        zpos=0;
        xang=0;
        yang=0;
        zang=0;
        rxang=0;
        ryang=0;
        rzang=0;
        rr=0;
        rrr=0;
    }

    @Override
    public void draw(GL10 gl, int pass) {

        // Skips the whole frame, animations included, so no counter advances while
        // MainActivity.flagocupado is set.
        if (MainActivity.flagocupado) return;

        // Net effect copies the requested angle into the current one, up to float rounding.
        yang=ryang-yang+yang;

        xang=rxang-xang+xang;

        rr=rrr-rr+rr;
        // Spherical placement at radius rr: with rr 10, yang 90 and xang 0 this gives xpos -10,
        // ypos 0, zpos 0; with yang 0 it gives zpos 10.
        xpos=(float)(-rr*Math.sin(yang*rad)*Math.cos(xang*rad));
        zpos=(float)(rr*Math.cos(yang*rad)*Math.cos(xang*rad));
        ypos=(float)(rr*Math.sin(xang*rad));

        size=mChildren.size();

        if (MainActivity.flagplay) {
            // The orbit mode 3 and the calcuplay modes exclude each other; modes 15 to 18 are
            // handled by the explosion step inside the child loop below.
            if (MainActivity.myobj==3 && MainActivity.esadd==false) {
                calcuav();
            } else {

                if (MainActivity.myobj!=15 && MainActivity.myobj!=16 && MainActivity.myobj!=17
                        && MainActivity.myobj!=18 && MainActivity.myobj!=3 && MainActivity.esadd==false)
                    calcuplay(pass);
            }
        }
        if (MainActivity.myobj<9) {
            for (int index = 0; index < size; index++) {
                mChildren.get(index).setposition(xpos, ypos, zpos, xang, yang, zang);
                // The child index is passed as the child's pass argument.
                mChildren.get(index).draw(gl,index);
            }
        } else {
            if (MainActivity.myobj>=9)
            for (int index = 0; index < size; index++) {
                if (MainActivity.esadd==false) {
                    // The explosion step runs only on pass 1, so other passes of the same frame
                    // draw the children without moving them.
                    if (MainActivity.myobj == 15 && pass == 1 && MainActivity.flagplay)
                        calcuexp(index);
                    else if (MainActivity.myobj == 16 && pass == 1 && MainActivity.flagplay)
                        calcuexp(index);
                    else if (MainActivity.myobj == 17 && pass == 1 && MainActivity.flagplay)
                        calcuexp(index);
                    else if (MainActivity.myobj == 18 && pass == 1 && MainActivity.flagplay)
                        calcuexp(index);
                }
                mChildren.get(index).setposition(xpos, ypos, zpos, xang, yang, zang);
                mChildren.get(index).draw(gl,index);
            }
        }
        // With countexp0 at 0, countexp rises by one per pass-1 frame; once it passes 97 it
        // restarts at 0 and countexp0 is set to 97, which the next line at once lowers to 96,
        // giving a pause before the next cycle.
        if (MainActivity.myobj==15 || MainActivity.myobj==16 || MainActivity.myobj==17 || MainActivity.myobj==18) {
            if (pass==1 && countexp0==0) {
                countexp++;
                if (countexp>97) {
                    countexp=0;
                    countexp0=97;
                }
            }
            if (pass==1 && (countexp0>0)) countexp0--;
        }
    }

    /**
     * Moves one child by MainActivity's per-index offsets dx, dy, dz. While countexp is 1..49 it
     * moves outward for 49 steps; while it is 50..97 it moves back for 48 steps, except in mode
     * 19; at 0 the child is pinned to the origin. draw calls this before it updates countexp.
     */
    public void calcuexp(int index){
            if (countexp > 0) {
                if (countexp < 50) {
                    mChildren.get(index).x += MainActivity.dx[index];
                    mChildren.get(index).y += MainActivity.dy[index];
                    mChildren.get(index).z += MainActivity.dz[index];
                } else {
                    if (MainActivity.myobj!=19) {
                        mChildren.get(index).x -= MainActivity.dx[index];
                        mChildren.get(index).y -= MainActivity.dy[index];
                        mChildren.get(index).z -= MainActivity.dz[index];
                    }
                }
            } else {
                mChildren.get(index).x = 0;
                mChildren.get(index).y = 0;
                mChildren.get(index).z = 0;
            }
    }

    /**
     * Puts children 0 to 5 on three x-z circles of radius 2.5, 2.2 and 2.0, with children 3, 4 and
     * 5 opposite 0, 1 and 2; needs at least six children. Each ry is the orbit angle minus 90
     * degrees, so the child turns as it goes round. Example: after the first call alfa is 0.01, so
     * child 0 is at x about 0.025, z about 2.5.
     */
    public void calcuav(){
        alfa=alfa+0.01;
        beta=beta+0.014;
        mChildren.get(0).x=(float)(2.5*Math.sin(alfa));
        mChildren.get(0).z=(float)(2.5*Math.cos(alfa));
        mChildren.get(0).ry=(float)(alfa-(Math.PI/2))/rad;
        mChildren.get(1).x=(float)(2.2*Math.sin((beta)));
        mChildren.get(1).z=(float)(2.2*Math.cos((beta)));
        mChildren.get(1).ry=(float)(beta-(Math.PI/2))/rad;
        mChildren.get(2).x=(float)(2.0*Math.sin((alfa+1)));
        mChildren.get(2).z=(float)(2.0*Math.cos((alfa+1)));
        mChildren.get(2).ry=(float)(alfa+1-(Math.PI/2))/rad;
        mChildren.get(3).x=(float)(2.5*Math.sin((alfa+Math.PI)));
        mChildren.get(3).z=(float)(2.5*Math.cos((alfa+Math.PI)));
        mChildren.get(3).ry=(float)(alfa+(Math.PI/2))/rad;
        mChildren.get(4).x=(float)(2.2*Math.sin((Math.PI+beta)));
        mChildren.get(4).z=(float)(2.2*Math.cos((Math.PI+beta)));
        mChildren.get(4).ry=(float)(beta+(Math.PI/2))/rad;
        mChildren.get(5).x=(float)(2.0*Math.sin((alfa+1+Math.PI)));
        mChildren.get(5).z=(float)(2.0*Math.cos((alfa+1+Math.PI)));
        mChildren.get(5).ry=(float)(alfa+1+(Math.PI/2))/rad;
    }
    /**
     * Spins child 0 by 0.2 degrees per frame, plus work specific to each mode. Modes 5, 9, 10 and
     * 11 return at once. Child 0's rx is skipped in modes 12 to 14, and its ry in modes 7 and 14.
     */
    public void calcuplay(int pass) {
        if (MainActivity.esadd) return;
        if (MainActivity.myobj==5 || MainActivity.myobj==9 || MainActivity.myobj==10 || MainActivity.myobj==11)
            return;
        if (MainActivity.myobj!=12 && MainActivity.myobj!=13 && MainActivity.myobj!=14)
            mChildren.get(0).rx+=0.2f;
        if (MainActivity.myobj!=11&& MainActivity.myobj!=14&& MainActivity.myobj!=7)
            mChildren.get(0).ry+=0.2f;
        if (MainActivity.myobj==7)
            for (int index = 1; index < 3; index++) {
                mChildren.get(index).rx+=0.2f;
                mChildren.get(index).ry+=0.2f;
            }
        else if (MainActivity.myobj==10)
            for (int index = 1; index < 12; index++) {
                mChildren.get(index).rx+=0.2f;
                mChildren.get(index).ry+=0.2f;
            }
        else if (MainActivity.myobj==11)
            for (int index = 1; index < 20; index++) {
                mChildren.get(index).rx += 0.2f;
            }
        else if (MainActivity.myobj==12 && pass==1) {
                mChildren.get(1).ry+=0.2f;
                // The buffers are built from the arrays before the third vertex is changed, so
                // each change shows one frame later; setVertices allocates fresh direct buffers on
                // every call.
                mChildren.get(0).setVertices(vertices);
                mChildren.get(1).setVertices(vertices1);
                // For contplay12 0..9 the third vertex is at y 4, z ±3; for 10..19 it is at y 2, z
                // ±4. The counter wraps at 20, so the shape flips every 10 pass-1 frames.
                if (contplay12<10) {
                    vertices[7] = 4.0f;
                    vertices[8] = 3.0f;
                    vertices1[7] = 4.0f;
                    vertices1[8] = -3.0f;
                } else {
                    vertices[7] = 2.0f;
                    vertices[8] = 4.0f;
                    vertices1[7] = 2.0f;
                    vertices1[8] = -4.0f;
                }
                contplay12++;
                if (contplay12==20) contplay12=0;
            }
        else if (MainActivity.myobj==13 && pass==1) {
            // Every child but child 0 spins; the index<2 test runs the shape update once per call,
            // when index is 1.
            for (int index = 1; index < size; index++) {
                mChildren.get(index).ry+=0.2f;
                if (index<2) {
                    // Even children share vertices, odd ones vertices1.
                    for (int index2 = 0; index2 < size; index2+=2)
                        mChildren.get(index2).setVertices(vertices);
                    for (int index2 = 1; index2 < size; index2+=2)
                        mChildren.get(index2).setVertices(vertices1);
                    if (contplay12 < 10) {
                        vertices[7] = 4.0f;
                        vertices[8] = 3.0f;
                        vertices1[7] = 4.0f;
                        vertices1[8] = -3.0f;
                    } else {
                        vertices[7] = 2.0f;
                        vertices[8] = 4.0f;
                        vertices1[7] = 2.0f;
                        vertices1[8] = -4.0f;
                    }
                    contplay12++;
                    if (contplay12 == 20) contplay12 = 0;
                }
            }

        }
        else if (MainActivity.myobj==14 && pass==1 && MainActivity.esadd==false) {
            calcupos();
        }
    }

    /**
     * Steers children 0..29 toward the points (-gx, -gy, -gz), so it needs at least 30 children;
     * before the first reshuffle the targets are zero and the children drift to the origin.
     */
    public void calcupos(){

        gtics++;
        if (gtics==50) {
            for (int iii = 0; iii < 30; iii++) {
                // gx and gy fall in (-10, 10] and gz in (-6, 4].
                gx[iii]=(float)(10-Math.random()*20);
                gy[iii]=(float)(10-Math.random()*20);
                gz[iii]=(float)(-Math.random()*10+4);
            }
            gtics=-50;
        }
        for (int index=0;index<30; index++) {

            rvx[index]=-mChildren.get(index).x-gx[index];
            rvy[index]=-mChildren.get(index).y-gy[index];
            rvz[index]=-mChildren.get(index).z-gz[index];

            // Smooths the velocity by moving a quarter of the way to rv, then divides it by 200
            // and stores that. Example: x 0, gx 5 and vx 0 give rvx -5, then vx -1.25, then
            // -0.00625, and x moves to -0.00625.
            vx[index]=((rvx[index]-vx[index])/4+vx[index]);
            vy[index]=((rvy[index]-vy[index])/4+vy[index]);
            vz[index]=((rvz[index]-vz[index])/4+vz[index]);

            vx[index]/=200;
            vy[index]/=200;
            vz[index]/=200;

            mChildren.get(index).x+=vx[index];
            mChildren.get(index).y+=vy[index];
            mChildren.get(index).z+=vz[index];
        }
    }


    /**
     * Appends a child; its position sets its draw order and its index in the fixed-index
     * animations.
     */
    public void add(Mesh element) {
        mChildren.add(element);
    }
}
