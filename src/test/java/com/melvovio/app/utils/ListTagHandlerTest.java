package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListTagHandlerTest {

    /** Items of an ordered list get numbers that go on across lists; a bullet list gets bullets, once per item. */
    @Test
    public void numbersAndBulletsListItems() {
        ListTagHandler handler = new ListTagHandler();
        SpannableStringBuilder out = new SpannableStringBuilder();
        handler.handleTag(true, "ol", out, null);
        for (int i = 0; i < 2; i++) {
            handler.handleTag(true, "li", out, null);
            out.append("item");
            handler.handleTag(false, "li", out, null);
        }
        handler.handleTag(true, "ul", out, null);
        handler.handleTag(true, "li", out, null);
        out.append("dot");
        handler.handleTag(false, "li", out, null);

        assertEquals("\n\t1. item\n\t2. item\n\t\u2022dot", out.toString());
    }
}
