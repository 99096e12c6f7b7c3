package com.cy.hd_card.entity;

/**
 * 充值记录对象
 */
public class RechargeRecord {

    /**
     * The int fields default to 0 when they are missing.
     */
    public int rowId;
    //记录id
    public int ID;
    //申请号码
    public String CardNo;
    //商品ID
    public int ProductID;
    //平台ID
    public int OrderID;
    //充值订单编号
    public String OrderNo;
    //标题
    public String Title;
    //金额
    public String SellingPrice;
    //显示状态
    public int Status;
    //创建时间
    public String CreateDate;
    //创建用户ID
    public int CreateUserId;
    //创建用户名称
    public String CreateUserName;

    /**
     * Left without a description comment, unlike the other fields.
     */
    public  String Remark;
}
