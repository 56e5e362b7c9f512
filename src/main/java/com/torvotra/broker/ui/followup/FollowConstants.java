/*
 * Integer codes that label follow-up items: one code for arranging a follow-up with a new user,
 * and 20xx codes for system follow-ups about entrusted account opening, exclusive account opening,
 * opening and drawdown, lost-customer recall and contract download. Each constant carries its
 * meaning in its own doc comment.
 */
package com.torvotra.broker.ui.followup;

/**
 * The codes are plain ints, so the compiler checks neither their range nor their uniqueness.
 * Grouping by the hundreds digit is only a convention. Note that 2120 and 2121 are declared after
 * 2130.
 */
public class FollowConstants {
    /**
     * 新用户安排跟进
     */
    public static final int USER_FOLLOW_CODE_1000 = 1000;

    /**
     * 委托开户: 未进门
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2010 = 2010;
    /**
     * 委托开户: 未测评
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2020 = 2020;
    /**
     * 委托开户: 未预约
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2021 = 2021;
    /**
     * 委托开户: 已预约，待核实
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2022 = 2022;
    /**
     * 委托开户: 已预约，已核实
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2023 = 2023;
    /**
     * 委托开户: 预约失败
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2024 = 2024;
    /**
     * 委托开户: 预约到店
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2025 = 2025;
    /**
     * 委托开户: 资料待审核
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2026 = 2026;
    /**
     * 委托开户: 提交开户申请
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2027 = 2027;
    /**
     * 专属开户: 新授权
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2030 = 2030;
    /**
     * 专属开户: 有效授权
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2040 = 2040;
    /**
     * 专属开户: 提交开户申请
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2050 = 2050;
    /**
     * 开户动支: 网上开户提醒
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2060 = 2060;
    /**
     * 开户动支: 锁签到账审批
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2070 = 2070;
    /**
     * 开户动支: 锁签未到账审批
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2080 = 2080;
    /**
     * 开户动支: 解锁动支申请
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2090 = 2090;
    /**
     * 开户动支: 客户动支提醒
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2100 = 2100;
    /**
     * 开户动支: 开户成功提醒
     */
    public static final int SYS_FOLLOW_REGISTER_CODE_2110 = 2110;
    /**
     * 流失客户召回提醒
     */
    public static final int  SYS_FOLLOW_REGISTER_CODE_2130 = 2130;
    /**
     * 合同下载问题跟进中心提醒
     */
    public static final int SYS_FOLLOW_BROKER_CONTRACT = 2121;
    /**
     * 合同下载自动跟进
     */
    public static final int SYS_FOLLOW_TEAM_CONTRACT = 2120;
}
