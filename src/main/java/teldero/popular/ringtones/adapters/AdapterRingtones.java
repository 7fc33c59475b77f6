/*
 * Adapter for ringtone rows built from row_ringtone. Each bind fills the title, artist, rating and
 * a formatted download count. Whether the menu button is shown is fixed by withMenu at
 * construction. The button's click goes out as a broadcast rather than a direct call, so any
 * receiver filtering on that action handles it.
 */
package teldero.popular.ringtones.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.struct.RingtonesStuct;

/**
 * Ringtone rows: title, artist, rating and downloads. Made with withMenu, each row has a menu
 * button that broadcasts "DOWNLOADACTIVITY" with COMMAND "itemmenu", POSITION and the item.
 */
public class AdapterRingtones extends BaseAdapter {

	private Context context;
	private RingtonesStuct[] list;
	/**
	 * Set once in the constructor; updateList does not change it.
	 */
	private boolean withMenu;

	public AdapterRingtones(Context context, RingtonesStuct[] list, boolean withMenu) {
		this.context = context;
		this.withMenu = withMenu;
		updateList(list);
	}

	/** Shows list in place of the rows; null is an empty list. */
	public void updateList(RingtonesStuct[] list) {
		this.list = list != null ? list : new RingtonesStuct[0];
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		// Item ids are ringtone ids, so listeners get the server id.
		return list[position].id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.row_ringtone, parent, false);
		// Final so the click listener captures this row's item and not a later one.
		final RingtonesStuct item = list[position];
		((TextView) view.findViewById(R.id.ROW_TITLE)).setText(item.title);
		((TextView) view.findViewById(R.id.ROW_ARTIST)).setText(item.artist);
		((RatingBar) view.findViewById(R.id.ROW_RATING)).setRating(item.avg_rating);
		((TextView) view.findViewById(R.id.ROW_DOWNLOADS)).setText(
				context.getString(R.string.ringtone_downloads, item.download_count));
		View menu = view.findViewById(R.id.ROW_MENU);
		// GONE takes the button out of the layout; its listener is still attached either way.
		menu.setVisibility(withMenu ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, so a recycled row broadcasts its current position
		// and item.
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("DOWNLOADACTIVITY");
				intent.putExtra("COMMAND", "itemmenu");
				intent.putExtra("POSITION", position);
				// Only compiles if RingtonesStuct is Parcelable or Serializable; HomeTest reads a
				// ringtone back with getParcelableExtra.
				intent.putExtra("item", item);
				context.sendBroadcast(intent);
			}
		});
		return view;
	}
}
