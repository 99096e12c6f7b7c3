/*
 * Builds a title bar by inflating layout_title_bar into itself, then fills a left slot, a right
 * slot and a title from the MyTitleBar XML attributes. Only the two-argument constructor does
 * this, and it applies each attribute only when set; text colours default to white. The left slot
 * shows by default and finishes the hosting Activity on click, while the right slot stays hidden
 * unless enabled. Getters hand out the slot containers and text views so callers can change text
 * or click handling afterwards.
 */
package com.cy.hd_card.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.hd_card.R;

public class MyTitleBar extends RelativeLayout {


    private RelativeLayout layout_title_bar;
    private RelativeLayout rlayout_bar_left;
    private RelativeLayout rlayout_bar_right;
    private TextView titleBarLeftTxt;
    private TextView titleBarRightTxt;
    private TextView titleBarTitle;

    public MyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        //使用inflate(layoutResID, root)将自定义的layout文件转化为一个view。
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        layout_title_bar = findViewById(R.id.layout_title_bar);
        rlayout_bar_left = findViewById(R.id.rlayout_bar_left);
        rlayout_bar_right = findViewById(R.id.rlayout_bar_right);

        titleBarLeftTxt = findViewById(R.id.title_bar_left);
        titleBarRightTxt = findViewById(R.id.title_bar_right);
        titleBarTitle = findViewById(R.id.title_bar_title);


        //TypedArray：这个类是一个容器，用来存放使用attrs属性的所有值，这里包含你所声明的所有属性。
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTitleBar);

        // White means "not set", so an explicit white background is never applied.
        int title_bg_color = typedArray.getColor(R.styleable.MyTitleBar_bar_bg_color, Color.WHITE);
        if (title_bg_color != Color.WHITE)
            layout_title_bar.setBackgroundColor(title_bg_color);

        // titleLeftShow is kept because it also gates the finish listener at the end.
        boolean titleLeftShow = typedArray.getBoolean(R.styleable.MyTitleBar_bar_left_show, true);
        if (titleLeftShow) {
            rlayout_bar_left.setVisibility(VISIBLE);
            // -1 marks a missing icon, since getResourceId returns the default when the attribute
            // is absent.
            int resourceId = typedArray.getResourceId(R.styleable.MyTitleBar_bar_left_icon, -1);
            String lText = typedArray.getString(R.styleable.MyTitleBar_bar_left_text);
            int lColor = typedArray.getColor(R.styleable.MyTitleBar_bar_left_text_color, Color.WHITE);

            if (resourceId != -1) {
                Drawable leftIcon = context.getResources().getDrawable(resourceId);
                //获得drawable的图片的长和宽
                leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
                // setCompoundDrawables draws using the bounds set just above; without them the
                // icon would have zero size.
                titleBarLeftTxt.setCompoundDrawables(leftIcon, null, null, null);
            }
            // Colour is applied only together with text, so a colour attribute without text has no
            // effect.
            if (!TextUtils.isEmpty(lText)) {
                titleBarLeftTxt.setText(lText);
                titleBarLeftTxt.setTextColor(lColor);
            }
        } else {
            rlayout_bar_left.setVisibility(View.GONE);
        }

        String title = typedArray.getString(R.styleable.MyTitleBar_bar_title_text);
        if (!TextUtils.isEmpty(title)) {
            titleBarTitle.setText(title);
        }
        // Unlike the side texts, the title colour is always applied, so a bar without
        // bar_title_color shows a white title.
        titleBarTitle.setTextColor(typedArray.getColor(R.styleable.MyTitleBar_bar_title_color, Color.WHITE));

        // The right slot is the reverse of the left: hidden unless bar_right_show is true.
        if (typedArray.getBoolean(R.styleable.MyTitleBar_bar_right_show, false)) {
            rlayout_bar_right.setVisibility(VISIBLE);

            int resourceId = typedArray.getResourceId(R.styleable.MyTitleBar_bar_right_icon, -1);
            String rText = typedArray.getString(R.styleable.MyTitleBar_bar_right_text);
            int rColor = typedArray.getColor(R.styleable.MyTitleBar_bar_right_text_color, Color.WHITE);

            if (resourceId != -1) {
                Drawable rightIcon = context.getResources().getDrawable(resourceId);
                //获得drawable的图片的长和宽
                rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
                titleBarRightTxt.setCompoundDrawables(null, null, rightIcon, null);
            }
            if (!TextUtils.isEmpty(rText)) {
                titleBarRightTxt.setText(rText);
                titleBarRightTxt.setTextColor(rColor);
            }
        } else {
            rlayout_bar_right.setVisibility(View.GONE);
        }

        // Both bar_left_finish and a visible left slot are needed; a hidden slot never gets the
        // finish listener.
        if (typedArray.getBoolean(R.styleable.MyTitleBar_bar_left_finish, true) && titleLeftShow) {
            setListener();
        }
        //注销/回收
        typedArray.recycle();

    }

    /**
     * 左侧按钮默认执行返回
     */
    private void setListener() {
        // The cast needs the view's context to be an Activity; any other context throws
        // ClassCastException on click.
        rlayout_bar_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) v.getContext()).finish();
            }
        });
    }

    /**
     * Neither this nor the one-argument constructor inflates the layout or reads attributes, so
     * every getter returns null for bars built this way.
     */
    public MyTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyTitleBar(Context context) {
        super(context);
    }


    /**
     * Returns the clickable left container; setting a new click listener on it replaces the finish
     * behaviour from setListener.
     */
    public RelativeLayout getTitleBarLeft() {
        return rlayout_bar_left;
    }

    public RelativeLayout getTitleBarRight() {
        return rlayout_bar_right;
    }

    public TextView getTitleBarTitle() {
        return titleBarTitle;
    }

    public TextView getLeftTextView() {
        return titleBarLeftTxt;
    }

    /**
     * 获得标题栏右侧按钮，根据需求使用
     */
    public TextView getRightTextView() {
        return titleBarRightTxt;
    }


}
