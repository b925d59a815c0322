package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SubscriptionInfo;

/**
 * MCC and MNC from the string getters of API 29, as numbers, or null when the SIM gives none.
 */
@TargetApi(Build.VERSION_CODES.Q)
public final class SubscriptionInfoCompat {
    private SubscriptionInfoCompat() {
    }

    public static Integer getMcc(SubscriptionInfo info) {
        return toInteger(info.getMccString());
    }

    public static Integer getMnc(SubscriptionInfo info) {
        return toInteger(info.getMncString());
    }

    private static Integer toInteger(String value) {
        try {
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
