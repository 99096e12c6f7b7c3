/*
 * Three public string fields for a recharge order, with no logic or validation.
 */
package com.cy.hd_card.entity;

import java.io.Serializable;

/**
 * 上传成功返回的充值信息对象
 */
public class RechargeCheckEntity implements Serializable {

    public  String OrderSn;//订单编号
    public  String CityCardNumber;//申请号码
    public String Amount;//金额
}
