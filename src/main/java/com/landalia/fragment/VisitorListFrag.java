/*
 * Shows the visitors a device has been shared with and keeps that list and its counters in step
 * with changes. The GetGuestListResult and Contact come from the fragment arguments, and the one
 * getGuestList object feeds both the adapter and the counters. Tapping a visitor opens
 * VisitorPermissionSetActivity with request code 1. Result code 100 removes that visitor, and 200
 * copies its edited permission and name back. The share button hands off to the host activity only
 * while share slots remain. Deleting goes through the account API, and on success it removes the
 * visitor the same way result code 100 does.
 */
package com.landalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.activity.ShareAndVisitorListActivity;
import com.landalia.activity.VisitorPermissionSetActivity;
import com.landalia.adapter.VisitorListAdapter;
import com.landalia.data.Contact;
import com.landalia.global.MyApp;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.NormalDialog;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.HttpResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.config.AccountApi;

import java.util.List;

public class VisitorListFrag extends BaseFragment implements View.OnClickListener {
    private Context context;
    private Button bt_share;
    private Button bt_shared_number;
    private Button bt_can_share_number;
    private TextView tx_deviceName;


    /**
     * Set by a cast in onCreateView, so attaching this fragment to any other activity throws
     * ClassCastException there.
     */
    private ShareAndVisitorListActivity mActivity;


    RecyclerView recyclerView;
    VisitorListAdapter adapter;


    /**
     * The single model behind both the list and the counter buttons. Result handling and deletion
     * change it in place and then ask the adapter to redraw.
     */
    GetGuestListResult getGuestList;

