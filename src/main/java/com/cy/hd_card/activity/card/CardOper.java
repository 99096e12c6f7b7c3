package com.cy.hd_card.activity.card;

/**
 * 交通部刷卡接口
 */
public interface CardOper {

    boolean selectApp();
    String readCardNo();
    int getBalance();

    /**
     * 圈存初始化命令，应用响应，获取圈存、充值相关的联机交易数据
     * @param amount 充值金额（分为单位）
     * @param terminalNo 交易终端机编号
     * @param dealKind 交易类型标识
     */
    LoadInit loadInit(String dealKind, int amount, String terminalNo);  //充值初始化

    /**
     * Same as above, but the card status word is appended to builder when the command fails.
     */
    LoadInit loadInit(String dealKind, int amount, String terminalNo, StringBuilder builder);  //充值初始化

    /**
     * 圈存命令
     * @param dealTime 交易日期时间(14) yyyyMMddHHmmss
     */
    boolean loadCredit(String dealTime, String mac2);   //充值或补充充值

    /**
     * builder gets the card status word whether or not the credit succeeds.
     */
    boolean loadCredit(String dealTime, String mac2, StringBuilder builder);   //充值或补充充值

}
