/*
 * Runs wallet, payment and card-recharge requests. Each public method starts a new thread that
 * calls WebOper2 and, for recharges, the card. Results go to the caller's callback, and errors go
 * to an alert, both posted to the main thread through Platform. Every method except
 * moneySelectList shows the loading dialog first and closes it in a finally block on the worker
 * thread, whether the call succeeded or threw. merchantRecharge has the longest path: it selects
 * the card application, runs a load initialisation on the card, compares the server's MAC with the
 * card's, writes the credit, and then reports the outcome with walletConfirm.
 */
package com.brivavel.api;

import android.app.AlertDialog;
import android.content.Context;

import com.cy.hd_card.activity.card.CardOper;
import com.cy.hd_card.activity.card.LoadInit;
import com.cy.hd_card.entity.MerchantOrderEntity;
import com.cy.hd_card.entity.OrderMessage;
import com.cy.hd_card.entity.RechargeSelectEntity;
import com.cy.hd_card.utils.nfc.HardReader;
import com.cy.hd_card.widget.LoadNetDialog;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no fields; every method is static and each call starts its own thread.
 */
public class CardService2 {
    //微信支付：下单
    public static void wechatOrder(Context context, String cardNo, String amount,
                                   WechatOrderCallback callback) {
        // Shown before the worker starts; the finally block below closes it.
        LoadNetDialog.getInstance().showLoadNetProcess(context, "");
        new Thread(() -> {
            try {
                // Blocking network call; if it throws, the callback is skipped and the exception
                // message is shown as an alert instead.
                WebOper2.WechatOrderData result = WebOper2.wechatOrder(context, cardNo, amount);
                // The OrderMessage is built on the main thread from the returned fields and handed
                // to the callback together with the order number.
                Platform.get().execute(() -> {
                    String orderNo = result.orderNo;
                    //构造OrderMessage实体类
                    OrderMessage orderMessage = new OrderMessage();
                    orderMessage.setAppId(result.appId);
                    orderMessage.setPartnerId(result.partnerId);
                    orderMessage.setPrepayid(result.prepayId);
                    orderMessage.setPackage(result.packageValue);
                    orderMessage.setNonceStr(result.nonceStr);
                    orderMessage.setTimestamp(result.timestamp);
                    orderMessage.setSign(result.sign);
                    callback.onResult(orderNo, orderMessage);
                });
            } catch (Exception ex) {
                Platform.get().execute(() -> showDialog(context, ex.getMessage()));
            } finally {
                // Runs on the worker thread right after the post, so the dialog may close before
                // the posted callback has run.
                LoadNetDialog.getInstance().stopLoadNetProcess();
            }
        }).start();
    }
    //回调接口
    public interface WechatOrderCallback {
        /**
         * Called on the main thread, and only after the order request returned without throwing.
         */
        void onResult(String orderNo, OrderMessage orderMessage);
    }

