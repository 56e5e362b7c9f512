/*
 * Lists the contact-method kinds, each with a one-byte code, a display name and a flag for whether
 * the product offers it, and lets callers look a kind up by code or by name. Any unmatched code or
 * name resolves to TYPE_INVALID. verify picks a check by the kind of a CustomerExtend: mobiles are
 * checked for blankness, format and clashes in the database; emails for blankness and format;
 * every other known kind only for blankness. The nested VerifyType turns the outcome into a prompt
 * template loaded from app resources.
 */
package com.torvotra.broker.bean;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.db.dbhelper.CustomerExtendHelper;
import com.torvotra.broker.db.model.CustomerExtend;
import com.torvotra.broker.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人类型枚举类：屏蔽对底层数据库信息的直接获取
 */
public enum ContactType {

    TYPE_MOBILE(0x0a, "手机", true),//手机号码
    TYPE_PHONE(0x0b, "电话", true),//电话号码
    TYPE_FAX(0x0c, "传真", false),//传真号码
    TYPE_HOME_ADDRESS(0x14, "联系地址", true),//联系地址
    TYPE_HOME_PHONE(0x15, "住宅电话", false),//住宅电话
    TYPE_HOME_FAX(0x16, "住宅传真", false),//住宅传真
    TYPE_WORK_ADDRESS(0x1e, "办公地址", false),//办公地址
    TYPE_WORK_PHONE(0x1f, "办公电话", false),//办公电话
    TYPE_WORK_FAX(0x20, "办公传真", false),//办公传真
    TYPE_EMAIL(0x28, "邮箱", true),//电子邮箱
    TYPE_QQ(0x29, "QQ", true),//QQ
    TYPE_MSN(0x2a, "MSN", false),//MSN账号
    TYPE_WECHAT(0x2C, "微信", true),//微信账号
    TYPE_INVALID(0xff, "自定义", false);//无效类型

    private byte type;//联系人联系方式类型
    private String typeName;//联系人联系方式展示类型名称
    private boolean isUse;

    /**
     * Taken once at class initialisation and used only by verifyMobile for its database checks.
     */
    private static CustomerExtendHelper mCustomerExtendHelper = CustomerExtendHelper.getInstance();//联系人联系方式管理帮助类

    ContactType(int type, String typeName, boolean isUse) {
        // Every code fits in a byte. 0xff narrows to -1, which valueOf also produces after its own
        // cast, so the values compare consistently.
        this.type = (byte) type;
        this.typeName = typeName;
        this.isUse = isUse;
    }


    /**
     * @return 联系人联系方式类型
     */
    public byte getType() {
        return type;
    }

    /**
     * @return 联系人联系方式展示类型名称
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * @return 本枚举类的某个实例是否正在使用，根据产品确定
     */
    public boolean isUse() {
        return isUse;
    }

    /**
     * @return 本枚举类的某个实例对印类别的联系方式是否有效
     */
    public boolean isValid() {
        // An instance check only, unlike isValidType, which takes a raw code.
        return this != TYPE_INVALID;
    }

    /**
     * @param type 是否等于本实例的类型
     */
    public boolean equals(byte type) {
        // Compares through valueOf, so any unknown byte counts as equal to TYPE_INVALID, e.g.
        // TYPE_INVALID.equals((byte) 0x50) is true.
        return this == valueOf(type);
    }

    /**
     * @param type 枚举类型值
     * @return 匹配得到联系方式类型，若没有得到则返回TYPE_INVALID
     */
    public static ContactType valueOf(int type) {
        // Only the low 8 bits count, so 266 (0x10a) narrows to 0x0a and gives TYPE_MOBILE.
        switch ((byte) type) {
            case 0x0a:
                return TYPE_MOBILE;
            case 0x0b:
                return TYPE_PHONE;
            case 0x0c:
                return TYPE_FAX;
            case 0x14:
                return TYPE_HOME_ADDRESS;
            case 0x15:
                return TYPE_HOME_PHONE;
            case 0x16:
                return TYPE_HOME_FAX;
            case 0x1e:
                return TYPE_WORK_ADDRESS;
            case 0x1f:
                return TYPE_WORK_PHONE;
            case 0x20:
                return TYPE_WORK_FAX;
            case 0x28:
                return TYPE_EMAIL;
            case 0x29:
                return TYPE_QQ;
            case 0x2a:
                return TYPE_MSN;
            case 0x2C:
                return TYPE_WECHAT;

            default:
                break;
        }
        return TYPE_INVALID;
    }

    /**
     * @param typeName 联系人联系方式类型名
     * @return 匹配得到联系方式类型，若没有得到则返回TYPE_INVALID
     */
    public static ContactType valueOfByName(String typeName) {
        // Several accepted names differ from the display names, e.g. "手机" here gives TYPE_INVALID,
        // so getTypeName output does not always map back. A null name throws NullPointerException,
        // as any string switch does.
        switch (typeName) {
            case "手机号码":
                return TYPE_MOBILE;
            case "座机":
                return TYPE_PHONE;
            case "邮箱":
                return TYPE_EMAIL;
            case "QQ号":
                return TYPE_QQ;
            case "传真":
                return TYPE_FAX;
            case "住宅地址":
                return TYPE_HOME_ADDRESS;  // 住宅地址
            case "住宅电话":
                return TYPE_HOME_PHONE; // 住宅电话
            case "住宅传真":
                return TYPE_HOME_FAX;  // 住宅传真
            case "办公地址":
                return TYPE_WORK_ADDRESS;  // 办公地址
            case "办公电话":
                return TYPE_WORK_PHONE; // 办公电话
            case "办公传真":
                return TYPE_WORK_FAX;  // 办公传真
            case "MSN":
                return TYPE_MSN;  // MSN
            case "微信账号":
                return TYPE_WECHAT;  // 微信账号
            default:
                break;
        }
        return TYPE_INVALID;
    }

