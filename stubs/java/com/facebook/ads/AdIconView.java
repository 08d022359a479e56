// Stand-in for Facebook Audience Network: the icon view of a native ad (an empty view; inflated from a layout).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    /**
     * Draws nothing, unlike the SDK, which shows the ad icon.
     */
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
