package com.melvovio.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.metadata.DatabaseHelper;

public class NewMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String pack = intent.getStringExtra("package");
        String id = intent.getStringExtra("id");

        // Log.v throws on a null message, so a missing "package" extra is logged as "null".
        Log.v("FRD_GCM", String.valueOf(pack));

        // Broadcasts meant for another package, or without one, are dropped.
        if (!context.getPackageName().equals(pack))
            return;

        DataRecord ds = DatabaseHelper.findRecord("messages", "id", id);
        // Only messages already stored locally open the dialog.
        if (!ds.hasValue("id"))
            return;

        Intent i = new Intent(context, NewMessageActivity.class);
        i.putExtras(intent.getExtras());
        // Required because the activity is started from a receiver context, not from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
