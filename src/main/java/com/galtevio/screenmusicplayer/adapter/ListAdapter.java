/*
 * Feeds song rows to a list view and filters them by a text query. The adapter keeps two list
 * references. The original list stays in listFilter, and list is what the view shows. ValueFilter
 * builds the matching rows from listFilter on a worker thread. publishResults then swaps them into
 * list and refreshes the view, so each query searches the full original list and not the last
 * result. getView treats every item as DataMusic and fills a cached holder per row.
 */
package com.galtevio.screenmusicplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galtevio.screenmusicplayer.R;
import com.galtevio.screenmusicplayer.data.DataMusic;
import com.galtevio.screenmusicplayer.enums.Enums;
import com.galtevio.screenmusicplayer.help.Help;

import java.util.ArrayList;
import java.util.Locale;

public class ListAdapter<T> extends BaseAdapter implements Filterable {

	private Context c = null;
	private ArrayList<T> list = null;
	/**
	 * Starts out as the same list as list and is never reassigned. It keeps the unfiltered source
	 * after filtering replaces list.
	 */
	private ArrayList<T> listFilter = null;

	private ValueFilter valueFilter = null;

	private Enums.TipListe tipListe = null;

	private LayoutInflater li = null;

	public ListAdapter(Context c, ArrayList<T> list, Enums.TipListe tipListe) {
		this.c = c;
		this.list = list;
		this.listFilter = this.list;
		this.tipListe = tipListe;
		this.li = (LayoutInflater) this.c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Counts the currently shown list, which after filtering is the filtered result and not
		// the original.
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id, so ids are not stable across filtering.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		CompleteListViewHolder viewHolder;

		// A new row view gets a holder stored in its tag. A recycled view reuses its holder, so
		// findViewById runs once per row view.
		if (v == null) {
			if (this.tipListe == Enums.TipListe.ListType1) {
				v = this.li.inflate(R.layout.layout_liste_1, null);
			}
			viewHolder = new CompleteListViewHolder(v);
			v.setTag(viewHolder);
		} else {
			viewHolder = (CompleteListViewHolder) v.getTag();
		}

		if (this.tipListe == Enums.TipListe.ListType1) {
			DataMusic d = (DataMusic) this.list.get(position);
			viewHolder.song_title.setText("" + d.getSong_title());
			// The row that is playing is drawn red, and the others are drawn white.
			viewHolder.song_title.setTextColor(d.isSong_is_play() ? Color.parseColor("#ff0000") : Color.parseColor("#ffffff"));
			viewHolder.song_folder.setText("" + d.getSong_folder());
			viewHolder.song_duration.setText("" + Help.getDuration(d.getSong_duration()));
		}

		return v;
	}

	@Override
	public Filter getFilter() {
		// Creates the filter lazily on first request and returns that same instance afterwards.
		return this.valueFilter == null ? this.valueFilter = new ValueFilter() : this.valueFilter;
	}

	private class ValueFilter extends Filter {
		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			// A null or empty query skips the search and hands back the original list from
			// listFilter, which restores the full view.
			if (constraint != null && constraint.length() > 0) {
				ArrayList<DataMusic> filterList = new ArrayList<DataMusic>();
				for (int i = 0; i < ListAdapter.this.listFilter.size(); i++) {
					DataMusic t = (DataMusic) ListAdapter.this.listFilter.get(i);
					// Both sides are upper-cased with the default locale, so the match ignores
					// case. The query "rock" matches the title "Rock Anthem". Numeric fields are
					// turned into text first, so "12" also matches an id of 120 or a duration of
					// 3120.
					if (t.getSong_folder().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))
							|| t.getSong_title().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))
							|| t.getSong_path().toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))
							|| ("" + t.getSong_folder_id()).toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))
							|| ("" + t.getId()).toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))
							|| ("" + t.getSong_duration()).toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))
							|| ("" + t.getSong_id()).toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
						// Matching rows are added as new DataMusic objects with the same field
						// values, not as the source objects.
						DataMusic d = new DataMusic();

						d.setSong_is_play(t.isSong_is_play());
						d.setSong_folder(t.getSong_folder());
						d.setSong_title(t.getSong_title());
						d.setSong_path(t.getSong_path());
						d.setSong_folder_id(t.getSong_folder_id());
						d.setId(t.getId());
						d.setSong_duration(t.getSong_duration());
						d.setSong_id(t.getSong_id());

						filterList.add(d);
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				results.count = ListAdapter.this.listFilter.size();
				results.values = ListAdapter.this.listFilter;
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the shown list with the result, either the new filtered list or listFilter
			// itself when the query was empty. The notify call then redraws the view.
			ListAdapter.this.list = (ArrayList<T>) results.values;
			notifyDataSetChanged();
		}

	}

	/**
	 * Caches the text views of one row. Only the title, folder and duration views are looked up,
	 * so the other fields stay null.
	 */
	private class CompleteListViewHolder {
		public TextView song_title = null;
		public TextView song_folder = null;
		public TextView song_path = null;
		public TextView song_id = null;
		public TextView song_folder_id = null;
		public TextView song_duration = null;

		public CompleteListViewHolder(View base) {
			this.song_title = base.findViewById(R.id.textView1);
			this.song_folder = base.findViewById(R.id.textView3);
			this.song_duration = base.findViewById(R.id.textView4);
		}
	}

}
