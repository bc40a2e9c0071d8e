package com.melvovio.app.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view that makes parts of its text tappable, by the modes switched on with setModeType:
 * 0 mentions (@name), 2 hashtags (#tag), 4 web links, 5 the texts given to setCustomPattern. A tap
 * hands the mode, the tapped text and its start and length to the ModeClickListener. Where parts
 * overlap, the custom texts win, then links, mentions and hashtags.
 */
public class MelvovioTextView extends TextView {

    private static final int MODE_MENTION = 0;
    private static final int MODE_HASHTAG = 2;
    private static final int MODE_LINK = 4;
    private static final int MODE_CUSTOM = 5;

    private static final Pattern MENTION = Pattern.compile("@[\\w.]+");
    private static final Pattern HASHTAG = Pattern.compile("#\\w+");

    private Set<Integer> modes;
    private List<String> customPattern;
    private ModeClickListener clickListener;
    private CharSequence plainText;

    public MelvovioTextView(Context context) {
        this(context, null);
    }

    public MelvovioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Switches a mode on; modes add up.
     */
    public void setModeType(int mode) {
        if (modes == null) {
            modes = new LinkedHashSet<>();
        }
        modes.add(mode);
        applySpans();
    }

    public void setCustomPattern(List<String> texts) {
        customPattern = texts;
        applySpans();
    }

    public void setClickListener(ModeClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        plainText = text;
        super.setText(markUp(text), type);
    }

    private void applySpans() {
        if (plainText != null) {
            super.setText(markUp(plainText), BufferType.SPANNABLE);
        }
    }

    private CharSequence markUp(CharSequence text) {
        if (text == null || modes == null || modes.isEmpty()) {
            return text;
        }
        String string = text.toString();
        SpannableString spannable = new SpannableString(text);
        List<int[]> taken = new ArrayList<>();
        if (modes.contains(MODE_CUSTOM) && customPattern != null) {
            for (String custom : customPattern) {
                if (custom == null || custom.isEmpty()) {
                    continue;
                }
                mark(spannable, string, Pattern.compile(Pattern.quote(custom)), MODE_CUSTOM, taken);
            }
        }
        if (modes.contains(MODE_LINK)) {
            mark(spannable, string, Patterns.WEB_URL, MODE_LINK, taken);
        }
        if (modes.contains(MODE_MENTION)) {
            mark(spannable, string, MENTION, MODE_MENTION, taken);
        }
        if (modes.contains(MODE_HASHTAG)) {
            mark(spannable, string, HASHTAG, MODE_HASHTAG, taken);
        }
        return spannable;
    }

    private void mark(SpannableString spannable, String text, Pattern pattern, int mode, List<int[]> taken) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            boolean overlaps = false;
            for (int[] range : taken) {
                if (start < range[1] && end > range[0]) {
                    overlaps = true;
                    break;
                }
            }
            if (overlaps) {
                continue;
            }
            taken.add(new int[]{start, end});
            spannable.setSpan(new ModeSpan(mode, matcher.group(), start, end - start), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class ModeSpan extends ClickableSpan {
        private final int mode;
        private final String data;
        private final int start;
        private final int length;

        ModeSpan(int mode, String data, int start, int length) {
            this.mode = mode;
            this.data = data;
            this.start = start;
            this.length = length;
        }

        @Override
        public void onClick(View widget) {
            if (clickListener != null) {
                clickListener.onModeClick(widget.getContext(), mode, data, start, length);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getCurrentTextColor());
            ds.setFakeBoldText(true);
            ds.setUnderlineText(mode == MODE_LINK);
        }
    }

    public interface ModeClickListener {
        void onModeClick(Context context, int mode, String data, int start, int length);
    }
}
