/*
 * A group record holding its id, name, avatar, alias, status, creator fields and linked portfolio
 * name and rate. It can be ordered in two ways: compareTo sorts by an integer bucket, and
 * getSortKey serves the first-letter key that SortKey-based indexing reads.
 */
package com.torvotra.broker.im.group.beans;

import com.torvotra.broker.bean.BaseBean;
import com.torvotra.broker.bean.SortKey;
import com.torvotra.broker.util.StringUtil;

/**
 * 群组信息
 */
public class IMGroup extends BaseBean implements Comparable<IMGroup>, SortKey {

    /** 默认群(公司分配的群) */
    public static final int GROUP_TYPE_DEFAULT = 2;
    /** 系统群 */
    public static final int GROUP_TYPE_SYS = 3;
    /** 小助手 */
    public static final int GROUP_TYPE_ASSISTANT = 4;

    private String groupID;
    private String groupName;
    private String groupAvater;
    private String groupRemark;
    /**
     * Compared against the GROUP_TYPE_* constants declared above.
     */
    private int groupStatus;
    private int createClientAuth;
    private int createClientType;
    private String portfolioName;
    private String portfolioRate;

    /**
     * Holds "#" until setSortKey is called; after that it holds only the first letter taken from
     * the given text.
     */
    private String sortKey = "#"; // 排序用首字母
    private int bucket = 0;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvater() {
        return groupAvater;
    }

    public void setGroupAvater(String groupAvater) {
        this.groupAvater = groupAvater;
    }

    public String getGroupRemark() {
        return groupRemark;
    }

    public void setGroupRemark(String groupRemark) {
        this.groupRemark = groupRemark;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public void setCreateClientAuth(int createClientAuth) {
        this.createClientAuth = createClientAuth;
    }

    public void setCreateClientType(int createClientType) {
        this.createClientType = createClientType;
    }

    public String getPortfolioName() {
        return portfolioName;
    }

    public void setPortfolioName(String portfolioName) {
        this.portfolioName = portfolioName;
    }

    public String getPortfolioRate() {
        return portfolioRate;
    }

    public void setPortfolioRate(String portfolioRate) {
        this.portfolioRate = portfolioRate;
    }

    @Override
    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        // Only the result of StringUtil.getFirstLetter is stored, so the full text passed in is
        // not kept.
        this.sortKey = StringUtil.getFirstLetter(sortKey);
    }

    public void setBucket(int bucket) {
        this.bucket = bucket;
    }

    @Override
    public int compareTo(IMGroup another) {
        // Orders groups in ascending bucket order; for example, bucket 1 against 3 returns -2, and
        // equal buckets return 0, so a stable sort keeps their incoming order.
        return bucket - another.bucket;
    }
}
