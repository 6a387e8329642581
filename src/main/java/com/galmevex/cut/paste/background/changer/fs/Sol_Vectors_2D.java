package com.galmevex.cut.paste.background.changer.fs;

import android.graphics.PointF;

public class Sol_Vectors_2D extends PointF{
    /**
     * Signed degrees from v1 to v2, strictly between -360 and 360; normalizes both arguments in
     * place.
     */
    public static float getAngle(Sol_Vectors_2D v1, Sol_Vectors_2D v2) {
        v1.normalize();
        v2.normalize();

        double atan21 = Math.atan2((double) v2.y, (double) v2.x);
        double atan22 = Math.atan2((double) v1.y, (double) v1.x);
        float degree = (float) (180 / Math.PI * (atan21 - atan22));
        return degree;
    }

    public void normalize(){
        // A zero-length vector turns x and y into NaN.
        float norm = ((float)Math.sqrt(x*x+y*y));
        x=x/norm;
        y=y/norm;
    }

    public Sol_Vectors_2D(float x, float y) {
        super(x, y);
    }

    public Sol_Vectors_2D(){super();}
}
