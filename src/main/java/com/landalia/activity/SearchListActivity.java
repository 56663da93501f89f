/*
 * Keeps the full country list in allCountries and rebuilds the shown list from it on every edit of
 * the search box. showList filters the beans, sets a fresh SearchListAdapter and expands each of
 * its groups, so the list always shows open.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.valtatro.R;
import com.landalia.adapter.SearchListAdapter;
import com.landalia.entity.CountryCode;
import com.landalia.global.CountryCodeList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country code picker, grouped by first letter. A tap on a country is handled by SearchListAdapter:
 * it broadcasts ACTION_COUNTRY_CHOOSE with the chosen bean and closes this screen. The search box
 * keeps the countries whose name or code contains the typed text.
 */
public class SearchListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private EditText et_search;
    private ExpandableListView elv_country;
    /**
     * Read once in onCreate; filtering builds new lists and never changes this one.
     */
    private List<CountryCode.CountryCodeBean> allCountries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        allCountries = CountryCodeList.getInstance().getCountryCodeList();
        back_btn = (ImageView) findViewById(R.id.back_btn);
        et_search = (EditText) findViewById(R.id.et_search);
        elv_country = (ExpandableListView) findViewById(R.id.elv_country);
        back_btn.setOnClickListener(this);
        // Groups stay open; a tap on a letter header does nothing.
        elv_country.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so a group cannot be collapsed.
                return true;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a box holding only spaces shows every country.
                showList(s.toString().trim());
            }
        });
        // An empty key shows the whole list at start.
        showList("");
    }

    private void showList(String key) {
        List<CountryCode.CountryCodeBean> list = new ArrayList<CountryCode.CountryCodeBean>();
        // Names match case-insensitively under the default locale: "fra" keeps a country named
        // "France". Codes match case-sensitively by containment, so typing 44 keeps any code
        // containing 44.
        String lowerKey = key.toLowerCase(Locale.getDefault());
        for (CountryCode.CountryCodeBean bean : allCountries) {
            // An empty key keeps every bean; a null code only fails the code test.
            if (TextUtils.isEmpty(key)
                    || bean.getCountryName().toLowerCase(Locale.getDefault()).contains(lowerKey)
                    || (bean.getCountryCode() != null && bean.getCountryCode().contains(key))) {
                list.add(bean);
            }
        }
        // A new adapter for each edit, built from the filtered list.
        SearchListAdapter adapter = new SearchListAdapter(this, list);
        elv_country.setAdapter(adapter);
        // Expands each group of the new adapter so every match is visible.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elv_country.expandGroup(i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public int getActivityInfoId() {
        return 23;
    }
}
