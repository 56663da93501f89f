/* Stand-in for the imagesee library's zoomable image view (not served): it does not zoom, so the
   pager around it may always turn the page. */
package com.lib.imagesee;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    public boolean canSwipeNext = true;
    public boolean canSwipePrevious = true;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean allowsPaging() {
        return true;
    }
}
