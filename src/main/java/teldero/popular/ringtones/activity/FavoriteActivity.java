package teldero.popular.ringtones.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import teldero.popular.ringtones.DataBaseFavorite;
import teldero.popular.ringtones.R;
import teldero.popular.ringtones.adapters.AdapterRingtones;
import teldero.popular.ringtones.struct.RingtonesStuct;

/**
 * The favorite ringtones, read again each time the screen comes back.
 */
public class FavoriteActivity extends SlideMenu {

	private DataBaseFavorite favorites;
	private AdapterRingtones adapterRingtones;
	private RingtonesStuct[] ringtones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDrawer.setContentView(R.layout.ringtones_list);
		getSupportActionBar().setIcon(R.drawable.ic_menu_home);
		mAdapter.setSelect(ID_FAVORITES);

		favorites = new DataBaseFavorite(this);
		favorites.createDataBase();

		ListView list = (ListView) findViewById(R.id.RINGTONES_LIST);
		adapterRingtones = new AdapterRingtones(this, null, false);
		list.setAdapter(adapterRingtones);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), RingtoneViewActivity.class);
				intent.putExtra("item", ringtones[position]);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		id = ID_FAVORITES;
		ringtones = favorites.SELECT_favorites();
		adapterRingtones.updateList(ringtones);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		favorites.close();
		super.onDestroy();
	}
}
