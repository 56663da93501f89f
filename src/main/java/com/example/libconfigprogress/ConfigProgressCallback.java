package com.example.libconfigprogress;

/**
 * Events of a ConfigProgress: onStart when the view is attached, onPause when its window is
 * hidden, onClear when it is detached, onFinish when the progress ends with its status.
 */
public interface ConfigProgressCallback<E extends ConfigProgress> {
    void onStart(E view);

    void onPause(E view);

    void onClear(E view);

    /**
     * @param status 0 when the progress ran out by itself (or a download completed), else the
     *               status given to updateProgress / setProgressAndStatus
     */
    void onFinish(E view, int status);
}
