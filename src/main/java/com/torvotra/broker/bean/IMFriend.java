/*
 * Holds a chat friend record as public fields, plus a sort key and a letter bucket; compareTo
 * orders friends by bucket alone.
 */
package com.torvotra.broker.bean;

public class IMFriend extends BaseBean implements Comparable<IMFriend>, SortKey {
    public String conv_id;
    public String create_time;
    public String id;
    public String inv_reason;
    public String nickname;
    public String status;
    public String t_user_client_id;
    public int t_user_type;
    public String update_time;
    public String user_client_id;
    public int user_flag;
    public String user_type;
    public String display_name;
    public String avater;//用户头像
    public String name;//用户姓名
    public int display_nick;//昵称显示控制
    public String gnick;//群备注
    /**
     * Starts as "#" and bucket as 0, so an unsorted friend goes into the non-letter group.
     */
    public String sortKey = "#";
    public int bucket = 0;


    @Override
    public String getSortKey() {
        return sortKey;
    }

    @Override
    public int compareTo(IMFriend another) {
        // Ascending by bucket; friends in the same bucket compare as equal.
        return bucket - another.bucket;
    }
}
