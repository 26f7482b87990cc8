// Stand-in for evrencoskun's TableView: the library is not served here. The app only places it
// in info_window_schedule_layout; no code fills it, so it is a plain container.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TableView extends FrameLayout {
    public TableView(Context context) {
        super(context);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
