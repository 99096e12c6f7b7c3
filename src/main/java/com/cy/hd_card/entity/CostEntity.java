/*
 * Plain data holder for the reply to an order or payment call. Outcome fields (returnCode,
 * errorMessage, success) sit beside order details (OrderNo, OrderDate, OrderTime, OrderStatus,
 * OrderAmount, OrderString, tn). It holds no logic: each private field has a matching getter and
 * setter, and toString prints all fourteen fields for logging. It extends CommonEntity, so it is
 * Serializable.
 */
package com.cy.hd_card.entity;

public class CostEntity extends CommonEntity {
    private int id;
    private String returnCode;
    private String merchantID;
    private String errorMessage;
    private String time;
    private String info;
    /**
     * The capitalised Order* fields differ from their setter parameters only in case, which Java
     * treats as different names, so the setters assign them without this.
     */
    private String OrderDate;
    private String OrderTime;
    private String OrderStatus;

    public String getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        OrderStatus = orderStatus;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public void setOrderTime(String orderTime) {
        OrderTime = orderTime;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }


    /**
     * OrderNo is declared further down; Java lets methods use a field that is declared later in
     * the class.
     */
    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    private String OrderNo;


    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getOrderString() {
        return OrderString;
    }

    public void setOrderString(String orderString) {
        OrderString = orderString;
    }

    private String OrderString;

    /**
     * success is a primitive, so a fresh object reads false until setSuccess(true) is called.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    private boolean success;

    /**
     * The amount stays a String, so no numeric parsing or rounding happens here; callers convert
     * it themselves.
     */
    public String getOrderAmount() {
        return OrderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        OrderAmount = orderAmount;
    }

    private String OrderAmount;

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    private String tn;

    /**
     * Null strings print as the text null inside quotes, e.g. errorMessage='null', so an unset
     * field and the literal text null look the same in logs.
     */
    @Override
    public String toString() {
        return "CostEntity{" +
                "id=" + id +
                ", returnCode='" + returnCode + '\'' +
                ", merchantID='" + merchantID + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", time='" + time + '\'' +
                ", info='" + info + '\'' +
                ", OrderDate='" + OrderDate + '\'' +
                ", OrderTime='" + OrderTime + '\'' +
                ", OrderStatus='" + OrderStatus + '\'' +
                ", OrderString='" + OrderString + '\'' +
                ", success=" + success +
                ", OrderAmount='" + OrderAmount + '\'' +
                ", tn='" + tn + '\'' +
                ", OrderNo='" + OrderNo + '\'' +
                '}';
    }
}
