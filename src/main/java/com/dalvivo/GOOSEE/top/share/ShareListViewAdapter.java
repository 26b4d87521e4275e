/*
 * Adapts a list of maps to list rows, each an image and a label inflated from share_list_item.
 * getView recycles rows through a ViewHolder kept in the row's tag, so findViewById runs once per
 * inflated row, and a reused row only rebinds the image and text of the item at its new position.
 */
package com.dalvivo.GOOSEE.top.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of an icon and a label: each map holds "photo" (a drawable resource id, Integer) and
 * "text" (the label, String).
 */
public class ShareListViewAdapter extends BaseAdapter {
    /**
     * The caller's own list, not a copy, so changes to it show once the adapter is notified.
     */
    private List<Map<String, Object>> data;
    private LayoutInflater layoutInflater;

    public ShareListViewAdapter(List<Map<String, Object>> data, Context context) {
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return data.size();
    }

    public Map<String, Object> getItem(int position) {
        return data.get(position);
    }

    /**
     * Ids are positions: the item at position 3 has id 3.
     */
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView photo;
        TextView text;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.share_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.share_list_item_photo);
            viewHolder.text = (TextView) convertView.findViewById(R.id.share_list_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> item = data.get(position);
        // The casts are unchecked: a missing "photo" key fails when null is unboxed, and a value
        // that is not an Integer throws ClassCastException.
        viewHolder.photo.setImageResource((Integer) item.get("photo"));
        viewHolder.text.setText((String) item.get("text"));
        return convertView;
    }
}
