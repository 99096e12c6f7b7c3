/*
 * One cell of the gesture grid: its pixel bounds, its number, and the image whose background shows
 * the selected or normal state.
 */
package com.cy.hd_card.widget.gestureview;

import android.widget.ImageView;

import com.cy.hd_card.R;

/**
 * 手势密码的一个点：所在格子的范围、显示的图片和编号
 */
public class GesturePoint {

    private int leftX;
    private int rightX;
    private int topY;
    private int bottomY;
    private ImageView image;
    private int num;

    public GesturePoint(int leftX, int rightX, int topY, int bottomY, ImageView image, int num) {
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        this.image = image;
        this.num = num;
    }

    public int getCenterX() {
        // Integer division rounds down; for example, left 0 and right 101 give 50.
        return (leftX + rightX) / 2;
    }

    public int getCenterY() {
        return (topY + bottomY) / 2;
    }

    public int getNum() {
        return num;
    }

    /**
     * 坐标是否落在该点上
     */
    public boolean contains(float x, float y) {
        // Bounds are half-open, so the left and top edges count and the right and bottom edges do
        // not. A border shared by two cells therefore belongs to only one of them.
        return x >= leftX && x < rightX && y >= topY && y < bottomY;
    }

    /**
     * 选中时显示按下的图片，否则显示普通图片
     */
    public void setSelected(boolean selected) {
        image.setBackgroundResource(selected ? R.mipmap.gesture_node_pressed2 : R.mipmap.gesture_node_normal2);
    }
}
