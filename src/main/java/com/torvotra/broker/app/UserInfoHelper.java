/*
 * Keeps the signed-in account's data in preferences through PreferencesUtil. Simple values such as
 * the user id, token, device code and IM client id each have their own key, while profile data
 * lives inside one JSON string under the login-info key. Nested setters parse that JSON, change
 * one part and write the whole string back, so each edit re-serializes the full login record.
 * Status checks catch parse errors and answer false, and clearing the login removes the token, id,
 * login JSON, IM client id and password but keeps the phone number, device code and version code.
 */
package com.torvotra.broker.app;

import android.text.TextUtils;

import com.torvotra.broker.util.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号信息管理helper
 * 支持登录操作
 */
public class UserInfoHelper {
    /**
     * Renaming any of these key strings leaves values that were already stored under the old name
     * unreadable.
     */
    public final static String SP_KEY_NEED_SHOW_MERGE_CONFLICT_TIP = "need_show_merge_conflict_tip";
    public final static String SP_KEY_USER_ID = "sp_key_user_id";
    public final static String SP_KEY_TOKEN = "token_key";
    public final static String SP_KEY_DEVICE = "deviceCode";
    public final static String SP_KEY_LAST_IM_CLIENT_ID = "im_last_client_id";
    public final static String SP_KEY_IM_CLIENT_ID = "im_client_id";
    public final static String SP_KEY_VER_CODE = "ver_code";
    public final static String UPLOAD_IDENTITY_VALIDITY = "upload_identity_validity";
    public final static String USER_NAME_kEY = "user_name";
    public final static String USER_PASS_kEY = "user_password";
    public final static String SP_KEY_LOGIN_INFO = "login_info";


    public static String getBid() {
        return PreferencesUtil.getString(SP_KEY_USER_ID,"");
    }

    public static void saveBid(String bid) {
        PreferencesUtil.putString(SP_KEY_USER_ID, bid);
    }

    public static String getToken() {
        return PreferencesUtil.getString(SP_KEY_TOKEN,"");
    }

    public static void saveToken(String token) {
        PreferencesUtil.putString(SP_KEY_TOKEN, token);
    }

    public static String getDeviceKey() {
        return PreferencesUtil.getString(SP_KEY_DEVICE,"");
    }

    public static void saveDeviceKey(String deviceCode) {
        PreferencesUtil.putString(SP_KEY_DEVICE,deviceCode);
    }

    public static int getVerCode() {
       // Uses PreferencesUtil's single-argument getInt, so the fallback for an unset version code
       // comes from that helper.
       return PreferencesUtil.getInt(SP_KEY_VER_CODE);
    }

    public static void saveVerCode(int vercode) {
        PreferencesUtil.putInt(SP_KEY_VER_CODE,vercode);
    }

    public static void saveTempValidity(String validity){
        PreferencesUtil.putString(UPLOAD_IDENTITY_VALIDITY, validity);
    }

    public static String getTempValidity() {
        // Unlike the other getters this passes no explicit default, so the result for a missing
        // key is whatever PreferencesUtil supplies.
        return PreferencesUtil.getString(UPLOAD_IDENTITY_VALIDITY);
    }

    public static String getMobilePhone() {
        return PreferencesUtil.getString(USER_NAME_kEY,"");
    }

    public static void setMobilePhone(String mobile) {
        PreferencesUtil.putString(USER_NAME_kEY,mobile);
    }

    public static void setPassword(String pwd) {
        // Written as given; clearUserLoginInfo removes it when the login is cleared.
        PreferencesUtil.putString(USER_PASS_kEY,pwd);
    }

    public static JSONObject getLoginInfo() throws JSONException {
        // If the stored text is missing or is not a JSON object, the JSONObject constructor throws
        // JSONException, which this method passes on to its caller.
        String info = PreferencesUtil.getString(SP_KEY_LOGIN_INFO,"");
        JSONObject loginInfo = new JSONObject(info);
        return  loginInfo;
    }

    public static void setLoginInfo(String loginInfo) {
        PreferencesUtil.putString(SP_KEY_LOGIN_INFO, loginInfo);
    }

    public static JSONObject getUserInfo() throws JSONException{
        // optJSONObject returns null when there is no userInfo object, so a caller that
        // dereferences the result needs that member to exist.
        JSONObject userInfo = getLoginInfo().optJSONObject("userInfo");
        return userInfo;
    }

    public static void setUserInfo(String userInfoStr) throws JSONException {
        // Read-modify-write: the login record is parsed, its userInfo member is replaced wholesale
        // by the parsed argument, and the full record is saved; the record's other members are
        // kept.
        JSONObject loginInfo = getLoginInfo();
        JSONObject userInfo = new JSONObject(userInfoStr);
        loginInfo.put("userInfo", userInfo);
        setLoginInfo(loginInfo.toString());
    }

