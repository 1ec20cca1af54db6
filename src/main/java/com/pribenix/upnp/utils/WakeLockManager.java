/*
 * Reference-counts one partial wake lock so several callers can keep the device awake through a
 * single underlying lock. acquireWakeLock takes the lock on the first reference and counts every
 * call. releaseWakeLock drops one reference and frees the lock at zero, or frees everything when
 * asked. releaseWakeLockDelayed posts a message to a main-looper handler that later drops one
 * reference, so all paths share the count and the pending message under the instance lock.
 */
package com.pribenix.upnp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.pribenix.upnp.platform.UpnpPlatform;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unused")
public class WakeLockManager {

    private final String TAG = WakeLockManager.class.getSimpleName();

    private final int RELEASE_WAKE_LOCK = 1;
    /**
     * 600000 ms, the wait used by the no-argument releaseWakeLockDelayed.
     */
    private final int RELEASE_WAKE_LOCK_DELAY = 1000 * 60 * 10; // 10min

    private String mTag = null;
    private UpnpPlatform mPlatform = null;
    /**
     * Number of outstanding acquires; the wake lock is meant to be held while this is above zero.
     */
    private AtomicInteger mReferenceCount = new AtomicInteger();
    private PowerManager.WakeLock mWakeLock = null;
    private WakeLockHandler mWakeLockHandler = null;

    private class WakeLockHandler extends Handler {

        public WakeLockHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELEASE_WAKE_LOCK:
                    // A delayed release drops only a single reference, exactly like a direct call.
                    releaseWakeLock(false);
                    break;
            }
        }

    }

    public WakeLockManager(Context context, UpnpPlatform platform, String tag) {
        mPlatform = platform;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Bound to the main looper, so delayed releases run on the main thread whatever thread
        // scheduled them.
        mWakeLockHandler = new WakeLockHandler(Looper.getMainLooper());
        // For example, tag "Player" gives "Player-WakeLockManager", while a null or empty tag
        // gives "WakeLockManager".
        mTag = (tag == null || tag.isEmpty() ? "" : tag + "-") + TAG;
    }

    @SuppressLint("Wakelock")
    public synchronized void acquireWakeLock() {
        // Without a platform the lock is always managed; when the platform declines, the count is
        // left unchanged too.
        if (mPlatform == null || mPlatform.needWakeLock()) {
            // Only the first reference acquires, so nested acquires share one untimed lock.
            if (mReferenceCount.get() == 0 && mWakeLock != null && !mWakeLock.isHeld()) {
                if (LogHelper.isDebug()) LogHelper.e(mTag, "##### Acquire Wake Lock #####");
                mWakeLock.acquire();
            }
            mReferenceCount.incrementAndGet();
            if (LogHelper.isDebug())
                LogHelper.e(mTag, "acquireWakeLock", String
                    .format(Locale.US, "Current reference count(%d)", mReferenceCount.get()));
        }
    }

    public synchronized void releaseWakeLockDelayed() {
        releaseWakeLockDelayed(RELEASE_WAKE_LOCK_DELAY);
    }

    public synchronized void releaseWakeLockDelayed(int delayTime) {
        // A pending release is run now rather than replaced, so each delayed call consumes one
        // reference: with a count of 2, two calls leave 1 at once and 0 after the delay.
        if (mWakeLockHandler.hasMessages(RELEASE_WAKE_LOCK)) {
            mWakeLockHandler.removeMessages(RELEASE_WAKE_LOCK);
            releaseWakeLock(false);
        }
        if (mReferenceCount.get() > 0) {
            if (LogHelper.isDebug())
                LogHelper.e(mTag, "releaseWakeLockDelayed", String
                    .format(Locale.US, "Current reference count(%d)", mReferenceCount.get()));
            mWakeLockHandler.sendEmptyMessageDelayed(RELEASE_WAKE_LOCK, delayTime);
        }
    }

    public synchronized void releaseWakeLock(boolean removeAll) {
        // The short-circuit decrements only a positive count, so extra releases never drive it
        // negative; with removeAll the count is zeroed instead.
        if (removeAll || (mReferenceCount.get() > 0 && mReferenceCount.decrementAndGet() == 0)) {
            // Clearing the pending message stops it from later dropping a reference acquired after
            // this release.
            mWakeLockHandler.removeMessages(RELEASE_WAKE_LOCK);
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                if (LogHelper.isDebug()) LogHelper.e(mTag, "##### Release Wake Lock #####");
            }
            if (removeAll) mReferenceCount.set(0);
        }
        if (LogHelper.isDebug())
            LogHelper.e(mTag, "releaseWakeLock",
                String.format(Locale.US, "Current reference count(%d)", mReferenceCount.get()));
    }

}
