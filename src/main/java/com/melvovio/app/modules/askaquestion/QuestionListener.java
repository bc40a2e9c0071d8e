package com.melvovio.app.modules.askaquestion;

import com.melvovio.app.utils.ConfigRecord;

import java.util.List;

/** Receives a page of questions; loadMore tells an appended page from a fresh list. */
public interface QuestionListener {
    void setQuestions(List<ConfigRecord> questions, boolean loadMore);
}
