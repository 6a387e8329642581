/*
 * Mutable float 2D vector built on PointF, adding in-place scaling to unit length and the signed
 * angle in degrees between two vectors.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.graphics.PointF;

public class Sol_Vectors_2D extends PointF{
    public static float getAngle(Sol_Vectors_2D v1, Sol_Vectors_2D v2) {
        v1.normalize();
        v2.normalize();

        double angle2 = Math.atan2(v2.y, v2.x);
        double angle1 = Math.atan2(v1.y, v1.x);
        // Both arguments are normalized in place. The result is the difference of two atan2
        // angles, so it lies between -360 and 360; for example, (1,0) to (0,1) gives 90.
        return (float) (180 / Math.PI * (angle2 - angle1));
    }

    public void normalize(){
        float norm = ((float)Math.sqrt(x*x+y*y));
        x=x/norm;
        y=y/norm;
    }

    public Sol_Vectors_2D(float x, float y) {
        super(x, y);
    }

    public Sol_Vectors_2D(){super();}
}
