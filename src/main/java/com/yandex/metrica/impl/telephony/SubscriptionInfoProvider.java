/*
 * Turns the device's active SIM subscriptions into a list of SimInfo records, one per
 * subscription, taking MCC and MNC from a compat helper on newer API levels. When the subscription
 * lookup yields null, an empty list is returned instead.
 */
package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import collections.CollectionUtils;
import com.yandex.metrica.DoNotInline;

import java.util.ArrayList;
import java.util.List;

@DoNotInline
@TargetApi(Build.VERSION_CODES.M)
public final class SubscriptionInfoProvider {

    public static final SubscriptionInfoProvider instance = new SubscriptionInfoProvider();

    /**
     * Private, so the shared instance field is the only object of this class.
     */
    private SubscriptionInfoProvider() {
    }

    public static final List<SimInfo> getActiveSubscriptions(Context context) {
        // The lambda runs against the telephony subscription service, and the result may be null.
        List<SubscriptionInfo> activeSubscriptionInfoList = AndroidUtils.callSystemServiceSafely(
                (SubscriptionManager manager) -> manager.getActiveSubscriptionInfoList(), context,
                Context.TELEPHONY_SUBSCRIPTION_SERVICE, "getting active subcription info list", "SubscriptionManager");
        if (activeSubscriptionInfoList != null) {
            // Capacity is taken from the list size, with 10 passed as the helper's default.
            List<SimInfo> simInfos = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(activeSubscriptionInfoList, 10));
            for (SubscriptionInfo subscription : activeSubscriptionInfoList) {
                // From API 29 on, MCC and MNC are read through SubscriptionInfoCompat
                boolean takeMccMncFromSubscription = AndroidUtils.isApiAchieved(Build.VERSION_CODES.Q);
                CharSequence carrierName = subscription.getCarrierName();
                // Any data roaming value other than DATA_ROAMING_ENABLE maps to false. A null
                // carrier name stays null rather than becoming a string.
                simInfos.add(new SimInfo(takeMccMncFromSubscription ? SubscriptionInfoCompat.getMcc(subscription) : (Integer) subscription.getMcc(), takeMccMncFromSubscription ? SubscriptionInfoCompat.getMnc(subscription) : (Integer) subscription.getMnc(), subscription.getDataRoaming() == SubscriptionManager.DATA_ROAMING_ENABLE, carrierName != null ? carrierName.toString() : null));
            }
            // The order follows the system's subscription list.
            return simInfos;
        } else {
            // Callers never receive null, even when no list was obtained.
            return CollectionUtils.emptyList();
        }
    }
}
