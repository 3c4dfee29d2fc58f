package kr.welvazo.global;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the handler a message at each tick, from the delay on, until closed. The ticks run on the
 * handler's own thread.
 */
public class gTimer {
    private Handler mHandler;
    private Runnable tick = null;

    public gTimer(Handler handler) {
        mHandler = handler;
    }

    public void onTime(long delay, final long period) {
        close();
        tick = new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(this, period);
                mHandler.dispatchMessage(Message.obtain(mHandler, 0));
            }
        };
        mHandler.postDelayed(tick, delay);
    }

    public void close() {
        if (tick != null) {
            mHandler.removeCallbacks(tick);
            tick = null;
        }
    }
}
