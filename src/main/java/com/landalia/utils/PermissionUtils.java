/*
 * Checks and requests Android runtime permissions and turns the system's answer into three lists:
 * granted, refused but askable again, and refused for good. Every request goes through request.
 * When everything is already granted, or the activity is not a FragmentActivity, request answers
 * at once from the current state. Otherwise a headless RequestFragment, added once under a fixed
 * tag and then reused, asks the system and holds the callback by request code until the result
 * arrives. The two request styles share that path and differ only in what they pass on: one
 * verdict, or the verdict with the three lists. The hint, dialog and settings helpers build on
 * those verdicts.
 */
package com.landalia.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.landalia.global.MyApp;
import com.valtatro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: checks, requests with their answer handed to a callback, the hint texts
 * and the way to the app's settings page.
 * <p>
 * A request is made through a small fragment added to the (support) activity, so the answer
 * comes back to the callback without the activity forwarding it.
 */
public class PermissionUtils {
    /** request code of the app's settings page; screens check their permissions again on it */
    public static final int REQUEST_CODE_SETTING = 14;
    /**
     * Request code of the overloads that take none; two such requests in flight share it, and the
     * later one replaces the earlier one's callback in RequestFragment.
     */
    private static final int REQUEST_CODE_DEFAULT = 0;
    /**
     * Tag under which the single RequestFragment is looked up and added, so repeated requests
     * reuse it.
     */
    private static final String FRAGMENT_TAG = "com.landalia.utils.PermissionUtils";

    /**
     * Verdict for a set of permissions; combine picks the worst case, so one permanent refusal
     * outweighs any number of grants.
     */
    public enum PermissionResultType {
        /** every permission was granted */
        ACCEPT,
        /** refused, the system may ask again */
        REFUSE_ONCE,
        /** refused with "don't ask again", only the settings page can grant it now */
        REFUSE_FOREVER
    }

    /**
     * Receives one verdict for the whole set of requested permissions, with the request code it
     * was asked with.
     */
    public interface OnPermissionCombinedResult {
        void onResult(int requestCode, PermissionResultType resultType);
    }

    /**
     * Receives the verdict plus the permissions split three ways; sort puts each permission it
     * checks into exactly one of the lists.
     */
    public interface OnPermissionEachResult {
        void onResult(int requestCode, PermissionResultType resultType, List<String> acceptList,
                      List<String> refuseOnceList, List<String> refuseForeverList);
    }

    /**
     * Answer of the two-button hint dialog; both buttons dismiss the dialog before calling back.
     */
    public interface HintDialogCallBack {
        void onConfirm();

        void onCancel();
    }

