/*
 * Keeps the logged-in account as one JSON string in a private preferences file, using Gson to
 * convert between Account and text. One lazily created instance is shared, and both methods lock
 * it, so a read never overlaps a save. Saving null removes the entry. Reading returns null again
 * after that, and also when the stored text no longer parses.
 */
package com.landalia.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.landalia.entity.Account;

/**
 * 保存当前登录的账号
 */
public class AccountPersist {
    private static final String SP_FILE = "account";
    private static final String KEY_ACTIVE_ACCOUNT = "active_account";

    private static AccountPersist manager;
    private final Gson gson = new Gson();

    private AccountPersist() {
    }

    public static synchronized AccountPersist getInstance() {
        if (manager == null) {
            manager = new AccountPersist();
        }
        return manager;
    }

    /**
     * 没有保存过账号时返回null
     */
    public synchronized Account getActiveAccountInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        String json = sp.getString(KEY_ACTIVE_ACCOUNT, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, Account.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void setActiveAccount(Context context, Account account) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit();
        if (account == null) {
            editor.remove(KEY_ACTIVE_ACCOUNT);
        } else {
            editor.putString(KEY_ACTIVE_ACCOUNT, gson.toJson(account));
        }
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }
}
