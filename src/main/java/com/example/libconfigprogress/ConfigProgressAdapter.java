/*
 * Gives ConfigProgressCallback default handlers: start calls view.start(), clear calls
 * view.clear(), and pause does nothing.
 */
package com.example.libconfigprogress;

public abstract class ConfigProgressAdapter<E extends ConfigProgress> implements ConfigProgressCallback<E> {
    public void onStart(E view) {
        view.start();
    }

    public void onPause(E view) {
    }

    public void onClear(E view) {
        view.clear();
    }
}
