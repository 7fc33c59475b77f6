package teldero.popular.ringtones.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.Utils;
import teldero.popular.ringtones.dialog.NewAppDialog;
import teldero.popular.ringtones.fragments.CategoriesFragment;
import teldero.popular.ringtones.fragments.HomeRingtoneFragment;
import teldero.popular.ringtones.struct.VersionStruct;

/**
 * The home screen: the server's most downloaded and newest ringtones and the categories, one page
 * each. Once per start it asks the server whether a newer version of the app exists.
 */
public class HomeActivity extends SlideMenu {

	private final int[] titles = {R.string.tab_top, R.string.tab_new, R.string.tab_categories};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDrawer.setContentView(R.layout.home);
		getSupportActionBar().setIcon(R.drawable.ic_menu_home);
		mAdapter.setSelect(ID_HOME);

		final String urlRingtones = getString(R.string.url_base) + getString(R.string.fringtones);
		ViewPager pager = (ViewPager) findViewById(R.id.HOME_PAGER);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return HomeRingtoneFragment.newInstance(urlRingtones + getString(R.string.urlTop));
				case 1:
					return HomeRingtoneFragment.newInstance(urlRingtones + getString(R.string.urlNew));
				default:
					return CategoriesFragment.newInstance();
				}
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titles[position]);
			}
		});

		if (savedInstanceState == null) {
			checkNewVersion();
		}
	}

	@Override
	protected void onResume() {
		id = ID_HOME;
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.ACTION_SEARCH).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				intent.putExtra("search", query);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		});
		return true;
	}

	/**
	 * Asks the server for a version newer than this one and shows its notice when there is one.
	 */
	@SuppressLint("NewApi")
	private void checkNewVersion() {
		AsyncTask<Integer, Void, VersionStruct> task = new AsyncTask<Integer, Void, VersionStruct>() {
			@Override
			protected VersionStruct doInBackground(Integer... params) {
				return Utils.getNewVersion(params[0], getApplicationContext());
			}

			@Override
			protected void onPostExecute(final VersionStruct version) {
				if (version == null || isFinishing()) {
					return;
				}
				final NewAppDialog dialog = new NewAppDialog(HomeActivity.this, version.title,
						version.message, version.yesButton, version.noButton);
				dialog.show();
				dialog.findViewById(R.id.DIALOG_NEWAPP_OK).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.marketUrl)));
					}
				});
				dialog.findViewById(R.id.DIALOG_NEWAPP_CANCEL).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		};

		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, versionCode);
		} else {
			task.execute(versionCode);
		}
	}
}
