/*
 * Stores whether push binding succeeded as the isBinded3 flag in the "push" preferences file. The
 * preferences are opened when the class loads, so MyApp.app must already be set by then.
 */
package com.valtano.push.bind;

import android.content.Context;
import android.content.SharedPreferences;

import com.landalia.global.MyApp;

public class BindStatePrefs {

    private static BindStatePrefs instance;

    private BindStatePrefs(){

    }

    public static BindStatePrefs getInstance(){
        synchronized (BindStatePrefs.class){
            if(instance == null){
                instance = new BindStatePrefs();
            }
        }
        return instance;
    }

    private static SharedPreferences preferences = MyApp.app.getSharedPreferences("push",Context.MODE_PRIVATE);

    public static void setBinded(boolean binded){
        // apply() updates memory at once and writes to disk in the background.
        preferences.edit().putBoolean("isBinded3",binded).apply();
    }
}
