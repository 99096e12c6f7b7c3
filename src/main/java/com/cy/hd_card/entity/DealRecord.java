/*
 * Holds one transaction record as returned from the database. A group_item marker lets the same
 * type stand for either a data row (ITEM, 0) or a section heading (SECTION, 1) in a grouped list.
 * Every field is private with a plain getter and setter and no validation, so codes such as
 * traceType, canalType, accountType and status are stored exactly as given. The no-argument
 * constructor leaves all ints at 0 and all strings null, and toString dumps every instance field
 * for logging.
 */
package com.cy.hd_card.entity;

/**
 * @Description:交易记录实体
 */
public class DealRecord extends CommonEntity {

    /**
     * Pins the serial form for Java serialization, which DealRecord inherits from CommonEntity;
     * getSerialversionuid below returns this value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Compare it against the ITEM and SECTION constants at the bottom of the class rather than raw
     * numbers; any other value is stored without complaint.
     */
    private int group_item; //定义标识数据类型,int类型字段, 必须用Item =0, Section=1

    //数据库返回的实体属性
    private int id;
    private int userId; //用户id
    private int traceType; //跟踪类型 0：支,1：收
    private String datetime; //交易时间
    private int canalType; //通道类型 0:无类型1:飞机
    private String canalId; //通道id
    private int operator; //操作人id
    /**
     * Kept as text, so its two-decimal form is whatever the source supplied; arithmetic needs an
     * explicit conversion, for example to BigDecimal.
     */
    private String amount; //交易金额（精确到小数点后两位）
    private int accountType; //账户类型(0:余额, 1:积分, 2:代金券, 3:金单, 4:优惠券)
    private String traceNo; //跟踪单号
    private int status; //状态
    private String ndate; //具体月日时分
    private String orderNo; //订单号码
    private String canalName; //通道名称
    private String deviceName; //设备名称
    private String updateTime; //更新记录的时间
    /**
     * upCanal is an int while canalId above is a String, so comparing the two needs a conversion.
     */
    private int upCanal;    // 交易后账户余额所在的通道id
    private String upCanalName; //交易后的账户余额对应的通道名称
    private int upOperator; //交易后操作人id
    private String upOperatorName; //操作人名称

    /**
     * The underscored accessor names follow the field name, so bean introspection sees a property
     * called group_item.
     */
    public int getGroup_item() {
        return group_item;
    }

    public void setGroup_item(int group_item) {
        this.group_item = group_item;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTraceType() {
        return traceType;
    }

    public void setTraceType(int traceType) {
        this.traceType = traceType;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getCanalType() {
        return canalType;
    }

    public void setCanalType(int canalType) {
        this.canalType = canalType;
    }

    public String getCanalId() {
        return canalId;
    }

    public void setCanalId(String canalId) {
        this.canalId = canalId;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNdate() {
        return ndate;
    }

    public void setNdate(String ndate) {
        this.ndate = ndate;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCanalName() {
        return canalName;
    }

    public void setCanalName(String canalName) {
        this.canalName = canalName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getUpCanal() {
        return upCanal;
    }

    public void setUpCanal(int upCanal) {
        this.upCanal = upCanal;
    }

    public String getUpCanalName() {
        return upCanalName;
    }

    public void setUpCanalName(String upCanalName) {
        this.upCanalName = upCanalName;
    }

    public int getUpOperator() {
        return upOperator;
    }

    public void setUpOperator(int upOperator) {
        this.upOperator = upOperator;
    }

    public String getUpOperatorName() {
        return upOperatorName;
    }

    public void setUpOperatorName(String upOperatorName) {
        this.upOperatorName = upOperatorName;
    }

    /**
     * A new record has group_item 0, which equals ITEM, and traceType 0 and accountType 0. An
     * unfilled record therefore reads as an item carrying those default codes.
     */
    public DealRecord() {

    }

    /**
     * Quoted string fields show null as 'null', e.g. amount='null' for an unset amount;
     * serialVersionUID and the two static constants are not printed.
     */
    @Override
    public String toString() {
        return "DealRecord{" +
                "group_item=" + group_item +
                ", id=" + id +
                ", userId=" + userId +
                ", traceType=" + traceType +
                ", datetime='" + datetime + '\'' +
                ", canalType=" + canalType +
                ", canalId='" + canalId + '\'' +
                ", operator=" + operator +
                ", amount='" + amount + '\'' +
                ", accountType=" + accountType +
                ", traceNo='" + traceNo + '\'' +
                ", status=" + status +
                ", ndate='" + ndate + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", canalName='" + canalName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", upCanal=" + upCanal +
                ", upCanalName='" + upCanalName + '\'' +
                ", upOperator=" + upOperator +
                ", upOperatorName='" + upOperatorName + '\'' +
                '}';
    }

    /**
     * Static accessor for the serial version; it always returns 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * ITEM equals the int default 0, so every record counts as an item unless
     * setGroup_item(SECTION) is called.
     */
    public static final int ITEM = 0;    //标识数据项
    public static final int SECTION = 1; //标识每个分组类别
}
