/*
 * Keeps one lazily created, process-wide instance holding a visible flag, false at start, which
 * callers set with SetVisible and read with GetVisible.
 */
package com.caltetix.smsapplication.helper;

/**
 * Whether one of the app's screens is in front.
 */
public class AppState {
    private static AppState instance;
    private boolean visible = false;

    /**
     * Synchronized so that two first calls on different threads cannot each build their own
     * instance.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public void SetVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean GetVisible() {
        return visible;
    }
}
