/*
 * Declares a listener that receives a Bundle of values, together with a request method for a URL
 * string and a hook for activity results.
 */
package com.melvovio.app.utils.dialog;

import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class DialogHelper {
    
    public interface DialogListener {
        public abstract void onComplete(Bundle values);
    }

    public String request(String url) throws IOException {
        throw null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        throw null;
    }
}
