package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

import com.melvovio.app.utils.DataRecord;

/**
 * Runs the follow toggle off the main thread. The topic adapter is stored but not used by run().
 * The result reaches the caller through callback, on the main thread.
 */
class FollowSpeakerRunnable implements Runnable
{
    FollowSpeakerRunnable(
            SelectTopicsFragment.TopicAdapter topicAdapter1,
            Context context1,
            DataRecord dataRecord,
            AppConstants.IResponseCallBack iResponseCallBack
    )
    {
        topicAdapter = topicAdapter1;
        context = context1;
        speaker = dataRecord;
        callback = iResponseCallBack;
    }

    @Override
    public void run()
    {
        // A new AppConstants instance is created for each toggle.
        AppConstants appConstants = new AppConstants();
        appConstants
                .toggleFollow(context, speaker, callback);
    }

    final SelectTopicsFragment.TopicAdapter topicAdapter;
    final Context context;
    final DataRecord speaker;
    final AppConstants.IResponseCallBack callback;
}
