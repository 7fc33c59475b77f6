/*
 * Adapter for the category list. Each row is a platform simple_list_item_1 TextView showing
 * category_name. The item id is cat_id, and updateList turns a null array into an empty one.
 */
package teldero.popular.ringtones.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import teldero.popular.ringtones.struct.CategoriesStruct;

/**
 * One row per category name.
 */
public class AdapterCategories extends BaseAdapter {

	private Context context;
	private CategoriesStruct[] list;

	public AdapterCategories(Context context, CategoriesStruct[] list) {
		this.context = context;
		updateList(list);
	}

	/** Shows list in place of the rows; null is an empty list. */
	public void updateList(CategoriesStruct[] list) {
		// Replacing with an empty array keeps getCount at 0 instead of throwing on null.
		this.list = list != null ? list : new CategoriesStruct[0];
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
		// The id handed to item-click listeners is the category's cat_id, not the row position.
		return list[position].cat_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. The cast holds because the root of simple_list_item_1 is
		// a TextView.
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(list[position].category_name);
		return view;
	}
}
