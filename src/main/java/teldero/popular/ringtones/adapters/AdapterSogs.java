/*
 * Adapter for the device's songs. Each row is a platform simple_list_item_2, with the track in
 * text1 and the artist in text2. updateList swaps the list in and redraws.
 */
package teldero.popular.ringtones.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import teldero.popular.ringtones.struct.MediaStoreSongs;

/**
 * The device's songs: title and artist per row.
 */
public class AdapterSogs extends BaseAdapter {

	private Context context;
	private List<MediaStoreSongs> list;

	public AdapterSogs(Context context, List<MediaStoreSongs> list) {
		this.context = context;
		// Reuses updateList so the constructor gets the same null handling.
		updateList(list);
	}

	/** Shows list in place of the rows; null is an empty list. */
	public void updateList(List<MediaStoreSongs> list) {
		// The list is kept by reference; UploadListActivity indexes its own copy of this reference
		// on click.
		this.list = list != null ? list : new ArrayList<MediaStoreSongs>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused. simple_list_item_2 supplies the text1 and text2 views used
		// below.
		View view = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_list_item_2, parent, false);
		MediaStoreSongs song = list.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(song.track);
		((TextView) view.findViewById(android.R.id.text2)).setText(song.artist);
		return view;
	}
}
