/*
 * Holds a push list as two count fields kept as strings plus a list of Data entries. Only Data is
 * Parcelable, so single entries can be passed through a Parcel but the whole response cannot. Data
 * writes its eleven string fields in a fixed order, and its Parcel constructor reads them back in
 * that same order.
 */
package com.dalvivo.GOOSEE.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PushListResponse {
    public String quantity;
    public String not_read;
    public ArrayList<Data> data;

    public static class Data  implements Parcelable {
        public String push_publish_date;
        public String push_comment;
        public String content_num;
        public String project_shop_num;
        public String content_title;
        public String content_type;
        public String store_name;
        public String store_icon;
        public String read_flag;
        public String num;
        public String project_id;

        /**
         * Reads fields in exactly the order writeToParcel writes them; Parcel strings carry no
         * names, so adding, removing or reordering a field on one side only shifts every later
         * value into the wrong field.
         */
        public Data(Parcel parcel) {
            push_publish_date = parcel.readString();
            push_comment = parcel.readString();
            content_num = parcel.readString();
            project_shop_num = parcel.readString();
            content_title = parcel.readString();
            content_type = parcel.readString();
            store_name = parcel.readString();
            store_icon = parcel.readString();
            read_flag = parcel.readString();
            num = parcel.readString();
            project_id= parcel.readString();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * A field added to Data must be written here and read at the same position in the
         * constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(push_publish_date);
            dest.writeString(push_comment);
            dest.writeString(content_num);
            dest.writeString(project_shop_num);
            dest.writeString(content_title);
            dest.writeString(content_type);
            dest.writeString(store_name);
            dest.writeString(store_icon);
            dest.writeString(read_flag);
            dest.writeString(num);
            dest.writeString(project_id);
        }

        /**
         * Android uses CREATOR to rebuild Data from a Parcel; newArray only allocates a typed
         * array of null slots.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
