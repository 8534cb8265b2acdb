/*
 * Holds one downloaded map's id, name, extent, file path, file size and download date, all strings
 * set by the constructor and read through getters.
 */
package com.android.realgeography.topocache;

public class MapDownload {

    private String _id, _name, _extent, _filePath, _fileSize, _date;

    public MapDownload(String id, String name, String extent, String filePath, String fileSize, String date) {

        _id = id;
        _name = name;
        _extent = extent;
        _filePath = filePath;
        _fileSize = fileSize;
        _date = date;

    }

    public String getID() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getExtent() {
        return _extent;
    }

    public String getFilePath() {
        return _filePath;
    }

    /**
     * The size stays a string as given, so any arithmetic on it needs parsing first.
     */
    public String getFileSize() {
        return _fileSize;
    }

    public String getDate() {
        return _date;
    }

}
