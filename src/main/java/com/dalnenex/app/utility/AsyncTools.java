package com.dalnenex.app.utility;

/** Runs a job that blocks, such as a Bluetooth connect, off the main thread. */
public class AsyncTools {

    public interface AsyncCallBack {
        void asyncCallback();
    }

    public static Thread async(final AsyncCallBack callBack) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.asyncCallback();
            }
        });
        thread.start();
        return thread;
    }
}
