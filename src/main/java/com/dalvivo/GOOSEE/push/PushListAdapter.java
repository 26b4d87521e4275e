/*
 * Supplies the rows of a push-message list, binding each PushListResponse.Data entry to a recycled
 * row view. The caller hands in the data through setPushLists, and getView reuses a ViewHolder
 * stored as the row's tag. It then sets the category label, the read-state background, the date,
 * the text and the shop icon and name. When isDeleteList is true, each row shows a selection image
 * whose state depends on whether the caller's shared TreeMap holds that row's key; otherwise a
 * flag image shows instead. The adapter only reads that map, so the caller must call
 * notifyDataSetChanged after changing the list, the map or the mode.
 */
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
    /**
     * Public and never assigned here, so it stays 0 unless set from outside; it is applied only to
     * a label that is hidden at the same time.
     */
    public int color;
    /**
     * Keys mark rows picked for deletion; only containsKey is used here, and the values are
     * ignored.
     */
    private TreeMap<String, View> deleteTreeMap;
    private Context context;
    /**
     * Read on every getView, so flipping it takes effect on the next redraw.
     */
    public boolean isDeleteList = false;
    private ArrayList<PushListResponse.Data> pushLists;

    public PushListAdapter(Context context, TreeMap<String, View> treeMap) {
        this.context = context;
        this.deleteTreeMap = treeMap;
    }

    /**
     * Keeps the caller's list object itself, so later changes to it appear after the next
     * notifyDataSetChanged.
     */
    public void setPushLists(ArrayList<PushListResponse.Data> pushLists) {
        this.pushLists = pushLists;
    }

    /**
     * A null list yields zero rows, so the adapter can be attached to a ListView before any data
     * arrives.
     */
    public int getCount() {
        if (this.pushLists != null) {
            return this.pushLists.size();
        }
        return 0;
    }

    /**
     * No bounds or null check; the ListView only asks for positions below getCount.
     */
    public PushListResponse.Data getItem(int position) {
        return this.pushLists.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View itemView;
        // A fresh row is inflated and its child views are cached in a ViewHolder tag; a recycled
        // row reuses that tag and skips every findViewById.
        if (convertView == null) {
            itemView = LayoutInflater.from(this.context).inflate(R.layout.pushlist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) itemView.findViewById(R.id.push_detail_layout);
            viewHolder.sort = (TextView) itemView.findViewById(R.id.sort);
            viewHolder.time = (TextView) itemView.findViewById(R.id.publishDate);
            viewHolder.content = (TextView) itemView.findViewById(R.id.content);
            viewHolder.selectedIV = (ImageView) itemView.findViewById(R.id.selectIV);
            viewHolder.selectSign = (ImageView) itemView.findViewById(R.id.selectSign);
            viewHolder.shopName = (TextView) itemView.findViewById(R.id.shopNmae);
            viewHolder.shopIcon = (CircleImageView) itemView.findViewById(R.id.shopIcon);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag();
        }
        PushListResponse.Data data = this.pushLists.get(position);
        if (this.isDeleteList) {
            viewHolder.selectSign.setVisibility(View.GONE);
            viewHolder.selectedIV.setVisibility(View.VISIBLE);
            // The key joins shop number and push number, e.g. project_shop_num "12" and num "5"
            // give "12_5", and it must match how the caller fills the map.
            String deleteKey = data.project_shop_num + "_" + data.num;
            if (this.deleteTreeMap.containsKey(deleteKey)) {
                viewHolder.selectedIV.setImageResource(R.drawable.push_select);
            } else {
                viewHolder.selectedIV.setImageResource(R.drawable.push_disabled);
            }
        } else {
            viewHolder.selectedIV.setVisibility(View.GONE);
            viewHolder.selectSign.setVisibility(View.VISIBLE);
        }
        // The tint is set on every bind, in both modes.
        viewHolder.selectSign.setColorFilter(this.context.getResources().getColor(R.color.item_flag));
        // Re-shown each time because a recycled row may have hidden the label for an earlier item
        // with no content type.
        viewHolder.sort.setVisibility(View.VISIBLE);
        String contentType = data.content_type;
        // Only the types news, enquete and coupon set a label text and colour.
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
            viewHolder.sort.setVisibility(View.GONE);
            viewHolder.sort.setBackgroundColor(this.color);
        }
        int readColor = this.context.getResources().getColor(R.color.push_list_read);
        int unreadColor = this.context.getResources().getColor(R.color.transparent);
        // Only the exact value "1" counts as read and gets the tinted background; any other value
        // stays transparent.
        if (data.read_flag.equals("1")) {
            viewHolder.layout.setBackgroundColor(readColor);
        } else {
            viewHolder.layout.setBackgroundColor(unreadColor);
        }
        viewHolder.time.setText(data.push_publish_date);
        viewHolder.content.setText(data.push_comment);
        String storeIcon = data.store_icon;
        // INVISIBLE rather than GONE keeps the icon's space, so rows without an icon stay aligned.
        if (!TextUtils.isEmpty(storeIcon)) {
            Img.load(this.context, storeIcon, viewHolder.shopIcon);
            viewHolder.shopIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.shopIcon.setVisibility(View.INVISIBLE);
        }
        // Text is set to "" explicitly so a recycled row doesn't keep the previous shop's name.
        if (TextUtils.isEmpty(data.store_name)) {
            viewHolder.shopName.setText("");
        } else {
            viewHolder.shopName.setText(data.store_name);
        }
        return itemView;
    }

    /**
     * Holds one row's child views so rebinding needs no lookups.
     */
    class ViewHolder {
        TextView content;
        LinearLayout layout;
        ImageView selectSign;
        ImageView selectedIV;
        CircleImageView shopIcon;
        TextView shopName;
        TextView sort;
        TextView time;
    }
}
