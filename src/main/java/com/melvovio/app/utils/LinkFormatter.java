package com.melvovio.app.utils;

import android.net.Uri;

/**
 * Titles for document links.
 */
public class LinkFormatter {

    /**
     * Told when a PDF has loaded or its dialog was cancelled.
     */
    public interface PdfLoadFinishedListener {
        void onPdfLoadFinished();
    }

    public PdfLoadFinishedListener pdfLoadFinishedListener;

    /**
     * A link's file name, decoded: "https://host/docs/Floor%20plan.pdf?v=2" gives "Floor plan.pdf".
     * A link without a path is given back as it is.
     */
    public static String format(String link) {
        if (link == null) {
            return "";
        }
        String name = Uri.parse(link).getLastPathSegment();
        return name == null || name.length() == 0 ? link : name;
    }
}
