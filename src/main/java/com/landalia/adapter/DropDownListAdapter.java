/*
 * Adapter that draws each DropDownItemBean as its name plus a mark icon shown only when isSelected
 * is true. It keeps its own copy of the items, which freshData replaces.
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
import com.landalia.entity.DropDownItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a drop-down list: the item's name, marked when it is the selected one.
 */
public class DropDownListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A private list filled with the caller's items, so later changes to the caller's list do not
     * show until freshData is called.
     */
    private final List<DropDownItemBean> data = new ArrayList<DropDownItemBean>();

    public DropDownListAdapter(Context context, List<DropDownItemBean> data) {
        this.context = context;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void freshData(List<DropDownItemBean> newData) {
        data.clear();
        if (newData != null) {
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself; changing it alters what the next redraw shows.
     */
    public List<DropDownItemBean> getContentData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DropDownItemBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drop_down, parent, false);
        }
        DropDownItemBean item = data.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_item_name);
        ImageView selected = (ImageView) convertView.findViewById(R.id.iv_item_selected);
        name.setText(item.getItemName());
        // The name view's selected state and the icon both follow the item on every bind, so a
        // reused row never keeps an old mark.
        name.setSelected(item.isSelected());
        selected.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
