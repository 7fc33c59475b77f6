/*
 * Adapter for the slide menu. Each row is a row_menu TextView with the entry's image drawn at its
 * left. The highlight follows the row position stored in selected, not MenuStruct.ID.
 */
package teldero.popular.ringtones.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.struct.MenuStruct;

/**
 * The slide menu's entries: icon and title, the selected entry marked.
 */
public class AdapterSlideMenu extends BaseAdapter {

	private Context context;
	private List<MenuStruct> list;
	/**
	 * A row position, compared with getView's position argument.
	 */
	private int selected;

	public AdapterSlideMenu(Context context, List<MenuStruct> list, int selected) {
		this.context = context;
		// The caller's list is kept by reference, so later changes to it show on the next redraw.
		this.list = list;
		this.selected = selected;
	}

	/** Marks the entry at this position as the current screen's. */
	public void setSelect(int selected) {
		this.selected = selected;
		// Redraws the rows so that the highlight moves.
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
		return list.get(position).ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.row_menu, parent, false));
		MenuStruct item = list.get(position);
		view.setText(item.title);
		view.setCompoundDrawablesWithIntrinsicBounds(item.image, 0, 0, 0);
		// Both branches set a background, so a recycled row loses an old highlight. SlideMenuTest
		// finds the marked row as the only one whose color is not 0 (transparent).
		view.setBackgroundResource(position == selected ? R.color.menu_selected : android.R.color.transparent);
		return view;
	}
}
