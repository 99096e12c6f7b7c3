/*
 * Renders RechargeCheckEntity items into item_recharge_check rows that show an order number, a
 * city card number and an amount, each with a fixed label. It uses the holder pattern: the first
 * bind of a view looks up its TextViews and stores them as the tag, and later binds reuse that
 * tag.
 */
package com.cy.hd_card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.entity.RechargeCheckEntity;

import java.util.List;

public class RechargeCheckAdapter extends ArrayAdapter<RechargeCheckEntity> {
    /**
     * Keeps the same list object that was passed to the ArrayAdapter constructor; getView reads
     * rows from it by position.
     */
    private List<RechargeCheckEntity> list;

    public RechargeCheckAdapter(Context context, int layoutId, List<RechargeCheckEntity> objects) {
        super(context, layoutId, objects);
        list = objects;
    }

    class ViewHolder {
        TextView order_no;
        TextView card_no;
        TextView recharge_state;
        TextView payment_amount;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_recharge_check, group, false);
            viewHolder = new ViewHolder();
            viewHolder.card_no = (TextView) convertView
                    .findViewById(R.id.card_no);
            viewHolder.order_no = (TextView) convertView
                    .findViewById(R.id.order_no);
            viewHolder.payment_amount = (TextView) convertView
                    .findViewById(R.id.payment_amount);
            viewHolder.recharge_state = (TextView) convertView
                    .findViewById(R.id.recharge_state);

            // Storing the holder lets the else branch reuse the four lookups when the view is
            // recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row is read straight from the stored list, so position must be a valid index into
        // it.
        RechargeCheckEntity bean = list.get(position);

        viewHolder.order_no.setText("单号：" + bean.OrderSn);
        viewHolder.card_no.setText("卡号：" + bean.CityCardNumber);
        // The amount is shown as stored with a yuan suffix, so an Amount of 12.5 shows as "12.5元".
        viewHolder.payment_amount.setText(bean.Amount + "元");

        return convertView;
    }
}
