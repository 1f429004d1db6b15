/*
 * Types out a string one character at a time: each character goes to GameHandler.printByChar every
 * TYPING_SPEED milliseconds, then onPrinterFinish fires. stop cancels pending steps and calls
 * onPrinterStopped only while a run is in progress.
 */
package com.ralvalor.hotsand;

import android.os.Handler;

import com.ralvalor.hotsand.Handlers.GameHandler;

public class Printer {

    public interface PrinterCallback {
        void onPrinterFinish();
        void onPrinterStopped();
    }

    private PrinterCallback callback;
    private int charNum;

    private Handler handler;

    private boolean isRun;

    public Printer(PrinterCallback callback) {
        this.callback = callback;
        // The Handler binds to the Looper of the constructing thread, which therefore needs one,
        // and all steps run on that thread.
        handler = new Handler();
        isRun = false;
    }

    public void print(final String word) {
        charNum = 0;

        Runnable runnable = new Runnable(){
            @Override
            public void run(){
                isRun = true;
                if (charNum < word.length()){
                    GameHandler.getInstance().printByChar(word.charAt(charNum++));
                    handler.postDelayed(this, Config.TYPING_SPEED);
                } else {
                    // Clears every post on this handler, not only this runnable.
                    handler.removeCallbacksAndMessages(null);
                    isRun = false;
                    callback.onPrinterFinish();
                }
            }
        };
        handler.postDelayed(runnable, Config.TYPING_SPEED);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (isRun) {
            callback.onPrinterStopped();
        }
        isRun = false;
    }
}
