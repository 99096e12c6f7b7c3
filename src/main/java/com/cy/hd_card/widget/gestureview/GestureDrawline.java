/*
 * A gesture-pattern input view that lights each point the finger passes and draws lines between
 * them, plus a trailing line to the finger. Touch events fill passList from list in the order the
 * points are hit. When the finger lifts, the point numbers are joined into a code. In verify mode
 * the code is compared with passWord; otherwise it is handed to the callback as new input. Input
 * then stays locked until the caller runs clearDrawlineState, which resets the points and unlocks
 * input; a cancelled touch resets itself.
 */
package com.cy.hd_card.widget.gestureview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势连线：跟随手指点亮经过的点并画出连线，抬起手指时回调经过的点的编号
 */
public class GestureDrawline extends View {

    private List<GesturePoint> list;
    /**
     * Points hit during the current gesture, in hit order, each at most once.
     */
    private List<GesturePoint> passList = new ArrayList<>();
    private boolean isVerify;
    private String passWord;
    private GestureCallBack callBack;
    private Paint paint;
    /**
     * Main-looper handler, so the delayed reset touches views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // 连线完成后到清除之前不再接受输入
    private boolean isDrawEnable = true;
    /**
     * True between down/move and up/cancel; the trailing line to the finger is drawn only then.
     */
    private boolean isTouching;
    /**
     * Latest touch coordinates, used as the end of the trailing line.
     */
    private float moveX, moveY;

    public GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify,
                           String passWord, GestureCallBack callBack) {
        super(context);
        this.list = list;
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(Color.rgb(64, 158, 255));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Segments join consecutive hit points, so n points give n-1 lines; a single point draws
        // no line.
        for (int i = 1; i < passList.size(); i++) {
            GesturePoint a = passList.get(i - 1);
            GesturePoint b = passList.get(i);
            canvas.drawLine(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY(), paint);
        }
        if (isTouching && !passList.isEmpty()) {
            GesturePoint last = passList.get(passList.size() - 1);
            canvas.drawLine(last.getCenterX(), last.getCenterY(), moveX, moveY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed but ignored while locked after a finished gesture, so the result
        // stays on screen until it is cleared.
        if (!isDrawEnable) {
            return true;
        }
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                // Each point under the finger that is not yet in passList is added. The half-open
                // cell bounds keep two adjacent points from both matching on a shared edge. A move
                // event that never lands inside a point's cell leaves that point out.
                for (GesturePoint p : list) {
                    if (p.contains(moveX, moveY) && !passList.contains(p)) {
                        p.setSelected(true);
                        passList.add(p);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                clearDrawlineState(0);
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                // A touch that hit no point reports nothing and leaves input enabled.
                if (!passList.isEmpty()) {
                    isDrawEnable = false;
                    // The code is the point numbers concatenated in hit order; for example, points
                    // 1, 5 and 9 give "159".
                    StringBuilder code = new StringBuilder();
                    for (GesturePoint p : passList) {
                        code.append(p.getNum());
                    }
                    if (isVerify) {
                        // Exact string match; a null passWord always leads to checkFail.
                        if (code.toString().equals(passWord)) {
                            callBack.checkSuccess();
                        } else {
                            callBack.checkFail();
                        }
                    } else {
                        callBack.onGestureCodeInput(code.toString());
                    }
                }
                break;
        }
        // Redraws after every accepted event so the lines track the finger.
        invalidate();
        return true;
    }

    /**
     * 延时清除连线和点的状态，之后可以重新输入
     */
    public void clearDrawlineState(long delayTime) {
        // Even with a delay of 0, the reset is posted, so it runs after the current touch event
        // finishes. Each call posts its own reset.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (GesturePoint p : passList) {
                    p.setSelected(false);
                }
                passList.clear();
                isDrawEnable = true;
                invalidate();
            }
        }, delayTime);
    }

    public interface GestureCallBack {
        /**
         * 输入完成，返回经过的点的编号
         */
        void onGestureCodeInput(String inputCode);

        void checkSuccess();

        void checkFail();
    }
}
