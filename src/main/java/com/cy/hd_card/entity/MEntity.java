/*
 * Plain title and time pair for a message, both kept as strings.
 */
package com.cy.hd_card.entity;

/**
 * 消息
 */
public class MEntity {

    private String title;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
