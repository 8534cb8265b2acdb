// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.geometry;

/**
 * Projects points and envelopes between WGS84 degrees and spherical Web Mercator metres, and
 * tests whether a point lies in an envelope.
 */
public final class GeometryEngine {

    private static final double EARTH_RADIUS = 6378137.0;

    private GeometryEngine() {
    }

    public static Geometry project(Geometry geometry, SpatialReference spatialReference) {
        SpatialReference from = geometry.getSpatialReference();
        if (from == null || from.getWkid() == spatialReference.getWkid()) {
            return geometry;
        }
        boolean toWgs84 = spatialReference.getWkid() == 4326;
        if (geometry instanceof Point) {
            Point p = (Point) geometry;
            return toWgs84 ? toWgs84(p.getX(), p.getY()) : toWebMercator(p.getX(), p.getY());
        }
        Envelope e = geometry.getExtent();
        Point min = toWgs84 ? toWgs84(e.getXMin(), e.getYMin()) : toWebMercator(e.getXMin(), e.getYMin());
        Point max = toWgs84 ? toWgs84(e.getXMax(), e.getYMax()) : toWebMercator(e.getXMax(), e.getYMax());
        return new Envelope(min.getX(), min.getY(), max.getX(), max.getY(), spatialReference);
    }

    private static Point toWgs84(double x, double y) {
        double lng = Math.toDegrees(x / EARTH_RADIUS);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2);
        return new Point(lng, lat, SpatialReferences.getWgs84());
    }

    private static Point toWebMercator(double lng, double lat) {
        double x = EARTH_RADIUS * Math.toRadians(lng);
        double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
        return new Point(x, y, SpatialReferences.getWebMercator());
    }

    /**
     * True when the second geometry, taken in the first one's coordinates, lies wholly inside the
     * first one's extent.
     */
    public static boolean contains(Geometry container, Geometry within) {
        Envelope outer = container.getExtent();
        Envelope inner = (container.getSpatialReference() == null ? within
                : project(within, container.getSpatialReference())).getExtent();
        return inner.getXMin() >= outer.getXMin() && inner.getXMax() <= outer.getXMax()
                && inner.getYMin() >= outer.getYMin() && inner.getYMax() <= outer.getYMax();
    }
}
