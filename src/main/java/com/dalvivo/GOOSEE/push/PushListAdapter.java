package com.dalvivo.GOOSEE.push;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.framework.utils.Img;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.TreeMap;

public class PushListAdapter extends BaseAdapter {
    public int color;
    private TreeMap<String, View> deleteTreeMap;
    private Context context;
    public boolean isDeleteList = false;
    private ArrayList<PushListResponse.Data> pushLists;

    public PushListAdapter(Context context, TreeMap<String, View> treeMap) {
        this.context = context;
        this.deleteTreeMap = treeMap;
    }

    public void setpushLists(ArrayList<PushListResponse.Data> arrayList) {
        this.pushLists = arrayList;
    }

    public int getCount() {
        ArrayList<PushListResponse.Data> arrayList = this.pushLists;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    public PushListResponse.Data getItem(int i) {
        return this.pushLists.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View itemView;
        if (view == null) {
            itemView = LayoutInflater.from(this.context).inflate(R.layout.pushlist_item, (ViewGroup) null);
            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) itemView.findViewById(R.id.push_detail_layout);
            viewHolder.sort = (TextView) itemView.findViewById(R.id.sort);
            viewHolder.time = (TextView) itemView.findViewById(R.id.publishDate);
            viewHolder.content = (TextView) itemView.findViewById(R.id.content);
            viewHolder.selectedIV = (ImageView) itemView.findViewById(R.id.selectIV);
            viewHolder.selectSign = (ImageView) itemView.findViewById(R.id.selectSign);
            viewHolder.shopNmae = (TextView) itemView.findViewById(R.id.shopNmae);
            viewHolder.shopIcon = (CircleImageView) itemView.findViewById(R.id.shopIcon);
            itemView.setTag(viewHolder);
        } else {
            itemView = view;
            viewHolder = (ViewHolder) itemView.getTag();
        }
        PushListResponse.Data data = this.pushLists.get(i);
        if (this.isDeleteList) {
            viewHolder.selectSign.setVisibility(8);
            viewHolder.selectedIV.setVisibility(0);
            String deleteKey = data.project_shop_num + "_" + data.num;
            if (this.deleteTreeMap.containsKey(deleteKey)) {
                viewHolder.selectedIV.setImageResource(R.drawable.push_select);
            } else {
                viewHolder.selectedIV.setImageResource(R.drawable.push_disabled);
            }
        } else {
            viewHolder.selectedIV.setVisibility(8);
            viewHolder.selectSign.setVisibility(0);
        }
        viewHolder.selectSign.setColorFilter(this.context.getResources().getColor(R.color.item_flag));
        viewHolder.sort.setVisibility(0);
        String contentType = data.content_type;
        if (contentType != null) {
            if (contentType.equals("news")) {
                viewHolder.sort.setText(R.string.news);
                viewHolder.sort.setBackgroundResource(R.color.news_color);
            } else if (contentType.equals("enquete")) {
                viewHolder.sort.setText(R.string.enquete);
                viewHolder.sort.setBackgroundResource(R.color.enquete_color);
            } else if (contentType.equals("coupon")) {
                viewHolder.sort.setText(R.string.coupon);
                viewHolder.sort.setBackgroundResource(R.color.coupon_color);
            }
        } else {
            viewHolder.sort.setVisibility(8);
            viewHolder.sort.setBackgroundColor(this.color);
        }
        int readColor = this.context.getResources().getColor(R.color.push_list_read);
        int unreadColor = this.context.getResources().getColor(R.color.transparent);
        if (data.read_flag.equals("1")) {
            viewHolder.layout.setBackgroundColor(readColor);
        } else {
            viewHolder.layout.setBackgroundColor(unreadColor);
        }
        viewHolder.time.setText(data.push_publish_date);
        viewHolder.content.setText(data.push_comment);
        String storeIcon = data.store_icon;
        if (!TextUtils.isEmpty(storeIcon)) {
            Img.load(this.context, storeIcon, viewHolder.shopIcon);
            viewHolder.shopIcon.setVisibility(0);
        } else {
            viewHolder.shopIcon.setVisibility(4);
        }
        if (TextUtils.isEmpty(data.store_name)) {
            viewHolder.shopNmae.setText("");
        } else {
            viewHolder.shopNmae.setText(data.store_name);
        }
        return itemView;
    }

    class ViewHolder {
        TextView content;
        LinearLayout layout;
        ImageView selectSign;
        ImageView selectedIV;
        CircleImageView shopIcon;
        TextView shopNmae;
        TextView sort;
        TextView time;

        ViewHolder() {
        }
    }
}
