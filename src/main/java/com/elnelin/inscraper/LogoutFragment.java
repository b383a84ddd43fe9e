/*
 * Both buttons act on the host rather than on this fragment's own state. They rely on
 * MainActivity's static prefs and firebaseAuth being set up before the fragment is shown. Logout
 * ends by replacing the whole task with a new MainActivity. Cancel only detaches the fragment.
 */
package com.elnelin.inscraper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import androidx.fragment.app.Fragment;

/**
 * Sign-out confirmation shown over Scrape. Log out forgets the saved Instagram session and the
 * WebView's cookies, signs out of Firebase and goes back to MainActivity; Cancel removes it.
 */
public class LogoutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logout, container, false);

        view.findViewById(R.id.logoutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the three keys are already gone when the new
                // MainActivity starts below; other keys in the same preferences, such as counters,
                // are left as they are.
                MainActivity.prefs.edit().remove("sessionid").remove("username").remove("expiresat").commit();
                // A null callback means nobody waits for the removal to finish.
                CookieManager.getInstance().removeAllCookies(null);
                MainActivity.firebaseAuth.signOut();

                Intent intent = new Intent(getContext(), MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops the back stack, so Back from the fresh
                // MainActivity cannot return to the signed-in screen that hosted this fragment.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });

        view.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this fragment goes away; the host activity keeps running with its pages as
                // they were.
                getParentFragmentManager().beginTransaction().remove(LogoutFragment.this).commit();
            }
        });
        return view;
    }
}
