/*
 * Drives the app under Robolectric as two accounts, the device's owner and a guest, against a
 * local account server and the simulated devices, both reset around each test. Users reach each
 * screen by tapping, which queues an Intent. next() checks that Intent's target and builds the
 * activity from it, recording the controller so finished screens can be destroyed. Switching users
 * mid-test is another logIn call, which resets the stored account while earlier screens stay
 * alive. Assertions compare the server's share and guest records with the guest's local contact.
 */
package com.landalia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.MonitorActivity;
import com.landalia.data.Contact;
import com.landalia.entity.Account;
import com.landalia.global.AccountPersist;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.ConfirmOrCancelDialog;
import com.landalia.widget.VisitorPermissionDialog;
import com.landalia.widget.devicecontrol.DeviceControlView;
import com.lele.menulibrary.AddMenuView;
import com.message.MessageManager;
import com.message.ShareMessage;
import com.p2p.core.sim.SimDevices;
import com.valtatro.AppTestSupport;
import com.valtatro.R;
import com.valtatro.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.valtatro.AppTestSupport.tap;
import static com.valtatro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a shared device, sharing it and managing its visitors, with two accounts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * DEVICE is the simulated device every test shares; GUEST is the key the server's guest map
     * uses for the second account, as server.guests(DEVICE).get(GUEST) reads it.
     */
    private static final String DEVICE = "2000001", OWNER = "0600000", GUEST = "0600099";
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;
    /**
     * Every controller built by logIn or next, in order. tearDown walks it to end screens still
     * alive, and next walks it to destroy screens that called finish. Activities a test builds
     * directly with Robolectric are not in it and must be destroyed by that test.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Reloaded here and again in tearDown, so device state and queued notices from another
        // test do not carry over.
        SimDevices.reload();
        server = AppTestSupport.startServer();
        // Granted up front so no runtime permission request stops the camera, storage and audio
        // paths that the live view and the QR image pick go through.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> s : screens) {   // the user leaves: live views end their calls
            // Skips screens that next already destroyed; the others run pause, stop and destroy in
            // lifecycle order.
            if (!s.get().isDestroyed()) {
                s.pause().stop().destroy();
            }
        }
        // The server is stopped only after the screens have ended.
        server.stop();
        SimDevices.reload();
    }

    // ---- the users' way through the app ----

    /** Builds the screen that from started last (of class expected); screens that finished are destroyed. */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the Intent from the shadow's queue, so each start is
        // consumed once; a second next on the same screen needs a second start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume and makes the window visible, so the views the tests
        // look up are laid out.
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
        screens.add(c);
        // Under Robolectric a screen that called finish stays alive until its controller destroys
        // it; this loop does that after every step, as the system would.
        for (ActivityController<? extends Activity> s : screens) {
            if (s.get().isFinishing() && !s.get().isDestroyed()) {
                s.pause().stop().destroy();
            }
        }
        return c.get();
    }

    private <T extends Activity> T await(Activity from, Class<T> expected) {
        // peek leaves the Intent queued for next to take; this covers starts that follow a server
        // answer rather than the tap itself.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** From the start on a phone that keeps no account: LogoActivity → MainActivity → LoginActivity → MainActivity. */
    private MainActivity logIn(String account, String pwd) {
        // Clears the global account number and stores an empty Account, so the app starts with no
        // session; that is why LogoActivity leads to MainActivity and then LoginActivity, as the
        // two next calls check.
        NpcCommon.mThreeNum = "";
        AccountPersist.getInstance().setActiveAccount(app, new Account());
        ActivityController<LogoActivity> start = Robolectric.buildActivity(LogoActivity.class).setup();
        screens.add(start);
        LoginActivity login = next(next(start.get(), MainActivity.class), LoginActivity.class);
        type(login, R.id.et_account, account);
        type(login, R.id.et_pwd, pwd);
        // Drains every Intent queued so far, so the await below sees only the start caused by the
        // login button.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the login screen's permission request
        }
        tap(login.findViewById(R.id.btn_login));
        return await(login, MainActivity.class);
    }

    private MainActivity owner() {
        return logIn("demo@example.com", "Demo1234pass");
    }

    private MainActivity guest() {
        return logIn("neighbour@example.com", "Next1234door");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view for the contact with this id through the adapter, not the one on
     * screen, so it works even before the list is laid out; returns null when the device is not in
     * the list.
     */
    private static View row(MainActivity main, String id) {
        ListView list = (ListView) main.findViewById(R.id.lv_contact);
        for (int i = 0; i < list.getCount(); i++) {
            if (id.equals(((Contact) list.getAdapter().getItem(i)).contactId)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** The device row's button of a DeviceControlView function. */
    private static void rowButton(MainActivity main, String id, int function) {
        // The row appears only once the list has the device, so the wait comes before the lookup.
        waitFor(() -> row(main, id) != null);
        DeviceControlView control = (DeviceControlView) row(main, id).findViewById(R.id.device_control);
        for (int i = 0; i < control.getChildCount(); i++) {
            // Each child of the control carries its Function constant as an Integer tag; the first
            // match is clicked.
            if ((Integer) control.getChildAt(i).getTag() == function) {
                control.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + function + " on the row of " + id);
    }

    /** A tap on the device row opens its live view. */
    private <T extends Activity> T watch(MainActivity main, String id, Class<T> screen) {
        // Every row with the id gets performItemClick, which calls the list's item listener as a
        // user tap would; then the started screen is built.
        ListView list = (ListView) main.findViewById(R.id.lv_contact);
        for (int i = 0; i < list.getCount(); i++) {
            if (id.equals(((Contact) list.getAdapter().getItem(i)).contactId)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return next(main, screen);
    }

    /** "+" on the device list, then the menu entry at position (0 network, 1 shared device, 2 scan). */
    private ChooseAddDeviceWayActivity addMenu(MainActivity main, int position) {
        // The menu is the first AddMenuView child of ll_add. In these tests position 1 leads to
        // AddShareDeviceActivity and position 2 to an image pick.
        tap(main.findViewById(R.id.iv_add));
        ChooseAddDeviceWayActivity menu = next(main, ChooseAddDeviceWayActivity.class);
        ViewGroup root = (ViewGroup) menu.findViewById(R.id.ll_add);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AddMenuView) {
                ((AddMenuView) root.getChildAt(i)).items[position].performClick();
                return menu;
            }
        }
        throw new AssertionError("no add menu");
    }

    /** The share button of the device row, up to the share screen (no visitors yet) with its permission dialog saved. */
    private ShareAndVisitorListActivity shareScreen(MainActivity main) {
        // The share button exists only inside the row's DeviceControlView, so the tap goes through
        // rowButton.
        rowButton(main, DEVICE, DeviceControlView.Function.DEVICE_SHARE);
        ShareAndVisitorListActivity share = next(main, ShareAndVisitorListActivity.class);
        // The tests then act on the permission dialog this screen shows.
        waitFor(() -> share.findViewById(R.id.rl_face_to_face) != null);
        return share;
    }

    /** The permission dialog showing: switches the items named, then saves. */
    private static void setPermissions(Activity screen, int... names) {
        // The dialog may appear after a delay, so the wait requires it to be both the latest
        // dialog and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VisitorPermissionDialog
                && ShadowDialog.getLatestDialog().isShowing());
        VisitorPermissionDialog dialog = (VisitorPermissionDialog) ShadowDialog.getLatestDialog();
        RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        // Each resource id is turned into its string in the screen's locale and compared with
        // every row's name. Every matching row has its switch clicked, and at least one must
        // match. With no names, the dialog is saved with its default switches.
        for (int name : names) {
            boolean found = false;
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                View item = item(rv, i);
                if (screen.getString(name).equals(text(item, R.id.tx_permission_name))) {
                    item.findViewById(R.id.sv_switch).performClick();
                    found = true;
                }
            }
            assertTrue("no permission " + screen.getString(name), found);
        }
        dialog.findViewById(R.id.tx_save).performClick();
    }

    /** A list row as the adapter builds and binds it. */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView rv, int position) {
        // The holder is created and bound outside the RecyclerView, so clicking its itemView runs
        // the listeners the adapter sets in bind, even if no child has been laid out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** On the shared-device screen: connect, wait for the server's answer, name the device and add it. */
    private DeviceBindMasterAndAddVisitorActivity connect(AddShareDeviceActivity add) {
        // Connect starts the bind screen at once; what happens next depends on the server's answer
        // there.
        tap(add.findViewById(R.id.bt_connect));
        return next(add, DeviceBindMasterAndAddVisitorActivity.class);
    }

    /**
     * Called only after the bind screen was opened for a link or invitation the server accepts;
     * the refused cases stop at connect.
     */
    private static void name(DeviceBindMasterAndAddVisitorActivity bind, String name) {
        waitFor(() -> bind.findViewById(R.id.bt_add).isEnabled());
        type(bind, R.id.et_name, name);
        tap(bind.findViewById(R.id.bt_add));
    }

    /** The second account adds the device from a typed link; the device list shows it. */
    private MainActivity guestAddsByLink(String link, String name) {
        // Returns with the guest still logged in; a caller that goes on as the owner does a fresh
        // logIn.
        MainActivity main = guest();
        AddShareDeviceActivity add = next(addMenu(main, 1), AddShareDeviceActivity.class);
        type(add, R.id.et_link, link);
        name(connect(add), name);
        waitFor(() -> row(main, DEVICE) != null);
        return main;
    }

    /**
     * Reads the device from the local contact list and requires it to be stored as a visitor;
     * tests use it to check what the guest's phone kept.
     */
    private static Contact visitorDevice() {
        Contact c = FList.getInstance().isContact(DEVICE);
        assertNotNull(c);
        assertEquals(Contact.ADD_TYPE_VISITOR, c.getAddType());
        return c;
    }

    private static void waitForVideo(Activity live) {
        // The status text is gone once the live view is playing; the tests wait on its visibility
        // before using the screen.
        waitFor(() -> live.findViewById(R.id.tx_status).getVisibility() == View.GONE);
    }

    @Test
    public void visitorAddsADeviceFromATypedLinkWatchesItAndMayNotOpenItsSettings() {
        // A link with no target account and 61 as its permission value; the server stores that
        // value for whoever uses the link, as the guests check below shows.
        String link = server.shareLink(DEVICE, "", "61");
        MainActivity main = guest();
        AddShareDeviceActivity add = next(addMenu(main, 1), AddShareDeviceActivity.class);
        // With the link field empty, connect stays disabled.
        assertFalse(add.findViewById(R.id.bt_connect).isEnabled());
        // The link is embedded in other text; the screen still finds it and shows its device id
        // and sharer.
        type(add, R.id.et_link, "Watch my camera: " + link + " (demo)");
        assertEquals(DEVICE, text(add.getWindow().getDecorView(), R.id.tx_device_id));
        assertEquals("demo", text(add.getWindow().getDecorView(), R.id.tx_sharer));
        name(connect(add), "Demo's door");

        waitFor(() -> row(main, DEVICE) != null);
        assertEquals("Demo's door", visitorDevice().contactName);
        assertEquals(Integer.valueOf(61), server.guests(DEVICE).get(GUEST));
        MonitorActivity live = watch(main, DEVICE, MonitorActivity.class);
        waitForVideo(live);
        // Cleared so the wait below matches only a toast raised by the settings tap.
        ShadowToast.reset();
        tap(live.findViewById(R.id.iv_set));
        waitFor(() -> live.getString(R.string.insufficient_permissions).equals(ShadowToast.getTextOfLatestToast()));
        // For a visitor the settings tap shows that toast and starts no settings screen.
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    // A share link's rules: it is good once, for another account than the owner's
    @Test
    public void usedLinkAndOwnLinkGiveTheServersMessage() {
        // A link with no target account, used up by the guest right away.
        String link = server.shareLink(DEVICE, "", "61");
        MainActivity main = guestAddsByLink(link, "Door");
        AddShareDeviceActivity add = next(addMenu(main, 1), AddShareDeviceActivity.class);
        // A URL that is not a share link keeps connect disabled.
        type(add, R.id.et_link, "http://example.com/nothing?here=1");
        assertFalse(add.findViewById(R.id.bt_connect).isEnabled());
        type(add, R.id.et_link, link);
        // Reusing the used link still reaches the bind screen; the server's refusal shows as a
        // ConfirmDialog titled share_link_invalid.
        DeviceBindMasterAndAddVisitorActivity bind = connect(add);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals(bind.getString(R.string.share_link_invalid), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tx_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_button).performClick();
        // The dialog's button closes the bind screen.
        assertTrue(bind.isFinishing());

        // The owner now connects with a link to the owner's own device: the bind screen finishes
        // by itself and the toast is already_master.
        MainActivity ownerMain = owner();
        add = next(addMenu(ownerMain, 1), AddShareDeviceActivity.class);
        type(add, R.id.et_link, server.shareLink(DEVICE, "", "61"));
        DeviceBindMasterAndAddVisitorActivity own = connect(add);
        waitFor(own::isFinishing);
        assertTrue(ShadowToast.showedToast(own.getString(R.string.already_master)));
    }

    @Test
    public void shareInvitationFromTheMessageCentreIsAcceptedAndWatched() {
        // This link names the guest as its target; only its InviteCode query value travels,
        // through the simulated devices, as an invitation.
        String link = server.shareLink(DEVICE, GUEST, "61");
        String code = Uri.parse(link).getQueryParameter("InviteCode");
        MainActivity main = guest();
        SimDevices.shareInvite("demo", "My front door", code);      // the P2P server hands the invitation on
        // The dot on the message icon shows the invitation arrived.
        waitFor(() -> main.findViewById(R.id.iv_sys_msg_point).getVisibility() == View.VISIBLE);
        tap(main.findViewById(R.id.iv_sys_msg));
        SysMsgActivity messages = next(main, SysMsgActivity.class);
        RecyclerView rv = (RecyclerView) messages.findViewById(R.id.rv_sysmsg);
        // Row 0 is opened: the invitation just received.
        item(rv, 0).performClick();
        DeviceBindMasterAndAddVisitorActivity bind = next(messages, DeviceBindMasterAndAddVisitorActivity.class);
        name(bind, "Demo's door");
        // After the device is added, the bind screen moves on to the live view by itself after the
        // answer, hence await rather than next.
        MonitorActivity live = await(bind, MonitorActivity.class);
        waitForVideo(live);
        assertEquals("Demo's door", visitorDevice().contactName);
        assertTrue(server.guests(DEVICE).containsKey(GUEST));
    }

    @Test
    public void invitationAnsweredAfterTheGuestLeftShowsNoDialog() {
        MainActivity main = guest();
        // An invitation with a code the server does not know.
        SimDevices.shareInvite("demo", "My front door", "no-such-code");
        waitFor(() -> main.findViewById(R.id.iv_sys_msg_point).getVisibility() == View.VISIBLE);
        tap(main.findViewById(R.id.iv_sys_msg));
        SysMsgActivity messages = next(main, SysMsgActivity.class);
        item((RecyclerView) messages.findViewById(R.id.rv_sysmsg), 0).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        // Only created, never resumed, and not in screens, so it is destroyed by hand at the end.
        ActivityController<DeviceBindMasterAndAddVisitorActivity> bind = Robolectric.buildActivity(
                DeviceBindMasterAndAddVisitorActivity.class, shadowOf(messages).getNextStartedActivity()).create();
        tap(bind.get().findViewById(R.id.back_btn));   // the guest leaves before the server answers
        // The message id comes from the intent's extra, so the stored message can be read after
        // the answer.
        String id = ((ShareMessage) bind.get().getIntent().getSerializableExtra("shareMessage")).messageId;
        // The stored message's displayOption takes this value once the answer is handled, even
        // with the screen gone.
        waitFor(() -> "10905008".equals(MessageManager.getShareMessageById(id).displayOption));
        // No new dialog appeared: the answer for a screen the guest left is stored but not shown.
        assertSame(before, ShadowDialog.getLatestDialog());
        bind.destroy();
    }

    @Test
    public void ownerSharesWithAnAccountAndSetsItsPermissions() {
        MainActivity main = owner();
        ShareAndVisitorListActivity share = shareScreen(main);
        setPermissions(share, R.string.speak);                       // speaking off; watching the playback stays on
        // An unknown account gives the account_no_exist toast and no share form.
        type(share, R.id.et_account, "nobody@example.com");
        tap(share.findViewById(R.id.bt_search));
        waitFor(() -> share.getString(R.string.account_no_exist).equals(ShadowToast.getTextOfLatestToast()));

        type(share, R.id.et_account, "neighbour@example.com");
        tap(share.findViewById(R.id.bt_search));
        // A known account opens the share form with the account's remark name.
        waitFor(() -> share.findViewById(R.id.ll_share).getVisibility() == View.VISIBLE);
        assertEquals("neighbour", text(share.getWindow().getDecorView(), R.id.tx_remarkName));
        type(share, R.id.et_msg, "Our door");
        tap(share.findViewById(R.id.bt_share));
        // The share button asks for confirmation; tx_yes sends the invitation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tx_yes).performClick();
        waitFor(() -> share.findViewById(R.id.ll_share_success).getVisibility() == View.VISIBLE);

        // The server keeps the invitation's fields as strings; Permission is parsed so single bits
        // can be tested, bit n being permission >> n & 1.
        int permission = Integer.parseInt(server.invitation(GUEST).get("Permission"));
        assertEquals("Our door", server.invitation(GUEST).get("Message"));
        assertEquals(0, permission >> 4 & 1);                        // speak
        assertEquals(1, permission >> 5 & 1);                        // playback
        assertEquals(1, permission >> 2 & 1);                        // watch
        // Setting only the permission makes this Contact's add type visitor, so the sent value is
        // one a visitor is stored with.
        Contact asVisitor = new Contact();
        asVisitor.setPermission(permission);
        assertEquals(Contact.ADD_TYPE_VISITOR, asVisitor.getAddType());
    }

    @Test
    public void faceToFaceQrCodeIsScannedByTheSecondAccount() throws Exception {
        MainActivity main = owner();
        ShareAndVisitorListActivity share = shareScreen(main);
        // Saved with the dialog's defaults, no switch changed.
        setPermissions(share);
        tap(share.findViewById(R.id.rl_face_to_face));
        FaceToFaceShareActivity face = await(share, FaceToFaceShareActivity.class);
        // The QR image is read from the ImageView's drawable and written as PNG bytes; PNG is
        // lossless and ignores the quality argument.
        Bitmap qr = ((BitmapDrawable) ((ImageView) face.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);

        MainActivity guestMain = guest();
        // Menu entry 2 starts an ACTION_GET_CONTENT image pick instead of one of the app's
        // screens.
        ChooseAddDeviceWayActivity menu = addMenu(guestMain, 2);
        Intent pick = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/4711");
        // The picked content URI is made to serve the QR PNG, so the app reads the owner's code
        // from it.
        shadowOf(menu.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivering the pick result makes the menu open the shared-device screen for the code it
        // read.
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        AddShareDeviceActivity add = next(menu, AddShareDeviceActivity.class);
        name(connect(add), "Door");
        waitFor(() -> row(guestMain, DEVICE) != null);
        int permission = server.guests(DEVICE).get(GUEST);             // the dialog's defaults: speak and playback on,
        assertEquals(1, permission >> 4 & 1);                          // the alarm settings off
        assertEquals(1, permission >> 5 & 1);
        assertEquals(0, permission >> 6 & 1);
        // The guest's local contact holds the same permission value as the server's record.
        assertEquals(permission, visitorDevice().getPermission());
    }

    @Test
    public void linkGoesToWhatsappAndThroughTheClipboardToTheSecondAccount() {
        MainActivity main = owner();
        ShareAndVisitorListActivity share = shareScreen(main);
        // Saved with defaults before choosing the social share entry.
        setPermissions(share);
        tap(share.findViewById(R.id.rl_social_tools));
        SocialToolShareActivity social = await(share, SocialToolShareActivity.class);
        // The link on screen carries the device id as its DeviceID query parameter.
        String link = text(social.getWindow().getDecorView(), R.id.tx_share_link);
        assertEquals(DEVICE, Uri.parse(link).getQueryParameter("DeviceID"));

        tap(social.findViewById(R.id.ll_whatsapp));
        // This send goes through the application's context, so it is read from the application's
        // shadow, not the screen's.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        tap(social.findViewById(R.id.ll_wechat));
        // That app's entry only shows the not-installed toast here.
        assertEquals(social.getString(R.string.wechat_not_install), ShadowToast.getTextOfLatestToast());
        tap(social.findViewById(R.id.ll_copy_link));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts exactly the link into the clip's first item.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        MainActivity guestMain = guest();                             // the clipboard's link opens the add screen
        AddShareDeviceActivity add = next(guestMain, AddShareDeviceActivity.class);
        // Once the add screen opens, the clipboard holds an empty string: the app has used up the
        // copied link.
        assertEquals("", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        name(connect(add), "Door");
        waitFor(() -> row(guestMain, DEVICE) != null);
        visitorDevice();
    }

    @Test
    public void ownerChangesAVisitorsPermissionsAndRemovesIt() {
        // The guest joins first through a link; the owner then logs in on the same app.
        guestAddsByLink(server.shareLink(DEVICE, "", "61"), "Door");
        MainActivity main = owner();
        rowButton(main, DEVICE, DeviceControlView.Function.DEVICE_SHARE);
        ShareAndVisitorListActivity share = next(main, ShareAndVisitorListActivity.class);
        waitFor(() -> share.findViewById(R.id.recyclerView) != null);
        // The visitor count shows the one guest.
        assertEquals("1", text(share.getWindow().getDecorView(), R.id.bt_shared_number));
        RecyclerView visitors = (RecyclerView) share.findViewById(R.id.recyclerView);
        assertEquals(GUEST, text(item(visitors, 0), R.id.tx_id));
        item(visitors, 0).performClick();
        // Peeked before next takes it: the same Intent is needed to hand the visitor screen's
        // result back to the share screen.
        Intent open = shadowOf(share).peekNextStartedActivity();
        VisitorPermissionSetActivity visitor = next(share, VisitorPermissionSetActivity.class);

        tap(visitor.findViewById(R.id.rl_permission));
        setPermissions(visitor, R.string.check_playback);             // playback off
        // The change reaches the server after a delay; only bit 5 is waited on, then bits 2 and 7
        // are checked unaffected.
        waitFor(() -> (server.guests(DEVICE).get(GUEST) >> 5 & 1) == 0);
        assertEquals(1, server.guests(DEVICE).get(GUEST) >> 2 & 1);   // still watches
        assertEquals(0, server.guests(DEVICE).get(GUEST) >> 7 & 1);   // and gains no unlock

        // Deleting asks for confirmation in a ConfirmOrCancelDialog.
        tap(visitor.findViewById(R.id.bt_delete_visitor));
        ((ConfirmOrCancelDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tx_yes).performClick();
        waitFor(visitor::isFinishing);
        // Removing the only guest leaves the server's guest map empty.
        assertTrue(server.guests(DEVICE).isEmpty());
        // Robolectric does not pass the result between separately built screens, so it goes to the
        // share screen by hand; the share screen then shows zero visitors.
        shadowOf(share).receiveResult(open, shadowOf(visitor).getResultCode(), shadowOf(visitor).getResultIntent());
        assertEquals("0", text(share.getWindow().getDecorView(), R.id.bt_shared_number));

        MainActivity guestMain = guest();                              // the visitor's phone drops the device
        // After the guest logs in again, the local contact list loses the device and the list has
        // no row for it.
        waitFor(() -> FList.getInstance().isContact(DEVICE) == null);
        assertNull(row(guestMain, DEVICE));
    }
}