    //微信支付：退款
    public static void wechatRefund(Context context, String payOrderNoText, WechatRefundCallback callback) {
        LoadNetDialog.getInstance().showLoadNetProcess(context, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A false result posts nothing: the caller gets no callback and no alert, and
                    // only the loading dialog closes.
                    boolean success = WebOper2.wechatRefund(context, payOrderNoText);
                    if (success) {
                        Platform.get().execute(() -> callback.onResult());
                    }
                } catch (Exception ex) {
                    Platform.get().execute(() -> showDialog(context, ex.getMessage()));
                } finally {
                    LoadNetDialog.getInstance().stopLoadNetProcess();
                }
            }
        }).start();
    }
    //回调接口
    public interface WechatRefundCallback {
        /**
         * Called on the main thread only when the refund call returns true.
         */
        void onResult();
    }

    //商户卡 - 充值
    public static void merchantRecharge(final Context context, final String orderNo, String cardNo, final String amountText,
                                        final CardOper cardOper, final MerchantRechargeCallback callback) {
        LoadNetDialog.getInstance().showLoadNetProcess(context, "");
        new Thread(() -> {
            try {
                //1.选择应用
                if (!cardOper.selectApp()) {
                    merchantRechargeFailCallback(context, "选择应用失败");
                    return;
                }
                //2.充值初始化
                int amount = Math.round(Float.parseFloat(amountText) * 100);
                String terminalNo = HardReader.device;
                // Taken once because the same timestamp must go to both walletAdd and loadCredit.
                String dealTime = getDealTime();
                // Filled by the card calls with a status code when they fail; getErrorString turns
                // that code into a message.
                StringBuilder errorCode = new StringBuilder();
                LoadInit loadInit = cardOper.loadInit("01", amount, terminalNo, errorCode);
                //2.1 错误处理
                if (loadInit == null) {
                    String err = errorCode.toString();
                    merchantRechargeFailCallback(context, "写卡初始化失败\n\n" + "错误代码：" + err + "\n\n错误说明：" + getErrorString(err));
                    return;
                }
                //2.2 成功：读出初始化结果
                int balance = loadInit.balance;
                String dealNo1 = loadInit.dealNo1;
                String random = loadInit.random;
                String mac1 = loadInit.mac1;
                //3.网络请求
                DecimalFormat df = new DecimalFormat(".00");
                String balanceText = df.format(balance * 0.01f);
                // The password is sent as its MD5 hex digest. result.orderNoPre identifies this
                // recharge in each later walletConfirm.
                final WebOper2.WalletAddData result = WebOper2.walletAdd(context, cardNo, getMD5(UserInfo.Password), amountText, balanceText, orderNo, "offline", dealNo1, random, terminalNo, dealTime);
                //3.1 校验
                if (!result.mac1.toUpperCase().equals(mac1.toUpperCase())) {
                    WebOper2.walletConfirm(context, balanceText, result.orderNoPre, "0", null);
                    merchantRechargeFailCallback(context, "MAC校验不匹配");

                    return;
                }
                //4.给卡充值
                boolean success = cardOper.loadCredit(dealTime, result.mac2, errorCode);
                //4.1 错误处理
                if (!success) {
                    // Reports the failed write with status "0" and the balance read during
                    // initialisation.
                    WebOper2.walletConfirm(context, balanceText, result.orderNoPre, "0", null);
                    String err = errorCode.toString();
                    merchantRechargeFailCallback(context, "写卡失败\n\n" + "错误代码：" + err + "\n\n错误说明：" + getErrorString(err));
                    return;
                }
                //4.2 成功
                WebOper2.walletConfirm(context, df.format(cardOper.getBalance() * 0.01f), result.orderNoPre, "1", null);
                //回调
                Platform.get().execute(() -> {
                    callback.onSuccess();
                    showDialog(context, "充值写卡成功");

                });
            } catch (Exception ex) {
                // Catches an exception from the card, the network or the amount parsing in any
                // step above.
                Platform.get().execute(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(context, ex.getMessage());
                    }
                });
            } finally {
                LoadNetDialog.getInstance().stopLoadNetProcess();
            }
        }).start();
    }

    //回调接口
    public interface MerchantRechargeCallback {
        void onSuccess();
    }

    /**
     * Called from the worker thread, so it posts the alert to the main thread instead of showing
     * it directly.
     */
    private static void merchantRechargeFailCallback(Context context, String message) {
        Platform.get().execute(() -> {
            showDialog(context, message);
        });
    }

    //查询充值结果接口
    public static void walletCheck(final Context context, final String cardNo) {
        LoadNetDialog.getInstance().showLoadNetProcess(context, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final WebOper2.WalletCheckData result = WebOper2.walletCheck(context, cardNo);
                    Platform.get().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Shows only the order number and amount; nothing is returned to the
                            // caller.
                            showDialog(context, result.OrderNo + " - " + result.Amount);
                        }
                    });
                } catch (Exception ex) {
                    Platform.get().execute(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(context, ex.getMessage());
                        }
                    });
                } finally {
                    LoadNetDialog.getInstance().stopLoadNetProcess();
                }
            }
        }).start();
    }

    //充值列表接口
    public static void rechargeList(final Context context, int pageIndex, RechargeListCallback callback) {
        LoadNetDialog.getInstance().showLoadNetProcess(context, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The page index is sent as text.
                    final WebOper2.MemberRechargeData result = WebOper2.rechargeList(context, pageIndex + "");
                    Platform.get().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result.results, result.rows);
                        }
                    });
                } catch (Exception ex) {
                    Platform.get().execute(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the caller is told through onError as well as through the
                            // alert.
                            callback.onError();
                            showDialog(context, ex.getMessage());
                        }
                    });
                } finally {
                    LoadNetDialog.getInstance().stopLoadNetProcess();
                }
            }
        }).start();
    }
    //回调接口
    public interface RechargeListCallback {
        /**
         * Receives result.results as totalCount and result.rows as orderList.
         */
        void onResult(int totalCount, ArrayList<MerchantOrderEntity> orderList);
        void onError();
    }
    //充值面额选项列表接口
    public static void moneySelectList(final Context context, MoneySelectListCallback callback) {
        // Unlike the other requests, this one neither shows nor closes the loading dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<RechargeSelectEntity> entities = WebOper2.moneySelectList(context);
                    Platform.get().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Copies the returned entities into a new ArrayList before handing
                            // them over.
                            List<RechargeSelectEntity> entityList = new ArrayList<>();
                            for (RechargeSelectEntity item : entities) {
                                entityList.add(item);
                            }
                            callback.onResult(entityList);
                        }
                    });
                } catch (Exception ex) {
                    Platform.get().execute(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(context, ex.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
    //回调接口
    public interface MoneySelectListCallback {
        void onResult(List<RechargeSelectEntity> entities);
    }

    /**
     * Local time as 14 digits in the pattern yyyyMMddHHmmss. A new SimpleDateFormat per call
     * avoids sharing one between threads.
     */
    private static String getDealTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return sdf.format(date);
    }

    /**
     * Every caller in this class reaches this through Platform.execute, so it always runs on the
     * main thread.
     */
    private static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
    }

    /**
     * Maps a card status code to a message after upper-casing it, so 6a82 matches 6A82. A code
     * starting with 6C returns the length message, and 63C plus a digit reports that digit as the
     * remaining attempts, so 63C2 gives 2. Other codes must match exactly, and anything unmatched
     * gets the default. Needs at least two characters, a third when it starts with 63 and a fourth
     * after 63C, or charAt throws.
     */
    private static String getErrorString(String error) {
        error = error.toUpperCase(Locale.US);
        String errorString = "";
        if (error.charAt(0) == '6' && error.charAt(1) == 'C') {
            errorString = "长度错误";
            return errorString;
        }
        if (error.charAt(0) == '6' && error.charAt(1) == '3' && error.charAt(2) == 'C') {
            errorString = "验证失败，还剩下" + Integer.parseInt(String.valueOf(error.charAt(3))) + "次尝试机会！";
            return errorString;
        }
        switch (error) {
            case "6400":
                errorString = "状态标志位未变";
                break;
            case "6581":
                errorString = "内存失败";
                break;
            case "6700":
                errorString = "Lc不正确";
                break;
            case "6882":
                errorString = "不支持安全报文";
                break;
            case "6900":
                errorString = "不能处理";
                break;
            case "6901":
                errorString = "命令不接受(无效状态)";
                break;
            case "6981":
                errorString = "命令与文件结构不相容";
                break;
            case "6982":
                errorString = "不满足安全状态";
                break;
            case "6983":
                errorString = "认证方法(个人密码) 锁定";
                break;
            case "6984":
                errorString = "引用数据无效";
                break;
            case "6985":
                errorString = "不满足使用条件";
                break;
            case "6986":
                errorString = "不满足命令执行的条件(非当前EF)";
                break;
            case "63Cx":
                errorString = "验证失败，还剩下x次尝试机会";
                break;
            case "6F00":
                errorString = "数据无效";
                break;
            case "6F01":
                errorString = "公钥不完整";
                break;
            case "6F08":
                errorString = "KFL(密钥格式列表) 长度不正确";
                break;
            case "6F81":
                errorString = "系统错误";
                break;
            case "6A80":
                errorString = "数据域参数不正确";
                break;
            case "6A81":
                errorString = "不支持此功能";
                break;
            case "6A82":
                errorString = "未找到文件";
                break;
            case "6A83":
                errorString = "未找到记录";
                break;
            case "6A84":
                errorString = "文件中存储空间不够";
                break;
            case "6A86":
                errorString = "参数P1P2不正确";
                break;
            case "6A88":
                errorString = "未找到引用数据";
                break;
            case "6988":
                errorString = "安全报文数据项不正确";
                break;
            case "6987":
                errorString = "安全报文数据项丢失";
                break;
            case "6B00":
                errorString = "参数错误 (偏移地址超出了EF)";
                break;
            case "6D00":
                errorString = "INS不支持或错误";
                break;
            case "6E00":
                errorString = "CLA不支持或错误";
                break;
            case "6Cxx":
                errorString = "长度错误xx表示实际长度";
                break;
            // Both codes share the insufficient-amount message.
            case "9301":
            case "9401":
                errorString = "金额不足";
                break;
            case "9302":
                errorString = "MAC无效";
                break;
            case "9303":
                errorString = "应用已被永久锁定";
                break;
            case "9402":
                errorString = "交易计数器达到最大值";
                break;
            case "9403":
                errorString = "密钥索引不支持";
                break;
            case "9406":
                errorString = "所需MAC和TAC不可用";
                break;
            case "9408":
                errorString = "应用灰锁锁定";
                break;
            default:
                errorString = "未知错误";
                break;
        }
        return errorString;
    }

    /**
     * Hashes the text's default-charset bytes with MD5 and returns 32 lowercase hex characters. If
     * hashing throws, it logs the error and returns an empty string.
     */
    private static String getMD5(String param) {
        String resultString = "";
        try {
            resultString = param;
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] resultByte = md.digest(resultString.getBytes());
            resultString = bytesToHex(resultByte);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultString = "";
        }
        return resultString;
    }

    /**
     * Each byte becomes two hex digits: -1 is lifted by 256 to 255 and gives ff, while 10 is
     * padded to 0a.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int temp = bytes[i];
            if (temp < 0) {
                temp += 256;
            }
            if (temp < 16) {
                stringBuilder.append("0");
            }
            stringBuilder.append(Integer.toHexString(temp));
        }
        return stringBuilder.toString().toLowerCase();
    }
}
