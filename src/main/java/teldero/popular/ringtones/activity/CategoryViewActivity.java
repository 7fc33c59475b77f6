package teldero.popular.ringtones.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.fragments.CategoryFragment;

/**
 * One category's ringtones (extra "category", its name), most downloaded first.
 */
public class CategoryViewActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_menu_home);

		String category = getIntent().getStringExtra("category");
		if (category == null) {
			finish();
			return;
		}
		setTitle(category);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, CategoryFragment.newInstance(category, "downloads")).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
