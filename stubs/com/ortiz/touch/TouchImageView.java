// Stand-in for TouchImageView (com.ortiz.touch): the app uses it only as an ImageView, so it is a plain one
// (no pinch zoom here).
package com.ortiz.touch;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    public TouchImageView(Context context) { super(context); }

    public TouchImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
