package com.melvovio.app.modules.askaquestion;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.ratingreview.RatingApi;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.metadata.DatabaseHelper;

/**
 * Row click of the session picker: the rating variant (module 106) opens the session's rating,
 * otherwise the session's question list opens.
 */
class GalleryAdapter implements View.OnClickListener {
    static final String QUESTIONS = "com.melvovio.app.modules.askaquestion.AskQuestionFragment";

    final SessionAdapter.ViewHolder holder;
    final SessionAdapter adapter;

    GalleryAdapter(SessionAdapter.ViewHolder holder, SessionAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= adapter.sessions.size()) {
            return;
        }
        DataRecord session = adapter.sessions.get(position);
        if ("106".equals(adapter.moduleTypeId)) {
            DataRecord settings = DatabaseHelper.findFirst("ratingsnreviewssettings", "eventid", EventManager.getInstance().getEventId());
            boolean allowRating = "1".equals(settings.getTextOrDefault("allowsessionratings", "0")) && "1".equals(session.getTextOrDefault("allowSessionRating", "0"));
            boolean allowReview = "1".equals(settings.getTextOrDefault("allowsessionreviews", "0")) && "1".equals(session.getTextOrDefault("allowsessionreview", "0"));
            new RatingApi().openRating(adapter.activity, session.getTextOrDefault("name", ""), "2", session.getText("id"), "", session.getTextOrDefault("name", ""), "", "",
                    allowRating, allowReview, allowReview && "1".equals(settings.getTextOrDefault("anonymous", "0")), "1".equals(settings.getTextOrDefault("sessionmoderation", "0")),
                    false, "1".equals(settings.getTextOrDefault("showreviews", "0")), "1".equals(settings.getTextOrDefault("showratings", "0")));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("eventid", EventManager.getInstance().getEventId());
        intent.putExtra("sessionid", session.getText("id"));
        Navigator.open(adapter.activity, intent, QUESTIONS, session.getTextOrDefault("name", ""));
    }
}
