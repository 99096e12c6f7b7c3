package com.cy.hd_card.activity.card;

/**
 * 卡基本信息
 */
public class CardInfo {
    /**
     * Lengths in brackets are bytes; each string holds twice as many hex characters.
     */
    public String agencyCode;   //发卡机构代码(8)
    public String appType;      //应用类型(1)
    public String appState;     //应用状态(1)
    public String cardID;       //卡ID(10)
    public String enableDate;   //启用日期(4)
    public String validDate;    //有效期(4)
    public String fciData;      //FCI数据(2)
}
