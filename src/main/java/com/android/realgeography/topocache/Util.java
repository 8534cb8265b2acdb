/*
 * Static helpers for network and file checks, tile package file naming and size text, map extent
 * and point conversions, number and date formatting, and building an SQL IN list. Extent strings
 * written by getMapExtentAsString are read back by getMapExtentFromString, which assumes Web
 * Mercator coordinates.
 */
package com.android.realgeography.topocache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Formatter;
import android.util.Base64;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.view.MapView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Util {

    // verify network connection
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available; with no active network the
        // result is false.
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    // if directory exists
    public static boolean directoryExists(String directoryPath) {
        File file = new File(directoryPath);
        return (file.exists() && file.isDirectory());
    }

    // returns the file name given the file path
    public static String getFileName(String filePath) {
        File file = new File(filePath);
        return file.getName().trim();
    }

    // verify if file path is valid
    public static boolean isFileValid(String filePath) {
        boolean isFileValid = false;
        File mapTPKFile = new File(filePath);
        // Any existing path passes, including a directory.
        if (mapTPKFile.exists()) {
            isFileValid = true;
        }
        return isFileValid;
    }

    // create unique file name
    public static String getUniqueTpkFileName() {
        String fileExtBase = "'.tpk'";
        String dateFormatPattern = "yyyyMMddHHmmssSSS";
        // The quoted '.tpk' in the pattern is literal text, so the name is "topo_" plus 17 digits
        // running from year to millisecond, then ".tpk". Two calls in the same millisecond give
        // the same name.
        return "topo_" + new SimpleDateFormat(dateFormatPattern + fileExtBase).format(new Date());
    }

    // get the file size from the file path
    public static String getFileSizeFromPath(String path, Context context) {
        File file = new File(path);
        // A missing file gives null, but an existing empty file is still formatted. getFileSize
        // differs here: it returns null for zero or negative sizes.
        if (file.exists()) {
            long fileSize = file.length();
            return Formatter.formatShortFileSize(context, fileSize);
        } else
            return null;
    }

    // get the file size from a long
    public static String getFileSize(long fileSize, Context context) {
        if (fileSize > 0)
            return Formatter.formatShortFileSize(context, fileSize);
        else
            return null;
    }

    // get map center
    public static Point getMapCenter(MapView mapView) {
        if (mapView != null) {
            return mapView.getVisibleArea().getExtent().getCenter();
        } else
            return null;
    }

    // get lat lng as string
    public static String getLatLngAsString(double lat, double lng) {
        // For example 45.1234567 becomes "45.123457", with a dot whatever the locale.
        return roundNumber(lat, 6) + ", " + roundNumber(lng, 6);
    }

    // get map extent
    public static Envelope getMapExtent(MapView mapView) {
        // The visible area is null-checked here, so this returns null both without a map view and
        // before the view has a visible area.
        if (mapView != null && mapView.getVisibleArea() != null) {
            return mapView.getVisibleArea().getExtent();
        } else
            return null;
    }

    // get map extent as a string
    public static String getMapExtentAsString(MapView mapView) {
        String sExtent = null;
        if (mapView != null) {
            Envelope mapExtent = mapView.getVisibleArea().getExtent();
            // String.valueOf on a double always uses a dot, so the comma separators stay
            // unambiguous. For example xMin -1.5, yMin 2, xMax 3 and yMax 4 give
            // "-1.5,2.0,3.0,4.0", the order getMapExtentFromString expects.
            sExtent = String.valueOf(mapExtent.getXMin()) + ","
                    + String.valueOf(mapExtent.getYMin()) + ","
                    + String.valueOf(mapExtent.getXMax()) + ","
                    + String.valueOf(mapExtent.getYMax());
        }
        return sExtent;
    }

    // get map extent string given an Envelope
    public static String getMapExtentAsString(Envelope extent) {
        String sExtent = null;
        if (extent != null) {
            sExtent = String.valueOf(extent.getXMin()) + ","
                    + String.valueOf(extent.getYMin()) + ","
                    + String.valueOf(extent.getXMax()) + ","
                    + String.valueOf(extent.getYMax());
        }
        return sExtent;
    }

    // get Envelope from string
    public static Envelope getMapExtentFromString(String extentString) {
        // Needs at least four comma-separated numbers. Fewer throw ArrayIndexOutOfBoundsException,
        // a non-number throws NumberFormatException, and fields after the fourth are ignored.
        String[] delimited = extentString.split(",");
        double xMin = Double.valueOf(delimited[0]);
        double yMin = Double.valueOf(delimited[1]);
        double xMax = Double.valueOf(delimited[2]);
        double yMax = Double.valueOf(delimited[3]);
        SpatialReference webMercator = SpatialReferences.getWebMercator();
        return new Envelope(xMin, yMin, xMax, yMax, webMercator);
    }

    // verify if point is valid
    public static boolean isPointValid(Point point) {
        // Only the X coordinate is tested for NaN.
        if (point != null && !point.isEmpty() && !Double.isNaN(point.getX())) {
            return true;
        }
        return false;
    }

    // verify if map extent is valid
    public static boolean isMapExtentValid(Envelope extent) {
        if (extent != null && !Double.isNaN(extent.getWidth())) {
            return true;
        }
        return false;
    }

    // number round
    public static String roundNumber(double sourceNumber, int numberDecimals) {
        // Locale.US fixes the decimal separator as a dot, and %f rounds half up, so
        // roundNumber(1.25, 1) gives "1.3".
        return String.format(Locale.US, "%." + String.valueOf(numberDecimals) + "f", sourceNumber);
    }

    // create query string for IN statement for SQLite query
    public static String formatSqlIn(List<String> input) {
        // For ["a.tpk", "o'b"] this builds "('a.tpk','o''b')". Doubling each single quote keeps it
        // inside its literal, a null element becomes 'null', and an empty list gives "()".
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        int size = input.size();
        for (int i = 0; i < input.size(); i++) {
            // escape single quotes inside the SQL string literal
            sb.append("'" + String.valueOf(input.get(i)).replace("'", "''") + "'");
            if (i < size - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    // convert UTC timestamp to the local time zone
    public static String convertUTCDate(String dateInput) throws ParseException {
        SimpleDateFormat sdfUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdfLocal = new SimpleDateFormat("MM-dd-yyyy, h:mm a, z");
        Calendar calendar = Calendar.getInstance();
        // Parses from the start of the text as UTC and throws ParseException when it doesn't
        // match. The result is shown in the device's default time zone: midnight UTC in a zone
        // five hours behind becomes 7:00 PM of the previous day, followed by the zone's short
        // name.
        Date date = sdfUTC.parse(dateInput);
        calendar.setTime(date);
        return sdfLocal.format(calendar.getTime());
    }

    // encode
    private static String encode64(String value) {
        // Uses the platform default charset. The DEFAULT flag wraps long output and ends it with a
        // newline, which decode64 accepts.
        return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
    }

    // decode
    private static String decode64(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT));
    }
}
