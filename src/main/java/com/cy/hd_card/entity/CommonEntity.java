package com.cy.hd_card.entity;

import java.io.Serializable;

/**
 *
 * Description:公共josn响应实体的顶级父类
 */
public class CommonEntity implements Serializable {

}
