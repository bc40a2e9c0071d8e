package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.melvovio.questsoftwareevents300001293.R;

/**
 * Hosts the screen (a fragment) whose class the "clazz" extra names; the other extras are its
 * arguments, "title" its title. Results its screen delivers, and the restart (415) and login (245)
 * results of the screens it opened, are handed back to the screen that opened it.
 */
public class BaseActivity extends TCActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        if (savedInstanceState != null) {
            return;
        }
        String clazz = getIntent().getStringExtra("clazz");
        Fragment fragment;
        try {
            fragment = Fragment.instantiate(this, clazz, getIntent().getExtras());
        } catch (RuntimeException e) {
            Log.e("BaseActivity", "No screen " + clazz, e);
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.contentbox1, fragment).commit();
    }

    /**
     * Called by the hosted screen: its result goes back to the opener and this screen closes.
     */
    public void handleActivityResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 415 || resultCode == 245) {
            handleActivityResult(resultCode, data);
        } else if ((requestCode >> 16) == 0) {
            // Asked for by the activity (Navigator.startForResult) on behalf of its screen.
            Fragment screen = getSupportFragmentManager().findFragmentById(R.id.contentbox1);
            if (screen != null) {
                screen.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** The screen may handle back itself (BaseFragment.allowsBackNavigation), as in LauncherDrawer. */
    @Override
    public void onBackPressed() {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.contentbox1);
        if (screen instanceof BaseFragment && ((BaseFragment) screen).allowsBackNavigation()) {
            return;
        }
        super.onBackPressed();
    }
}
