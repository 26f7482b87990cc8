/*
 * Whenever an app bar in the same CoordinatorLayout changes, this behavior keeps a floating action
 * button lifted by 45 percent of its own height.
 */
package ru.dordavex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class fabUpBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
    String TAG = "djd";
    private Float minTop = null;

    public fabUpBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // For example, a 56-pixel button gets translationY -25.2; the value is set outright, so
        // repeated calls do not add up.
        child.setTranslationY(-child.getHeight() * 0.45f);
        return true;
    }

}
