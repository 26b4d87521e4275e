/*
 * Feeds freepage entries to a list view. The owner hands in a list with setFreepageLists and then
 * calls notifyDataSetChanged. getView reuses rows through a ViewHolder and shows each entry's
 * publish date and title, greyed when the entry is marked read.
 */
package com.dalvivo.GOOSEE.top.freepage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.FreepageResponse;

import java.util.ArrayList;

public class FreepageAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<FreepageResponse.Data> freepageLists;

	/**
	 * Keeps the reference it is given, so the owner's later changes show after
	 * notifyDataSetChanged; null gives an empty list.
	 */
	public void setFreepageLists(ArrayList<FreepageResponse.Data> freepageLists) {
		this.freepageLists = freepageLists;
	}

	public FreepageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return freepageLists != null ? freepageLists.size() : 0;
	}

	@Override
	public FreepageResponse.Data getItem(int position) {
		return freepageLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates only when no row is being reused; a reused row already carries its ViewHolder
		// as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.freepage_item, null);
			viewHolder = new ViewHolder();
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.publishDate);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FreepageResponse.Data data = freepageLists.get(position);
		// An isRead of "1" gives grey text and any other value gives black. Both colours are set
		// every time because a reused row keeps the colours of its previous entry.
		if (data.isRead.equals("1")) {
			viewHolder.time.setTextColor(Color.GRAY);
			viewHolder.content.setTextColor(Color.GRAY);
		} else {
			viewHolder.time.setTextColor(Color.BLACK);
			viewHolder.content.setTextColor(Color.BLACK);
		}
		viewHolder.time.setText(data.freepage_publish_date);
		viewHolder.content.setText(data.freepage_title);
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView content;
	}

}
