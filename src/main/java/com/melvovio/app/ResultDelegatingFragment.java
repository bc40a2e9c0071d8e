/*
 * Fragment base that passes every activity result, after the standard handling, to the
 * ResultHandler a subclass assigns. Results are dropped while resultHandler is null.
 */
package com.melvovio.app;

import android.content.Intent;

import com.melvovio.app.utils.results.ResultHandler;

public abstract class ResultDelegatingFragment extends BaseFragment {

    protected ResultHandler resultHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultHandler != null) {
            resultHandler.handleResult(requestCode, resultCode, data);
        }

    }

}
