/*
 * Lists saved bookmarks from the SQLite bookmark table in a ListView and forwards user actions to
 * the host activity through MapBookmarkListener. displayListView builds a new cursor adapter on
 * each call, closing the previous cursor and its database first, and runs once the view exists.
 * Tapping a row sends its name and coordinates to the host; each row's popup icon opens a menu
 * whose rename and delete choices send the row's id. Attaching to a host that lacks the listener
 * throws.
 */
package com.android.realgeography.topocache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;

public class MapBookmarkListFragment extends ListFragment {

    /**
     * Set in onAttach and cleared in onDetach, so it refers to the host only while the fragment is
     * attached.
     */
    private MapBookmarkListener mMapBookmarkListener;

    //
    //  Lifecycle
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_bookmark_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        displayListView();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Require Activity to implement custom event action
        if (context instanceof MapBookmarkListener) {
            mMapBookmarkListener = (MapBookmarkListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MapBookmarkListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        mMapBookmarkListener = null;

    }

    //
    //  Custom Methods
    //

    /**
     * Custom event listener to interact with Activity
     */
    public interface MapBookmarkListener {

        void onMapBookmarkSelect(String name, String lat, String lng);

        void onMapBookmarkRename(String id, String name);

        void onMapBookmarkDelete(String id);

    }

    /**
     * List item click event
     */

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // CursorAdapter returns its cursor moved to this row, so the column reads below come from
        // the clicked item.
        Cursor cursor = (Cursor) l.getItemAtPosition(position);

        String mapName = cursor.getString(cursor.getColumnIndex(Constant.KEY_DB_COLUMN_NAME));
        String mapLat = cursor.getString(cursor.getColumnIndex(Constant.KEY_DB_COLUMN_LAT));
        String mapLng = cursor.getString(cursor.getColumnIndex(Constant.KEY_DB_COLUMN_LNG));

        mMapBookmarkListener.onMapBookmarkSelect(mapName, mapLat, mapLng);

    }

    /**
     * ListView adapter
     */
    public void displayListView() {

        // Closes the cursor and database of the list that this one replaces.
        if (getListAdapter() != null) {
            // The cast assumes the current adapter is the SimpleCursorAdapter set below over an
            // SQLiteCursor; the database is taken from the cursor, so the cursor is closed before
            // it.
            SQLiteCursor oldCursor = (SQLiteCursor) ((SimpleCursorAdapter) getListAdapter()).getCursor();
            oldCursor.close();
            oldCursor.getDatabase().close();
        }

        // A new helper is made on each refresh; its database stays open with the cursor until the
        // next call closes both.
        SQLiteDbHelper dbHelper = new SQLiteDbHelper(getContext());

        Cursor cursor = dbHelper.getCursor(Constant.DB_TABLE_NAME_BOOKMARK);

        // Paired by index with the view ids in to: name, latitude and longitude fill the three row
        // text views, so both arrays must keep the same length and order.
        String[] columns = new String[]{
                Constant.KEY_DB_COLUMN_NAME,
                Constant.KEY_DB_COLUMN_LAT,
                Constant.KEY_DB_COLUMN_LNG
        };

        int[] to = new int[]{
                R.id.tvMapBookmarkName,
                R.id.tvMapBookmarkLat,
                R.id.tvMapBookmarkLng,
        };

        // Flags 0 registers no content observer, so the list shows changes only when
        // displayListView is called again.
        BookmarkCursorAdapter dataAdapter = new BookmarkCursorAdapter(getContext(),
                R.layout.item_map_bookmark_list,
                cursor,
                columns,
                to,
                0);

        setListAdapter(dataAdapter);

    }

    /**
     * Inner class for customized adapter view
     */
    private class BookmarkCursorAdapter extends SimpleCursorAdapter {

        public BookmarkCursorAdapter(Context context,
                              int layout,
                              Cursor cursor,
                              String[] from,
                              int[] to,
                              int flags) {

            super(context, layout, cursor, from, to, flags);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // The popup listener is set again on each bind; it finds its row at click time, so a
            // recycled row acts on the item it now shows.
            super.bindView(view, context, cursor);

            // Event action for list item's popup button
            ImageView ivPopup = view.findViewById(R.id.ivMapBookmarkPopup);
            ivPopup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    showBookmarkPopup(view);

                }

            });

        }

    }

    public void showBookmarkPopup(View view) {

        PopupMenu popup = new PopupMenu(getActivity(), view);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_map_bookmark, popup.getMenu());

        // getPositionForView maps the icon's parent, inside the list row, to that row's current
        // adapter position.
        int listViewPos = getListView().getPositionForView((View) view.getParent());

        Cursor cursor = (Cursor) getListView().getItemAtPosition(listViewPos);

        String name = cursor.getString(cursor.getColumnIndex(Constant.KEY_DB_COLUMN_NAME));
        // Name and id are read now and captured by the menu listener, so the chosen action uses
        // the row the popup was opened on even if the cursor moves later.
        String id = cursor.getString(cursor.getColumnIndex(Constant.KEY_DB_COLUMN_ID));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {

                int id_item = item.getItemId();

                switch (id_item) {

                    // Rename passes the id with the current name and delete passes only the id;
                    // both return true to mark the click handled, and other items return false.
                    case R.id.bookmark_rename:

                        mMapBookmarkListener.onMapBookmarkRename(id, name);

                        return true;

                    case R.id.bookmark_delete:

                        mMapBookmarkListener.onMapBookmarkDelete(id);

                        return true;

                    default:
                        return false;

                }

            }

        });

        popup.show();

    }

}
