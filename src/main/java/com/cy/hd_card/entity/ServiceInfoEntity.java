/*
 * One flag, firstRun, which is true on every new instance until it is set to false.
 */
package com.cy.hd_card.entity;

public class ServiceInfoEntity {

    /*是否为第一次运行,即是否安装后第一次运行*/
    public boolean firstRun = true;
}
