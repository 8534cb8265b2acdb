// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.symbology.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a feature table's features; loads with its table. The renderer, definition expression and
 * selection are kept, but nothing is drawn or filtered.
 */
public class FeatureLayer extends Layer {

    private final ServiceFeatureTable mFeatureTable;
    private final List<Feature> mSelectedFeatures = new ArrayList<>();
    private Renderer mRenderer;
    private String mDefinitionExpression;
    private boolean mPopupEnabled = true;

    public FeatureLayer(ServiceFeatureTable featureTable) {
        mFeatureTable = featureTable;
    }

    @Override
    protected void onLoad() throws Exception {
        mFeatureTable.loadAsync();
        if (mFeatureTable.getLoadStatus() != LoadStatus.LOADED) {
            throw mFeatureTable.getLoadError();
        }
    }

    public Renderer getRenderer() {
        return mRenderer;
    }

    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
    }

    public void setDefinitionExpression(String definitionExpression) {
        mDefinitionExpression = definitionExpression;
    }

    public void selectFeature(Feature feature) {
        mSelectedFeatures.add(feature);
    }

    public void clearSelection() {
        mSelectedFeatures.clear();
    }

    public void setPopupEnabled(boolean popupEnabled) {
        mPopupEnabled = popupEnabled;
    }
}
