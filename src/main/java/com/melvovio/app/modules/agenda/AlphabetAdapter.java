/*
 * RecyclerView adapter that shows the text of each AgendaAdapter item as a label, bold when that
 * item is highlighted. Each bound row gets a ViewHolderClickListener built from the holder, the
 * item and its position. setItems swaps the whole list and rebinds every row. A listener
 * registered through setOnItemClickListener is kept in itemClickListener.
 */
package com.melvovio.app.modules.agenda;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

public class AlphabetAdapter extends RecyclerView.Adapter<AlphabetAdapter.ViewHolder> {

	OnItemClickListener itemClickListener;
	private List<AgendaAdapter> items;
	private Context context;
	
	
	public AlphabetAdapter(Context context, List<AgendaAdapter> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(List<AgendaAdapter> items) {
		this.items = items;
		
		notifyDataSetChanged();
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		final AlphabetAdapter outerAdapter = AlphabetAdapter.this;
		TextView label;

		public ViewHolder(View itemView) {
			super(itemView);
			label = itemView.findViewById(R.id.tv_word);
		}

		public void bind(AgendaAdapter itemModel, final int position) {
			// Items with no text are skipped. A recycled row then keeps the text, typeface and
			// click handler it showed last.
			if(itemModel == null || itemModel.text == null){
				return;
			}
			
			label.setText(itemModel.text);
			label.setTypeface(null, itemModel.highlighted ? Typeface.BOLD : Typeface.NORMAL);
			label.setOnClickListener(new ViewHolderClickListener(this, itemModel, position));
		}
	}

	
	@Override
	public int getItemCount() {
		// A null list counts as empty, so setItems(null) shows no rows instead of throwing.
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final AgendaAdapter itemModel = items.get(position);
		
		holder.bind(itemModel, position);
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// Inflating with attachToRoot false lets the RecyclerView attach the row itself. The
		// parent is still used to resolve layout params.
		View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alphabet_layout, parent, false);
		
		ViewHolder viewHolder = new ViewHolder(rowView);

		return viewHolder;
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Listener for clicks on an alphabet item
	 */
	public interface OnItemClickListener {
		void onItemClick(int position, int listPosition);
	}
}
