/*
 * Shows one list of ringtones fetched from the address passed to newInstance, without paging, and
 * opens RingtoneViewActivity for a tapped item. mUrlList survives recreation through the
 * saved-state bundle. onCreateView wires the list and an adapter over ringtoneList, then posts
 * getRingtones to a Handler so the load starts after onCreateView has returned. The task shows a
 * loading footer, fetches mUrlList with the device language and parses the JSON into ringtoneList.
 * onPostExecute passes the result to the adapter and removes the footer.
 */
package teldero.popular.ringtones.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URI;
import java.util.Locale;

import teldero.popular.ringtones.HttpRequest;
import teldero.popular.ringtones.R;
import teldero.popular.ringtones.activity.RingtoneViewActivity;
import teldero.popular.ringtones.adapters.AdapterRingtones;
import teldero.popular.ringtones.struct.RingtonesList;
import teldero.popular.ringtones.struct.RingtonesStuct;

/**
 * фрагмент, который отображает список рингтонов, загруженный по адресу
 */

public class HomeRingtoneFragment extends Fragment {

    private static final String KEY_CONTENT_mUrlList = "mUrlList";
    private ListView listRingtone;
    /**
     * Null until a load succeeds; assigned on the background thread and indexed by the click
     * handler on the main thread.
     */
    private RingtonesStuct[] ringtoneList;
    private AdapterRingtones adapterRingtones;
    private View footer;
    private String mUrlList;

    /**
     * Created without a looper, so it is bound to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();

    public static HomeRingtoneFragment newInstance(String mUrlList) {
        HomeRingtoneFragment fragment = new HomeRingtoneFragment();
        // Stored straight on the instance, so after recreation it comes back only through
        // onSaveInstanceState and onCreate.
        fragment.mUrlList = mUrlList;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null and the address from newInstance is kept.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CONTENT_mUrlList)) {
                mUrlList = savedInstanceState.getString(KEY_CONTENT_mUrlList);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT_mUrlList, mUrlList);
    }

    public HomeRingtoneFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ringtones_list, container, false);

        listRingtone = (ListView) view.findViewById(R.id.RINGTONES_LIST);

        listRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Subtracting header views maps a list position onto an index in ringtoneList.
                int mposition = position - listRingtone.getHeaderViewsCount();
                Intent i = new Intent(getActivity(),
                        RingtoneViewActivity.class);
                i.putExtra("item", ringtoneList[mposition]);
                startActivity(i);

            }
        });

        // The footer is only inflated here; onPreExecute adds it when a load starts.
        footer = getActivity().getLayoutInflater().inflate(
                R.layout.footer_loading, null);

        // ringtoneList is still null on first creation, so the adapter starts empty until
        // updateList runs.
        adapterRingtones = new AdapterRingtones(getActivity(), ringtoneList,
                false);
        listRingtone.setAdapter(adapterRingtones);

        // Posting defers the load to a later pass of the message loop, after the view has been
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getRingtones();
            }
        });

        return view;
    }

    @SuppressLint("NewApi")
    private void getRingtones() {

        AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]> task = new AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Runs on the main thread just before the request; passing false keeps the loading
                // row from being selectable.
                listRingtone.addFooterView(footer, null, false);

            }

            @Override
            protected RingtonesStuct[] doInBackground(
                    RingtonesStuct[]... params) {

                RingtonesStuct[] ringtonesStuct = null;
                try {

                    String languageToLoad = Locale.getDefault().getLanguage();

                    HttpRequest req = new HttpRequest();
                    // Example: with mUrlList ending in /top and language "de" the request goes to
                    // .../top?loc=de.
                    String str = req
                            .GET(URI.create(mUrlList + "?loc="
                                    + languageToLoad));

                    // A null body leaves the result null, which onPostExecute treats as a
                    // connection error.
                    if (str != null) {
                        Gson gson = new Gson();
                        RingtonesList ringtonesList = gson.fromJson(str,
                                RingtonesList.class);
                        ringtoneList = ringtonesList.ringtones;
                        ringtonesStuct = ringtonesList.ringtones;
                    }

                } catch (Exception e) {
                    // Any failure, such as a malformed address or unparsable JSON, ends with a
                    // null result.
                    e.printStackTrace();
                }

                return ringtonesStuct;

            }

            @Override
            protected void onPostExecute(RingtonesStuct[] result) {
                super.onPostExecute(result);

                // Skips view updates when the fragment is detached or its activity is closing.
                if (getActivity() != null && !getActivity().isFinishing()) {

                    // The toast is only a notice; the adapter is still given the null result and
                    // the footer is still removed.
                    if (result == null) {
                        Toast.makeText(getActivity(),
                                getString(R.string.error_internet_connecton),
                                Toast.LENGTH_SHORT).show();
                    }

                    adapterRingtones.updateList(result);
                    try {
                        // Exceptions from removing the footer are swallowed so the update always
                        // completes.
                        listRingtone.removeFooterView(footer);
                    } catch (Exception e) {

                    }

                }
            }
        };

        // From Honeycomb on the thread-pool executor lets this load run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new RingtonesStuct[0][]);
        else
            task.execute(new RingtonesStuct[0][]);

    }
}
