/*
 * Fetches attendee records in the background and then opens a screen. Each Bundle passed to
 * execute supplies an "attendeeid". The task posts it with the current event id to
 * "attendees/get", saves every attendee in the reply through AttendeeStore and reports success as
 * a Boolean. Around that work, the UI-thread callbacks show and then hide the loading dialog of
 * the current BaseFragment. onPostExecute then calls Navigator.open with the values captured by
 * the constructor.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class AttendeeLoadTask extends AsyncTask<Bundle, Void, Boolean> {
    final FragmentActivity activity;
    final Intent intent;
    final String title;
    final String subtitle;
    final Navigator.OpenType openType;
    final boolean keepHistory;
    final boolean newTask;

    AttendeeLoadTask(FragmentActivity activity, Intent intent, String title, String subtitle, Navigator.OpenType openType, boolean goBackToRootActivity, boolean goBackToFeedOrAgenda) {
        this.activity = activity;
        this.intent = intent;
        this.title = title;
        this.subtitle = subtitle;
        this.openType = openType;
        // Arguments are stored under other names: goBackToRootActivity goes into keepHistory and
        // goBackToFeedOrAgenda into newTask, and they reach Navigator.open in that same order.
        this.keepHistory = goBackToRootActivity;
        this.newTask = goBackToFeedOrAgenda;
    }

    @Override
    protected Boolean doInBackground(Bundle... print) {
        // True means success. It stays true with no bundles or an empty reply and turns false once
        // any reply fails to parse; later bundles still run, but the result stays false.
        Boolean interrupted = true;
        for (Bundle bundle : print){
            // A bundle is skipped while Navigator has no current activity, because the request
            // uses it; a skipped bundle leaves the result unchanged.
            if (Navigator.currentActivity != null) {}
            else continue;
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("eventid", EventManager.getInstance().getEventId()));
            pairs.add(new BasicNameValuePair("attendeeid", bundle.getString("attendeeid")));

            String result = AppDataClient.postString("attendees/get", pairs, Navigator.currentActivity);

            try {
                // A null reply throws inside this try and is caught like a parse error, setting
                // the result to false.
                if (!result.isEmpty()) {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.getJSONObject("data");

                    JSONArray array = data.getJSONArray("attendees");

                    for (int i = 0; i < array.length(); i++) {
                        try {
                            // An attendee that fails to save is only logged, so the others are
                            // still stored and the result stays true.
                            AttendeeStore.saveAttendee(array.getJSONObject(i), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                interrupted = false;
            }
        }
        return interrupted;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the request; the dialog is shown only if it exists and is
        // not already visible.
        FragmentActivity tcactivity = (TCActivity) Navigator.currentActivity;
        if(tcactivity != null) {
            FragmentManager fragmentManager = tcactivity.getSupportFragmentManager();


            int fragmentCount = fragmentManager.getBackStackEntryCount();


            if(fragmentManager.getFragments() != null) {
                List<Fragment> fragmentList = fragmentManager.getFragments();
                // The fragment list index is taken from the back stack depth. With an empty list,
                // no fragment is taken.
                int position = fragmentCount > 0 ? fragmentCount-1 : 0;
                Fragment fragment = position < fragmentList.size() ? fragmentList.get(position) : null;

                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;

                    if(baseFragment != null) {
                        if(baseFragment.loadingDialog != null && !baseFragment.loadingDialog.isShowing()) baseFragment.loadingDialog.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // On failure no navigation happens.
        {
            // The dialog is hidden whatever the result, using the same fragment choice as
            // onPreExecute, before deciding whether to navigate.
            FragmentActivity tcactivity = (TCActivity) Navigator.currentActivity;
            if(tcactivity != null){
                FragmentManager fragmentManager = tcactivity.getSupportFragmentManager();


                int fragmentCount = fragmentManager.getBackStackEntryCount();


                if(fragmentManager.getFragments() != null) {
                    List<Fragment> fragmentList = fragmentManager.getFragments();
                    int position = fragmentCount > 0 ? fragmentCount-1 : 0;
                    Fragment fragment = position < fragmentList.size() ? fragmentList.get(position) : null;

                    if (fragment instanceof BaseFragment) {
                        BaseFragment baseFragment = (BaseFragment) fragment;

                        if(baseFragment != null) {
                            if(baseFragment.loadingDialog != null && baseFragment.loadingDialog.isShowing()) baseFragment.loadingDialog.hide();
                        }
                    }
                }
            }
            if (aBoolean == true) Navigator.open(activity, intent, title, subtitle, openType, keepHistory, newTask);
        }
    }
};
