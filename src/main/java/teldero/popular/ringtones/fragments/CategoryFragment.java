/*
 * Shows the ringtones of one category in a list that loads further pages as the user scrolls near
 * its end, and opens RingtoneViewActivity for a tapped item. newInstance sets mValue and mSort,
 * which survive recreation through the saved-state bundle. onCreateView wires the list, a loading
 * footer and an empty adapter, then calls addList; the scroll listener calls addList again when
 * scrolling stops within threshold rows of the end. Each addList run advances curPage and start,
 * fetches a page through Utils.getMoreRingtones, appends it to ringtoneList and gives the adapter
 * a fresh array copy. isUpdate stops a second load from starting while one is pending.
 */
package teldero.popular.ringtones.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import teldero.popular.ringtones.R;
import teldero.popular.ringtones.Utils;
import teldero.popular.ringtones.activity.RingtoneViewActivity;
import teldero.popular.ringtones.adapters.AdapterRingtones;
import teldero.popular.ringtones.struct.RingtonesStuct;

/**
 * фрагмент, который отображает рингтоны данной категории
 */

public class CategoryFragment extends Fragment {

    private static final String KEY_CONTENT_mValue = "mValue";
    private static final String KEY_CONTENT_mSort = "mSort";
    private ListView listRingtone;
    private AdapterRingtones adapterRingtones;

    /**
     * Holds every ringtone loaded so far across all pages; the adapter only ever receives array
     * copies of it.
     */
    private List<RingtonesStuct> ringtoneList = new ArrayList<RingtonesStuct>();

    /**
     * start is the offset of the next request, num the page size, curPage the index of the last
     * requested page (-1 before any load), and threshold how many rows short of the end trigger
     * the next load.
     */
    private int start = 0, num = 10, curPage = -1, threshold = 2;
    private View footer;
    /**
     * True while a page request is pending; the scroll listener checks it so overlapping loads do
     * not skip or repeat pages.
     */
    private boolean isUpdate;
    private String mValue, mSort;

    /**
     * The values are set directly on the new instance, so after recreation they come back only
     * through onSaveInstanceState and onCreate.
     */
    public static CategoryFragment newInstance(String mValue, String mSort) {
        CategoryFragment fragment = new CategoryFragment();
        fragment.mValue = mValue;
        fragment.mSort = mSort;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null and the values set by newInstance are kept.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CONTENT_mValue)) {
                mValue = savedInstanceState.getString(KEY_CONTENT_mValue);
            }

            if (savedInstanceState.containsKey(KEY_CONTENT_mSort)) {
                mSort = savedInstanceState.getString(KEY_CONTENT_mSort);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT_mValue, mValue);
        outState.putString(KEY_CONTENT_mSort, mSort);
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
                i.putExtra("item", ringtoneList.get(mposition));
                startActivity(i);

            }
        });

        footer = getActivity().getLayoutInflater().inflate(
                R.layout.footer_loading, null);
        // The footer is a non-selectable loading row and stays until a request returns an empty
        // page.
        listRingtone.addFooterView(footer, null, false);

        listRingtone.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                int first = view.getFirstVisiblePosition();
                int count = view.getChildCount();
                int adapt = adapterRingtones.getCount();
                // Example: first 5, count 8, adapter count 20, threshold 2 gives 13 >= 18, so no
                // load; with first 10 it gives 18 >= 18 and the next page is requested.
                if (scrollState == SCROLL_STATE_IDLE
                        && first + (count) >= (adapt - threshold)
                        && !isUpdate) {
                    // Set here as well as in onPreExecute so further idle events arriving before
                    // the task starts cannot queue a second load.
                    isUpdate = true;
                    addList();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // The adapter starts from an empty array; rows arrive through updateList when pages load.
        adapterRingtones = new AdapterRingtones(getActivity(),
                ringtoneList.toArray(new RingtonesStuct[ringtoneList
                        .size()]), false);
        listRingtone.setAdapter(adapterRingtones);

        isUpdate = false;
        // isUpdate is reset before the first load, so a pending flag left from an earlier view of
        // this fragment cannot block scrolling loads.
        addList();

        return view;
    }

    @SuppressLint("NewApi")
    public void addList() {

        AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]> task = new AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]>() {

            @Override
            protected void onPreExecute() {

                // On the first call curPage goes from -1 to 0 and start becomes 0.
                isUpdate = true;
                curPage++;
                start = num * curPage;
                super.onPreExecute();

            }

            @Override
            protected RingtonesStuct[] doInBackground(
                    RingtonesStuct[]... params) {

                // Only the language code, such as "en", is sent along with the request.
                String languageToLoad = Locale.getDefault().getLanguage();

                // the first request loads two pages at once
                RingtonesStuct[] ListStuct = Utils.getMoreRingtones(start,
                        ((curPage == 0) ? num * 2 : num), mValue, null, mSort,
                        languageToLoad, getActivity());
                // Because the first request took 20 rows, curPage jumps to 1 here; the next
                // onPreExecute then makes it 2 with start 20, right after the rows already loaded.
                if (curPage == 0)
                    curPage++;

                return ListStuct;
            }

            @Override
            protected void onPostExecute(RingtonesStuct[] result) {
                super.onPostExecute(result);

                if (getActivity() != null && !getActivity().isFinishing()) {

                    // A null result from a failed request adds nothing and keeps the footer.
                    // curPage goes back and isUpdate is still cleared, so the next idle scroll
                    // near the end asks for the same page again.
                    if (result != null) {
                        // New rows are appended in server order after the existing ones.
                        for (int i = 0; i < result.length; i++)
                            ringtoneList.add(result[i]);

                        // Creates the adapter if none exists; otherwise passes it a new array copy
                        // of the whole accumulated list.
                        if (adapterRingtones == null) {
                            adapterRingtones = new AdapterRingtones(getActivity(), ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), false);
                            listRingtone.setAdapter(adapterRingtones);
                        } else {
                            adapterRingtones.updateList(ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]));
                        }
                    } else {
                        // For example, a failed request with start 20 and num 10 resets curPage to
                        // 1, so the retry again gets page 2 and start 20; a failed first request
                        // resets it to -1, so the retry again asks for the doubled first page.
                        curPage = start / num - 1;
                    }

                    // An empty page marks the end of the data, so the loading footer is removed.
                    if (result != null && result.length == 0) {
                        try {
                            listRingtone.removeFooterView(footer);
                        } catch (Exception e) {

                        }
                    }

                    // Cleared only while the activity is alive; the scroll listener may then start
                    // the next load.
                    isUpdate = false;

                }
            }
        };

        // From Honeycomb on the thread-pool executor lets this load run alongside other tasks
        // instead of waiting behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new RingtonesStuct[0][]);
        else
            task.execute(new RingtonesStuct[0][]);

    }

}
