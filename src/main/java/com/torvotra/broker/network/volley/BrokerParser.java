/*
 * Generic reply parser that maps the data field with Gson. A JSON object becomes entity and a JSON
 * array becomes entities. The constructor that was used decides the mapping target, either a Class
 * or a generic Type, and also decides the tag that getTag returns.
 */
package com.torvotra.broker.network.volley;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用解析
 * 使用说明：
 * 如果jsonObject直接映射到bean，使用BrokerParser(Class<T> clazz)
 * 如果jsonArray映射到bean，使用BrokerParser(Type type)
 * <p/>
 * 只能用于需要json为data的工作
 */
public class BrokerParser<T> implements IBrokerParser {

    private JSONObject response;
    public T entity;
    public List<T> entities;
    public Class<T> clazz;
    public Type type;

    public int code;
    public String msg;

    public BrokerParser(Class<T> oType) {
        clazz = oType;
    }

    public BrokerParser(Type type) {
        this.type = type;
    }

    /**
     * Returns the simple name of the class when the parser was built from a Class. Otherwise it
     * returns the simple name of the Type object's own runtime class, and if neither is set, a
     * fixed default string.
     */
    public String getTag() {
        String tag = "kingbroker_request_tag";
        if (clazz != null) {
            tag = clazz.getSimpleName();
        } else if (type != null) {
            tag = type.getClass().getSimpleName();
        }
        return tag;
    }

    @Override
    public void parser(JSONObject result) {
        response = result;
        // A missing code becomes -99999999, which equals INVALID_CODE.
        code = result.optInt("code", -99999999);
        msg = result.optString("msg", "");
        Object object = result.opt("data");
        if (object != null) {
            if (object instanceof JSONObject) {
                JSONObject objectResult = (JSONObject) object;
                // A Type takes priority over a Class. For object data the Type must describe T
                // itself, because the result is stored in entity.
                if (type != null) {
                    entity = new Gson().fromJson(objectResult.toString(), type);
                } else if (clazz != null) {
                    entity = new Gson().fromJson(objectResult.toString(), clazz);
                }
            } else if (object instanceof JSONArray) {
                JSONArray objectResult = (JSONArray) object;
                // Arrays are mapped only when a Type is set, and that Type must describe List<T>.
                // A parser built from a Class leaves entities null when data is an array.
                if (type != null) {
                    entities = new Gson().fromJson(objectResult.toString(), type);
                }
            }
        }
    }

    @Override
    public JSONObject getResponseData() {
        return response;
    }

    /**
     * 获得实体
     */
    public T getData() {
        return entity;
    }

    /**
     * 获得数组
     */
    public List<T> getDatas() {
        return entities;
    }
}
