package com.cy.hd_card.entity;

import java.io.Serializable;

/**
 * Fields are public and read directly; the numeric codes follow the value lists in the comments.
 */
public class MerchantOrderEntity  implements Serializable{
    public int rowId;
    public int ID;// ID
    public String CreateDate;//申请日期
    public String OrderNo;//申请编号
    public String SerialNo;//印刷号码
    public String CardNo;//用户卡号
    public String Amount;//充值集团金额
    public String Remarks;//备注
    public int Action;//操作类型 1:充值 2:发卡 3:发放
    public int Status;//状态 0:待处理 1:已处理 2:已拒绝
    public String BatchNo;//批号
    public int OriginStatus;//申请来源 0:平台申请 1:商户申请
    public String IP;//ip
    public String CouponNo;//劵号
    public String CouponAmount;//劵金额
    public String OperatorAccount;//操作人账号
    public String OperatorName;//操作人姓名
    public String DeptParentName;//商户联系人姓名
    public String DeviceNo;//设备型号
    /**
     * Unlike the int status fields, the wallet type is held as a string even though its values are
     * numeric.
     */
    public String Wallet;//钱包类型 0:余额 1:推广积分 2:会员积分 3:代金券 4:优惠券
    public int CheckStatus;//确认状态 0:未确认 1:已确认
    public String CheckDate;//确认日期
    public int PayStatus;//支付状态 0:未支付 1:已支付
    public String DeptParentPath;//商户注册路径
    public String WalletBalance;//钱包金额
    public String FeeDate;//手续费日期
    public String WriteSuccess;//写卡成功标识 0:未知 1:成功 2:失败
}
