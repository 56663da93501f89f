/*
 * Shows a guide of three numbered steps (rows rl_remind1 to rl_remind3) of settings the user is
 * asked to change so push messages keep arriving. initView fills the step texts and hides or
 * renumbers steps according to Build.MANUFACTURER, then wires each step's setting button to a
 * settings screen, falling back to a toast when that screen cannot be opened. The dismiss listener
 * stores a show count in SharedPreferencesManager whose value depends on the dealLater flag, which
 * only the deal-later button sets.
 */
package com.landalia.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberix.autostart.helper.AutoStartHelper;
import com.zenberix.autostart.helper.AutoStartHelperAlt;
import com.zenberix.autostart.helper.vendor.VendorComponentFinder;
import com.valtatro.R;
import com.landalia.activity.PublicWebViewActivity;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.utils.T;
import com.landalia.utils.Utils;

public class PushMesgHelpDialog extends BaseDialog {

    private ImageView ivClose;

    private RelativeLayout rlRemind1, rlRemind2, rlRemind3;

    private TextView txRemindCount1, txRemindCount2, txRemindCount3;

    private TextView txContent1, txContent2, txContent3;

    private TextView txSetting1, txSetting2, txSetting3;

    private TextView tx_deal_later, tx_deep_understand;

    private View line;

    private Context mainContext;

    /**
     * dealLater stays false unless the deal-later button closed the dialog; onDismiss uses it to
     * choose between incrementing the stored count and writing 2.
     */
    private boolean dealLater = false;

    /**
     * Read once in the constructor before initView, which compares it case-insensitively against
     * fixed names to pick the step texts.
     */
    private String manufacturer;

    public PushMesgHelpDialog(Context context) {
        super(context);

        mainContext = context;

        setContentView(R.layout.dialog_push_mesg_help);

        manufacturer = Build.MANUFACTURER;

        initView();
    }

    private void initView() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        rlRemind1 = (RelativeLayout) findViewById(R.id.rl_remind1);
        rlRemind2 = (RelativeLayout) findViewById(R.id.rl_remind2);
        rlRemind3 = (RelativeLayout) findViewById(R.id.rl_remind3);
        txRemindCount1 = (TextView) findViewById(R.id.tx_remind_count1);
        txRemindCount2 = (TextView) findViewById(R.id.tx_remind_count2);
        txRemindCount3 = (TextView) findViewById(R.id.tx_remind_count3);
        txContent1 = (TextView) findViewById(R.id.tx_content1);
        txContent2 = (TextView) findViewById(R.id.tx_content2);
        txContent3 = (TextView) findViewById(R.id.tx_content3);
        txSetting1 = (TextView) findViewById(R.id.tx_setting1);
        txSetting2 = (TextView) findViewById(R.id.tx_setting2);
        txSetting3 = (TextView) findViewById(R.id.tx_setting3);
        tx_deal_later = (TextView) findViewById(R.id.tx_deal_later);
        tx_deep_understand = (TextView) findViewById(R.id.tx_deep_understand);

        line = findViewById(R.id.line);

        // The more-info link and the separator line are shown or hidden together, depending on
        // what Utils.isZh returns for the dialog's context.
        if (Utils.isZh(mainContext)) {
            tx_deep_understand.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            tx_deep_understand.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // Branches that hide step 1 renumber the remaining badges to 1 and 2 so the visible steps
        // count from 1; branches that hide step 3 leave the badges as the layout sets them.
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            rlRemind1.setVisibility(View.GONE);
            txRemindCount2.setText("1");
            txRemindCount3.setText("2");

            txContent2.setText(R.string.hw_since_launch_of_open);
            txContent3.setText(R.string.close_lock_screen_cleaning);

        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            txContent1.setText(R.string.close_notification_message_block);
            txContent2.setText(R.string.since_launch_of_open);
            txContent3.setText(R.string.open_background_operation);
        } else if (manufacturer.equalsIgnoreCase("Meizu")) {
            rlRemind3.setVisibility(View.GONE);
            txContent1.setText(R.string.open_notification_and_suspension);
            txContent2.setText(R.string.allow_background_operation);
        } else if (manufacturer.equalsIgnoreCase("OPPO")) {
            txContent1.setText(R.string.close_notification_message_block);
            txContent2.setText(R.string.since_launch_of_open);
            txContent3.setText(R.string.close_background_to_freeze);
        } else if (manufacturer.equalsIgnoreCase("XIAOMI")) {
            rlRemind1.setVisibility(View.GONE);
            txRemindCount2.setText("1");
            txRemindCount3.setText("2");
            txContent2.setText(R.string.since_launch_of_open);
            txContent3.setText(R.string.setting_background_operation_unlimited);
        } else if (manufacturer.equalsIgnoreCase("samsung")) {
            rlRemind3.setVisibility(View.GONE);
            txContent1.setText(R.string.open_notification);
            txContent2.setText(R.string.since_launch_of_open);
        } else {
            txContent1.setText(R.string.close_notification_message_block);
            txContent2.setText(R.string.since_launch_of_open);
            txContent3.setText(R.string.open_background_operation);

            // For an unmatched manufacturer, setting buttons 2 and 3 become INVISIBLE rather than
            // GONE, so they keep their space while only step 1 offers a button.
            txSetting2.setVisibility(View.INVISIBLE);
            txSetting3.setVisibility(View.INVISIBLE);
        }

