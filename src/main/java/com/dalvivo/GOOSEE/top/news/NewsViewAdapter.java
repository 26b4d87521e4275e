/*
 * Binds a list of News items to rows of the news_item layout and reuses row views through a
 * ViewHolder stored in each view's tag. setNewsViewData keeps the caller's list by reference, so
 * the caller must call notifyDataSetChanged after changing it.
 */
package com.dalvivo.GOOSEE.top.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.news.bean.News;

import java.util.List;

public class NewsViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<News> listItems;

	public NewsViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);//创建视图容器并设置上下文
	}

	public void setNewsViewData(List<News> listItems) {
		// Null is allowed and makes getCount return 0, which hides every row.
		this.listItems = listItems;
	}

	public int getCount() {
		if (listItems != null) {
			return listItems.size();
		} else {
			return 0;
		}
	}

	// 获得某一位置的数据
	public News getItem(int position) {
		return listItems.get(position);
	}

	// 获得唯一标识
	public long getItemId(int position) {
		// Each row's id is simply its position.
		return position;
	}

	class ViewHolder {
		TextView sort;
		TextView time;
		TextView content;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ViewHolder listItemView = null;
		// Rows are inflated only when no recycled view is given, and the ViewHolder avoids
		// repeated findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_item, null);// 获取布局
			listItemView = new ViewHolder();
			// 获取控件对象
			listItemView.sort = (TextView) convertView.findViewById(R.id.sort);
			listItemView.time = (TextView) convertView.findViewById(R.id.time);
			listItemView.content = (TextView) convertView.findViewById(R.id.content);

			// 设置控件集到convertView
			convertView.setTag(listItemView);

		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		String newsType = listItems.get(position).getNewsType();

		// The raw type string is shown first; the three known types below replace it with a label
		// and colour, and any other type keeps this raw text.
		listItemView.sort.setText(newsType);
		// Both branches set the colours because a recycled row would otherwise keep the colours of
		// the item it showed before.
		if (listItems.get(position).isRead() == 1){
			listItemView.time.setTextColor(Color.GRAY);
			listItemView.content.setTextColor(Color.GRAY);
		} else {
			listItemView.time.setTextColor(Color.BLACK);
			listItemView.content.setTextColor(Color.BLACK);
			
		}
		
		if (newsType.equals("news")) {
			listItemView.sort.setText(R.string.news);// 设置名称
			listItemView.sort.setBackgroundResource(R.color.news_color);// 设置背景色
		} else if (newsType.equals("enquete")) {
			listItemView.sort.setText(R.string.enquete);
			listItemView.sort.setBackgroundResource(R.color.enquete_color);
		} else if (newsType.equals("coupon")) {
			listItemView.sort.setText(R.string.coupon);
			listItemView.sort.setBackgroundResource(R.color.coupon_color);
		}

		String time = listItems.get(position).getNewsTime();
		
		// Drops everything from the last colon on, so a time ending in "12:30:45" is shown ending
		// in "12:30". The value must contain a colon, since lastIndexOf returns -1 otherwise and
		// substring throws.
		time = time.substring(0, time.lastIndexOf(":"));
		listItemView.time.setText(time);
		listItemView.content.setText(listItems.get(position).getNewsTitle());

		return convertView;
	}

}
