/*
 * Handler that calls reload on the fragment when it receives a message whose what is 2, and
 * ignores all other messages.
 */
package com.melvovio.app.modules.askaquestion;

import android.os.Handler;
import android.os.Message;

class ReloadHandler extends Handler {
    final AskQuestionFragment fragment;

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            fragment.reload();
        }
        
    }

    ReloadHandler(AskQuestionFragment askquestionfragment) {
        fragment = askquestionfragment;
    }
}
