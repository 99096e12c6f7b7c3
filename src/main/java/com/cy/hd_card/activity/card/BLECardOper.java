/*
 * Sends fixed command strings to a card through a PlkBleService and turns the text replies into
 * results for the CardOper operations. Every operation goes through readCard, which stores the
 * reply body and its last four characters in shared fields. The public methods then read those
 * fields to build their results. Because each call overwrites returnData, returnCode and
 * errorText, a caller must read getErrorText or a parsed value before sending the next command. A
 * command sent before setService fails through the catch in readCard and returns false.
 */
package com.cy.hd_card.activity.card;

import com.plk.bluetoothlesdk.PlkBleService;

public class BLECardOper implements CardOper{

    private PlkBleService bleService;
    /**
     * Reply body without its final four characters, holding the result of the last command only.
     */
    private String returnData;
    /**
     * Final four characters of the last reply; readCard treats only "9000" as success.
     */
    private String returnCode;
    /**
     * Message for the last failure; readCard resets it to empty at the start of each call.
     */
    private String errorText;

    public PlkBleService getService() {
        return bleService;
    }
    public void setService(PlkBleService bleService) {
        this.bleService = bleService;
    }
    public String getErrorText() {
        return errorText;
    }

    /**
     * Sends one command synchronously and splits the reply. For the reply "ABCD9000", returnData
     * becomes "ABCD", returnCode becomes "9000" and the result is true. A reply of exactly four
     * characters leaves returnData empty.
     */
    private boolean readCard(String code) {
        try {
            errorText = "";
            String data = bleService.transmitDataSync(code);
            int length = data.length();
            if(length >= 4) {   //正常情况，最后四位是returnCode
                if (length > 4) {
                    returnData = data.substring(0, length - 4);
                    returnCode = data.substring(length - 4, length);
                } else if (length == 4) {
                    returnData = "";
                    returnCode = data;
                }
                if (returnCode.equals("9000"))
                    return true;
                else {
                    errorText = "卡片返回错误码：[" + returnCode + "]";
                    return false;
                }
            }else {
                // Replies shorter than four characters clear both fields, so no value from an
                // earlier command survives.
                errorText = "卡片返回数据长度错误(length=" + data.length() + ")";
                returnData = "";
                returnCode = "";
                return false;
            }
        }catch (Exception e){
            // Any exception, including one from a null reply, ends here; getMessage may itself
            // return null.
            errorText = e.getMessage();
            return false;
        }
    }

    @Override
    public boolean selectApp() {
        if (readCard("00A4040008A000000632010105"))
            return true;
        else
            return false;
    }

    @Override
    public String readCardNo() {
        // Drops the first character of the reply body; an empty string means the command failed.
        if (readCard("00B0950A0A"))
            return returnData.substring(1);
        else
            return "";
    }

    public String readBalance() {
        // Divides the converted value by 100, so a value of 1234 is returned as "12.34".
        if (readCard("805C000204"))
            return Float.toString(StringUtil.hexStrToInt(returnData)/100f);
        else
            return "";
    }
    @Override
    public int getBalance() {
        // Same command as readBalance but returns the integer unchanged, with -1 meaning the
        // command failed; CardService compares this value directly with balance sums.
        if (readCard("805C000204"))
            return StringUtil.hexStrToInt(returnData);
        else
            return -1;
    }

    public CardInfo getCardInfo() {
        if (readCard("00B0950000")) {
            CardInfo cardInfo = new CardInfo();
            int length = returnData.length();
            // Only a 60-character body is accepted. It is cut into seven fixed-width fields, for
            // example characters 20 to 39 become cardID.
            if (length != 60){
                errorText = "解析圈存初始化数据失败，数据长度不等于56(length=" + length + ")";
                return null;
            }
            cardInfo.agencyCode = returnData.substring(0, 16);
            cardInfo.appType = returnData.substring(16, 18);
            cardInfo.appState = returnData.substring(18, 20);
            cardInfo.cardID = returnData.substring(20, 40);
            cardInfo.enableDate = returnData.substring(40, 48);
            cardInfo.validDate = returnData.substring(48, 56);
            cardInfo.fciData = returnData.substring(56, 60);
            return cardInfo;
        }else
            return null;
    }

    @Override
    public LoadInit loadInit(String dealKind, int amount, String terminalNo) {
        // dealKind, the hex amount and terminalNo are pasted into the command unchecked, so each
        // must already have the length the card expects.
        if (readCard("805000020B" + dealKind + StringUtil.intToHexStr(amount) + terminalNo + "10")) {
            LoadInit loadInit = new LoadInit();
            int length = returnData.length();
            // A 32-character body is required. The first 8 characters go through
            // StringUtil.hexStrToInt into balance, then fixed slices give dealNo1 (4), keyVer (2),
            // algoId (2), random (8) and mac1 (8).
            if (length != 32){
                errorText = "解析圈存初始化数据失败，数据长度不等于32(length=" + length + ")";
                return null;
            }
            loadInit.balance = StringUtil.hexStrToInt(returnData.substring(0, 8));
            loadInit.dealNo1 = returnData.substring(8, 12);
            loadInit.keyVer = returnData.substring(12, 14);
            loadInit.algoId = returnData.substring(14, 16);
            loadInit.random = returnData.substring(16, 24);
            loadInit.mac1 = returnData.substring(24, 32);
            return loadInit;
        }
        else
            return null;
    }

    /**
     * Same as the three-argument loadInit, but a failed command appends the current returnCode to
     * builder; a reply with the wrong length appends nothing.
     */
    @Override
    public LoadInit loadInit(String dealKind, int amount, String terminalNo, StringBuilder builder) {
        if (readCard("805000020B" + dealKind + StringUtil.intToHexStr(amount) + terminalNo + "10")) {
            LoadInit loadInit = new LoadInit();
            int length = returnData.length();
            if (length != 32) {
                errorText = "解析圈存初始化数据失败，数据长度不等于32(length=" + length + ")";
                return null;
            }
            loadInit.balance = StringUtil.hexStrToInt(returnData.substring(0, 8));
            loadInit.dealNo1 = returnData.substring(8, 12);
            loadInit.keyVer = returnData.substring(12, 14);
            loadInit.algoId = returnData.substring(14, 16);
            loadInit.random = returnData.substring(16, 24);
            loadInit.mac1 = returnData.substring(24, 32);
            return loadInit;
        }
        else {
            builder.append(returnCode);
            return null;
        }
    }

    @Override
    public boolean loadCredit(String dealTime, String mac2) {
        // Wraps dealTime and mac2 in a fixed prefix and suffix; it succeeds only when readCard
        // accepts the reply.
        if (readCard("805200000B" + dealTime + mac2 + "04"))
            return true;
        else
            return false;
    }

    /**
     * Appends returnCode to builder on both success and failure, so the caller always gets the
     * card's status.
     */
    @Override
    public boolean loadCredit(String dealTime, String mac2, StringBuilder builder) {
        if (readCard("805200000B" + dealTime + mac2 + "04")){
            builder.append(returnCode);
            return true;
        }else {
            builder.append(returnCode);
            return false;
        }
    }

}
