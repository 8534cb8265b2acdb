/*
 * Holds one bookmark's id, name, latitude, longitude and date as strings, set only by the
 * constructor and read through getters.
 */
package com.android.realgeography.topocache;

public class MapBookmark {

    private String _id, _name, _lat, _lng, _date;

    public MapBookmark(String id, String name, String lat, String lng, String date) {

        _id = id;
        _name = name;
        _lat = lat;
        _lng = lng;
        _date = date;

    }

    public String getName() {
        return _name;
    }

    public String getLat() {
        return _lat;
    }

    public String getLng() {
        return _lng;
    }

    public String getDate() {
        return _date;
    }

}
