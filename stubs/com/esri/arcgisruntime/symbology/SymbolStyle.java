// Stand-in for the mapping runtime's class of the same name (see README.md, stubs/).
package com.esri.arcgisruntime.symbology;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.loadable.Loadable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a style file: a SQLite database whose table items(KEY, NAME, CONTENT) holds one symbol a
 * row, CONTENT being JSON such as {"color":"#FF0000"}. A missing or unreadable file fails the load.
 */
public class SymbolStyle extends Loadable {

    private final String mPath;
    private final List<SymbolStyleSearchResult> mSymbols = new ArrayList<>();

    public SymbolStyle(String path) {
        mPath = path;
    }

    @Override
    protected void onLoad() throws Exception {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT KEY, NAME, CONTENT FROM items", null)) {
            while (c.moveToNext()) {
                int color = Color.parseColor(new JSONObject(c.getString(2)).getString("color"));
                mSymbols.add(new SymbolStyleSearchResult(c.getString(0), c.getString(1), new ColorSymbol(color)));
            }
        }
    }

    public ListenableFuture<SymbolStyleSearchParameters> getDefaultSearchParametersAsync() {
        return CompletedFuture.of(SymbolStyleSearchParameters::new);
    }

    public ListenableFuture<List<SymbolStyleSearchResult>> searchSymbolsAsync(SymbolStyleSearchParameters parameters) {
        return CompletedFuture.of(() -> new ArrayList<>(mSymbols));
    }

    /**
     * A symbol that is a single colour.
     */
    static final class ColorSymbol extends Symbol {

        final int mColor;

        ColorSymbol(int color) {
            mColor = color;
        }
    }
}
