/*
 * Turns touch gestures on a view into swipe and tap callbacks while the view follows the finger.
 * On down, onTouch saves the finger's screen position and the view's position. On move it shifts
 * the view by the finger's offset, unless animation is off. On up it puts the view back, then
 * sorts the total movement against thresholds taken from the display size. Subclasses override the
 * hook methods; all four swipe hooks forward to onAnySwipeOrTouch.
 */
package ru.dordavex;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class LayoutSwipeListener implements View.OnTouchListener {

    /**
     * down* hold the finger's raw screen position at ACTION_DOWN and view* the view's position
     * then; up* hold the latest raw position and are rewritten on every move and up event.
     */
    private float downX, downY, upX, upY, viewX, viewY;
//
// Creation/Runtime Attributes
//
    static final String logTag = "djd";
//
// Tuning Attributes
//
    static final int MIN_DISTANCE_X = MyApplication.instance.dispWidth / 6;
    /**
     * Computed once when the class loads, from MyApplication.instance, so that instance must exist
     * before first use; with a 1080 px wide display a horizontal swipe needs more than 180 px.
     */
    static final int MIN_DISTANCE_Y = MyApplication.instance.dispHeight / 5;
//
// Variables
//
    boolean onlyLeftright = false;
    /**
     * onlyLeftright stops vertical dragging and vertical callbacks; notAnimate keeps the view
     * still while the finger moves.
     */
    boolean notAnimate = false;

    public LayoutSwipeListener(boolean onlyLeftright, boolean notAnimate) {
        this.onlyLeftright = onlyLeftright;
        this.notAnimate = notAnimate;
    }
//
// Base Functions
//
    public void onRightToLeftSwipe() {
        Log.i(logTag, "RightToLeftSwipe!");
        onAnySwipeOrTouch();
    }

    public void onLeftToRightSwipe() {
        onAnySwipeOrTouch();
    }

    public void onTopToBottomSwipe() {
        Log.i(logTag,"onTopToBottomSwipe!");
        onAnySwipeOrTouch();
    }

    public void onBottomToTopSwipe() {
        Log.i(logTag,"onBottomToTopSwipe!");
        onAnySwipeOrTouch();
    }

    public void onAnySwipeOrTouch() {
        Log.i(logTag, "onAnySwipeOrTouch!");
    }

    public void onTouch() {
        Log.i(logTag, "onTouch!");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            // Returning true here is what makes the view keep receiving the move and up events of
            // this gesture. The view's start position is saved so the drag can be undone. Positions
            // are read on the screen, as the view itself moves with the finger.
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();
                viewX = v.getX();
                viewY = v.getY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                v.setX(viewX);
                if (!onlyLeftright) v.setY(viewY);
                upX = event.getRawX();
                upY = event.getRawY();

                // Deltas are down minus up, so a negative value means the finger moved right or
                // down: down at 100 and up at 400 gives deltaX = -300, a left-to-right swipe.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // swipe horizontal
                if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > MIN_DISTANCE_X) {
                    // left or right
                    if (deltaX < 0) {
                        this.onLeftToRightSwipe();
                        return true;
                    }
                    if (deltaX > 0) {
                        onRightToLeftSwipe();
                        return true;
                    }
                }
                // swipe vertical?
                else if (Math.abs(deltaX) <= Math.abs(deltaY) && Math.abs(deltaY) > MIN_DISTANCE_Y) {
                    // top or down
                    if(deltaY < 0) {
                        // With onlyLeftright set, a vertical gesture fires nothing and falls
                        // through to return false; it is not checked as a tap, because the tap
                        // test is the last else branch.
                        if (!onlyLeftright) {
                            this.onTopToBottomSwipe();
                            return true;
                        }
                    }
                    if(deltaY > 0) {
                        if (!onlyLeftright) {
                            this.onBottomToTopSwipe();
                            return true;
                        }
                    }
                }
                // plain tap
                else if (Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10) {
                    // A tap needs both movements under 10 px; a gesture between 10 px and the
                    // thresholds fires no callback at all.
                    onAnySwipeOrTouch();
                    onTouch();
                }

                return false; // no swipe horizontally and no swipe vertically
            }
            case MotionEvent.ACTION_MOVE: {
                upX = event.getRawX();
                upY = event.getRawY();
                float offsetX = downX - upX;
                float offsetY = downY - upY;
                // viewX - offsetX equals viewX + (upX - downX), so the view moves by exactly the
                // finger's displacement since down.
                if (!notAnimate) v.setX(viewX - offsetX);
                if ((!onlyLeftright) && !notAnimate) v.setY(viewY - offsetY);
                return true;
            }
        }
        // Actions other than down, move and up are not consumed.
        return false;
    }
}
