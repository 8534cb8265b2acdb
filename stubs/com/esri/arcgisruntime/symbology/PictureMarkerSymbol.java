// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.symbology;

import android.graphics.drawable.BitmapDrawable;

/**
 * A picture drawn at a point; there is nothing to load.
 */
public class PictureMarkerSymbol extends Symbol {

    private final BitmapDrawable mDrawable;
    private float mOpacity = 1f;
    private float mOffsetY;

    public PictureMarkerSymbol(BitmapDrawable drawable) {
        mDrawable = drawable;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public void setOffsetY(float offsetY) {
        mOffsetY = offsetY;
    }

    public void loadAsync() {
    }
}
