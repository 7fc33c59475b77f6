/*
 * Shows a list of ringtone categories fetched from the server and opens CategoryViewActivity for
 * the tapped one. onCreateView builds the list with a loading footer and an adapter over the
 * still-empty categoriesStructs array, then starts getCategories. The background task requests the
 * categories address with the device language, parses the JSON with Gson and stores the array in
 * categoriesStructs. onPostExecute hands the result to the adapter and removes the footer. The
 * click handler indexes categoriesStructs by position, so a tap only works after a successful load
 * has filled that field.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URI;
import java.util.Locale;

import teldero.popular.ringtones.HttpRequest;
import teldero.popular.ringtones.R;
import teldero.popular.ringtones.activity.CategoryViewActivity;
import teldero.popular.ringtones.adapters.AdapterCategories;
import teldero.popular.ringtones.struct.CategoriesList;
import teldero.popular.ringtones.struct.CategoriesStruct;

/**
 * Фрагмент, который позволяет выбрать категорию рингтонов
 */

public class CategoriesFragment extends Fragment {

    private ListView categoriesList;
    /**
     * Null until the background task parses a response, and the same array the task returns to the
     * adapter, so click positions map straight onto it.
     */
    private CategoriesStruct[] categoriesStructs;
    private AdapterCategories adapterCategories;
    private View footer;

    public static CategoriesFragment newInstance() {
        CategoriesFragment fragment = new CategoriesFragment();
        return fragment;
    }

    public CategoriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ringtones_list, null);

        // The list has no header views, so a click position is used as the array index without
        // adjustment.
        categoriesList = (ListView) view.findViewById(R.id.RINGTONES_LIST);

        categoriesList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        Intent i = new Intent(getActivity(),
                                CategoryViewActivity.class);
                        // Only the category name travels to CategoryViewActivity, under the
                        // "category" extra.
                        i.putExtra("category",
                                categoriesStructs[position].category_name);
                        startActivity(i);

                    }
                });

        footer = getActivity().getLayoutInflater().inflate(
                R.layout.footer_loading, null);
        // Passing false makes the footer a non-selectable loading row; it is added before
        // setAdapter because older ListView versions accept footers only before an adapter is set.
        categoriesList.addFooterView(footer, null, false);

        // On first creation categoriesStructs is still null here; the adapter receives the real
        // data later through updateList.
        adapterCategories = new AdapterCategories(getActivity(),
                categoriesStructs);
        categoriesList.setAdapter(adapterCategories);

        getCategories();

        return view;
    }

    @SuppressLint("NewApi")
    private void getCategories() {

        AsyncTask<CategoriesStruct[], Void, CategoriesStruct[]> task = new AsyncTask<CategoriesStruct[], Void, CategoriesStruct[]>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected CategoriesStruct[] doInBackground(
                    CategoriesStruct[]... params) {

                CategoriesStruct[] itemStruct = null;
                try {

                    // Only the language code goes into the query, for example "en", giving
                    // url_base + urlCategories + "?loc=en".
                    String languageToLoad = Locale.getDefault().getLanguage();

                    HttpRequest req = new HttpRequest();
                    String str = req.GET(URI.create(getString(R.string.url_base)
                            + getString(R.string.urlCategories) + "?loc="
                            + languageToLoad));

                    // A null body from GET leaves itemStruct null, which onPostExecute treats as a
                    // connection error.
                    if (str != null) {
                        Gson gson = new Gson();
                        CategoriesList categoriesList = gson.fromJson(str,
                                CategoriesList.class);
                        // Written on the background thread; the click handler reads this field
                        // later on the main thread.
                        categoriesStructs = categoriesList.categories;
                        itemStruct = categoriesList.categories;
                    }

                } catch (Exception e) {
                    // Any failure, such as a malformed address or unparsable JSON, ends with a
                    // null result rather than a crash.
                    e.printStackTrace();
                }

                return itemStruct;
            }

            @Override
            protected void onPostExecute(CategoriesStruct[] result) {
                super.onPostExecute(result);

                // Skips all view work when the fragment is detached or its activity is closing,
                // since getActivity would be null or the views gone.
                if (getActivity() != null && !getActivity().isFinishing()) {

                    // The toast is only a notice; the adapter is still updated below with the null
                    // result and the footer is still removed.
                    if (result == null) {
                        Toast.makeText(getActivity(),
                                getText(R.string.error_internet_connecton),
                                Toast.LENGTH_SHORT).show();
                    }

                    adapterCategories.updateList(result);

                    // Exceptions from removing the footer are swallowed so a failed removal cannot
                    // break the update.
                    try {
                        categoriesList.removeFooterView(footer);
                    } catch (Exception e) {

                    }

                }
            }
        };

        // From Honeycomb on, plain execute runs tasks one after another, so the thread-pool
        // executor lets this load run alongside other tasks; the empty array only fills the
        // varargs parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new CategoriesStruct[0][]);
        else
            task.execute(new CategoriesStruct[0][]);

    }

}
