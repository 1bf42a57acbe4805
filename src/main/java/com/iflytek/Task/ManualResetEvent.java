/*
 * Blocks waitOne callers until set raises a shared flag. Every method locks the instance, so set
 * wakes all waiters at once.
 */
package com.iflytek.Task;

/**
 * 手动复位事件：set 后 waitOne 立即返回，reset 后 waitOne 阻塞到下一次 set。
 */
public class ManualResetEvent {

    private boolean mSignalled;

    public ManualResetEvent(boolean signalled) {
        mSignalled = signalled;
    }

    public synchronized void set() {
        mSignalled = true;
        notifyAll();
    }

    public synchronized void reset() {
        mSignalled = false;
    }

    public synchronized void waitOne() throws InterruptedException {
        // Looping rather than checking once means a waiter that wakes to find the flag lowered
        // again goes back to waiting.
        while (!mSignalled) {
            wait();
        }
    }
}
