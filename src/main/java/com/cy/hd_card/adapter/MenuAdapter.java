/*
 * Serves a fixed menu of twelve entries, each shown as an icon glyph drawn with the iconfont.ttf
 * typeface above a string-resource title. Three parallel arrays hold the glyph, color and title
 * for each position, and getView reads all three at the same index. getCount takes the size from
 * the titles alone.
 */
package com.cy.hd_card.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.hd_card.R;

public class MenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	ViewHolder viewHolder;
	/**
	 * One of the two icon colors; txt_img_color repeats these two values, one per entry.
	 */
	private int color1 = Color.rgb(76, 161, 199);
	private int color2 = Color.rgb(21, 139, 43);
	/**
	 * Entry i of txt_img, txt_img_color and txt_title describe the same menu item. Adding or
	 * reordering an entry means editing all three arrays together, or getView pairs mismatched
	 * parts or indexes past a shorter array.
	 */
	private String[] txt_img = new String[]{"\ue6c7","\ue64e","\ue64e","\ue716","\ue716","\ue6c7","\ue60e","\ue6b0","\ue634","\ue626","\ue632","\ue623"};
	private int[] txt_img_color = new int[]{color1,color2,color2,color2,color2,color1,color1,color2,color1,color2,color1,color2};
	private int[] txt_title = new int[]{
			R.string.fragment_main_smk_bound,
			R.string.fragment_main_deal_record,
			R.string.fragment_main_cost_record,
			R.string.fragment_main_smk_balance,
			R.string.fragment_main_card_state,
			R.string.fragment_main_travel,
			R.string.fragment_main_book,
			R.string.fragment_main_way,
			R.string.fragment_main_card_content,
			R.string.fragment_main_website,
			R.string.fragment_main_suggest,
			R.string.fragment_main_about		
	};
	Typeface typeface;
	public MenuAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Loaded once per adapter from the app's assets instead of once per row.
		typeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
	}
	@Override
	public int getCount() {
		return txt_title.length;
	}
	

	@Override
	public Object getItem(int position) {
		// Returns the title's string resource id, boxed as an Integer, not the text itself.
		return txt_title[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_main_menu, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txt_main_menu_img = convertView.findViewById(R.id.txt_main_menu_img);
			viewHolder.txt_main_menu_title = convertView.findViewById(R.id.txt_main_menu_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The typeface, glyph and color are reapplied on every bind, so a recycled row always
		// shows its current entry's icon.
		viewHolder.txt_main_menu_img.setTypeface(typeface);
		viewHolder.txt_main_menu_img.setText(txt_img[position]);
		viewHolder.txt_main_menu_img.setTextColor(txt_img_color[position]);
		viewHolder.txt_main_menu_title.setText(txt_title[position]);
		return convertView;
	}

	class ViewHolder{
		TextView txt_main_menu_img;
		TextView txt_main_menu_title;
	}
}