    public static String getUploadInfo() throws JSONException{
        JSONArray uploadInfo = getUserInfo().optJSONArray("cerInfo");
        // An absent or non-array cerInfo is reported as empty-array text, so the result can always
        // be parsed as a JSON array.
        return uploadInfo == null ? "[]" : uploadInfo.toString();
    }

    public static void setUploadInfo(String uploadInfoStr) throws JSONException {
        // getUserInfo returns a freshly parsed object, so this change is kept only because
        // setUserInfo below re-reads the login record and stores this serialized copy as its
        // userInfo.
        JSONObject userInfo = getUserInfo();
        JSONArray uploadInfo = new JSONArray(uploadInfoStr);
        userInfo.put("cerInfo", uploadInfo);
        setUserInfo(userInfo.toString());
    }

    public static void setAttachStatus(int status) throws JSONException{
        JSONObject userInfo = getUserInfo();
        // Same write-back route as setUploadInfo; the other userInfo fields are carried along
        // unchanged.
        userInfo.put("status", status);
        setUserInfo(userInfo.toString());
    }

    public static void setIdAuditStatus(int status) throws JSONException{
        JSONObject userInfo = getUserInfo();
        userInfo.put("id_audit_status", status);
        setUserInfo(userInfo.toString());
    }

    public static String getCertificateUrl() {
        return "";
    }

    public static void setCertificateUrl(String url) {
    }

    public static boolean isLogin() {
        // Being signed in is judged only by a non-empty stored user id; the token is not checked.
        return !TextUtils.isEmpty(getBid());
    }


    public static boolean isAttached(){
        boolean result = false;
        try {
            JSONObject userInfo = getLoginInfo().optJSONObject("userInfo");
            // Attached means userInfo.status is exactly 4; a missing status reads as 0 through
            // optInt.
            if(userInfo != null && userInfo.optInt("status") == 4){
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isPassIdentityAudit(){
        boolean result = false;
        try {
            JSONObject userInfo = getLoginInfo().optJSONObject("userInfo");
            // Either an attached status of 4 or an id_audit_status of 2 is enough, so an attached
            // account passes even with no audit status.
            if(userInfo != null && (userInfo.optInt("status") == 4 || userInfo.optInt("id_audit_status") == 2)){
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isIdentityPassed(){
        boolean result = false;
        try {
            JSONObject userInfo = getLoginInfo().optJSONObject("userInfo");
            if(userInfo != null && userInfo.optInt("id_audit_status") ==2){
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getEmail() throws JSONException{
        JSONObject userInfo = getLoginInfo().optJSONObject("userInfo");
        // Returns null, not an empty string, when the mail key is absent.
        return userInfo.has("mail") ? userInfo.getString("mail") : null;
    }


    public static void saveImClientId(String clientId) {
        PreferencesUtil.putString(SP_KEY_IM_CLIENT_ID, clientId);
    }

    public static String getImClientId() {
        return PreferencesUtil.getString(SP_KEY_IM_CLIENT_ID,"");
    }
    /**
     * 清除登录对象的SP信息
     */
    public static void clearUserLoginInfo() {
        // Phone number, device code, version code and the identity-validity value are not removed
        // here, so they remain after logout.
        PreferencesUtil.removeString(SP_KEY_TOKEN);
        PreferencesUtil.removeString(SP_KEY_USER_ID);
        PreferencesUtil.removeString(SP_KEY_LOGIN_INFO);
        PreferencesUtil.removeString(SP_KEY_IM_CLIENT_ID);
        PreferencesUtil.removeString(USER_PASS_kEY);

    }

    /**
     * 是否是自己
     */
    public static boolean isMyself(String clienId) {
        final String myId = getImClientId();
        // A null id gives false; otherwise the id must equal the stored IM client id.
        return clienId != null && clienId.equals(myId);
    }

    public static String getAvatar() {
        try {
            JSONObject userinfo = getUserInfo();
            // Checking for the avater key first means an absent key, like a parse failure, falls
            // through to the empty string below.
            if (userinfo.has("avater")) {
                return userinfo.optString("avater");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getNickName(){
        String s = "";
        try {
            // Catches Exception rather than JSONException, so a missing userInfo object, which
            // makes getUserInfo return null, also ends in an empty name.
            s = getUserInfo().optString("nickname");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getAddress(){
        String s = "";
        try {
            s = getUserInfo().optString("address");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

}
