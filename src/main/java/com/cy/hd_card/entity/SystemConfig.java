/*
 * Carries the system configuration reply: a success value stored as a string and a list of account
 * types. Each entry is an inner AccountType. It holds an id, name, icon, description, three ints
 * r, g and b, type and status codes, a balance string and a connect flag. Nothing is validated,
 * and every field is reached only through its getter and setter.
 */
package com.cy.hd_card.entity;

import java.util.List;

/**
 * @Description:系统配置
 */
public class SystemConfig extends CommonEntity {

    /**
     * Pins the serial form for the outer class; AccountType declares its own.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stored as a String, not a boolean, so callers must compare its text; null means it was never
     * set.
     */
    private String success;//是否获取接口成功

    /**
     * The field shares its name with the AccountType type; Java tells them apart by context, so
     * List<AccountType> still means the inner class.
     */
    private List<AccountType> AccountType;  //账户类型

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getSuccess() {
        return success;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through here;
     * it may be null.
     */
    public void setAccountType(List<AccountType> AccountType) {
        this.AccountType = AccountType;
    }

    public List<AccountType> getAccountType() {
        return AccountType;
    }

    @Override
    public String toString() {
        return "SystemConfig{" +
                "success='" + success + '\'' +
                ", AccountType=" + AccountType +
                '}';
    }

    //账户类型实体
    public class AccountType extends CommonEntity{

        /**
         * AccountType is a non-static inner class, so each instance carries a hidden reference to
         * its SystemConfig. It can only be created through one, as config.new AccountType().
         * Serializing it therefore also pulls in that SystemConfig.
         */
        private static final long serialVersionUID = 1L;

        private int id;
        private String typeName;
        private String icon;
        private String typeDesc;
        /**
         * Three int components, stored as given with no range check.
         */
        private int r;
        private int g;
        private int b;
        /**
         * fType and ftype below are two separate fields. getfType/setfType and getFType/setFType
         * all read and write fType, while only getFtype/setFtype reach ftype.
         */
        private int fType;
        private int status;
        private String appId;
        private int ftype; //账户种类,是否具备充值功能
        private String deal_money; //账户金额
        private int isPay; //是否具备交易功能
        /**
         * The accessors are isConnect and setConnect, so bean-style tools see this as a boolean
         * property named connect.
         */
        private boolean isConnect;//辅助字段

        public int getfType() {
            return fType;
        }

        public void setfType(int fType) {
            this.fType = fType;
        }

        public boolean isConnect() {
            return isConnect;
        }

        public void setConnect(boolean connect) {
            isConnect = connect;
        }

        public int getIsPay() {
            return isPay;
        }

        public void setIsPay(int isPay) {
            this.isPay = isPay;
        }

        public String getDeal_money() {
            return deal_money;
        }

        public void setDeal_money(String deal_money) {
            this.deal_money = deal_money;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIcon() {
            return icon;
        }

        public void setTypeDesc(String typeDesc) {
            this.typeDesc = typeDesc;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public void setR(int r) {
            this.r = r;
        }

        public int getR() {
            return r;
        }

        public void setG(int g) {
            this.g = g;
        }

        public int getG() {
            return g;
        }

        public void setB(int b) {
            this.b = b;
        }

        public int getB() {
            return b;
        }

        public void setFType(int fType) {
            this.fType = fType;
        }

        public int getFType() {
            return fType;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }

        public void setFtype(int ftype) {
            this.ftype = ftype;
        }

        public int getFtype() {
            return ftype;
        }


        /**
         * Prints both fType and ftype, which helps tell them apart when only one of them was
         * filled.
         */
        @Override
        public String toString() {
            return "AccountType{" +
                    "id=" + id +
                    ", typeName='" + typeName + '\'' +
                    ", icon='" + icon + '\'' +
                    ", typeDesc='" + typeDesc + '\'' +
                    ", r=" + r +
                    ", g=" + g +
                    ", b=" + b +
                    ", fType=" + fType +
                    ", status=" + status +
                    ", appId='" + appId + '\'' +
                    ", ftype=" + ftype +
                    ", deal_money='" + deal_money + '\'' +
                    ", isPay=" + isPay +
                    ", isConnect=" + isConnect +
                    '}';
        }
    }
}
