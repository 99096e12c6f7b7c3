/*
 * Builds a square three-by-three grid of node images and records each node's pixel bounds and its
 * number from 1 to 9 as a GesturePoint in one list. That same list instance is handed to a
 * GestureDrawline created in the constructor, which also receives the verify flag, the old
 * password and the callback. Nothing appears until setParentView adds both views to a parent, and
 * clearing the drawn state is forwarded to the drawline.
 */
package com.cy.hd_card.widget.gestureview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cy.hd_card.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势图案界面
 **/

public class GestureContentView extends ViewGroup {

    /**
     * Holds the nine points in grid order, row by row; the drawline reads this same list.
     */
    private List<GesturePoint> list;

    private Context context;
    // 容器宽高
    private int viewWidth;
    private int viewHeight;

    private GestureDrawline gestureDrawline;

    // 手势密码每一小块的宽度
    private int blockWidth;
    // 基础数
    private int baseNum = 6;

    private boolean isVerify;

    public GestureContentView(Context context, int width, boolean isVerify,
                              String oldPassword, final GestureDrawline.GestureCallBack gestureCallBack) {
        super(context);
        this.viewWidth = width;
        this.viewHeight = width;
        // Integer division, so a width of 300 gives 100, while widths not divisible by 3 leave up
        // to two pixels unused at the right and bottom.
        blockWidth = width / 3;
        list = new ArrayList<>();
        this.context = context;
        this.isVerify = isVerify;

        // Fills the list with all nine points before the list is passed to the drawline.
        addChild();

        gestureDrawline = new GestureDrawline(context, list, isVerify,
                oldPassword, gestureCallBack);
    }

    private void addChild() {
        for (int i = 0; i < 9; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.mipmap.gesture_node_normal2);
            this.addView(imageView);
            invalidate();
            // x is the row and y the column; for example i = 5 gives row 1, column 2, and with a
            // block of 100 the inset is 100 / 6 = 16, so the node spans 216 to 284 across and 116
            // to 184 down.
            int x = i / 3;
            int y = i % 3;

            // 九宫格，每个格子宽为边长的1/3，图片在格子内四边各缩进格宽的1/baseNum。
            GesturePoint p = new GesturePoint(y * blockWidth + (blockWidth / baseNum), y
                    * blockWidth + blockWidth - (blockWidth / baseNum), x * blockWidth
                    + (blockWidth / baseNum), x * blockWidth
                    + blockWidth - (blockWidth / baseNum), imageView, (i + 1));
            // Points are numbered i + 1, so 1 is top-left and 9 is bottom-right.
            list.add(p);
        }
    }

    /**
     * Both views get the same square size. The drawline is added first, so this grid is drawn on
     * top of it.
     */
    public void setParentView(ViewGroup parentView) {
        LayoutParams selfParam = new LayoutParams(
                viewWidth, viewHeight);
        this.setLayoutParams(selfParam);
        gestureDrawline.setLayoutParams(selfParam);
        parentView.addView(gestureDrawline);
        parentView.addView(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int x = i / 3;
            int y = i % 3;
            View child = getChildAt(i);
            // Uses the same formula as addChild, so each image sits exactly on the bounds stored
            // in its GesturePoint.
            child.layout(y * blockWidth + (blockWidth / baseNum), x * blockWidth
                            + (blockWidth / baseNum), y * blockWidth + blockWidth
                            - (blockWidth / baseNum), x * blockWidth + blockWidth
                            - (blockWidth / baseNum));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);


            // Each child is measured with the container's own specs, but its final size comes from
            // the bounds set in onLayout.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }

}