        txSetting1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This brand check compares exact, case-sensitive strings, unlike the manufacturer
                // checks above; for that one brand and model the button only shows a toast and
                // opens nothing.
                if ("Meizu".equals(Utils.getDeviceBrand())) {
                    String sysModel = Utils.getSystemModel();
                    if ("16th".equals(sysModel)) {
                        T.showLong(mainContext, R.string.not_automatic_skip);
                        return;
                    }
                }
                try {
                    // API 21 and later open the app's notification settings using the app_package
                    // and app_uid extras, plus the package extra that API 26 and later read.
                    // Older versions open the app details screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        localIntent.putExtra("android.provider.extra.APP_PACKAGE", mainContext.getPackageName());
                        localIntent.putExtra("app_package", mainContext.getPackageName());
                        localIntent.putExtra("app_uid", mainContext.getApplicationInfo().uid);
                        mainContext.startActivity(localIntent);
                        return;
                    } else {
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.addCategory("android.intent.category.DEFAULT");
                        localIntent.setData(Uri.parse("package:" + mainContext.getPackageName()));
                        mainContext.startActivity(localIntent);
                    }
                } catch (Exception e) {
                    // When starting the settings screen throws, for example because no activity
                    // handles the intent, the button is hidden for the rest of this dialog's life
                    // and a toast is shown.
                    txSetting1.setVisibility(View.GONE);
                    T.showLong(mainContext, R.string.not_automatic_skip);
                }
            }
        });

        txSetting2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The helper keeps its context in a static field, so it is set to the
                    // application context before the instance and the component lookup read it.
                    AutoStartHelper.context = mainContext.getApplicationContext();
                    AutoStartHelper instance = AutoStartHelper.InstanceHolder.instance;
                    VendorComponentFinder finder = AutoStartHelper.getInstance();
                    Context context = AutoStartHelper.context;
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context rather than from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String[] detail;
                    if (context == null) {
                        detail = null;
                    } else {
                        // findExportedComponent searches the finder's secondary component list;
                        // elements 0 and 1 of its result become the package and class name of the
                        // screen to open. Any exception from the lookup, the indexing or the
                        // launch ends in the catch below, which shows a toast.
                        detail = VendorComponentFinder.findExportedComponent(context, finder.getSecondaryComponents());
                    }
                    intent.setComponent(new ComponentName(detail[0], detail[1]));
                    AutoStartHelper.context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    T.showLong(mainContext, R.string.not_automatic_skip);
                }
            }
        });

        txSetting3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same static-context pattern as step 2, but the alternate helper builds the
                    // whole intent itself from the application context.
                    AutoStartHelperAlt.context = mainContext.getApplicationContext();
                    AutoStartHelperAlt instance = AutoStartHelperAlt.InstanceHolder.instance;
                    Intent intent = AutoStartHelperAlt.getInstance().createAutoStartIntent(AutoStartHelperAlt.context);
                    AutoStartHelperAlt.context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    T.showLong(mainContext, R.string.not_automatic_skip);
                }
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing via the icon leaves dealLater false, so onDismiss writes a count of 2.
                dismiss();
            }
        });

        tx_deal_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before dismiss, because dismiss triggers onDismiss, which
                // reads it.
                dealLater = true;
                dismiss();
            }
        });

        tx_deep_understand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page in the in-app web view through the "url" extra, then
                // dismisses; since dealLater is false this also stores a count of 2.
                Intent intent = new Intent(mainContext, PublicWebViewActivity.class);
                intent.putExtra("url", "http://support.example/help/index.html");
                mainContext.startActivity(intent);
                dismiss();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Deal later adds one to the stored count, e.g. 0 becomes 1 and a second deal
                // later makes 2; any other dismissal writes 2 directly. A caller that sets its own
                // dismiss listener replaces this one, and the count is then no longer stored.
                if (dealLater) {
                    int num = SharedPreferencesManager.getInstance().getPushHelpShowCount(mainContext) + 1;
                    SharedPreferencesManager.getInstance().putPushHelpShowCount(mainContext, num);
                } else {
                    SharedPreferencesManager.getInstance().putPushHelpShowCount(mainContext, 2);
                }
            }
        });
    }
}
