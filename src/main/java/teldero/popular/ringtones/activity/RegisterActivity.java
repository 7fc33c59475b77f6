package teldero.popular.ringtones.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.Utils;

/**
 * Registers a user name for this device's ANDROID_ID: RESULT_OK once the server takes it,
 * RESULT_CANCELED when the user goes back.
 */
public class RegisterActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		setTitle(R.string.register);

		final EditText name = (EditText) findViewById(R.id.REGISTER_NAME);
		findViewById(R.id.REGISTER_BTN).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = name.getText().toString();
				// The same rule as the upload's fields: at least two ASCII letters, digits or spaces.
				if (!userName.matches("^([a-zA-Z0-9 ]{2,})$")) {
					Toast.makeText(getApplicationContext(), getString(R.string.error_user_name), Toast.LENGTH_SHORT).show();
				} else {
					register(userName);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void register(String userName) {
		final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				// 0 registered, 1 refused by the server, 2 no answer.
				try {
					return Utils.userRegister(params[0], android_id, getApplicationContext()) ? 0 : 1;
				} catch (Exception e) {
					return 2;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (isFinishing()) {
					return;
				}
				if (result == 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), getString(result == 1 ? R.string.error_register
							: R.string.error_internet_connecton), Toast.LENGTH_SHORT).show();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userName);
		} else {
			task.execute(userName);
		}
	}
}
