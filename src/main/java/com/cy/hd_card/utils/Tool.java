/*
 * Groups Android UI and system helpers: toasts, vibration, time formatting, dp/px conversion,
 * keyboard control, package, process and service queries, and the service agreement dialog. The
 * only shared state is the static toast, which both doToast overloads reuse so that a new message
 * replaces the one on screen. tryShowServiceAgreementDialog ties the dialog to
 * PreferencesToolkits. It reads the stored service info and shows the dialog only while firstRun
 * is set. On confirm it saves firstRun as false so later calls skip the dialog.
 */
package com.cy.hd_card.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.WebActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.ServiceInfoEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class Tool {
    private static final String TAG = "Tool";
    /**
     * A single Toast shared by all calls. It is created lazily from the application context so it
     * does not keep an Activity alive.
     */
    protected static Toast toast;

    /**
     * message may be a String or an Integer string resource id; any other type shows empty text. A
     * non-empty time is appended after the message, e.g. message "Wait " and time "5s" show "Wait
     * 5s".
     */
    public static void doToast(Context context, Object message, String time) {
        String toastMessage;
        if (message instanceof String) {
            toastMessage = StringUtils.isNotEmpty(time) ? message + time : (String) message;
        } else {
            toastMessage = message instanceof Integer ? StringUtils.isNotEmpty(time) ? getStringbyId(context, ((Integer) message).intValue()) + time : getStringbyId(context, ((Integer) message).intValue()) : "";
        }
        // Reusing the one toast and changing only its text makes rapid calls update the visible
        // toast instead of queueing several.
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
        } else {
            toast.setText(toastMessage);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Same resolution as the three-argument overload, without the appended suffix.
     */
    public static void doToast(Context context, Object message) {
        String toastMessage;
        if (message instanceof String) {
            toastMessage = (String) message;
        } else {
            toastMessage = message instanceof Integer ? getStringbyId(context, ((Integer) message).intValue()) : "";
        }
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
        } else {
            toast.setText(toastMessage);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Uses the single-duration vibrate(long) call, which needs the VIBRATE permission.
     */
    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * Subtracting the default zone's raw offset before formatting in that same zone shows the UTC
     * wall-clock time. For example, time 0 with a +8h zone gives a Date at -8h, which formats as
     * the start of the epoch day. The raw offset excludes daylight saving, so during daylight
     * saving the output is UTC plus the saving.
     */
    public static String convertTimeWithPartten(long time, String pattern) {
        Date date = new Date(time - TimeZone.getDefault().getRawOffset());
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

    public static boolean isNetworkConnected(Context context) {
        return MyApplication.getInstance(context).isLocalDeviceNetworkOk();
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest for non-negative values. For example, 10.3
     * dp at density 2.0 gives 20.6 + 0.5 = 21.1, so 21 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dpValue * scale) + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 21 px at density 2.0 gives 10.5 + 0.5 = 11.0, so
     * 11 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((pxValue / scale) + 0.5f);
    }

    public static String getStringbyId(Context mcontext, int id) {
        return mcontext.getResources().getString(id);
    }

    /**
     * Calendar.add rolls over month and year boundaries, so one day after the last day of a month
     * is the first of the next; negative days go backward.
     */
    public static Date getDayFromDate(Date startdate, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startdate);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Decodes the resource and tiles it in both directions for use as a repeating background. The
     * BitmapDrawable(Bitmap) constructor takes no Resources, so the bitmap is not rescaled for
     * screen density.
     */
    public static Drawable getRepetDrawable(Context context, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);
        return bd;
    }

    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method reports itself active, using the token of the view's
        // application window.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    public static void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
        // HideKeyboard.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Counts above 99 become "99+" to keep a badge short. For example, 100 gives "99+", 99 gives
     * "99", and 0 or negatives are printed as they are.
     */
    public static String getUnreadString(int unreadMessageNum) {
        String str = "";
        if (unreadMessageNum > 99) {
            str = "99+";
        } else {
            str = str + unreadMessageNum;
        }
        return str;
    }

    /**
     * Scans the running app processes linearly for the pid. It returns null when the list is
     * unavailable or no process matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info.versionCode;
    }

    /**
     * Any lookup error is printed and turned into null. GET_CONFIGURATIONS adds configuration data
     * that the version getters do not read.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the first 30 running services are checked, so a match beyond them is reported as not
     * running. serviceName must be the fully qualified class name, because it is compared with
     * equals against ComponentName.getClassName().
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        List<ActivityManager.RunningServiceInfo> servicesList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(30);
        if (servicesList.size() <= 0) {
            return false;
        }
        boolean isRunning = false;
        int i = 0;
        // Plain index scan that stops at the first match.
        while (true) {
            if (i >= servicesList.size()) {
                break;
            } else if (servicesList.get(i).service.getClassName().equals(serviceName)) {
                isRunning = true;
                break;
            } else {
                i++;
            }
        }
        return isRunning;
    }

    /**
     * Builds a dialog whose message has two clickable spans that open WebActivity on the user
     * agreement and privacy pages; two separate views open the same pages. Confirm and cancel each
     * call their optional listener first and then dismiss.
     */
    public static void showServiceAgreementDialog(final Context context, View.OnClickListener onConfirmListener, View.OnClickListener onCancelListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_service_agreement, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        Window window = dialog.getWindow();
        // Throws NullPointerException if the dialog has no window. After that check, the
        // background is made transparent so the layout's own background shows.
        Objects.requireNonNull(window);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog, so it goes away only through
        // confirm or cancel.
        dialog.setCancelable(false);
        // The spans below use fixed character positions in this text, so any edit to the text must
        // move them too.
        String message = "请你务必认真阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供数据、分享等服务所要获取的权限信息。\n你可以阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";
        SpannableString spanStr = new SpannableString(message);
        // 67..73 is 《服务协议》, 74..80 is 《隐私政策》 in the message above
        spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.link_blue)), 67, 73, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("web_url", "http://www.cardterms.example/agreement_user.html");
                intent.putExtra("title", "返回");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Skipping super leaves out the link colour and underline. The colour comes from
                // the ForegroundColorSpan on the same range instead.
                ds.setUnderlineText(false);
            }
        }, 67, 73, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.link_blue)), 74, 80, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("web_url", "http://www.cardterms.example/agreement_privacy.html");
                intent.putExtra("title", "返回");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 74, 80, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView tvMessage = view.findViewById(R.id.message);
        tvMessage.setText(spanStr);
        // Without LinkMovementMethod, taps in the TextView never reach ClickableSpan.onClick.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // The listener runs before dismiss, so a listener that exits the process acts while the
        // dialog is still shown.
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            if (onConfirmListener != null) {
                onConfirmListener.onClick(v);
            }
            dialog.dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            if (onCancelListener != null) {
                onCancelListener.onClick(v);
            }
            dialog.dismiss();
        });
        // Gives a second way, outside the message text, to open the same two pages.
        view.findViewById(R.id.user_registration_agreement).setOnClickListener(v -> {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("web_url", "http://www.cardterms.example/agreement_user.html");
            intent.putExtra("title", "返回");
            context.startActivity(intent);
        });
        view.findViewById(R.id.user_privacy_agreement).setOnClickListener(v -> {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("web_url", "http://www.cardterms.example/agreement_privacy.html");
            intent.putExtra("title", "返回");
            context.startActivity(intent);
        });
        dialog.show();
    }

    /**
     * Shows the agreement only while the stored entity has firstRun set. Confirm clears firstRun
     * and saves it through setServiceInfo so later calls skip the dialog. Cancel ends the process
     * with System.exit(0).
     */
    public static void tryShowServiceAgreementDialog(Context context) {
        ServiceInfoEntity entity = PreferencesToolkits.getServiceInfo(context);
        if (entity.firstRun) {
            showServiceAgreementDialog(context, view -> {
                // Changes the same entity that was read above, so its other fields are written
                // back as they were read.
                entity.firstRun = false;
                PreferencesToolkits.setServiceInfo(context, entity);
            }, view -> System.exit(0));
        }
    }
}
