/*
 * Lists recharge orders as item_account rows, and rows whose order is in the paid state also get
 * load and refund buttons. Load asks for confirmation and copies the order number, card number and
 * amount into static fields on MyApplication. It then starts NFC_TypeActivity from the attached
 * CardFragment, so the result returns to that fragment. Refund asks for confirmation, calls
 * CardService2.wechatRefund and, in its callback, marks the record refunded and passes it back to
 * the fragment. setCardFragment must be called before either action is confirmed, because both
 * paths call methods on cardFragment.
 */
package com.cy.hd_card.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.nfc.NFC_TypeActivity;
import com.cy.hd_card.activity.fragment.CardFragment;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.RechargeRecord;
import com.brivavel.api.CardService2;

import java.util.List;

public class RechargeAdapter extends ArrayAdapter<RechargeRecord> {
    private List<RechargeRecord> list;
    /**
     * Null until setCardFragment is called; the load and refund confirmations both use it.
     */
    private CardFragment cardFragment;

    public RechargeAdapter(Context context, int layoutId, List<RechargeRecord> objects) {
        super(context, layoutId, objects);
        list = objects;
    }

    public void setCardFragment(CardFragment fragment) {
        cardFragment = fragment;
    }

    private class ViewHolder {
        TextView deal_account_title;
        TextView deal_account_time;
        TextView deal_account_money;
        TextView deal_account_state;
        Button load;
        Button refund;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup group) {
        final RechargeRecord record = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_account, group, false);
            viewHolder = new ViewHolder();
            viewHolder.deal_account_title = (TextView) convertView
                    .findViewById(R.id.deal_account_title);
            viewHolder.deal_account_time = (TextView) convertView
                    .findViewById(R.id.deal_account_time);
            viewHolder.deal_account_money = (TextView) convertView
                    .findViewById(R.id.deal_account_money);
            viewHolder.deal_account_state = (TextView) convertView
                    .findViewById(R.id.deal_account_state);
            viewHolder.load = convertView.findViewById(R.id.load);
            viewHolder.refund = convertView.findViewById(R.id.refund);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // This check comes after the holder setup, so a null entry still returns a usable inflated
        // row.
        if (record == null)
            return convertView;

        // Listeners are replaced on every bind because a recycled row moves between positions;
        // each new listener captures this call's position and record.
        viewHolder.load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load(position, record);
            }
        });
        viewHolder.refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refund(position, record);
            }
        });

        viewHolder.deal_account_title.setText(record.Title);
        // 只有已付款的订单可以写卡或退款
        boolean canLoad = false;
        String statusMean = null;
        // Codes 3 and 4 share the recharged label. Any code not listed shows as the number in
        // parentheses, so status 2 shows "(2)".
        switch (record.Status) {
            case 0:
                statusMean = "未付款";
                break;
            case 1:
                statusMean = "已付款";
                canLoad = true;
                break;
            case 3:
                statusMean = "已充值";
                break;
            case 4:
                statusMean = "已充值";
                break;
            case 7:
                statusMean = "待退款";
                break;
            case 8:
                statusMean = "已退款";
                break;
            default:
                statusMean = "(" + record.Status + ")";
        }
        viewHolder.deal_account_state.setText(statusMean);

        viewHolder.deal_account_time.setText(record.CreateDate);
        viewHolder.deal_account_money.setText(record.SellingPrice);
        // The else branch matters for recycling: without it, a row reused from a paid order would
        // keep its buttons.
        if (canLoad) {
            viewHolder.load.setVisibility(View.VISIBLE);
            viewHolder.refund.setVisibility(View.VISIBLE);
        } else {
            viewHolder.load.setVisibility(View.GONE);
            viewHolder.refund.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Nothing happens until the user confirms; the cancel button only dismisses the dialog.
     */
    private void load(final int position, final RechargeRecord record) {
        final String orderNo = record.OrderNo;
        final String cardNo = record.CardNo;
        final String amount = record.SellingPrice;
        final Context context = getContext();
        new AlertDialog.Builder(context).setTitle("提示").setMessage("您确定要写卡吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The order is selected in CardFragment and the static recharge fields are
                        // filled before the launch, so NFC_TypeActivity can read them when it
                        // starts. Request code 0 is the value the fragment receives with the
                        // result.
                        CardFragment.selectOrderEntity(position);
                        MyApplication.rechargeOrderNo = orderNo;
                        MyApplication.rechargeCardNo = cardNo;
                        MyApplication.rechargeAmount = amount;
                        MyApplication.useMode = 1002;
                        Intent intent = new Intent(context, NFC_TypeActivity.class);
                        cardFragment.startActivityForResult(intent, 0);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * The refund request is sent only after confirmation, and the row changes only when onResult
     * is called.
     */
    private void refund(final int position, final RechargeRecord record) {
        final String orderNo = record.OrderNo;
        final Context context = getContext();
        new AlertDialog.Builder(context).setTitle("提示").setMessage("您确定要退款吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CardService2.wechatRefund(context, orderNo, new CardService2.WechatRefundCallback() {
                            @Override
                            public void onResult() {
                                // Setting status 8 locally makes getView show the refunded label
                                // and hide both buttons once the fragment applies the updated
                                // record at the same position.
                                record.Status = 8;
                                cardFragment.updateOrderEntity(position, record);
                                showDialog(context, "退款操作成功");
                            }
                        });
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Shows a notice with a single button that only dismisses it; the refund callback uses it to
     * report success.
     */
    private static void showDialog(Context context, String title) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(title).setPositiveButton("确定", null).show();
    }
}
