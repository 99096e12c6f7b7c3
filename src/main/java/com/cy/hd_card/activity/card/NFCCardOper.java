/*
 * Drives a contactless card over an IsoDep link. Each card method builds a fixed command APDU,
 * sends it with transceive, and accepts the reply only when its last two bytes are the status 90
 * 00. setService must supply the IsoDep first; this class never connects or closes it. loadInit
 * sends an amount and a terminal number and parses the reply into a LoadInit, and loadCredit sends
 * a 7-byte time and a 4-byte MAC2. Failures inside the exchange become false, an empty string, -1
 * or null, and the overloads taking a StringBuilder also append the status word as four hex
 * digits.
 */
package com.cy.hd_card.activity.card;

import android.nfc.tech.IsoDep;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NFCCardOper implements CardOper {

    /**
     * Null until setService runs; transceive on null throws inside each try, so the method returns
     * its failure value.
     */
    private IsoDep isodep;

    public void setService(IsoDep service){
        this.isodep = service;
    }

    @Override
    public boolean selectApp(){
        byte[] AID_Android = {(byte) 0xA0, 0x00, 0x00, 0x06, 0x32, 0x01, 0x01, 0x05};
        // SELECT by name: CLA 00, INS A4, P1 04, P2 00, Lc 8, then the eight AID bytes, 13 bytes
        // in all.
        byte[] APDU_SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, (byte) AID_Android.length, AID_Android[0], AID_Android[1], AID_Android[2], AID_Android[3], AID_Android[4], AID_Android[5], AID_Android[6], AID_Android[7]};

        try {
            byte[] response = isodep.transceive(APDU_SELECT);
            // The shift sign-extends the high byte, so 90 00 gives 0xFFFF9000, and the short cast
            // leaves -28672. Since & binds tighter than |, only the low byte is masked. A reply
            // under two bytes throws into the catch.
            short sw = (short) (response[response.length - 2] << 8 | response[response.length - 1] & 0xff);
            if (sw == -28672 /* 9000 */) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public String readCardNo() {
        String cardNo = "";

        // READ BINARY with P1 95: the top bit makes the low five bits a short file identifier,
        // 0x15, read from offset 0; Le 00 asks for up to 256 bytes.
        byte[] APDU_READ_BEFAL = {0x00, (byte) 0xB0, (byte) 0x95, 0x00, 0x00};

        try {
            byte[] response = isodep.transceive(APDU_READ_BEFAL);
            short sw = (short) (response[response.length - 2] << 8 | response[response.length - 1] & 0xff);
            if (sw == -28672 /* 9000 */) {
                // Hex text has two characters per byte, status bytes included. Characters 21 to 39
                // give 19 digits, from the low nibble of byte 10 through byte 19. A reply under 20
                // bytes makes substring throw, which returns "".
                cardNo = bytesToHexStr(response).substring(21,40);
            }
        } catch (Exception e) {
            return cardNo;
        }

        return cardNo;
    }

    @Override
    public int getBalance(){
        byte[] APDU_GETBALANCE = {(byte) 0x80, 0x5C, 0x00, 0x02, 0x04};

        try {
            byte[] response = isodep.transceive(APDU_GETBALANCE);
            short sw = (short) (response[response.length - 2] << 8 | response[response.length - 1] & 0xff);
            if (sw == -28672 /* 9000 */) {
                // Bytes 0 to 3 read as big-endian, each masked with 0xff to stop sign extension,
                // so 00 00 27 10 gives 10000.
                return ((response[0] & 0xff) << 24)
                        + ((response[1] & 0xff) << 16)
                        + ((response[2] & 0xff) << 8)
                        + (response[3] & 0xff);
            }
        } catch (Exception ex) {
            return -1;
        }
        return -1;
    }

    @Override
    public LoadInit loadInit(String dealKind, int amt, String termNoHex){
        // The command is built outside the try, so termNoHex shorter than 12 hex digits or not
        // valid hex throws to the caller instead of returning null.
        byte[] buffAmt = intToBytes(amt);
        byte[] buffTermNo = hexStrToBytes(termNoHex);
        // Lc 0B covers 11 data bytes: 01, four amount bytes, six terminal bytes.
        byte[] APDU_LOADINIT = {(byte) 0x80, 0x50, 0x00, 0x02, 0x0B, 0x01,
                buffAmt[0], buffAmt[1], buffAmt[2], buffAmt[3],
                buffTermNo[0], buffTermNo[1], buffTermNo[2], buffTermNo[3], buffTermNo[4], buffTermNo[5]};

        try {
            byte[] response = isodep.transceive(APDU_LOADINIT);
            short sw = (short) (response[response.length - 2] << 8 | response[response.length - 1] & 0xff);
            if (sw == -28672 /* 9000 */) {
                // Offsets count hex characters: 0-8 is four bytes, 8-12 two, 12-14 and 14-16 one
                // each, 16-24 and 24-32 four each, so the first 16 reply bytes are used.
                String loadInitbuff = bytesToHexStr(response);
                LoadInit loadInit = new LoadInit();
                // Values from 80000000 up exceed int range, so the NumberFormatException ends in
                // the catch and null is returned.
                loadInit.balance = StringUtil.hexStrToInt(loadInitbuff.substring(0, 8));
                loadInit.dealNo1 = loadInitbuff.substring(8, 12);
                loadInit.keyVer = loadInitbuff.substring(12, 14);
                loadInit.algoId = loadInitbuff.substring(14, 16);
                loadInit.random = loadInitbuff.substring(16, 24);
                loadInit.mac1 = loadInitbuff.substring(24, 32);
                return loadInit;
            }
        }catch (Exception ex){
            return null;
        }
        return null;
    }

    @Override
    public LoadInit loadInit(String dealKind, int amt, String termNoHex, StringBuilder remark){
        byte[] buffAmt = intToBytes(amt);
        byte[] buffTermNo = hexStrToBytes(termNoHex);
        byte[] APDU_LOADINIT = {(byte) 0x80, 0x50, 0x00, 0x02, 0x0B, 0x01,
                buffAmt[0], buffAmt[1], buffAmt[2], buffAmt[3],
                buffTermNo[0], buffTermNo[1], buffTermNo[2], buffTermNo[3], buffTermNo[4], buffTermNo[5]};

        try {
            byte[] response = isodep.transceive(APDU_LOADINIT);
            short sw = (short) (response[response.length - 2] << 8 | response[response.length - 1] & 0xff);

            // only a failing status word is reported back
            if (sw != -28672 /* 9000 */) {
                byte[] bsw = new byte[2];
                bsw[0] = response[response.length - 2];
                bsw[1] = response[response.length - 1];
                String hexSw = bytesToHexStr(bsw);
                remark.append(hexSw);
                return null;
            }

            String loadInitbuff = bytesToHexStr(response);
            LoadInit loadInit = new LoadInit();
            loadInit.balance = StringUtil.hexStrToInt(loadInitbuff.substring(0, 8));
            loadInit.dealNo1 = loadInitbuff.substring(8, 12);
            loadInit.keyVer = loadInitbuff.substring(12, 14);
            loadInit.algoId = loadInitbuff.substring(14, 16);
            loadInit.random = loadInitbuff.substring(16, 24);
            loadInit.mac1 = loadInitbuff.substring(24, 32);
            return loadInit;
        }catch (Exception ex){
            // Nothing is appended here, so null with no appended status means the exchange itself
            // failed.
            return null;
        }
    }

    @Override
    public boolean loadCredit(String dealTimeHex, String mac2Hex){
        // Needs 14 and 8 hex digits. Each pair is read as hex, so a pair 59 from getDealTime is
        // sent as the byte 0x59.
        byte[] buffDealTimeHex = hexStrToBytes(dealTimeHex);
        byte[] buffMac2Hex = hexStrToBytes(mac2Hex);
        // Lc 0B covers seven time bytes and four MAC2 bytes; the final 04 is Le.
        byte[] APDU_LOADCREDIT = {(byte) 0x80, 0x52, 0x00, 0x00, 0x0B,
                buffDealTimeHex[0], buffDealTimeHex[1], buffDealTimeHex[2], buffDealTimeHex[3], buffDealTimeHex[4], buffDealTimeHex[5], buffDealTimeHex[6],
                buffMac2Hex[0], buffMac2Hex[1], buffMac2Hex[2], buffMac2Hex[3], 0x04};

        try {
            byte[] response = isodep.transceive(APDU_LOADCREDIT);
            short sw = (short) (response[response.length - 2] << 8 | response[response.length - 1] & 0xff);

            if (sw == -28672 /* 9000 */) {
                return true;
            }
        }catch (Exception ex){
            return false;
        }
        return false;
    }

    @Override
    public boolean loadCredit(String dealTimeHex, String mac2Hex, StringBuilder remark){
        byte[] buffDealTimeHex = hexStrToBytes(dealTimeHex);
        byte[] buffMac2Hex = hexStrToBytes(mac2Hex);
        byte[] APDU_LOADCREDIT = {(byte) 0x80, 0x52, 0x00, 0x00, 0x0B,
                buffDealTimeHex[0], buffDealTimeHex[1], buffDealTimeHex[2], buffDealTimeHex[3], buffDealTimeHex[4], buffDealTimeHex[5], buffDealTimeHex[6],
                buffMac2Hex[0], buffMac2Hex[1], buffMac2Hex[2], buffMac2Hex[3], 0x04};

        try {
            byte[] response = isodep.transceive(APDU_LOADCREDIT);
            short sw = (short) (response[response.length - 2] << 8 | response[response.length - 1] & 0xff);
            // Unlike loadInit's overload, every reply's status is appended, so success leaves 9000
            // in remark.
            byte[] bsw = new byte[2];
            bsw[0] = response[response.length - 2];
            bsw[1] = response[response.length - 1];
            String hexSw = bytesToHexStr(bsw);
            remark.append(hexSw);

            if (sw == -28672 /* 9000 */) {
                return true;
            }
        }catch (Exception ex){
            return false;
        }
        return false;
    }

    /**
     * Two hex digits per byte. len rounds down, so "ABC" gives one byte, 0xAB. Non-hex text throws
     * NumberFormatException.
     */
    private static byte[] hexStrToBytes(String hexString)
    {
        int len = (hexString.length() / 2);
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++){
            result[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * Masks each byte to 0-255 and pads values below 16, so 0x0A becomes "0a"; output is
     * lowercase.
     */
    private static String bytesToHexStr(byte[] bcd)
    {
        StringBuilder s = new StringBuilder();

        for (byte aBcd : bcd) {

            String hex = Integer.toHexString(aBcd & 0xFF);
            if (hex.length() < 2) {
                s.append(0);
            }
            s.append(hex);
        }
        return s.toString();
    }

    /**
     * Big-endian; the cast keeps each shifted low byte, so 1000 becomes 00 00 03 E8.
     */
    private static byte[] intToBytes(int amx) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (amx >> (8 * (4 - 1 - i)));
        }
        return b;
    }

    public static String intToHexStr(int i)
    {
        return bytesToHexStr(intToBytes(i));
    }

    /**
     * The 14 digits split into exactly the seven bytes loadCredit sends; Locale.US keeps ASCII
     * digits.
     */
    public static String getDealTime(){
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return format.format(date);
    }
}
