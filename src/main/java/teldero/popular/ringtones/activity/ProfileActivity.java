package teldero.popular.ringtones.activity;

import android.os.Bundle;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.fragments.ProfileInfoFragment;
import teldero.popular.ringtones.fragments.ProfileRingtoneFragment;

/**
 * The user's login above the ringtones uploaded from this device.
 */
public class ProfileActivity extends SlideMenu {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDrawer.setContentView(R.layout.profile_view);
		getSupportActionBar().setIcon(R.drawable.ic_menu_home);
		mAdapter.setSelect(ID_PROFILE);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.PROFILE_INFO, ProfileInfoFragment.newInstance())
					.add(R.id.PROFILE_RINGTONES, ProfileRingtoneFragment.newInstance()).commit();
		}
	}

	@Override
	protected void onResume() {
		id = ID_PROFILE;
		super.onResume();
	}
}
