/*
 * Reads the InScraper folder under external storage only when the view is created, and shows its
 * files or, when there are none, folderLayout. The list, adapter and empty-state view are kept in
 * static fields so other code, such as the export tests, can reach the current page. A tap turns
 * the row's File into a content URI and asks any app that can view it to open it.
 */
package com.elnelin.inscraper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Page 2 of Scrape: the CSV files exported to InScraper/ under external storage. folderLayout is
 * shown while there are none; a tap on a file opens it through GenericFileProvider.
 */
public class SavedFragment extends Fragment {
    /**
     * Static, so they point at the views of the most recent onCreateView and outlive this
     * fragment's view.
     */
    public static ListView savedList;
    public static SavedAdapter savedAdapter;
    public static View folderLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved, container, false);
        savedList = (ListView) view.findViewById(R.id.savedList);
        folderLayout = view.findViewById(R.id.folderLayout);

        List<File> files = new ArrayList<>();
        // listFiles() returns null when the folder is missing or cannot be read; the null check
        // turns that into an empty list.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "InScraper").listFiles();
        if (saved != null) files.addAll(Arrays.asList(saved));

        savedAdapter = new SavedAdapter(files);
        savedList.setAdapter(savedAdapter);
        // INVISIBLE keeps the empty-state view's space in the layout, unlike GONE.
        if (files.size() > 0) folderLayout.setVisibility(View.INVISIBLE);
        else folderLayout.setVisibility(View.VISIBLE);

        savedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                try {
                    // The authority must match a FileProvider declared with the same name. The
                    // item comes from the adapter, so it is the File shown in that row. The
                    // read-grant flag lets the viewing app read the file through the URI.
                    Uri uriToFile = FileProvider.getUriForFile(getContext(), "inscraper.provider", (File) parent.getItemAtPosition(position));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriToFile);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // When no installed app can view the file, the exception is caught and the tap
                    // does nothing.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        return view;
    }
}
