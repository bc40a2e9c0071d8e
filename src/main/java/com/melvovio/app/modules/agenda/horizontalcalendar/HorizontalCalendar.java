package com.melvovio.app.modules.agenda.horizontalcalendar;

import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.modules.agenda.horizontalcalendar.listener.CalendarListener;

import java.util.Calendar;
import java.util.List;

/**
 * A row of days shown in a horizontal list; a tap selects the day and tells the listener.
 */
public class HorizontalCalendar extends RecyclerView.Adapter<HorizontalCalendar.DayHolder> {
    private final List<Calendar> days;
    private final CalendarListener listener;
    private final int selectedColor;
    private final int textColor;
    private int selected = -1;

    public HorizontalCalendar(RecyclerView view, List<Calendar> days, int selectedColor, int textColor, CalendarListener listener) {
        this.days = days;
        this.listener = listener;
        this.selectedColor = selectedColor;
        this.textColor = textColor;
        view.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        view.setAdapter(this);
        listener.onCalendarUpdated();
    }

    public void selectDate(int position) {
        if (position < 0 || position >= days.size()) {
            return;
        }
        selected = position;
        notifyDataSetChanged();
        listener.onDateSelected(days.get(position), position);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView day = new TextView(parent.getContext());
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        day.setPadding(padding, padding / 2, padding, padding / 2);
        day.setGravity(Gravity.CENTER);
        return new DayHolder(day);
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        TextView day = (TextView) holder.itemView;
        day.setText(DateFormat.format("EEE\nd", days.get(position)).toString().toUpperCase());
        day.setTextColor(position == selected ? selectedColor : textColor);
        day.setTypeface(null, position == selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    class DayHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        DayHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            selectDate(getAdapterPosition());
        }
    }
}
