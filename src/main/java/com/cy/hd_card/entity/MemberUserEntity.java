package com.cy.hd_card.entity;

/**
 * 会员实体
 */
public class MemberUserEntity {

    //会员id
    public String ID;
    //会员联系人姓名
    public String Name;
}