    /**
     * @param type 联系人联系方式类型
     * @return 返回联系人对应的联系方式类型名称
     */
    public static String getTypeName(int type) {
        // An unknown code yields TYPE_INVALID's name, "自定义".
        return valueOf(type).getTypeName();
    }

    /**
     * @param type 联系人联系方式类型
     * @return 判定联系人联系方式类型是否是手机
     */
    public static boolean isMobile(byte type) {
        // Compares the raw byte directly, with no lookup through valueOf.
        return ContactType.TYPE_MOBILE.getType() == type;
    }

    /**
     * @return 返回可以使用的联系方式类型枚举列表
     */
    public static List<ContactType> getContactTypeList() {
        // A new list on each call, in declaration order, holding the six entries whose isUse flag
        // is true.
        List<ContactType> list = new ArrayList<>();
        for (ContactType type : ContactType.values()) {
            if (type.isUse()) list.add(type);
        }
        return list;
    }

    /**
     * @param type 联系人联系方式类型
     * @return 联系人联系方式是否有效
     */
    public static boolean isValidType(byte type) {
        return valueOf(type) != TYPE_INVALID;
    }

    /**
     * @param customerExtend 联系人联系方式类型实例
     * @return 验证客户联系方式正确性
     */
    public static VerifyType verify(CustomerExtend customerExtend) {
        VerifyType verifyInfo;
        // The stored code goes through valueOf, so an unknown code reaches the default branch and
        // gives INVALID.
        switch (valueOf(customerExtend.getType())) {
            case TYPE_MOBILE:
                verifyInfo = verifyMobile(customerExtend);
                break;
            case TYPE_EMAIL:
                verifyInfo = verifyEmail(customerExtend);
                break;
            case TYPE_PHONE:
            case TYPE_QQ:
            case TYPE_WECHAT:
            case TYPE_FAX:
            case TYPE_HOME_ADDRESS:
            case TYPE_HOME_PHONE:
            case TYPE_HOME_FAX:
            case TYPE_WORK_ADDRESS:
            case TYPE_WORK_PHONE:
            case TYPE_WORK_FAX:
            case TYPE_MSN:
                // These kinds have no format rule, only a non-blank check.
                verifyInfo = verifyValue(customerExtend.getValue());
                break;
            default:
                verifyInfo = VerifyType.INVALID;
                break;
        }
        return verifyInfo;
    }


    /**
     * 验证用户输入手机号是否正确
     */
    private static VerifyType verifyMobile(CustomerExtend customerExtend) {
        VerifyType ret = VerifyType.OK;
        // A persisted entry that is marked deleted passes without its value being checked.
        if (customerExtend.isDeleted() && customerExtend.isPersistence()) {//若是再次验证删除的联系方式，直接通过
            ret = VerifyType.OK;
        } else if (StringUtil.isTrimEmpty(customerExtend.getValue())) {
            ret = VerifyType.EMPTY;
        } else if (!StringUtil.isPhone(customerExtend.getValue())) {
            ret = VerifyType.INVALID;
        } else if (mCustomerExtendHelper.isSameByCompareToDb(customerExtend)) {//本地已经包含且是同一个人
            ret = VerifyType.OK;
        } else if (mCustomerExtendHelper.isConflict(customerExtend)) {//确保号码只能被一个客户使用
            ret = VerifyType.EXIST;
        }
        return ret;
    }


    /**
     * 邮箱验证
     */
    private static VerifyType verifyEmail(CustomerExtend customerExtend) {
        VerifyType ret = VerifyType.OK;
        // Unlike mobiles, emails get no database conflict check.
        if (StringUtil.isTrimEmpty(customerExtend.getValue())) {
            ret = VerifyType.EMPTY;
        } else if (!StringUtil.isEmail(customerExtend.getValue())) {
            ret = VerifyType.INVALID;
        }

        return ret;
    }

    /**
     * 普通验证，不能为空
     */
    private static VerifyType verifyValue(String value) {
        VerifyType ret = VerifyType.OK;
        if (StringUtil.isTrimEmpty(value)) ret = VerifyType.EMPTY;
        return ret;
    }

    public enum VerifyType {
        /**
         * OK has no resource, so its template "%1$s" simply echoes the type name back.
         */
        OK, EMPTY(R.string.change_customer_extend_empty_prompt), EXIST(R.string.change_customer_extend_exist_prompt),
        INVALID(R.string.change_customer_extend_invalid_prompt);

        private String templateString;

        VerifyType() {
            this.templateString = "%1$s";
        }

        VerifyType(int templateStringResId) {
            // The string is read when the enum is first used, which needs App to be available
            // then, and the text is kept from that point on.
            this.templateString = App.getApp().getString(templateStringResId);
        }

        /**
         * @param type 联系人联系方式类型
         * @return 获取错误提示信息
         */
        public String getErrPromptInfo(int type) {
            // Turns the code into a name first, so an unknown code fills in "自定义".
            return getErrPromptInfo(ContactType.getTypeName(type));
        }

        /**
         * @param typeName 输入错误的联系方式类型名称
         * @return 错误信息
         */
        public String getErrPromptInfo(String typeName) {
            // The type name is the first format argument; OK.getErrPromptInfo("邮箱") returns "邮箱".
            return String.format(templateString, typeName);
        }

        @Override
        public String toString() {
            return name();
        }

        public boolean isOk() {
            return this == OK;
        }
    }
}
