package com.quadavan.activity.tutorials.swipetutorials;

import android.content.Context;
import android.widget.VideoView;

/**
 * The video view of a tutorial page.
 */
public class CustomVideoView extends VideoView {

    /**
     * Code-only constructor: without an (Context, AttributeSet) one, this view cannot be inflated
     * from XML.
     */
    public CustomVideoView(Context context) {
        super(context);
    }
}
