/*
 * Lists downloaded maps from the SQLite download table, showing each row's name, file size and
 * download date, and forwards user actions to the host activity through MapDownloadListener.
 * displayListView replaces the adapter on each call after closing the old cursor and its database,
 * and runs once the view is created. Tapping a row sends its name, file path and extent; each
 * row's popup icon opens a rename/delete menu that sends the row's id and file path. Attaching to
 * a host without the listener throws.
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

public class MapDownloadListFragment extends ListFragment {

    /**
     * Holds the host only between onAttach and onDetach.
     */
    private MapDownloadListener mMapDownloadListener;

    //
    //  Lifecycle
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_download_list, container, false);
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
        if (context instanceof MapDownloadListener) {
            mMapDownloadListener = (MapDownloadListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MapDownloadListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        mMapDownloadListener = null;

    }

    //
    //  Custom Methods
    //

    /**
     * Custom event listener to interact with Activity
     */
    public interface MapDownloadListener {

        /**
         * Arguments come straight from the row's name, file_path and extent columns as stored
         * strings.
         */
        void onMapDownloadSelect(String name, String path, String extent);

        void onMapDownloadRename(String id, String name, String filePath);

        void onMapDownloadDelete(String id, String filePath);

    }

    /**
     * List item click event
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // The adapter hands back its cursor positioned on the clicked row, so the reads below are
        // for that item.
        Cursor cursor = (Cursor) l.getItemAtPosition(position);

        String mapDownloadName = cursor.getString(cursor.getColumnIndex(Constant.KEY_DB_COLUMN_NAME));
        String mapDownloadFilePath = cursor.getString(cursor.getColumnIndex(Constant.KEY_DB_COLUMN_FILE_PATH));
        String mapDownloadExtent = cursor.getString(cursor.getColumnIndex(Constant.KEY_DB_COLUMN_EXTENT));

        // The file path goes second and the extent third, matching the order of the interface
        // parameters.
        mMapDownloadListener.onMapDownloadSelect(mapDownloadName, mapDownloadFilePath, mapDownloadExtent);

    }

    /**
     * ListView adapter
     */
    public void displayListView() {

        // Closes the cursor and database of the list that this one replaces.
        if (getListAdapter() != null) {
            // The cast assumes the SimpleCursorAdapter set below over an SQLiteCursor; the
            // database is reached through the cursor, so the cursor is closed first.
            SQLiteCursor oldCursor = (SQLiteCursor) ((SimpleCursorAdapter) getListAdapter()).getCursor();
            oldCursor.close();
            oldCursor.getDatabase().close();
        }

        SQLiteDbHelper dbHelper = new SQLiteDbHelper(getContext());

        Cursor cursor = dbHelper.getCursor(Constant.DB_TABLE_NAME_DOWNLOAD);

        // Index-paired with to: name, file_size and download_date fill the three text views, so
        // both arrays must keep the same length and order.
        String[] columns = new String[]{
                Constant.KEY_DB_COLUMN_NAME,
                Constant.KEY_DB_COLUMN_FILE_SIZE,
                Constant.KEY_DB_COLUMN_DATE
        };

        int[] to = new int[]{
                R.id.tvMapDownloadName,
                R.id.tvMapDownloadSize,
                R.id.tvMapDownloadDate,
        };

        // Flags 0 registers no content observer, so renames and deletes appear only after
        // displayListView runs again.
        DownloadCursorAdapter dataAdapter = new DownloadCursorAdapter(getContext(),
                R.layout.item_map_download_list,
                cursor,
                columns,
                to,
                0);

        setListAdapter(dataAdapter);

    }

    /**
     * Inner class for customized adapter view
     */
    private class DownloadCursorAdapter extends SimpleCursorAdapter {

        public DownloadCursorAdapter(Context context,
                              int layout,
                              Cursor cursor,
                              String[] from,
                              int[] to,
                              int flags) {

            super(context, layout, cursor, from, to, flags);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            super.bindView(view, context, cursor);

            // Event action for list item's popup button
            ImageView ivPopup = view.findViewById(R.id.ivMapDownloadPopup);
            // Set again on each bind; the row is looked up at click time, so a recycled row acts
            // on the item it now shows.
            ivPopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showDownloadPopup(view);

                }

            });

        }

    }

    private void showDownloadPopup(View view) {

        PopupMenu popup = new PopupMenu(getActivity(), view);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_map_download, popup.getMenu());

        // The icon's parent is the view passed to getPositionForView, which maps it to the row's
        // adapter position.
        int listViewPos = getListView().getPositionForView((View) view.getParent());

        Cursor cursor = (Cursor) getListView().getItemAtPosition(listViewPos);

        // Values are read before the menu opens and captured by the listener, so rename and delete
        // act on this row even if the cursor moves later.
        String id = cursor.getString(cursor.getColumnIndex(Constant.KEY_DB_COLUMN_ID));
        String name = cursor.getString(cursor.getColumnIndex(Constant.KEY_DB_COLUMN_NAME));
        String filePath = cursor.getString(cursor.getColumnIndex(Constant.KEY_DB_COLUMN_FILE_PATH));

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.map_download_rename:

                        // Rename sends id, current name and file path, and delete sends id and
                        // file path; any other item falls through to return false.
                        mMapDownloadListener.onMapDownloadRename(id, name, filePath);

                        return true;

                    case R.id.map_download_delete:

                        mMapDownloadListener.onMapDownloadDelete(id, filePath);

                        return true;

                }
                return false;

            }

        });

        popup.show();

    }

}
