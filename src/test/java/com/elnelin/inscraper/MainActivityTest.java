/*
 * Checks MainActivity's start-up without a session. The login button is enabled and opens Login.
 * Every start raises the sessionStarts counter. From launch 10 on, a rate prompt appears in a
 * fragment tagged x, until Rate turns it off.
 */
package com.elnelin.inscraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsEnabledLoginButton() {
        MainActivity activity = startApp();
        Button login = activity.findViewById(R.id.loginButton);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(login.isEnabled());
        assertEquals("", ((TextView) activity.findViewById(R.id.statusText)).getText().toString());

        login.performClick();
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private AlertDialog rateDialogOnLaunch(long launch) {
        // Stores launch - 1 so that this start brings the count to launch, which the next line
        // checks.
        prefs.edit().putLong("sessionStarts", launch - 1).commit();
        MainActivity activity = startApp();
        assertEquals(launch, prefs.getLong("sessionStarts", 0));
        // Returns null when the fragment is absent or its dialog is not showing, so callers can
        // assertNull on launches that must not prompt.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("x");
        if (fragment == null) return null;
        Dialog dialog = fragment.getDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void ratePromptFromTheTenthLaunch() {
        // Launch 3 is below the threshold and 10 is the first that prompts.
        assertNull(rateDialogOnLaunch(3));
        assertNotNull(rateDialogOnLaunch(10));
    }

    @Test
    public void rateOpensStoreAndStopsPrompts() {
        AlertDialog dialog = rateDialogOnLaunch(10);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The first startActivity succeeded, so the market: URI is the one recorded, not the web
        // fallback.
        assertEquals("market://details?id=com.elnelin.inscraper", store.getDataString());
        assertFalse(prefs.getBoolean("rateEnabled", true));
        // rateEnabled false stops the prompt even on launch 11.
        assertNull(rateDialogOnLaunch(11));
    }

    @Test
    public void laterClosesAndPromptsAgain() {
        AlertDialog dialog = rateDialogOnLaunch(10);
        // Later only dismisses, so the next launch prompts again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNotNull(rateDialogOnLaunch(11));
    }
}
