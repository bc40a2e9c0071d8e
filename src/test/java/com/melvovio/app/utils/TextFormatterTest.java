package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The text rules the lists, headers and requests rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TextFormatterTest {

    @Test
    public void namesGiveTheirInitials() {
        assertEquals("AL", TextFormatter.getInitials("ann lee"));
        assertEquals("AM", TextFormatter.getInitials(" ann marie lee"));
        assertEquals("A", TextFormatter.getInitial("ann lee"));
        assertEquals("", TextFormatter.getInitials(null));
        assertEquals("Lee", TextFormatter.capitalize("lee"));
    }

    @Test
    public void shownTextIsTrimmedAndKeepsItsLineBreaks() {
        assertEquals("Room 1", TextFormatter.format("\u00a0Room 1 "));
        assertEquals("", TextFormatter.clean(null));
        assertEquals("a<br>b<br>c", TextFormatter.formatHtml("a\nb\r\nc"));
    }

    @Test
    public void requestKeysAreSha1Hex() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", TextFormatter.encode("abc"));
        assertEquals(TextFormatter.encode("abc"), TextFormatter.hash("abc"));
    }

    @Test
    public void pixelsFollowTheScreenDensity() {
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        assertEquals(Math.round(84 * density), TextFormatter.dpToPx(84.0f, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void searchIgnoresAccents() {
        assertEquals("zoe muller", AccentUtils.removeAccents("zoë müller"));
    }

    @Test
    public void documentLinksAreTitledWithTheirFileName() {
        assertEquals("Floor plan.pdf", LinkFormatter.format("https://host/docs/Floor%20plan.pdf?v=2"));
        assertEquals("mailto:x", LinkFormatter.format("mailto:x"));
    }

    @Test
    public void mailAddressesAndWebAddressesAreToldApart() {
        assertTrue(ImageUtils.LinkValidator.isEmail("ann@example.org"));
        assertFalse(ImageUtils.LinkValidator.isUrl("ann@example.org"));
        assertTrue(ImageUtils.LinkValidator.isUrl("www.example.org/page"));
        assertFalse(ImageUtils.LinkValidator.isEmail("www.example.org"));
        assertFalse(ImageUtils.LinkValidator.isValid("ann@"));
    }
}
