/*
 * Binds a list of DealRecord transactions into item_account rows, each showing a title, a time, an
 * amount and a status label. The three hooks inherited from CommonAdapter share the viewHolder
 * field: noConvertView inflates a row and builds its holder, hasConvertView takes the holder back
 * from a recycled row, and initConvertView fills whichever holder was set last. initConvertView
 * must therefore run after one of the other two for the same row. Row titles come from the static
 * map_title table, which this class only reads.
 */
package com.cy.hd_card.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.entity.DealRecord;
import com.cy.hd_card.utils.DateTimeUtils;
import com.cy.hd_card.utils.Tool;

import java.util.List;
import java.util.Map;

public class AccountAdapter extends CommonAdapter<DealRecord> {
    /**
     * noConvertView or hasConvertView sets this and initConvertView reads it, so it always refers
     * to the row most recently inflated or recycled.
     */
    ViewHolder viewHolder;

    public AccountAdapter(Context context, List<DealRecord> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected View noConvertView(int position, View convertView, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the returned row itself.
        convertView = inflater.inflate(R.layout.item_account, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.deal_account_title = (TextView) convertView
                .findViewById(R.id.deal_account_title);
        viewHolder.deal_account_time = (TextView) convertView
                .findViewById(R.id.deal_account_time);
        viewHolder.deal_account_money = (TextView) convertView
                .findViewById(R.id.deal_account_money);
        viewHolder.deal_account_state = (TextView) convertView
                .findViewById(R.id.deal_account_state);
        // The tag carries the four looked-up views, so hasConvertView can skip findViewById on
        // recycled rows.
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    protected View hasConvertView(int position, View convertView, ViewGroup parent) {
        viewHolder = (ViewHolder) convertView.getTag();
        return convertView;
    }

    @Override
    protected View initConvertView(int position, View convertView, ViewGroup parent) {
        DealRecord bean = list.get(position);
        int type = bean.getCanalType();// 交易方式
        String time = DateTimeUtils.getMilliToDate(bean.getDatetime());//交易时间
        String orderMoney = bean.getAmount();// 金额
        int accountState = bean.getStatus();

        // map_title is keyed by the canal type as a string, so type 2 reads the key "2".
        viewHolder.deal_account_title.setText(map_title.get(type + ""));
        viewHolder.deal_account_time.setText(time);

        // 金额以分为单位，插入小数点
        if (orderMoney.length() > 2) {
            // Amount is in cents as a digit string: "1250" shows as "12.50"; "5" and "50", under
            // one yuan, show as "0.05" and "0.50".
            String yuan = orderMoney.substring(0, orderMoney.length() - 2);
            String fen = orderMoney.substring(orderMoney.length() - 2,
                    orderMoney.length());

            viewHolder.deal_account_money.setText(yuan + "." + fen);
        } else {
            // Two digits get the "0." prefix and one digit gets "0.0", so there are always two
            // places after the point.
            viewHolder.deal_account_money.setText((orderMoney.length() == 2 ? "0." : "0.0") + orderMoney);
        }

        // Statuses -3 and -1 look the same as status 3 below: a black amount and a gray refund
        // label.
        if (accountState == -3 || accountState == -1) {
            viewHolder.deal_account_money.setTextColor(mContext.getResources()
                    .getColor(R.color.black));
            viewHolder.deal_account_state.setTextColor(mContext.getResources()
                    .getColor(R.color.gray_line));
            viewHolder.deal_account_state.setText(Tool.getStringbyId(mContext,
                    R.string.deal_refund));
            viewHolder.deal_account_state.setVisibility(View.VISIBLE);

        } else {
            switch (accountState) {
                case 0:
                    viewHolder.deal_account_money.setTextColor(mContext.getResources()
                            .getColor(R.color.deal_finish));
                    // Status 0 shows only the amount; GONE also removes the label's space from the
                    // row.
                    viewHolder.deal_account_state.setVisibility(View.GONE);
                    break;
                // Paid and closed rows both gray out the amount and differ only in the label's
                // text and color.
                case 1:// 已充值
                    viewHolder.deal_account_money.setTextColor(mContext.getResources()
                            .getColor(R.color.gray_line));
                    viewHolder.deal_account_state.setText(Tool.getStringbyId(mContext,
                            R.string.deal_is_true));
                    viewHolder.deal_account_state.setTextColor(mContext.getResources()
                            .getColor(R.color.deal_finish));
                    viewHolder.deal_account_state.setVisibility(View.VISIBLE);
                    break;
                case 2:// 已关闭
                    viewHolder.deal_account_money.setTextColor(mContext.getResources()
                            .getColor(R.color.gray_line));
                    viewHolder.deal_account_state.setText(Tool.getStringbyId(mContext,
                            R.string.deal_close));
                    viewHolder.deal_account_state.setTextColor(mContext.getResources()
                            .getColor(R.color.gray_line));
                    viewHolder.deal_account_state.setVisibility(View.VISIBLE);
                    break;
                case 3:// 已退款
                    viewHolder.deal_account_money.setTextColor(mContext.getResources()
                            .getColor(R.color.black));
                    viewHolder.deal_account_state.setTextColor(mContext.getResources()
                            .getColor(R.color.gray_line));
                    viewHolder.deal_account_state.setText(Tool.getStringbyId(mContext,
                            R.string.deal_refund));
                    viewHolder.deal_account_state.setVisibility(View.VISIBLE);
                    break;

            }
        }
        return convertView;
    }

    /**
     * Holds the four TextViews of one row so they are looked up once per inflated view.
     */
    class ViewHolder {

        TextView deal_account_title;
        TextView deal_account_time;
        TextView deal_account_money;
        TextView deal_account_state;
    }

    /**
     * Static and public, so every AccountAdapter shares one title table; a type with no entry gets
     * null from get.
     */
    public static Map<String, String> map_title;
}
