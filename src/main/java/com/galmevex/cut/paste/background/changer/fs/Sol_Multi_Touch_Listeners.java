package com.galmevex.cut.paste.background.changer.fs;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger, scales it with two (kept between the minimum
 * scale and 10) and, when rotation is enabled, turns it with two.
 */
public class Sol_Multi_Touch_Listeners implements View.OnTouchListener {

    public interface TouchCallbackListener {
        void onTouchCallback(View v);

        void onTouchUpCallback(View v);
    }

    private static final float MAX_SCALE = 10f;
    private float minScale = 0.5f;
    private boolean rotationEnabled;
    // Last one-finger position on screen; NaN when the next move only starts a drag.
    private float prevX = Float.NaN, prevY;
    // Last vector from the first finger to the second, in the parent's frame; null without two.
    private Sol_Vectors_2D prevVector;

    public Sol_Multi_Touch_Listeners enableRotation(boolean enable) {
        rotationEnabled = enable;
        return this;
    }

    public Sol_Multi_Touch_Listeners setMinScale(float scale) {
        minScale = scale;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                prevX = event.getRawX();
                prevY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                prevVector = fingerVector(view, event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    if (!Float.isNaN(prevX)) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - prevX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - prevY);
                    }
                    prevX = event.getRawX();
                    prevY = event.getRawY();
                } else {
                    Sol_Vectors_2D vector = fingerVector(view, event);
                    // Fingers on the same spot give no direction, so that move only sets the start.
                    if (prevVector != null && prevVector.length() > 0 && vector.length() > 0) {
                        float scale = Math.max(minScale,
                                Math.min(MAX_SCALE, view.getScaleX() * vector.length() / prevVector.length()));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                        if (rotationEnabled) {
                            // getAngle normalizes its arguments, so vector goes in as a copy.
                            view.setRotation(view.getRotation() + Sol_Vectors_2D.getAngle(prevVector,
                                    new Sol_Vectors_2D(vector.x, vector.y)));
                        }
                    }
                    prevVector = vector;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The finger left down may not be the first one, so its next move starts anew.
                prevVector = null;
                prevX = Float.NaN;
                break;
        }
        return true;
    }

    // Event coordinates are the view's own (already scaled and turned), so the vector between the
    // first two fingers is scaled and turned back into the parent's frame.
    private static Sol_Vectors_2D fingerVector(View view, MotionEvent event) {
        float scale = view.getScaleX();
        float x = (event.getX(1) - event.getX(0)) * scale, y = (event.getY(1) - event.getY(0)) * scale;
        double angle = Math.toRadians(view.getRotation());
        return new Sol_Vectors_2D((float) (x * Math.cos(angle) - y * Math.sin(angle)),
                (float) (x * Math.sin(angle) + y * Math.cos(angle)));
    }
}
