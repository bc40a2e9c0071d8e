package com.melvovio.app.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.melvovio.app.utils.ImageUtils;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.StringUtils;

/**
 * URLSpan that opens web links and e-mail addresses itself and ignores an
 * ActivityNotFoundException when no app can handle them.
 */

@SuppressLint("ParcelCreator")
class DefensiveURLSpan extends android.text.style.URLSpan {
    Context context;
    String url;

    public DefensiveURLSpan(final Context context, final String url) {
        super(url);
        this.context = context;
        this.url = url;
    }

    /**
     * Blank links do nothing; web links open in a viewer and e-mail addresses in a chooser.
     */
    @Override
    public void onClick(View widget) {
        try {
            Log.d(getClass().getSimpleName(), "Got here!");

            if(StringUtils.isBlank(url)){
                return;
            }

            boolean isEmail = ImageUtils.LinkValidator.isEmail(url);
            boolean isUrl = ImageUtils.LinkValidator.isUrl(url);

            if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("HTTP://") || url.startsWith("HTTPS://")) & isUrl) {
                url = "https://" + url;
            }

            Intent i;

            // The flag is set before either branch, so it is also set when the url is neither a
            // web link nor an e-mail address and nothing opens.
            PrefsHelper.FingerprintLogin.setSkipNextLogout(context, true);

            // The web check comes first, so a string that passes both validators opens as a link.
            if(isUrl){
                i = new Intent(android.content.Intent.ACTION_VIEW);

                url = url.replace("\"", "");
                i.setData(Uri.parse(url));

                context.startActivity(i);
            } else if(isEmail){
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of recipients. The message/rfc822 type asks for apps
                // that handle mail messages.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{url});
                emailIntent.setType("message/rfc822");
                context.startActivity(Intent.createChooser(emailIntent, "Mail:"));
            }

        } catch (ActivityNotFoundException e) {

        }
    }
}
