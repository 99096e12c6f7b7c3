/*
 * Fixed operator and device values; CardService2 sends the MD5 hex of Password.
 */
package com.brivavel.api;

class UserInfo {
    static final String Password = "111111";//密码，6个“1”
    static final String Operator = "2008";//操作员
    static final String Password2 = "111111";//和Password相同
    static final String DeviceNo = "APP00001";//设备号
}
