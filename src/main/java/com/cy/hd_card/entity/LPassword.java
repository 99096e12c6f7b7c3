/*
 * Holds a gateway reply's success, returnCode and info as strings. The class has only getters, so
 * these fields are set by code that writes fields directly.
 */
package com.cy.hd_card.entity;

/**
 * 设置密码接口返回
 */
public class LPassword extends CommonEntity {

    private String success;
    private String returnCode;
    private String info;

    public String getSuccess() {
        return success;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "LPassword{" +
                "success='" + success + '\'' +
                ", returnCode='" + returnCode + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}
