/*
 * One selectable recharge option: a string ID, a title and a float selling price.
 */
package com.cy.hd_card.entity;

public class RechargeSelectEntity extends CommonEntity {
    //充值金额ID
    public String ID;
    //标题
    public String Title;
    //售价
    public float SellingPrice;
}
