package com.cy.hd_card.entity;

import java.io.Serializable;

/**
 * 接口返回消息模版
 */
public class MessageEntity<T> implements Serializable {

    //存放数据
    public  T Obj;
    //存放消息
    public String Message;
    //是否成功
    public boolean Active;
}
