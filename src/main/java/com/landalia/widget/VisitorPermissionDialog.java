/*
 * Dialog that lists permission items with a switch each and returns the edited list on save.
 * Tapping a visible switch flips the item's state between 0 and 1 and sets the switch mode to
 * match, changing the caller's list in place. Save hands that same list to the listener without
 * closing the dialog, while cancel closes it and then notifies the listener. The views used by the
 * setters are only found when the list constructor runs init.
 */
package com.landalia.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.adapter.VisitorPermissionAdapter;
import com.landalia.entity.PermissionItem;
import com.landalia.utils.Utils;

import java.util.List;

public class VisitorPermissionDialog extends BaseDialog {
    private Context context;
    private RecyclerView recyclerView;
    /**
     * The caller's list, not a copy; toggles change its items and saveClick receives it.
     */
    private List<PermissionItem> list;
    private VisitorPermissionAdapter adapter;
    private TextView dialogTitleTV;
    private TextView tx_cancel;
    private TextView tx_save;
    private onButtonClick listener;

    public VisitorPermissionDialog(Context context, List<PermissionItem> list) {
        super(context, R.style.dialog);
        this.context = context;
        this.list = list;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_visitor_permission);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new VisitorPermissionAdapter(context, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // With more than six items the list is capped at six 45dp rows, so 8 items get 270dp and
        // scroll; six or fewer keep the layout's height.
        if (list.size() > 6)
            recyclerView.getLayoutParams().height = Utils.dip2px(context, 45 * 6);

        adapter.setOnItemClickListener(new VisitorPermissionAdapter.OnItemClickListener() {
            @Override
            public void onSwitchClick(SwitchView switchView, PermissionItem item, int permission)
            {
                // mode 0 means the switch is hidden
                if (switchView.getModeStatde() != 0)
                {
                    // State 0 becomes 1 with switch mode 1, and state 1 becomes 0 with mode 2; any
                    // other state is left unchanged.
                    if (item.getSwitchState() == 0)
                    {
                        item.setSwitchState(1);
                        switchView.setModeStatde(1);

                    }
                    else if (item.getSwitchState() == 1)
                    {
                        item.setSwitchState(0);
                        switchView.setModeStatde(2);
                    }
                    // Rebinds every row so the toggled switch redraws from the changed item.
                    adapter.notifyDataSetChanged();
                }
            }

        });
        tx_cancel = (TextView) findViewById(R.id.tx_cancel);
        tx_save = (TextView) findViewById(R.id.tx_save);
        tx_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.cancleClick();
                }
            }
        });
        tx_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save leaves the dialog open; the listener gets the list with every toggle made
                // so far and decides whether to dismiss.
                if (listener != null) {
                    listener.saveClick(v, list);
                }
            }
        });
        dialogTitleTV  = (TextView) findViewById(R.id.permission_dialog_title);
    }

    /**
     * Unlike the list constructor, this one sets no content view and does not run init, so the
     * views, adapter and list stay unset.
     */
    public VisitorPermissionDialog(Context context, int themeResId,Context ctxt) {
        super(context, themeResId);
        this.context = ctxt;
    }

    /**
     * A null or empty title keeps the layout's own title text.
     */
    public void setDialogTitle(String dialogTitle){
        if (!TextUtils.isEmpty(dialogTitle)){
            dialogTitleTV.setText(dialogTitle);
        }
    }



    public void setRightBTText(String text) {
        if (!TextUtils.isEmpty(text)) {
            tx_save.setText(text);
        }
    }

    /**
     * Callbacks for the two buttons; saveClick receives the tapped view and the edited list.
     */
    public interface onButtonClick {

        void saveClick(View v, List<PermissionItem> list);

        void cancleClick();

    }

    public void setListener(onButtonClick listener) {
        this.listener = listener;
    }
}