    private Contact contact;
    ConfirmDialog limitDialog;
    ConfirmOrCancelDialog deleteDialg;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor_list, container, false);
        context = getActivity();
        mActivity = (ShareAndVisitorListActivity) getActivity();
        // The arguments must hold "GetGuestListResult", because initUI and setShareNumber use it
        // without a null check. The contact may be null for the device label, but deleteVisitor
        // reads contact.contactId.
        getGuestList = (GetGuestListResult) getArguments().getSerializable("GetGuestListResult");
        contact= (Contact) getArguments().getSerializable("contact");
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        bt_share = (Button) view.findViewById(R.id.bt_share);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        bt_shared_number = (Button) view.findViewById(R.id.bt_shared_number);
        bt_can_share_number = (Button) view.findViewById(R.id.bt_can_share_number);
        tx_deviceName= (TextView) view.findViewById(R.id.tx_deviceName);
        bt_share.setOnClickListener(this);

        adapter = new VisitorListAdapter(context, getGuestList.getGuestList());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        adapter.setItemOnclickListener(new VisitorListAdapter.itemOnclickListener() {
            @Override
            public void onItemClick(GetGuestListResult.GuestListBean guestListBean, int position) {
                // The old status is read before it is overwritten with "2". Only an entry whose
                // status was 1 triggers a redraw, so a status-1 visitor shows as changed at once
                // and the others are not redrawn.
                int status= guestListBean.getStatus();
                guestListBean.setStatus("2");
                if(status==1){
                    adapter.notifyDataSetChanged();;
                }
                Intent intent = new Intent(context, VisitorPermissionSetActivity.class);
                intent.putExtra("visitor", guestListBean);
                intent.putExtra("contact", contact);
                intent.putExtra("getGuestList", getGuestList);

                // Request code 1 is the only code that onActivityResult handles.
                startActivityForResult(intent, 1);

            }

            @Override
            public void delete(GetGuestListResult.GuestListBean guestListBean, int position) {
            }
        });
        setShareNumber();
    }

    /**
     * Reads both counts again from getGuestList rather than keeping its own, so it is called after
     * every change to the list.
     */
    private void setShareNumber() {
        bt_shared_number.setText(getGuestList.getGuestCount() + "");
        bt_can_share_number.setText(getGuestList.getCanShareCount() + "");

        if (contact != null) {
            tx_deviceName.setText(getResources().getString(R.string.tab_device) + ":" + contact.contactName);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_share:
                // With a can-share count of 0 or below, the limit dialog opens instead of the
                // share flow.
                if (getGuestList.getCanShareCount() > 0) {
                    mActivity.showShareDevice();
                } else {
                    showVisitorLimitDialog();
                }
                break;
        }
    }


    private void showVisitorLimitDialog() {
        // Skips creation while a limit dialog is already showing, which stops a second one
        // stacking on top. A dismissed dialog is replaced with a new one.
        if (limitDialog == null || !limitDialog.isShowing()) {
            limitDialog = new ConfirmDialog(context);
            limitDialog.setTitle(getResources().getString(R.string.most_add_visitor));
            limitDialog.setGravity(Gravity.TOP);
            limitDialog.setTxButton(getResources().getString(R.string.i_get_it));
            limitDialog.show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 means the visitor was removed on the other screen. Both branches expect
        // a "visitor" extra in data.
        if (requestCode == 1 && resultCode == 100) {
            GetGuestListResult.GuestListBean guestListBean = (GetGuestListResult.GuestListBean) data.getSerializableExtra("visitor");
            getGuestList.removeGuest(guestListBean);
            adapter.notifyDataSetChanged();
            setShareNumber();
        } else if (requestCode == 1 && resultCode == 200) {
            GetGuestListResult.GuestListBean guestListBean = (GetGuestListResult.GuestListBean) data.getSerializableExtra("visitor");
            List<GetGuestListResult.GuestListBean> list = getGuestList.getGuestList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getGuestID().equals(guestListBean.getGuestID())) {
                    // The permission is always copied, but a redraw happens only when the name
                    // differs. A permission-only change updates the model without refreshing the
                    // list.
                    list.get(i).setPermission(String.valueOf(guestListBean.getPermission()));
                    if(!list.get(i).getName().equals(guestListBean.getName())){
                        list.get(i).setName(guestListBean.getName());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Builds a yes/no confirmation. "Yes" dismisses the dialog first and then starts the deletion
     * request for that visitor.
     */
    private void showDeleteVisitorDialog(GetGuestListResult.GuestListBean guestListBean, int position) {
        deleteDialg = new ConfirmOrCancelDialog(context,
                R.color.selector_blue_text_button,
                R.color.selector_gray_text_button);
        deleteDialg.setTitle(getResources().getString(R.string.delete_visitor_prompt));
        deleteDialg.setTextYes(getResources().getString(R.string.delete));
        deleteDialg.setTextNo(getResources().getString(R.string.cancel));
        deleteDialg.setOnYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteDialg.dismiss();
                deleteVisitor(guestListBean, position);

            }
        });
        deleteDialg.setOnNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteDialg.dismiss();
            }
        });
        deleteDialg.show();
    }


    /**
     * Asks the server to delete the guest for this contact's device. The local list and counters
     * change only after a "0" response, so a failed request leaves the screen as it was.
     */
    public void deleteVisitor(final GetGuestListResult.GuestListBean guestListBean, final int position) {
        AccountApi.AccountApiHolder.getInstance().deleteGuestInfo2(contact.contactId, guestListBean.getGuestID(), new SubscriberListener<HttpResult>() {
            @Override
            public void onStart() {
                // The loading dialog times out after 30 * 1000 ms, that is 30 seconds, and then
                // shows other_was_checking. Cancelling runs an empty handler.
                showLoadingDialog(0, new NormalDialog.OnNormalDialogTimeOutListner() {
                    @Override
                    public void onTimeOut() {
                        T.showShort(context, R.string.other_was_checking);
                    }
                }, new NormalDialog.OnCustomCancelListner() {
                    @Override
                    public void onCancle(int type) {

                    }
                }, 30 * 1000);
            }

            @Override
            public void onNext(HttpResult httpResult) {
                hindLoadingDialog();
                // A toast-command response is shown as is and takes precedence over the error code
                // switch.
                if (Utils.isTostCmd(httpResult)) {
                    T.showLong(context, Utils.GetToastCMDString(httpResult));
                } else {
                    switch (httpResult.getError_code()) {
                        case "0":
                            getGuestList.removeGuest(guestListBean);
                            adapter.notifyDataSetChanged();
                            setShareNumber();
                            break;
                        // A session error is not handled here. It is broadcast app-wide as the
                        // SESSION_ID_ERROR action through MyApp.app.
                        case "10902012":
                            Intent intent = new Intent();
                            intent.setAction("com.valtatro.SESSION_ID_ERROR");
                            MyApp.app.sendBroadcast(intent);
                            break;
                        default:
                            T.showLong(context, Utils.getErrorWithCode(R.string.operator_error, httpResult.getError_code()));
                            break;
                    }
                }
            }

            @Override
            public void onError(String errorCode, Throwable e) {
                // Transport errors also close the loading dialog and show the code inside the
                // generic operator error text.
                hindLoadingDialog();
                T.showShort(context, Utils.getErrorWithCode(R.string.operator_error, errorCode));
            }
        });
    }

}
