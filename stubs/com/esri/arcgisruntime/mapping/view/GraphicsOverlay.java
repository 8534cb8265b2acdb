// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.mapping.view;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay {

    private final List<Graphic> mGraphics = new ArrayList<>();

    public List<Graphic> getGraphics() {
        return mGraphics;
    }
}
