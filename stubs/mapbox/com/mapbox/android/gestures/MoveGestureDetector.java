// Stand-in for the Mapbox gestures library's MoveGestureDetector: the drag that MapView hands to
// MapboxMap.OnMoveListener. The stand-in MapView tracks the drag itself; callers only receive it.
package com.mapbox.android.gestures;

import android.content.Context;

public class MoveGestureDetector {
    public MoveGestureDetector(Context context) { }
}
