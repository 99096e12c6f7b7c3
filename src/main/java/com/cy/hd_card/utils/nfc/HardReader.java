package com.cy.hd_card.utils.nfc;

/**
 * 终端信息：圈存初始化时发给卡片的终端机编号（6字节，12位十六进制）
 */
public class HardReader {
    /**
     * Fixed terminal number sent to the card when a load is initialized; it has 12 hex digits.
     */
    public static final String device = "000000000001";
}
