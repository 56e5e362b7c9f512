/*
 * Maps integer account codes onto five ordered stages by their hundreds digit, so a code like 250
 * is treated as 200. valueOf and compare send codes outside 0 to 999 to NOT_REGISTER, while the
 * is* helpers divide the raw code directly.
 */
package com.torvotra.broker.bean;

public enum AccountStatus {
    UNSUBSCRIBE(0),    		  //订阅关系未建立
    NOT_REGISTER(100),             //未注册
    REGISTERED(200),               //注册未认证
    SUBSCRIBING(300),
    SUBSCRIBED(400),               //已订阅
    ;

    int statusCode;

    AccountStatus(int flag) {
        statusCode = flag;
    }

    public int getFlag(){
        // Drops the last two digits: SUBSCRIBED's 400 gives 4 and UNSUBSCRIBE's 0 gives 0.
        return statusCode / 100;
    }
    /**
     * 判断 int 是否是有效的status值，即大于等于0而且小于1000
     */
    private static boolean isValid(int status) {
        return status >= 0 && status < 1000;
    }

    public static AccountStatus valueOf(int status) {
        if(isValid(status)){
            // Rounds down to the hundred: 250 becomes 200 and maps to REGISTERED, while 0 to 99
            // fall to UNSUBSCRIBE.
            switch (status / 100 * 100) {
                case 100 :
                    return NOT_REGISTER;
                case 200 :
                    return REGISTERED;
                case 300 :
                    return SUBSCRIBING;
                case 400 :
                    return SUBSCRIBED;
                default:
                    return UNSUBSCRIBE;
            }
        }else {
            // Negative codes and codes of 1000 or more map to NOT_REGISTER, not to UNSUBSCRIBE.
            return NOT_REGISTER;
        }

    }

    /**	判断是否已订阅
     */
    public static boolean isSubscribed(int status) {
        return status / 100 == SUBSCRIBED.getFlag();
    }

    /**	判断是否未订阅
     */
    public static boolean isNotSubscribed(int status) {
        // True only for hundreds digits 2 and 3: 320 gives 3 and is true, while 150 and 400 are
        // false.
        return status / 100 < SUBSCRIBED.getFlag() && status / 100 > NOT_REGISTER.getFlag();
    }

    /**	判断是否处于注册还未认证订阅状态
     */
    public static boolean isRegistered(int status) {
        return status / 100 == REGISTERED.getFlag();
    }

    /**	判断是否未注册状态
     */
    public static boolean isUnRegistered(int status) {
        // Java division truncates toward zero, so 0, 99 and -50 all give at most 1 and count as
        // unregistered.
        return status / 100 <= NOT_REGISTER.getFlag();
    }

    /**
     * 比较两个 AccountStatus
     * @param lhs
     * @param rhs
     * @return 正数：表示lhs的status更大<br>
     *         负数：表示rhs的status更大<br>
     *         零：表示lhs == rhs<br>
     */
    public static int compare(int lhs, int rhs) {
        // Example: compare(250, 420) is REGISTERED's 2 minus SUBSCRIBED's 4, which gives -2.
        return valueOf(lhs).getFlag() - valueOf(rhs).getFlag();
    }
}
