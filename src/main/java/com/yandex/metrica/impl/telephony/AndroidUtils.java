package com.yandex.metrica.impl.telephony;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.function.Function;

public final class AndroidUtils {
    private static final String TAG = "AndroidUtils";

    private AndroidUtils() {
    }

    /**
     * Runs the function on the named system service. Returns null when the service is missing or
     * the call throws, such as a SecurityException for a permission the app lacks.
     */
    @SuppressWarnings("unchecked")
    public static <T, R> R callSystemServiceSafely(Function<T, R> function, Context context, String serviceName, String whatFor, String serviceClassName) {
        try {
            T service = (T) context.getSystemService(serviceName);
            if (service == null) {
                Log.w(TAG, serviceClassName + " is not available for " + whatFor);
                return null;
            }
            return function.apply(service);
        } catch (Throwable e) {
            Log.w(TAG, "Failed " + whatFor + " from " + serviceClassName, e);
            return null;
        }
    }

    public static boolean isApiAchieved(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
