/*
 * Shows country codes in an ExpandableListView grouped by first letter: the constructor hands
 * every bean to PinYinSort's hash list, and each group and child is then read back from it by
 * index. Group headers show the first character of the group's first country name, and child rows
 * show a name and code. Tapping a child broadcasts the chosen bean and finishes the hosting
 * SearchListActivity, while an optional onListener is told the letter of each group whose first
 * child is bound.
 */
package com.landalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.SearchListActivity;
import com.landalia.entity.CountryCode;
import com.landalia.utils.LanguageComparator_CN;
import com.landalia.utils.PinYinSort;

import java.util.List;

public class SearchListAdapter extends BaseExpandableListAdapter {
    /**
     * Holds the grouped data; every group and child lookup goes through its hash list, and
     * getAssort exposes it to callers.
     */
    private PinYinSort assort = new PinYinSort();
    private LanguageComparator_CN cnSort = new LanguageComparator_CN();
    private Context context;
    private LayoutInflater inflater;
    private String[] data;
    private onListener listener;

    List<CountryCode.CountryCodeBean> list;

    public SearchListAdapter(Context context, String[] object) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        data = object;
        sort();
    }

    public SearchListAdapter(Context context, List<CountryCode.CountryCodeBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        sort();
    }

    /**
     * Adds the beans to the hash list in list order, and returns without adding anything when list
     * is null.
     */
    private void sort() {
        if (list == null) return;
        for (CountryCode.CountryCodeBean bean : list) {
            assort.getHashList().add(bean);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return assort.getHashList().getValueIndex(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflated only when no row is offered for reuse; the two text views are still looked up
        // on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_searchlist_item, null);
        }
        TextView tx_name = (TextView) convertView.findViewById(R.id.name);
        TextView country_count=(TextView)convertView.findViewById(R.id.county_count);
        final CountryCode.CountryCodeBean info= (CountryCode.CountryCodeBean) assort.getHashList().getValueIndex(groupPosition, childPosition);
        tx_name.setText(info.getCountryName());
        country_count.setText(info.getCountryCode());
        // The handler is rebuilt on each bind so it captures this row's bean. The context must be
        // a SearchListActivity, because the handler casts it to finish that screen right after
        // broadcasting the bean under the CountryCodeBean extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent("com.valtatro.ACTION_COUNTRY_CHOOSE");
                intent.putExtra("CountryCodeBean",info);
                context.sendBroadcast(intent);
                ((SearchListActivity)context).finish();
            }
        });
        // Runs whenever child 0 of a group is bound, passing position 0 and that group's letter
        // from getFirstChar.
        if (childPosition == 0&&listener!=null) {
            listener.onSelect(childPosition,assort.getFirstChar(info.getCountryName()));
        }

        // A country named other keeps its name but shows no code; this runs after the code was
        // set, so it overwrites it with an empty string.
        if(info.getCountryName().equals("other")){
            country_count.setText("");
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return assort.getHashList().getValueListIndex(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return assort.getHashList().getValueListIndex(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return assort.getHashList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.title_search_list, null);
            // A clickable header takes taps itself, so tapping a letter does not collapse or
            // expand its group.
            convertView.setClickable(true);
        }
        // The header letter comes from child 0, so each group must hold at least one child; a ?
        // result is shown as a blank header.
        String firstChar = assort.getFirstChar(((CountryCode.CountryCodeBean) assort.getHashList().getValueIndex(groupPosition, 0)).getCountryName());
        TextView tv = (TextView) convertView.findViewById(R.id.name);
        if (!firstChar.equals("?")) {
            tv.setText(firstChar);
        } else {
            tv.setText("");
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public PinYinSort getAssort() {
        return assort;
    }

    public void setOnListener(onListener listener) {
        this.listener = listener;
    }

    /**
     * Callback receiving the position and letter of the group whose first row was just bound.
     */
    public static interface onListener {
        void onSelect(int pos, String code);
    }
}
