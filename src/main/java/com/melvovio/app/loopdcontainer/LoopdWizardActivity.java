package com.melvovio.app.loopdcontainer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * The container app's onboarding: a page asking for the location permission.
 */
public class LoopdWizardActivity extends TCActivity {

    final int permissionRequestCode = 470;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loopd_wizard);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new ViewpagerAdapater(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            finish();
        }
    }

    static class ViewpagerAdapater extends PagerAdapter {
        final LoopdWizardActivity wizardActivity;

        ViewpagerAdapater(LoopdWizardActivity wizardActivity) {
            this.wizardActivity = wizardActivity;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(wizardActivity).inflate(R.layout.cell_loopd_wizard_location, container, false);
            ((TextView) page.findViewById(R.id.wizard_location_text)).setText(Localization.translateDeprecated(wizardActivity, "wizard_label_location"));
            TextView button = (TextView) page.findViewById(R.id.wizard_location_button);
            button.setText(Localization.translateDeprecated(wizardActivity, "wizard_action_location"));
            button.setOnClickListener(new LocationPermissionClickListener(this));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
