package com.landalia.interfac;

/**
 * A screen's presenter: the screen hands it back through bindPresenter and it is let go when the
 * screen is destroyed.
 */
public interface BasePresenter {
    void onDestroy();
}
