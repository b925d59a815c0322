/*
 * Holds one SIM's network codes, either of which may be null, its data-roaming flag and its
 * carrier name, all fixed at construction.
 */
package com.yandex.metrica.impl.telephony;

/**
 * One active SIM subscription.
 */
public final class SimInfo {
    public final Integer mcc;
    public final Integer mnc;
    public final boolean dataRoaming;
    public final String carrierName;

    public SimInfo(Integer mcc, Integer mnc, boolean dataRoaming, String carrierName) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.dataRoaming = dataRoaming;
        this.carrierName = carrierName;
    }
}
