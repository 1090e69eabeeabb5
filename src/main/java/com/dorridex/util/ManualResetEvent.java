package com.dorridex.util;

/**
 * A gate that stays open once set, until it is reset: waitOne blocks while it is closed.
 */
public class ManualResetEvent {
    private boolean _open;

    public ManualResetEvent(boolean open) {
        _open = open;
    }

    public synchronized void set() {
        _open = true;
        notifyAll();
    }

    public synchronized void reset() {
        _open = false;
    }

    public synchronized void waitOne() throws InterruptedException {
        while (!_open) {
            wait();
        }
    }
}
