package com.melvovio.app.modules.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The A-Z index beside the agenda list. A tap on a letter jumps the list to that letter's header;
 * while the list scrolls, the letter in view is highlighted.
 */
public class RecyclerViewFastScroller extends LinearLayout implements AlphabetAdapter.OnItemClickListener {

    int viewHeight;
    private RecyclerView recyclerView;
    private final AlphabetAdapter indexAdapter;
    private final FastScrollListener scrollListener = new FastScrollListener(this);
    private List<CountingBase> items = new ArrayList<>();
    private List<AgendaAdapter> sections = new ArrayList<>();
    private boolean highlightCurrent;

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        RecyclerView indexView = new RecyclerView(context);
        indexView.setLayoutManager(new LinearLayoutManager(context));
        indexAdapter = new AlphabetAdapter(context, sections);
        indexAdapter.setOnItemClickListener(this);
        indexView.setAdapter(indexAdapter);
        addView(indexView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }

    public void setRecyclerView(RecyclerView recyclerView, List<CountingBase> items) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        this.items = items;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setSections(List<AgendaAdapter> sections, boolean highlightCurrent) {
        this.sections = sections;
        this.highlightCurrent = highlightCurrent;
        indexAdapter.setItems(sections);
    }

    /**
     * y is how far the list has scrolled, scaled to the height of this view.
     */
    public void setRecyclerViewPositionWithoutScrolling(float y) {
        if (recyclerView == null || items.isEmpty() || viewHeight <= 0) {
            return;
        }
        int position = Math.max(0, Math.min(items.size() - 1, Math.round(y / viewHeight * (items.size() - 1))));
        if (recyclerView.getAdapter() instanceof BubbleTextGetter) {
            setContentDescription(((BubbleTextGetter) recyclerView.getAdapter()).getBubbleText(position));
        }
        if (!highlightCurrent || sections.isEmpty()) {
            return;
        }
        int current = 0;
        for (int k = 0; k < sections.size(); k++) {
            if (sections.get(k).items + k <= position) {
                current = k;
            }
        }
        for (int k = 0; k < sections.size(); k++) {
            sections.get(k).highlighted = k == current;
        }
        indexAdapter.notifyDataSetChanged();
    }

    /**
     * A section's header comes after the sessions before it and one header per earlier section.
     */
    @Override
    public void onItemClick(int index, int sectionPosition) {
        if (recyclerView == null) {
            return;
        }
        int target = index + sectionPosition;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(target, 0);
        } else {
            recyclerView.scrollToPosition(target);
        }
    }

    public interface BubbleTextGetter {
        String getBubbleText(int position);
    }
}
