/*
 * Shows countries in an indexed list and in a search list, and finishes with RESULT_OK once a
 * country is tapped in either one. The countries come from the EXT_COUNTRY_LIST intent extra or,
 * if that is absent or empty, from CountryManager. Each result carries the chosen CountryInfo
 * under EXT_SELECTED_COUNTRY and the same country array under EXT_COUNTRY_LIST. The country passed
 * in under EXT_SELECTED_COUNTRY is marked and scrolled into view near the top.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.country.CountryManager;
import fentario.mchatcore.model.CountryInfo;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.SelectCountryAdapter;
import fentario.mchatcore.ui.adapter.SelectCountrySearchAdapter;
import fentario.mchatcore.ui.view.PinyinListViewGroup;
import fentario.mchatcore.ui.view.SearchListView;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class SelectCountryActivity extends BaseActivity implements ITaskHandler {

    /**
     * Carries a CountryInfo in both directions: the previously chosen country in the starting
     * intent and the newly chosen one in the result.
     */
    public static final String EXT_SELECTED_COUNTRY = "EXT_SELECTED_COUNTRY_CODE";
    public static final String EXT_COUNTRY_LIST = "EXT_COUNTRY_LIST";

    private SelectCountryAdapter mCountrySelectAdapter;
    /**
     * The array actually shown, whether passed in or loaded from CountryManager; both click
     * handlers return it.
     */
    private CountryInfo[] fCountriesToReturn = null;
    private SearchListView mCountrySearchListView;

    @Override
    public void handlerTask(int msg, int arg1, int arg2, Object obj) {

    }

    @Override
    protected void onResume() {
        UpdateActionBar();
        super.onResume();
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_select_country);

        PinyinListViewGroup countrySelectListView = (PinyinListViewGroup) this.findViewById(R.id.single_select_list);
        mCountrySearchListView = (SearchListView) this.findViewById(R.id.single_search_select_list);

        // get country list by Intent
        Intent intent = getIntent();
        Parcelable[] parcelables = intent.getParcelableArrayExtra(EXT_COUNTRY_LIST);
        CountryInfo[] countries = null;

        if (parcelables != null) {
            // getParcelableArrayExtra yields Parcelable[], which cannot be cast to CountryInfo[];
            // copyOf builds a CountryInfo[] and throws ArrayStoreException if any element is not a
            // CountryInfo.
            countries = Arrays.copyOf(parcelables, parcelables.length, CountryInfo[].class);
        }
        getResources();
        // A null or zero-length extra both fall back to the countries from CountryManager.
        if (null == countries || 0 == countries.length) {
            countries = CountryManager.getIns().getBuildingCountries();
        }
        fCountriesToReturn = countries;
        // Both adapters are given this one list.
        ArrayList<CountryInfo> champs = new ArrayList<CountryInfo>(countries.length);
        Collections.addAll(champs, countries);
        mCountrySelectAdapter = new SelectCountryAdapter(this);
        mCountrySelectAdapter.setData(champs);
        countrySelectListView.setAdapter(mCountrySelectAdapter);

        SelectCountrySearchAdapter searchAdapter = new SelectCountrySearchAdapter(this);
        searchAdapter.setData(champs);
        mCountrySearchListView.setAdapter(searchAdapter);
        mCountrySearchListView.setOnSearchListViewListener(new SearchListView.OnSearchListViewListener() {
            @Override
            public void onItemClick(Object data) {
                CountryInfo item = (CountryInfo) data;
                Intent intent = new Intent();
                intent.putExtra(EXT_SELECTED_COUNTRY, item);
                intent.putExtra(EXT_COUNTRY_LIST, fCountriesToReturn);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onClickFadeView() {
            }
        });
        // The activity opens in the plain list mode, with search off.
        mCountrySearchListView.setSearchStatus(false);
        mCountrySearchListView.resetEmptyStr(TSLProxy.trans("No Result Found."));
        countrySelectListView.setOnItemClickListener(mOnSelectItemClickListener);
        //find previous selected value
        CountryInfo selectedCountry = intent.getParcelableExtra(EXT_SELECTED_COUNTRY);
        // setSelectCountryCode returns the marked country's row, or -1 when nothing matches; the
        // row is then placed 40 dp below the top, for example 80 px at density 2.0.
        int topIndex = mCountrySelectAdapter.setSelectCountryCode(selectedCountry);
        if (topIndex > -1) {
            countrySelectListView.setSelectionFromTop(topIndex, (int) (40.f * Configs.GetScreenDensity()));
        }
        // The empty view is added to the list's parent with centered, full-size FrameLayout
        // params, so it fills the list's area when there are no rows.
        ViewGroup emptyView = Util.generateEmptyView(this, R.drawable.ic_sticker_search, TSLProxy.trans("No Result Found."));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        ((ViewGroup) countrySelectListView.getParent()).addView(emptyView, layoutParams);
        countrySelectListView.setEmptyView(emptyView);
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Select Country");
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }


    /**
     * A position with no CountryInfo yields null and is ignored; otherwise the result is built
     * just as in the search list handler.
     */
    private AdapterView.OnItemClickListener mOnSelectItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CountryInfo selectedItem = mCountrySelectAdapter.getItemData(position);
            if (selectedItem != null) {
                Intent intent = new Intent();
                intent.putExtra(EXT_SELECTED_COUNTRY, selectedItem);
                intent.putExtra(EXT_COUNTRY_LIST, fCountriesToReturn);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
}
