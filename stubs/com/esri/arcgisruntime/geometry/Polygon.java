// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.geometry;

import java.util.List;

/**
 * A ring of points; here only the map view's visible area.
 */
public class Polygon extends Geometry {

    private final List<Point> mPoints;

    public Polygon(List<Point> points, SpatialReference spatialReference) {
        super(spatialReference);
        mPoints = points;
    }

    @Override
    public boolean isEmpty() {
        return mPoints.isEmpty();
    }

    @Override
    public Envelope getExtent() {
        double xMin = Double.POSITIVE_INFINITY, yMin = Double.POSITIVE_INFINITY;
        double xMax = Double.NEGATIVE_INFINITY, yMax = Double.NEGATIVE_INFINITY;
        for (Point p : mPoints) {
            xMin = Math.min(xMin, p.getX());
            yMin = Math.min(yMin, p.getY());
            xMax = Math.max(xMax, p.getX());
            yMax = Math.max(yMax, p.getY());
        }
        return new Envelope(xMin, yMin, xMax, yMax, getSpatialReference());
    }
}
