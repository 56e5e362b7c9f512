/*
 * Parses the friend-detail response into public fields that FriendDetailActivity reads directly.
 * After the base parser runs, each field is copied from the inherited data object. The "t_prof"
 * array is converted into Portfolio objects with Gson.
 */
package com.torvotra.broker.im.friends;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvotra.broker.app.App;
import com.torvotra.broker.network.parser.BaseBrokerParser;
import com.torvotra.broker.ui.portfolio.beans.Portfolio;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人详情
 */

public class FriendDetailParser extends BaseBrokerParser {
    public boolean isFriend;
    public String avater;
    public String name;
    public String nickname;
    public boolean displayNick;
    public String phone;
    public String remark;
    public String convId;
    public int status;
    public List<Portfolio> portfolios;
    public int userType;
    public String displayName;

    @Override
    public void parser(JSONObject json) {
        super.parser(json);
        // With no data object, every field keeps its Java default: false, 0, or null, including
        // the portfolio list.
        if (data != null) {
            // Only an explicit 1 counts as true for is_friend and display_nick. A missing key or
            // any other number gives false.
            isFriend = data.optInt("is_friend", 0) == 1;
            name = data.optString("name");
            nickname = data.optString("nickname");
            displayNick = data.optInt("display_nick", 0) == 1;
            userType = data.optInt("user_type", App.IM_SOURCE_TYPE);
            avater = data.optString("avater");
            phone = data.optString("mobilephone");
            remark = data.optString("friend_comment");
            convId = data.optString("conv_id");
            status = data.optInt("status");
            displayName = data.optString("display_name");
            JSONArray por = data.optJSONArray("t_prof");
            if (por != null) {
                // Gson needs the TypeToken to build a typed List<Portfolio> from the array's JSON
                // text. Without "t_prof", portfolios stays null, and the activity then hides the
                // list.
                portfolios = new Gson().fromJson(por.toString(), new TypeToken<List<Portfolio>>() {
                }
                        .getType());
            }
        }
    }
}
