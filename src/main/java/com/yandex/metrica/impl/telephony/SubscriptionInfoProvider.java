package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import collections.CollectionUtils;
import com.yandex.metrica.DoNotInline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DoNotInline
@TargetApi(23)
public final class SubscriptionInfoProvider {

    public static final SubscriptionInfoProvider instance = new SubscriptionInfoProvider();

    private SubscriptionInfoProvider() {
    }

    /**
     * Returns one SimInfo per active subscription, in the order the manager reports them.
     */
    public static final List<SimInfo> getActiveSubscriptions(Context context) {
        SimInfo subscriptionInfo;
        List<SubscriptionInfo> activeSubscriptionInfoList = (List<SubscriptionInfo>) AndroidUtils.callSystemServiceSafely(
                (SubscriptionManager manager) -> manager.getActiveSubscriptionInfoList(), context,
                "telephony_subscription_service", "getting active subcription info list", "SubscriptionManager");
        if (activeSubscriptionInfoList != null) {
            Collection collection = new ArrayList(CollectionUtils.collectionSizeOrDefault(activeSubscriptionInfoList, 10));
            for (SubscriptionInfo it : activeSubscriptionInfoList) {
                // From API 29 on, MCC and MNC are read through SubscriptionInfoCompat
                boolean takeMccMncFromSubscription = AndroidUtils.isApiAchieved(29);
                CharSequence carrierName = it.getCarrierName();
                // getDataRoaming() reports 1 (SubscriptionManager.DATA_ROAMING_ENABLE) when data
                // roaming is allowed, and any other value maps to false. A null carrier name stays
                // null rather than becoming a string.
                subscriptionInfo = new SimInfo(takeMccMncFromSubscription ? SubscriptionInfoCompat.getMcc(it) : (Integer) it.getMcc(), AndroidUtils.isApiAchieved(29) ? SubscriptionInfoCompat.getMnc(it) : (Integer) it.getMnc(), it.getDataRoaming() == 1, carrierName != null ? carrierName.toString() : null);
                collection.add(subscriptionInfo);
            }
            return (List) collection;
        } else {
            // A null subscription list yields an empty list, so callers never receive null.
            return CollectionUtils.emptyList();
        }
    }
}
