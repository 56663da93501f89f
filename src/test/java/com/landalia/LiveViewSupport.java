package com.landalia;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.landalia.activity.LoginActivity;
import com.landalia.activity.LogoActivity;
import com.landalia.activity.MainActivity;
import com.landalia.data.Contact;
import com.landalia.entity.Account;
import com.landalia.global.AccountPersist;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.p2p.core.sim.SimDevices;
import com.valtatro.AppTestSupport;
import com.valtatro.R;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** The live-view tests' way in: the home screen of a logged-in account, a device in its list, a tap on its row. */
public final class LiveViewSupport {
    private LiveViewSupport() {
    }

    /** From the start, logged out: LogoActivity → MainActivity → LoginActivity → the demo account logs in → MainActivity. */
    public static MainActivity home(Context app) {
        NpcCommon.mThreeNum = "";
        AccountPersist.getInstance().setActiveAccount(app, new Account());
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        LoginActivity login = AppTestSupport.next(AppTestSupport.next(logo, MainActivity.class), LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Demo1234pass");
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the permission request of the login screen
        }
        AppTestSupport.tap(login.findViewById(R.id.btn_login));
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return AppTestSupport.next(login, MainActivity.class);
    }

    /** A device added to the account's list with its stored password, once the device's status answer (state and kind) is in. */
    public static Contact device(String id, String pwd, int online) {
        Contact c = new Contact();
        c.contactId = id;
        c.contactName = "Camera " + id;
        c.contactPassword = pwd;
        c.onLineState = -1;
        FList.getInstance().insert(c);
        AppTestSupport.waitFor(() -> c.onLineState == online);
        SimDevices.awaitCallbacks();
        return c;
    }

    /** A device of the logged-in account's list, once the device's status answer (state and kind) is in. */
    public static Contact listed(String id) {
        AppTestSupport.waitFor(() -> FList.getInstance().isContact(id) != null && FList.getInstance().isContact(id).onLineState == 1);
        SimDevices.awaitCallbacks();
        return FList.getInstance().isContact(id);
    }

    /** A tap on the device's row of the home screen's list: the live view the device's kind asks for. */
    public static <T extends Activity> T watch(MainActivity home, Contact c, Class<T> screen) {
        ListView list = (ListView) home.findViewById(R.id.lv_contact);
        AppTestSupport.waitFor(() -> row(list, c) >= 0);
        int row = row(list, c);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        return AppTestSupport.next(home, screen);
    }

    /** the row showing this device as the list has it now */
    private static int row(ListView list, Contact c) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == c) {
                return i;
            }
        }
        return -1;
    }

    /** Lets the device's answers and the screens' reactions to them run. */
    public static void idle() {
        SimDevices.awaitCallbacks();
        AppTestSupport.waitFor(() -> true);
    }

    /** The first view of a class inside a view tree, null when there is none. */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
