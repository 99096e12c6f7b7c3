/*
 * Adds member, login and card-reader fields to the reply fields inherited from LPassword, so one
 * object can hold a login reply and be saved locally. toString reads the inherited fields through
 * getters because they are private in LPassword. It leaves out password, token and gesture
 * password.
 */
package com.cy.hd_card.entity;

/**
 * 本地保存的登录用户信息（以json存入SharedPreferences）；网关应答的 success/returnCode/info 沿用 LPassword
 */
public class UserEntity extends LPassword {

    private String userId;          //会员id
    private String mobileNo;        //手机号
    private String password;        //登录密码
    private String clientName;      //姓名
    /**
     * token has a getter but no setter in this class.
     */
    private String token;           //令牌
    private String gesturePasswrod; //手势密码
    /**
     * lastLoginTime, deviceMac and deviceType have setters but no getters here.
     */
    private String lastLoginTime;   //上次登录时间
    private String deviceMac;       //读卡器地址
    private String deviceType;      //读卡器类型

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getToken() {
        return token;
    }

    public String getGesturePasswrod() {
        return gesturePasswrod;
    }

    public void setGesturePasswrod(String gesturePasswrod) {
        this.gesturePasswrod = gesturePasswrod;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        return "UserEntity{" +
                "userId='" + userId + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", clientName='" + clientName + '\'' +
                ", lastLoginTime='" + lastLoginTime + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", success='" + getSuccess() + '\'' +
                ", returnCode='" + getReturnCode() + '\'' +
                ", info='" + getInfo() + '\'' +
                '}';
    }
}
