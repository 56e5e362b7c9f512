/*
 * Holds one phone-book contact as a bean: its display name, its phone numbers and emails (each
 * kept as one comma-joined string), its database id, an update timestamp and the data used to sort
 * it. addPhoneNumber and addEmail only append values that pass the StringUtil checks. setSortKey
 * depends on displayName, and setBucket depends on sortKey, so the name should be set first, then
 * the sort key, then the bucket. compareTo either orders by letter bucket or by invite type,
 * depending on letterSort. toCustomer and toCustomerExtendList hand the contact to the database
 * helpers to build model objects.
 */
package com.torvotra.broker.bean;

import com.torvotra.broker.db.dbhelper.CustomerExtendHelper;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.CustomerExtend;
import com.torvotra.broker.util.StringUtil;

import java.util.List;

/**
 * 联系人信息
 *
 */
public class Contact extends BaseBean implements Comparable<Contact>, SortKey {

    /**
     * Joins several phone numbers or emails into one string.
     */
    public static final String DEFAULT_DATA_SEPARATOR = ",";

    private boolean isImport = false;// 是否被导入CRM


    /**
     * 系统联系人信息
     */

    private String displayName = ""; // 联系人显示名称

    private String phoneNumbers = ""; // 联系人电话号码

    private String email = ""; // 联系人Email地址
    private String contactId = ""; // 数据库联系人id

    /***************************************************/

    private int version = 0;
    /**
     * Compared by notUpdate to skip contacts whose card has not changed.
     */
    private String lastUpdateTimestamp = "";//上次更新时间

    private String sortKey = "#"; // 排序用首字母
    private int bucket = 0;
    /**
     * Starts at -2 and decides the order in compareTo when letterSort is false.
     */
    private int inviteType = -2; // 该联系人的邀请类型


    /**
     * 判断名片的更新时间是否与给定时间相同，相同则无需更新
     */
    public boolean notUpdate(String lastUpdateTimestamp) {
        // Plain string equality against the stored value, which starts as "", so a null argument
        // always gives false.
        return this.lastUpdateTimestamp.equals(lastUpdateTimestamp);
    }


    public boolean isValid() {
        // Needs a non-null id and at least one non-blank phone number; email is not required.
        return contactId != null && !StringUtil.isTrimEmpty(phoneNumbers);
    }

    // getter 系列
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumbers() {
        return phoneNumbers;
    }

    public void addPhoneNumber(String phone) {
        if (StringUtil.isPhone(phone)) {
            String p = StringUtil.extractPhoneNumber(phone);
            // The first accepted number is stored without a separator, and later ones are prefixed
            // with a comma, e.g. "", then "a", then "a,b". Duplicates are not filtered out.
            phoneNumbers = phoneNumbers + (StringUtil.isTrimEmpty(phoneNumbers) ? p : DEFAULT_DATA_SEPARATOR + p);
        }
    }

    public String getEmail() {
        return email;
    }

    public void addEmail(String eml) {
        if (StringUtil.isEmail(eml)) {
            // Same joining rule as phone numbers, but the email is appended as given, with no
            // extraction step.
            email = email + (!StringUtil.isTrimEmpty(email) ? DEFAULT_DATA_SEPARATOR + eml : eml);
        }
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public boolean isImport() {
        return isImport;
    }

    public void setIsImport(boolean isImport) {
        this.isImport = isImport;
    }

    @Override
    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        // A blank argument falls back to displayName, so the name must already be set. Only the
        // first letter that getFirstLetter returns is stored.
        this.sortKey = StringUtil.getFirstLetter(StringUtil.isTrimEmpty(sortKey) ? displayName : sortKey);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getBucket() {
        return bucket;
    }

    public void setBucket(int bucket) {

        // Bucket n stands for letter 'A' + n - 1, so 1 to 26 map to 'A' to 'Z' and are kept as
        // given. For example, 0 gives '@', which is not a letter, so the bucket is recomputed.
        if (StringUtil.isCaseAtoZ((char) ('A' + bucket - 1))) {
            this.bucket = bucket;
        } else {
            char first = sortKey.toUpperCase().charAt(0);
            // Derived from sortKey in upper case: "c" gives 3, and "#" or any other non-letter
            // gives 0.
            this.bucket = StringUtil.isCaseAtoZ(first) ? first - 'A' + 1 : 0;
        }
    }

    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public String getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(String lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public Customer toCustomer() {
        return CustomerHelper.getInstance().generateCustomer(this);
    }

    public List<CustomerExtend> toCustomerExtendList(Customer relatedCustomer) {
        return CustomerExtendHelper.getInstance().generateCustomerExtendList(this, relatedCustomer);
    }

    @Override
    public String toString() {
        return "Contact{" +
                "isImport=" + isImport +
                ", displayName='" + displayName + '\'' +
                ", phoneNumbers='" + phoneNumbers + '\'' +
                ", email='" + email + '\'' +
                ", contactId='" + contactId + '\'' +
                ", version=" + version +
                ", lastUpdateTimestamp='" + lastUpdateTimestamp + '\'' +
                ", sortKey='" + sortKey + '\'' +
                ", bucket=" + bucket +
                '}';
    }

    /**
     * Chooses the ordering mode that compareTo uses.
     */
    private boolean letterSort;

    public void setLetterSort(boolean letterSort) {
        this.letterSort = letterSort;
    }

    @Override
    public int compareTo(Contact another) {
        // Ascending by bucket. The subtraction stays small because buckets run from 0 to 26.
        if (letterSort) return bucket - another.bucket;
        // Reversed operands, so higher invite types sort first.
        return another.inviteType - inviteType;
    }
}