    // ---------------------------------------------------------------- checks

    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted; an empty list counts as all granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAudioPermission() {
        // Checked against the application context, so no activity is needed.
        return hasPermissions(MyApp.app, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasCameraPermission() {
        return hasPermissions(MyApp.app, Manifest.permission.CAMERA);
    }

    /** the app may install packages (Android 8 and later ask for it) */
    public static boolean hasInstallPermission(Activity activity) {
        // Before Android 8 there is no per-app install permission to check, so it is reported as
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return activity.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    public static boolean isOpenGps(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location being on counts as on; a missing location service counts
        // as off.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    // ---------------------------------------------------------------- requests

    public static void getPermissionCombined(Activity activity, OnPermissionCombinedResult callback, String... permissions) {
        getPermissionCombined(activity, REQUEST_CODE_DEFAULT, callback, permissions);
    }

    /** asks for all the permissions and answers once for them together */
    public static void getPermissionCombined(Activity activity, final int requestCode,
                                             final OnPermissionCombinedResult callback, String... permissions) {
        // With a null callback the request still runs and its answer is dropped.
        request(activity, requestCode, permissions, new Answer() {
            @Override
            public void onAnswer(List<String> accepted, List<String> refusedOnce, List<String> refusedForever) {
                if (callback != null) {
                    // Worst case wins: CAMERA granted and RECORD_AUDIO refused once gives
                    // REFUSE_ONCE.
                    callback.onResult(requestCode, combine(refusedOnce, refusedForever));
                }
            }
        });
    }

    public static void getPermissionEach(Activity activity, OnPermissionEachResult callback, String... permissions) {
        getPermissionEach(activity, REQUEST_CODE_DEFAULT, callback, permissions);
    }

    /** asks for the permissions and answers with the list each one fell into */
    public static void getPermissionEach(Activity activity, final int requestCode,
                                         final OnPermissionEachResult callback, String... permissions) {
        // Same request path as the combined form; the lists are passed on as sort built them.
        request(activity, requestCode, permissions, new Answer() {
            @Override
            public void onAnswer(List<String> accepted, List<String> refusedOnce, List<String> refusedForever) {
                if (callback != null) {
                    callback.onResult(requestCode, combine(refusedOnce, refusedForever), accepted, refusedOnce, refusedForever);
                }
            }
        });
    }

    /**
     * Asks for the storage permissions a screen needs; a refusal shows why, and a final refusal
     * offers the settings page (answered with request code 14).
     */
    public static void requestExternalStorePermission(final Activity activity) {
        // Uses REQUEST_CODE_SETTING rather than the default code, so it does not share a pending
        // slot in RequestFragment with default-code requests.
        getPermissionCombined(activity, REQUEST_CODE_SETTING, new OnPermissionCombinedResult() {
            @Override
            public void onResult(int requestCode, PermissionResultType resultType) {
                switch (resultType) {
                    case REFUSE_ONCE:
                        // Only the write permission is named in the hint; both storage permissions
                        // map to the same storage name anyway.
                        T.showShort(activity, getHintStr(activity, true, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                        break;
                    case REFUSE_FOREVER:
                        // After a final refusal only the settings page can grant it, so the dialog
                        // leads there.
                        showHintDialog(activity, getHintStr(activity, false, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                        break;
                    default:
                        break;
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Forever is checked before once, so a mixed refusal reports REFUSE_FOREVER; the granted list
     * is not needed because anything not refused was granted.
     */
    private static PermissionResultType combine(List<String> refusedOnce, List<String> refusedForever) {
        if (!refusedForever.isEmpty()) {
            return PermissionResultType.REFUSE_FOREVER;
        }
        if (!refusedOnce.isEmpty()) {
            return PermissionResultType.REFUSE_ONCE;
        }
        return PermissionResultType.ACCEPT;
    }

    /**
     * Internal callback with the three lists, adapted by the two public request styles.
     */
    private interface Answer {
        void onAnswer(List<String> accepted, List<String> refusedOnce, List<String> refusedForever);
    }

    private static void request(Activity activity, int requestCode, String[] permissions, Answer answer) {
        // Without a FragmentActivity there is no support fragment manager to host the receiver, so
        // no system prompt is shown and sort reports the state as it is.
        if (hasPermissions(activity, permissions) || !(activity instanceof FragmentActivity)) {
            // Nothing to ask, or no way to receive the answer: report the current state.
            sort(activity, permissions, answer);
            return;
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        // Reuses a fragment left from an earlier request, so only one is attached per activity.
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // Committed now so the fragment is attached before ask calls requestPermissions on it;
            // the state-loss variant lets this run even after the activity has saved its state.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.ask(requestCode, permissions, answer);
    }

    /**
     * Splits by current state: granted; not granted with a rationale to show, so the system may
     * ask again; otherwise not granted without a rationale, counted as a final refusal.
     */
    private static void sort(Activity activity, String[] permissions, Answer answer) {
        List<String> accepted = new ArrayList<>();
        List<String> refusedOnce = new ArrayList<>();
        List<String> refusedForever = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                accepted.add(permission);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                refusedOnce.add(permission);
            } else {
                refusedForever.add(permission);
            }
        }
        answer.onAnswer(accepted, refusedOnce, refusedForever);
    }

    /** receives the system's answer for the requests made through it */
    public static class RequestFragment extends Fragment {
        /**
         * Callbacks and requested permissions keyed by request code; a new request with the same
         * code overwrites the older entry.
         */
        private final android.util.SparseArray<Answer> pending = new android.util.SparseArray<>();
        private final android.util.SparseArray<String[]> asked = new android.util.SparseArray<>();

        void ask(int requestCode, String[] permissions, Answer answer) {
            pending.put(requestCode, answer);
            asked.put(requestCode, permissions);
            // Requesting through the fragment makes the result arrive in this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            Answer answer = pending.get(requestCode);
            String[] requested = asked.get(requestCode);
            // Entries are removed before any check, so a code is answered at most once.
            pending.remove(requestCode);
            asked.remove(requestCode);
            // With no callback for this code, or a detached fragment, the answer is dropped, since
            // sort needs an activity.
            if (answer == null || getActivity() == null) {
                return;
            }
            if (permissions.length == 0 && requested != null) {
                // The request was interrupted: nothing was granted, the system may ask again.
                answer.onAnswer(new ArrayList<String>(), new ArrayList<>(Arrays.asList(requested)), new ArrayList<String>());
                return;
            }
            // Sorts again from the live grant state rather than grantResults, so each refusal is
            // also split into once or forever.
            sort(getActivity(), permissions, answer);
        }
    }

    // ---------------------------------------------------------------- hints and settings

    /**
     * The hint for a refused permission: after a one-time refusal why it is needed, after a
     * final refusal where to allow it. Empty for a permission without a hint.
     */
    public static String getHintStr(Context context, boolean refuseOnce, String permission) {
        // 0 means no display name is known for the permission.
        int name = permissionName(permission);
        if (name == 0) {
            return "";
        }
        String permissionName = context.getString(name);
        // The permission's display name is filled into the chosen template.
        return refuseOnce ? context.getString(R.string.permission_refuse_once_hint, permissionName)
                : context.getString(R.string.permission_refuse_forever_hint, permissionName);
    }

    /**
     * Permissions of one group share one name: both storage permissions give permission_storage,
     * and unknown or null permissions give 0.
     */
    private static int permissionName(String permission) {
        if (permission == null) {
            return 0;
        }
        switch (permission) {
            case Manifest.permission.CAMERA:
                return R.string.permission_camera;
            case Manifest.permission.RECORD_AUDIO:
                return R.string.permission_microphone;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return R.string.permission_storage;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return R.string.permission_location;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                return R.string.permission_phone;
            default:
                return 0;
        }
    }

    /** the hint with "settings", which opens the app's settings page, and "cancel" */
    public static void showHintDialog(final Context context, String hint) {
        // Outside an activity the settings page is started in a new task, since a non-activity
        // context needs FLAG_ACTIVITY_NEW_TASK; no result comes back then.
        showHintDialog(context, hint, new HintDialogCallBack() {
            @Override
            public void onConfirm() {
                if (context instanceof Activity) {
                    goToAppSetting((Activity) context);
                } else {
                    context.startActivity(appSettingIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static void showHintDialog(Context context, String hint, final HintDialogCallBack callBack) {
        // Not cancelable, so back or a tap outside cannot close it; only the two buttons do.
        new AlertDialog.Builder(context)
                .setMessage(hint)
                .setCancelable(false)
                .setPositiveButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callBack != null) {
                            callBack.onConfirm();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callBack != null) {
                            callBack.onCancel();
                        }
                    }
                })
                .show();
    }

    /** asks to switch location on, "settings" opens the location settings */
    public static void showOpenGPSDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.open_gps_hint)
                .setPositiveButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Same split as showHintDialog: an activity opens the settings itself, any
                        // other context needs a new task.
                        if (context instanceof Activity) {
                            goToOpenGps((Activity) context);
                        } else {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static Intent appSettingIntent(Context context) {
        // The package URI of this app points the details page at this app.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    /** the app's settings page, answered with request code 14 */
    public static void goToAppSetting(Activity activity) {
        // Started for a result, so the activity's onActivityResult sees request code 14 when the
        // user comes back.
        activity.startActivityForResult(appSettingIntent(activity), REQUEST_CODE_SETTING);
    }

    public static void goToOpenGps(Activity activity) {
        // Plain start with no result; isOpenGps gives the state after the user returns.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
