/*
 * Shows the recharge options as a title and a two-decimal price in 元. A tapped row's ID and its
 * formatted price go to RechargeSelectActivity.nextStep. Rows are recycled, with their views held
 * in a ViewHolder stored as the row's tag.
 */
package com.cy.hd_card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.RechargeSelectActivity;
import com.cy.hd_card.entity.RechargeSelectEntity;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 充值金额列表，点击一行进入下一步
 */
public class RechargeSelectAdapter extends ArrayAdapter<RechargeSelectEntity> {
    private int layoutId;
    /**
     * Set through setActivity after construction; until then, taps on rows do nothing.
     */
    private RechargeSelectActivity activity;

    public RechargeSelectAdapter(Context context, int layoutId, List<RechargeSelectEntity> objects) {
        super(context, layoutId, objects);
        this.layoutId = layoutId;
    }

    public void setActivity(RechargeSelectActivity activity) {
        this.activity = activity;
    }

    class ViewHolder {
        TextView title;
        TextView price;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false because the list itself adds the returned row to the parent.
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, group, false);
            viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.txt_recharge_select_title);
            viewHolder.price = convertView.findViewById(R.id.txt_recharge_select_price);
            // Storing the holder in the tag lets recycled rows skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RechargeSelectEntity entity = getItem(position);
        // For example, a SellingPrice of 30 gives "30.00" and 9.5 gives "9.50"; the same string is
        // both shown and passed to nextStep.
        final String price = new DecimalFormat("0.00").format(entity.SellingPrice);
        viewHolder.title.setText(entity.Title);
        viewHolder.price.setText(price + "元");
        // The listener is replaced on every bind, so a recycled row does not keep the previous
        // item's entity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.nextStep(entity.ID, price);
                }
            }
        });
        return convertView;
    }
}
