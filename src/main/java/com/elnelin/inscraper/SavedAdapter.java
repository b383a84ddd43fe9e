/*
 * Adapts a list of File objects to a ListView, using the platform's one-line row layout and
 * showing each file's name without its path.
 */
package com.elnelin.inscraper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/** Rows of the Saved page: one file name per exported CSV file. */
public class SavedAdapter extends BaseAdapter {
    /**
     * The caller's list itself is kept, not a copy.
     */
    private final List<File> files;

    public SavedAdapter(List<File> files) {
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the cast holds because every row comes from
        // simple_list_item_1, whose root is a TextView.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        row.setText(files.get(position).getName());
        return row;
    }
}
