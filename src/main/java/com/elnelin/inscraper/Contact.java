/*
 * Shows the contact screen. It inflates the layout, makes the toolbar carry the app title and act
 * as the action bar, and gives it a back arrow whose click calls finish(), which returns to the
 * screen that opened it.
 */
package com.elnelin.inscraper;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Contact extends AppCompatActivity  {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(R.string.title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
