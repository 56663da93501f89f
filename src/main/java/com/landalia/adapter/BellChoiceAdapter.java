/*
 * Adapter for a single-choice list of names held as string maps. Rows are recycled through a
 * ViewHolder kept in the view tag. The tick, and with TYPE_HIGHLIGHT also the blue text, follows
 * whichever position setCheckedId last stored.
 */
package com.landalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single-choice list: each entry is a map with "bellName" (the text) and "bellId"; the row at
 * setCheckedId's position shows the tick.
 */
public class BellChoiceAdapter extends BaseAdapter {
    /** the checked name is drawn in the highlight colour as well */
    public static final int TYPE_HIGHLIGHT = 1;

    private Context context;
    private ArrayList<HashMap<String, String>> items;
    private int type;
    /**
     * A position, not a bellId; -1 leaves every row unticked.
     */
    private int checkedId = -1;

    public BellChoiceAdapter(Context context, ArrayList<HashMap<String, String>> items, int type) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getView work on it.
        this.items = items == null ? new ArrayList<HashMap<String, String>>() : items;
        this.type = type;
    }

    /** position of the checked row, -1 for none */
    public void setCheckedId(int checkedId) {
        // Only stores the value; the rows change once the caller calls notifyDataSetChanged.
        this.checkedId = checkedId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        try {
            // Uses bellId as the row id; a missing or non-numeric id, such as "abc", falls back to
            // the position.
            return Long.parseLong(items.get(position).get("bellId"));
        } catch (Exception e) {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_bell_choice_item, parent, false);
            holder = new ViewHolder();
            holder.tx_bell_name = (TextView) convertView.findViewById(R.id.tx_bell_name);
            holder.iv_choice = (ImageView) convertView.findViewById(R.id.iv_choice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        boolean checked = position == checkedId;
        holder.tx_bell_name.setText(items.get(position).get("bellName"));
        holder.iv_choice.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        // Both colours are set on each bind because rows are recycled; other types keep the
        // layout's colour.
        if (type == TYPE_HIGHLIGHT) {
            holder.tx_bell_name.setTextColor(context.getResources().getColor(
                    checked ? R.color.text_color_blue : R.color.text_color_black));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tx_bell_name;
        ImageView iv_choice;
    }
}
