package com.lib.arcsoft.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ArcSoft demo library's FaceRectView (not served): a plain View over the camera
 * preview; nothing draws face boxes on it.
 */
public class FaceRectView extends View {
    public FaceRectView(Context context) {
        super(context);
    }

    public FaceRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
