package com.melvovio.app.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Tapping a hashtag, a mention or a link of a post hands its mode, text and place to the listener. */
    @Test
    public void postTextHandsTappedPartsToTheListener() {
        MelvovioTextView view = new MelvovioTextView(activity);
        view.setModeType(4);
        view.setModeType(2);
        view.setModeType(0);
        final List<String> taps = new ArrayList<>();
        view.setClickListener(new MelvovioTextView.ModeClickListener() {
            @Override
            public void onModeClick(Context context, int mode, String data, int start, int length) {
                taps.add(mode + " " + data + " " + start + " " + length);
            }
        });
        view.setText("Hi @ann see #expo at https://expo.example.org");

        for (ClickableSpan span : spans(view)) {
            span.onClick(view);
        }

        Collections.sort(taps);
        assertEquals(Arrays.asList("0 @ann 3 4", "2 #expo 12 5", "4 https://expo.example.org 21 24"), taps);
    }

    /** Custom texts (the mentions of a post, mode 5) win over the plain mention pattern they overlap. */
    @Test
    public void customTextsWinOverMentions() {
        MelvovioTextView view = new MelvovioTextView(activity);
        view.setModeType(0);
        final List<String> taps = new ArrayList<>();
        view.setClickListener(new MelvovioTextView.ModeClickListener() {
            @Override
            public void onModeClick(Context context, int mode, String data, int start, int length) {
                taps.add(mode + " " + data);
            }
        });
        view.setText("Thanks @Ann_Marie_Lee!");
        view.setModeType(5);
        view.setCustomPattern(Collections.singletonList("@Ann_Marie_Lee"));

        List<ClickableSpan> spans = spans(view);
        assertEquals(1, spans.size());
        spans.get(0).onClick(view);
        assertEquals(Collections.singletonList("5 @Ann_Marie_Lee"), taps);
    }

    /** The tab strip shows one tab per page title; a tap shows that page and the page event reaches the screen's listener. */
    @Test
    public void tabTapShowsItsPageAndTellsTheListener() {
        FrameLayout root = new FrameLayout(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        pager.setAdapter(new TitlesAdapter("Sessions", "Speakers", "Exhibitors"));
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
        root.addView(strip);
        root.addView(pager);
        activity.setContentView(root);

        final List<Integer> selected = new ArrayList<>();
        strip.setShouldExpand(true);
        strip.setViewPager(pager);
        strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Speakers", ((TextView) tabs.getChildAt(1)).getText().toString());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Collections.singletonList(2), selected);
    }

    /** Grid cells get the gaps between columns and rows shared out evenly, none at the outer edges. */
    @Test
    public void gridSpacingSharesTheGaps() {
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new GridLayoutManager(activity, 2));
        recycler.setAdapter(new CellsAdapter(4));
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 400, 800);
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(2, 24);

        assertEquals(new Rect(0, 0, 12, 0), offsets(decoration, recycler, 0));
        assertEquals(new Rect(12, 0, 0, 0), offsets(decoration, recycler, 1));
        assertEquals(new Rect(0, 24, 12, 0), offsets(decoration, recycler, 2));
    }

    private static Rect offsets(GridSpacingItemDecoration decoration, RecyclerView recycler, int position) {
        Rect rect = new Rect();
        decoration.getItemOffsets(rect, recycler.getLayoutManager().findViewByPosition(position), recycler, new RecyclerView.State());
        return rect;
    }

    private static List<ClickableSpan> spans(TextView view) {
        Spanned text = (Spanned) view.getText();
        return Arrays.asList(text.getSpans(0, text.length(), ClickableSpan.class));
    }

    private static class TitlesAdapter extends PagerAdapter {
        private final String[] titles;

        TitlesAdapter(String... titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private static class CellsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;

        CellsAdapter(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = new View(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
