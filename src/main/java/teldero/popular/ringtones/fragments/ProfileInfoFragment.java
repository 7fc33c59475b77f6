/*
 * Shows the login of the user tied to this device and sends the user to RegisterActivity when none
 * is registered yet. onCreateView reads the device's ANDROID_ID and calls login, whose background
 * task asks Utils.userLogin and, if that succeeds, Utils.userGetLogin for the name. onPostExecute
 * shows a toast for a null result, starts registration for "-1", and otherwise shows the name and
 * hides the progress bar. onActivityResult retries login after a successful registration and
 * closes the host activity otherwise.
 */
package teldero.popular.ringtones.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.Utils;
import teldero.popular.ringtones.activity.RegisterActivity;

/**
 * Создание фрагмента для профайла
 */
public class ProfileInfoFragment extends Fragment {

    /**
     * Request code that ties the registration result back to onActivityResult.
     */
    private static final int REG_RESULT = 10110;

    private TextView text_login;
    private ProgressBar progress;

    public static ProfileInfoFragment newInstance() {
        ProfileInfoFragment fragment = new ProfileInfoFragment();
        return fragment;
    }

    // Требуемый для фреймворка Android пустой конструктор
    public ProfileInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile, container, false);

        text_login = (TextView) view.findViewById(R.id.PROFILE_LOGIN);
        progress = (ProgressBar) view.findViewById(R.id.PROFILE_PROGRESS);

        // Read before login starts, because the background task reads android_id.
        android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        login();

        return view;
    }

    private String android_id;

    @SuppressLint("NewApi")
    private void login() {

        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                // Stays null if either call throws, which onPostExecute reports as a connection
                // error.
                String result = null;

                try {

                    // "-1" means the device has no registered user yet
                    boolean r = Utils.userLogin(android_id, getActivity());
                    // If userGetLogin itself returns null, the result is handled the same way as a
                    // failed request.
                    if (r)
                        result = Utils.userGetLogin(android_id, getActivity());
                    else result = "-1";

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Skips view and navigation work when the fragment is detached or its activity is
                // closing.
                if (getActivity() != null && !getActivity().isFinishing()) {

                    if (result == null) {

                        Toast.makeText(getActivity(),
                                getString(R.string.error_internet_connecton),
                                Toast.LENGTH_SHORT).show();

                    } else if (result.equals("-1")) {

                        Intent intent = new Intent(getActivity(),
                                RegisterActivity.class);
                        // Started from the fragment, so the outcome arrives in this fragment's
                        // onActivityResult with REG_RESULT.
                        startActivityForResult(intent, REG_RESULT);

                    } else {

                        text_login.setText(result);
                        // The progress bar is hidden only once a name is shown; on errors and
                        // during registration it stays visible.
                        progress.setVisibility(ProgressBar.GONE);

                    }

                }
            }
        };

        // From Honeycomb on the thread-pool executor lets the login run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{});
        else
            task.execute(new String[]{});

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Other request codes are only passed on to the superclass.
            case REG_RESULT:

                // A successful registration repeats the whole login query; any other result,
                // including cancel, closes the host activity.
                if (Activity.RESULT_OK == resultCode) {
                    login();
                } else getActivity().finish();

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
