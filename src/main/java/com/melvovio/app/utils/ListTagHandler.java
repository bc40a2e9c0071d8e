/*
 * Html tag handler that writes list markers into the output as raw text, a tab-indented bullet for
 * ul items and a running number for ol items.
 */
package com.melvovio.app.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * The handler remembers the last list tag seen in parent, and tracks with first whether the next
 * li call is an opening or a closing.
 */
public class ListTagHandler implements Html.TagHandler {

    /**
     * Toggled on each li call instead of reading the opening argument, so it relies on opening and
     * closing calls alternating.
     */
    boolean first = true;
    String parent = null;
    /**
     * Keeps counting across every ol this handler sees, because nothing resets it.
     */
    int index = 1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {

        if (tag.equals("ul"))
            parent = "ul";
        else if (tag.equals("ol"))
            parent = "ol";
        // Trace for an ol with two items: the opening li appends a line break, a tab and "1. ",
        // the closing li only flips first back, and the next opening li appends "2. ".
        if (tag.equals("li")) {
            if (parent.equals("ul")) {
                if (first) {
                    output.append("\n\t" + Html.fromHtml("&bull;"));
                    first = false;
                } else {
                    first = true;
                }
            } else {
                if (first) {
                    output.append("\n\t" + (index) + ". ");
                    first = false;
                    index++;
                } else {
                    first = true;
                }
            }
        }
    }
}
