/*
 * Reads screen metrics to convert between dp, sp and pixels and to size views and text in
 * proportion to the screen. getScreenArray packs width, height and density into an Object array
 * that screenFit and getTextSize unpack by position, so the order width, height, density must be
 * kept. getScreenTextSize and getFontSize read the WindowManager's default display, and the other
 * methods read the context's resources.
 */
package com.cy.hd_card.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cy.hd_card.utils.photo.utils.LogUtils;

public class DisplayUtil {
    public static final String TAG = "DisplayUtil";

    public static int getScreenTextSize(Context context, int dpi) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm2 = new DisplayMetrics();
        display.getMetrics(dm2);
        // Integer division happens first: a 1080-pixel-wide screen gives 1080 / 140 = 7, so dpi 2
        // returns 14.
        return (dm2.widthPixels / 140) * dpi;
    }


    public static int getFontSize(Context context, int dpi) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        // Scales against a 1280-pixel reference height: dpi 20 on a 1920-high screen gives 30.
        return (int) ((float) dpi * metrics.heightPixels / 1280f);
    }

    public static Object[] getScreenArray(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenh = dm.heightPixels;
        int screenw = dm.widthPixels;
        float density = dm.density;
        return new Object[]{Integer.valueOf(screenw), Integer.valueOf(screenh),
                Float.valueOf(density)};
    }

    public static int getMobileHeight(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }
    public static String getMobileScreen(Context context){
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return "[" + dm.heightPixels + "*" + dm.widthPixels + "]";
    }
    public static int getMobileWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5 px at density 1.5 is 3.33, plus 0.5 truncates to 3.
        return (int) (pxValue / scale + 0.5f);
    }

    public static float sp2px(Context context, float sp) {
        Resources r = context.getResources();
        // scaledDensity includes the user's font scale, so the unrounded result follows system
        // font settings.
        return sp * r.getDisplayMetrics().scaledDensity;
    }

    /**
     * @param modul        1为h和w 2为w
     */
    public static void screenFit(Context context, View view, double startPercent, double listH, int modul) {
        Object[] screenArray = getScreenArray(context);
        int mobileWidth = (Integer) screenArray[0];
        int mobileHeight = (Integer) screenArray[1];
        float mobileDensity = (Float) screenArray[2];
        LogUtils.i("mobileScreen:" + mobileWidth + "--" + mobileHeight + "--" + mobileDensity);
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        // modul 1 takes height as a fraction of screen height, and modul 2 as a fraction of screen
        // width; e.g. modul 2 with 0.5 and 0.25 on a 1080-wide screen gives 540 by 270. Other
        // values reapply the params unchanged.
        if (modul == 1) {
            params.width = (int) (startPercent * mobileWidth);
            params.height = (int) (listH * mobileHeight);
        } else if (modul == 2) {
            params.width = (int) (startPercent * mobileWidth);
            params.height = (int) (listH * mobileWidth);
        }
        view.setLayoutParams(params);
    }

    private static int getTextSize(Context context, int textSize) {
        Object[] screenArray = getScreenArray(context);
        int mobileWidth = (Integer) screenArray[0];
        int mobileHeight = (Integer) screenArray[1];
        float mobileDensity = (Float) screenArray[2];
        float scaleWidth = (float) mobileWidth / 480;
        float scaleHeight = (float) mobileHeight / 800;
        // The larger of width/480 and height/800 is used, then divided by density and doubled:
        // textSize 14 on 1080x1920 at density 3 gives 14 * 2.4 / 3 * 2 = 22.4, rounded to 22.
        float scale = Math.max(scaleWidth, scaleHeight);
        return Math.round(textSize * scale / mobileDensity * 2);
    }

    public static void textSizeFit(Context context, TextView view, int textSize) {
        // setTextSize(float) interprets the value as sp; the Button overload below behaves the
        // same because Button extends TextView.
        view.setTextSize(getTextSize(context, textSize));
    }

    public static void textSizeFit(Context context, Button btn, int textSize) {
        btn.setTextSize(getTextSize(context, textSize));
    }
}
