// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.geometry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of points, envelopes and polygons. Only envelopes are written to and read from JSON.
 */
public abstract class Geometry {

    private final SpatialReference mSpatialReference;

    Geometry(SpatialReference spatialReference) {
        mSpatialReference = spatialReference;
    }

    public SpatialReference getSpatialReference() {
        return mSpatialReference;
    }

    public abstract boolean isEmpty();

    public abstract Envelope getExtent();

    public String toJson() {
        Envelope e = getExtent();
        try {
            JSONObject json = new JSONObject()
                    .put("xmin", e.getXMin()).put("ymin", e.getYMin())
                    .put("xmax", e.getXMax()).put("ymax", e.getYMax());
            if (mSpatialReference != null) {
                json.put("spatialReference", new JSONObject().put("wkid", mSpatialReference.getWkid()));
            }
            return json.toString();
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Reads an envelope's JSON; anything else gives null.
     */
    public static Geometry fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            SpatialReference sr = null;
            JSONObject srJson = o.optJSONObject("spatialReference");
            if (srJson != null) {
                int wkid = srJson.getInt("wkid");
                sr = wkid == 4326 ? SpatialReferences.getWgs84() : wkid == 3857 || wkid == 102100
                        ? SpatialReferences.getWebMercator() : new SpatialReference(wkid);
            }
            return new Envelope(o.getDouble("xmin"), o.getDouble("ymin"), o.getDouble("xmax"), o.getDouble("ymax"), sr);
        } catch (JSONException | NullPointerException ex) {
            return null;
        }
    }
}
