package ru.dordavex.scratch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON (issue "Reporting a problem"): the view the user marks a photo on. */
public class ScratchInputView extends View {
    public ScratchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
