package com.melvovio.app.loopdcontainer;

import android.os.Bundle;

import com.melvovio.app.TCActivity;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * Hosts the access code scanner (AccessCodeActivity), which answers this activity's caller with
 * the code it read (result AccessCodeActivity.resultCode, extra AccessCodeActivity.extraAccessCode).
 */
public class LoopdScanAccessCodeActivity extends TCActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loopd_scan_access_code);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.scan_access_code_container, new AccessCodeActivity())
                    .commit();
        }
    }
}
