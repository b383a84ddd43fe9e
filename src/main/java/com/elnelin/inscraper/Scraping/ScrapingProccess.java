/*
 * Runs one scraping session on screen: onCreate stores its table views and itself in public static
 * fields, copies its launch extras into an intent for ScraperService and starts that service. The
 * service is stopped again on back navigation and in onDestroy. Scraped rows collect in the static
 * scrapedRows list. The save menu item writes them to a new CSV file under external storage, after
 * checking the subscription level and the storage permission. After writing, it rebuilds
 * SavedFragment's list from the export folder and tries to open the new file through a
 * FileProvider URI.
 */
package com.elnelin.inscraper.Scraping;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.elnelin.inscraper.MainActivity;
import com.elnelin.inscraper.R;
import com.elnelin.inscraper.SavedAdapter;
import com.elnelin.inscraper.SavedFragment;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScrapingProccess extends AppCompatActivity {

    /**
     * Shared across instances and null until the first onCreate, which is why the back button
     * checks it before stopping the service.
     */
    public static Intent serviceIntent;
    public static TableLayout resultTable;
    /**
     * Each entry is one scraped profile with fields joined by ":;". exportCsv reads indexes 0 to
     * 8, so every entry must split into at least nine fields. String.split drops trailing empty
     * fields, so a row that ends in empty values yields fewer.
     */
    public static List<String> scrapedRows;
    public static Activity scrapingActivity;
    public static Context context;
    public static TableRow headerRow;
    public static ViewGroup.LayoutParams headerLayoutParams;

    private Toolbar toolbar;
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scraping_proccess);

        // A fresh list on each creation, so rows held by an earlier instance are not exported by
        // this one.
        scrapedRows = new ArrayList<>();
        resultTable = (TableLayout) findViewById(R.id.tableLayout);

        scrollView = (ScrollView) findViewById(R.id.scrollview);

        headerRow = (TableRow) findViewById(R.id.headerRow);
        headerLayoutParams = headerRow.getLayoutParams();

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(R.string.title);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                item.getItemId();
                return true;
            }
        });
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the scraper before leaving so it does not keep running after this screen
                // closes.
                if(serviceIntent != null) stopService(serviceIntent);
                finish();
            }
        });

        scrapingActivity = this;
        context = this;

        Intent startIntent = getIntent();
        serviceIntent = new Intent(getApplicationContext(), ScraperService.class);
        // Forwards every extra the activity was launched with, so the scraping parameters reach
        // ScraperService unchanged.
        serviceIntent.putExtras(startIntent.getExtras());
        startService(serviceIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scraping_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            // Only subscription levels above 1 (2 and up) may export; level 0 or 1 gets the
            // upgrade dialog instead.
            if (MainActivity.subscriptionLevel > 1) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Request code 0 is not checked on return; onRequestPermissionsResult
                    // re-checks the permission itself.
                    ActivityCompat.requestPermissions(this, permissions, 0);
                } else {
                    exportCsv();
                }
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.featureUpgrade)
                        .setTitle(R.string.upgrade);

                builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.launchAdvancedPurchase(scrapingActivity);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        }
        // Runs for every item, including save after it has been handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reads the current permission state rather than grantResults, so a denial returns without
        // exporting and a grant goes straight to exportCsv.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        exportCsv();
    }

    /**
     * Static, so it builds the dialog on the static context. It needs onCreate to have run and
     * that activity to still be showing.
     */
    public static void showUpgradeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.limitUpgrade)
                .setTitle(R.string.upgrade);

        builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.launchAdvancedPurchase(scrapingActivity);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void exportCsv(){
        File exportDir = Environment.getExternalStorageDirectory();
        // The file name carries the millisecond clock, so each export gets a new file unless two
        // exports fall in the same millisecond.
        File file = new File(exportDir, "InScraper/InScraper"+System.currentTimeMillis()+".csv");
        // Creates the InScraper folder if it is missing; the result is ignored, and a failure
        // shows up as an IOException from FileWriter below.
        file.getParentFile().mkdirs();

        try {
            FileWriter writer = new FileWriter(file);
            // Comma separator, double-quote quoting, and the quote also serves as escape, so an
            // embedded quote is written doubled; lines end with "\n".
            CSVWriter output = new CSVWriter(writer, ',', '\"', '\"', "\n");
            // Nine header columns, in the same order as indexes 0 to 8 of each split row.
            output.writeNext(new String[] {"Profile pic", "Username", "Profile name", "Biography", "Followers", "Following", "Media count", "E-Mail", "Phone number"});

            // each scraped row holds its columns separated by ":;"
            for (int i=0; i<scrapedRows.size(); i++) {
                String[] rawRow = scrapedRows.get(i).split(":;");
                // Line breaks in the biography become spaces, so each profile stays on a single
                // CSV line.
                output.writeNext(new String[] {rawRow[0], rawRow[1], rawRow[2], rawRow[3].replace("\n", " ").replace("\r", " "), rawRow[4], rawRow[5], rawRow[6], rawRow[7], rawRow[8]});
            }
            // Closing flushes the buffered rows to disk before the folder is listed below.
            output.close();
            List<File> files = new ArrayList<>();

            File folder = new File(exportDir, "InScraper");
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // list empty.
            if(folder.listFiles() != null){
                for (File savedFile : folder.listFiles()) {

                    Log.i("keyword", "fname: "+savedFile.getName());

                    // Any entry that is a file or a directory is listed, not only CSV exports.
                    if(savedFile.isFile() || savedFile.isDirectory()){
                        files.add(savedFile);
                    }
                }
            }

            // Replaces SavedFragment's adapter with the fresh listing so the new file appears.
            // SavedFragment's savedList and folderLayout must already be set or this throws.
            SavedFragment.savedAdapter = new SavedAdapter(files);
            SavedFragment.savedList.setAdapter(SavedFragment.savedAdapter);
            SavedFragment.savedAdapter.notifyDataSetChanged();
            // folderLayout is hidden when at least one entry exists and shown when the folder has
            // none.
            if(files.size() > 0) SavedFragment.folderLayout.setVisibility(View.INVISIBLE);
            else SavedFragment.folderLayout.setVisibility(View.VISIBLE);
            try{
                // The authority string has to match the FileProvider declared in the app manifest
                // for the URI to be produced.
                Uri uriToFile = FileProvider.getUriForFile(getApplicationContext(), "inscraper.provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW, uriToFile);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }catch (ActivityNotFoundException e) {
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any write failure ends with a toast; rows written before the failure remain in the
            // file.
            Toast.makeText(this, R.string.exportFailed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends scraping whenever the activity is destroyed, not only through the back button.
        stopService(serviceIntent);
    }
}
