/*
 * Binds a list of MEntity messages into item_main_message rows that show a title and a time. It
 * follows the CommonAdapter split: noConvertView inflates a row and tags it with a holder,
 * hasConvertView takes the holder back, and initConvertView copies the two texts through the
 * shared viewHolder field.
 */
package com.cy.hd_card.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy.hd_card.R;
import com.cy.hd_card.entity.MEntity;

import java.util.List;

public class MessageAdapter extends CommonAdapter<MEntity> {

	private ViewHolder viewHolder;
	public MessageAdapter(Context context, List<MEntity> mDatas) {
		super(context, mDatas);
	}

	@Override
	protected View noConvertView(int position, View convertView,
			ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_main_message, parent, false);
		viewHolder =new ViewHolder();
		viewHolder.txt_item_message_title = (TextView) convertView
				.findViewById(R.id.txt_item_message_title);
		viewHolder.txt_item_message_time = (TextView) convertView
				.findViewById(R.id.txt_item_message_time);
		convertView.setTag(viewHolder);
		return convertView;
	}

	@Override
	protected View hasConvertView(int position, View convertView,
			ViewGroup parent) {
		viewHolder = (ViewHolder) convertView.getTag();
		return convertView;
	}

	@Override
	protected View initConvertView(int position, View convertView,
			ViewGroup parent) {
		// Reads the entry through the list field from CommonAdapter, using the same position the
		// row is being built for.
		MEntity bean = list.get(position);
		
		
		viewHolder.txt_item_message_title.setText(bean.getTitle());
		// The time is shown exactly as the entity stores it, with no formatting.
		viewHolder.txt_item_message_time.setText(bean.getTime());
		
	
		return convertView;
	}

	class ViewHolder {
		TextView txt_item_message_title;
		TextView txt_item_message_time;
	}
}
