/*
 * Builds a two-button AlertDialog whose positive handler disables future prompts and then leaves
 * the app for the store. The negative button's null listener means Later only dismisses the dialog
 * and changes nothing.
 */
package com.elnelin.inscraper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks for a store rating from the 10th launch on. Rate opens the store page and stops further
 * prompts; Later just closes the dialog.
 */
public class RateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.rateMessage)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before any intent is tried, so a later launch stays
                        // quiet even if both store intents fail; apply() writes in the background.
                        MainActivity.prefs.edit().putBoolean("rateEnabled", false).apply();
                        final String appPackageName = getActivity().getPackageName();
                        try {
                            // market: needs an app that handles it; when this start throws, the
                            // same package id is opened as a web URL instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton(R.string.later, null)
                .create();
    }
}
