// Stand-in for Agora RTC SDK (io.agora.rtc:full-sdk) ThreadUtils: main-thread check.
package io.agora.rtc.utils;

import android.os.Looper;

public class ThreadUtils {
    public static void checkIsOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
