/*
 * Parcelable data holder for one group notice, such as a group invitation with its parties, status
 * fields, reason and time. Every field is a string, including `in_group`, which defaults to "0".
 * The Parcel constructor and `writeToParcel` move the twenty fields in the same fixed order, and
 * `CREATOR` uses that constructor to rebuild instances on the receiving side.
 */
package com.torvotra.broker.ui.message.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.torvotra.broker.bean.BaseBean;

public class GroupNoticeBean extends BaseBean implements Parcelable {

    public String fusername;
    public String tusername;
    public String user_status;
    public String manager_status;
    public String inv_reason;
    public String inv_time;
    public String gid;
    public String t_user_client_id;
    public String user_client_id;
    public String user_client_type;
    public String t_user_type;
    public String gname;
    public String type;
    public String title;
    public String message;
    public String inv_type;
    public String avater;
    public String data_type;
    public String invid;

    /**
     * Defaults to "0" when an instance is built without a Parcel; the Parcel constructor
     * overwrites it with whatever was written.
     */
    public String in_group = "0";

    /**
     * Reads fields in exactly the order `writeToParcel` writes them, `in_group` included between
     * `inv_type` and `avater`. Adding, removing or reordering a field on one side only would shift
     * every later value into the wrong field.
     */
    protected GroupNoticeBean(Parcel in) {
        fusername = in.readString();
        tusername = in.readString();
        user_status = in.readString();
        manager_status=in.readString();
        inv_reason=in.readString();
        inv_time=in.readString();
        gid=in.readString();
        t_user_client_id=in.readString();
        user_client_id=in.readString();
        user_client_type=in.readString();
        t_user_type=in.readString();
        gname=in.readString();
        type=in.readString();
        title=in.readString();
        message=in.readString();
        inv_type=in.readString();
        in_group = in.readString();
        avater=in.readString();
        data_type=in.readString();
        invid=in.readString();
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel through the protected
     * constructor.
     */
    public static final Creator<GroupNoticeBean> CREATOR = new Creator<GroupNoticeBean>() {
        @Override
        public GroupNoticeBean createFromParcel(Parcel in) {
            return new GroupNoticeBean(in);
        }

        @Override
        public GroupNoticeBean[] newArray(int size) {
            return new GroupNoticeBean[size];
        }
    };

    /**
     * Returns 0 because the bean carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fusername);
        parcel.writeString(tusername);
        parcel.writeString(user_status);
        parcel.writeString(manager_status);
        parcel.writeString(inv_reason);
        parcel.writeString(inv_time);
        parcel.writeString(gid);
        parcel.writeString(t_user_client_id);
        parcel.writeString(user_client_id);
        parcel.writeString(user_client_type);
        parcel.writeString(t_user_type);
        parcel.writeString(gname);
        parcel.writeString(type);
        parcel.writeString(title);
        parcel.writeString(message);
        parcel.writeString(inv_type);
        parcel.writeString(in_group);
        parcel.writeString(avater);
        parcel.writeString(data_type);
        parcel.writeString(invid);
    }
}
