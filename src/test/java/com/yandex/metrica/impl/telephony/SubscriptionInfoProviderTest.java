/*
 * Feeds two subscriptions into the SubscriptionManager shadow and checks that
 * SubscriptionInfoProvider.getActiveSubscriptions turns each into a SimInfo, in the same order.
 * MCC and MNC strings must be parsed to Integer, data roaming 1 and 0 must be read as true and
 * false, and the carrier name must be copied. A null list from the manager must then yield an
 * empty list.
 */
package com.yandex.metrica.impl.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionInfoProviderTest {

    @Test
    public void readsEachActiveSubscription() {
        Application app = RuntimeEnvironment.getApplication();
        SubscriptionManager manager = app.getSystemService(SubscriptionManager.class);
        shadowOf(manager).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("250").setMnc("01").setDataRoaming(1).setCarrierName("First").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("310").setMnc("260").setDataRoaming(0).setCarrierName("Second").buildSubscriptionInfo());

        List<SimInfo> sims = SubscriptionInfoProvider.getActiveSubscriptions(app);
        assertEquals(2, sims.size());
        assertEquals(Integer.valueOf(250), sims.get(0).mcc);
        // MNC "01" is expected as 1, so the leading zero is lost in parsing and "01" and "1" give
        // the same value.
        assertEquals(Integer.valueOf(1), sims.get(0).mnc);
        assertTrue(sims.get(0).dataRoaming);
        assertEquals("First", sims.get(0).carrierName);
        assertEquals(Integer.valueOf(310), sims.get(1).mcc);
        assertFalse(sims.get(1).dataRoaming);

        // With a null list the manager reports no subscriptions at all, and the provider must
        // return an empty list rather than null.
        shadowOf(manager).setActiveSubscriptionInfoList(null);
        assertTrue(SubscriptionInfoProvider.getActiveSubscriptions(app).isEmpty());
    }
}
