/*
 * Supplies the foreground-dispatch filter and tech lists for NFC tags, plus reads of the card
 * number and balance. Both reads go through open, which connects if needed and selects the card
 * application through NFCCardOper. Either read returns "" when connecting or selecting fails.
 */
package com.cy.hd_card.utils.nfc;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;

import com.cy.hd_card.activity.card.NFCCardOper;

/**
 * 手机NFC读卡：前台分发的过滤条件，读卡号和余额
 */
public class CardManager {
    public static final IntentFilter[] FILTERS = {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
    /**
     * Each inner array has one entry, so a tag offering either IsoDep or NfcA matches.
     */
    public static final String[][] TECHLISTS = {{IsoDep.class.getName()}, {NfcA.class.getName()}};

    //余额（元），卡片无应答时返回""
    public static String readBalance(IsoDep isodep) {
        NFCCardOper cardOper = open(isodep);
        if (cardOper == null) {
            return "";
        }
        int balance = cardOper.getBalance();
        // A negative value means the read failed and gives ""; otherwise cents become 元, so 1250
        // gives "12.5".
        return balance < 0 ? "" : Float.toString(balance / 100f);
    }

    //19位卡号，卡片无应答时返回""
    public static String readWatchCardNum(IsoDep isodep) {
        NFCCardOper cardOper = open(isodep);
        return cardOper == null ? "" : cardOper.readCardNo();
    }

    //连接卡片并选择应用
    private static NFCCardOper open(IsoDep isodep) {
        try {
            if (!isodep.isConnected()) {
                isodep.connect();
            }
        } catch (Exception e) {
            // A connection failure is reported as null, which the callers turn into "".
            return null;
        }
        NFCCardOper cardOper = new NFCCardOper();
        cardOper.setService(isodep);
        return cardOper.selectApp() ? cardOper : null;
    }
}
