package com.cy.hd_card.activity.card;

/**
 * 圈存初始化返回的数据
 */
public class LoadInit {
    /**
     * Balance before the credit, in cents, as the card reports it.
     */
    public int balance;     //余额
    public String dealNo1;  //交易序号
    public String keyVer;   //密钥版本
    public String algoId;   //算法标识
    public String random;   //伪随机数
    public String mac1;     //MAC1
}
