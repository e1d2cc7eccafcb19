package com.caltetix.smsapplication.helper;

import java.util.Observable;

/**
 * Receivers call updateValue when the SMS store changed; the open screens observe it and reload.
 */
public class ObservableObject extends Observable {
    private static ObservableObject instance = new ObservableObject();

    public static ObservableObject getInstance() {
        return instance;
    }

    public void updateValue(Object data) {
        synchronized (this) {
            setChanged();
            notifyObservers(data);
        }
    }
}
