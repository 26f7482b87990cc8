package ru.dordavex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Scales a FAB in step with how far the AppBarLayout has scrolled.
 */
public class ScrollingFABBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    String TAG="djd";

    private Float minTop = null;

    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            // minTop is the most collapsed top, the bar's scroll range above its expanded top.
            if (this.minTop == null || this.minTop > dependency.getTop()) {
                this.minTop = (float) -((AppBarLayout) dependency).getTotalScrollRange();
            }
            // This skips the division by zero; until the bar has a scroll range, the scale is left
            // untouched.
            if (this.minTop != 0) {
                // scale the button by how far the app bar is from its lowest top position
                float scale = Math.abs((dependency.getTop() - this.minTop) / this.minTop);

                // With minTop = -200, a top of 0 gives scale 1 and a top of -200 gives 0.
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }
        // Returning true tells CoordinatorLayout that the child's appearance changed.
        return true;
    }
}
