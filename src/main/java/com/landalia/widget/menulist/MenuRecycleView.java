/*
 * Shows a sorted vertical list of ready-made MenuItemView objects in a RecyclerView. datas holds
 * the views themselves, and each view holder is an empty LinearLayout. Binding moves the
 * MenuItemView at that position into the holder, detaching it from any earlier parent first.
 * Callers change datas through setDatas, addItem or clearDatas, and each of these refreshes the
 * whole adapter with notifyDataSetChanged.
 */
package com.landalia.widget.menulist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuRecycleView<T> extends RecyclerView {
    private Context context;
    private MyAdapter myAdapter;
    /**
     * Static, so one value is shared by every instance; onBindViewHolder writes the position here
     * before reading datas.
     */
    private static int index = 0;
    private List<MenuItemView> datas = new ArrayList<MenuItemView>();

    public MenuRecycleView(Context context) {
        this(context, null);
    }

    public MenuRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // A LinearLayoutManager with default arguments lays items out vertically.
        setLayoutManager(new LinearLayoutManager(context));
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        myAdapter = new MyAdapter();
        setAdapter(myAdapter);
    }

    /**
     * Replaces the whole list; a null argument throws from addAll, and sorting uses MenuItemView's
     * natural order. Unlike addItem, this leaves item bottom margins as they are.
     */
    public void setDatas(List<MenuItemView> view) {
        if (null != datas && datas.size() > 0) {
            datas.clear();
        }
        datas.addAll(view);
        Collections.sort(datas);//排序
        myAdapter.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return datas.size() <= 0;
    }

    /**
     * Ignores a view whose getFunType equals that of an existing item, compared with ==. After
     * sorting, every item except the last gets a bottom margin of 15 and the last gets 0, so three
     * items get 15, 15 and 0.
     */
    public void addItem(MenuItemView view) {
        for (MenuItemView item : datas) {//如果列表中已有该item则不需再添加
            if (view.getFunType() == item.getFunType()) {
                return;
            }
        }
        datas.add(view);
        Collections.sort(datas);
        for (int i = 0; i < datas.size() - 1; i++) {
            datas.get(i).setMarginBottom(15);
        }
        datas.get(datas.size() - 1).setMarginBottom(0);
        myAdapter.notifyDataSetChanged();
    }

    public void clearDatas() {
        datas.clear();
        myAdapter.notifyDataSetChanged();
    }


    /**
     * Returning false without calling super means key events are not dispatched to this list or
     * its children.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }


    public void notifyDataChange() {
        myAdapter.notifyDataSetChanged();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MViewHolder> {
        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder is a bare LinearLayout; its content is supplied on bind.
            LinearLayout ll = new LinearLayout(context);
            MViewHolder vh = new MViewHolder((View) ll);
            return vh;
        }

        @Override
        public void onBindViewHolder(MViewHolder holder, int position) {
            index = position;

            MenuItemView menuItemView = datas.get(index);
            // Old content is removed because a recycled holder still contains the view it showed
            // last time.
            if (holder.menuItemView.getChildCount() > 0) {
                holder.menuItemView.removeAllViews();
            }
            // A view can have only one parent, and addView throws if it already has one, so the
            // MenuItemView is first detached from whichever holder showed it before.
            if (menuItemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) menuItemView.getParent()).removeView(menuItemView);
            }
            holder.menuItemView.addView(menuItemView);
        }


        @Override
        public int getItemCount() {
            return datas.size();
        }

        class MViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout menuItemView;

            public MViewHolder(View itemView) {
                super(itemView);
                menuItemView = (LinearLayout) itemView;
            }
        }

    }
}
