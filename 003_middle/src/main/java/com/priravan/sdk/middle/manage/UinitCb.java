/*
 * Subclasses implement only cb; run forwards to it, so the object works as a plain Runnable.
 */
package com.priravan.sdk.middle.manage;

/**
 * Work handed to the SDK's init as its Runnable; it runs once init has finished and calls cb().
 */
abstract class UinitCb implements Runnable {

    public abstract void cb();

    @Override
    public void run() {
        cb();
    }
}
