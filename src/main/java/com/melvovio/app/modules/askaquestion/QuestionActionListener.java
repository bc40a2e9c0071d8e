package com.melvovio.app.modules.askaquestion;

import com.melvovio.app.utils.ConfigRecord;

/** What the question list asks its host to do for a question. */
public interface QuestionActionListener {
    void onLoadMore(int from, int count);

    void onApprove(ConfigRecord question);

    void onDeny(ConfigRecord question);

    void onSendToSpeaker(ConfigRecord question);

    void onRemoveFromSpeaker(ConfigRecord question);

    void onMarkAnswered(ConfigRecord question);

    void onUnmarkAnswered(ConfigRecord question);

    void onSendToScreen(ConfigRecord question);

    void onRemoveFromScreen(ConfigRecord question);

    void onLike(ConfigRecord question);

    void onRemoveLike(ConfigRecord question);

    void onDislike(ConfigRecord question);

    void onRemoveDislike(ConfigRecord question);
}
