package com.melvovio.app.modules.activityFeed1;

import android.content.Context;

import com.melvovio.app.utils.DataRecord;

/**
 * The follow toggle of a speaker: FollowSpeakerRunnable, started from the speaker list.
 */
class SpeakerLoadTask extends FollowSpeakerRunnable {
    SpeakerLoadTask(SelectSpeakerFragment.SpeakerAdapter adapter, Context context, DataRecord speaker, AppConstants.IResponseCallBack callback) {
        super(null, context, speaker, callback);
    }
}
