/*
 * Adds nothing to BottomSheetBehavior, but supplies the context-and-attributes constructor needed
 * to declare it from XML and passes touch interception straight through to the parent class.
 */
package ru.dordavex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class CustomBottomSheetBehaviour<V extends View> extends BottomSheetBehavior {
  public CustomBottomSheetBehaviour() { }

  public CustomBottomSheetBehaviour(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
    return super.onInterceptTouchEvent(parent, (V) child, event);
  }
}
