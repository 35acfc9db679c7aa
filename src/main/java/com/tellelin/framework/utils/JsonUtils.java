/*
 * Turns JSON text into Java objects: single maps, single objects, one string field, and typed
 * lists of entity classes. Every Gson-based method goes through getGI, which builds one Gson on
 * first use and hands the same instance back afterwards, so no parser state is set up per call.
 * The list methods pass an anonymous TypeToken subclass so Gson knows the element type at runtime.
 * parse2String alone uses org.json instead, reading one field and falling back to a fixed string
 * when that fails.
 */
package com.tellelin.framework.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantalor.entities.Client;
import com.lantalor.entities.Daily;
import com.lantalor.entities.Draft;
import com.lantalor.entities.Level;
import com.lantalor.entities.MyBusiness;
import com.lantalor.entities.Notice;
import com.lantalor.entities.Rest;
import com.lantalor.entities.Searchdate;
import com.lantalor.entities.Shenpi;
import com.lantalor.entities.Shenyue;
import com.lantalor.entities.Show;
import com.lantalor.entities.Sign;
import com.lantalor.entities.Sign2;
import com.lantalor.entities.SystemMessage;
import com.lantalor.entities.User;
import com.lantalor.entities.Welfare;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Shared parser; stays null until the first getGI call creates it.
     */
    private static Gson gson;

    /**
     * Callers should go through this method rather than the field, which may still be null.
     */
    public static Gson getGI() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    /**
     * Private constructor keeps the class from being instantiated; every member is static.
     */
    private JsonUtils() {
    }

    /**
     * Gson returns null for null or empty input rather than an empty map, so callers must check
     * the result.
     */
    public static HashMap<String, String> parse2HashMap(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    /**
     * A plain class literal is enough only for non-generic targets; passing List.class would lose
     * the element type, which is why the list methods below use TypeTokens.
     */
    public static <T> T parse2Obj(String jsonStr, Class<T> clz) {
        return getGI().fromJson(jsonStr, clz);
    }

    /**
     * Reads the "o" field: {"o":"abc"} gives "abc". Malformed text or a missing "o" makes the
     * constructor or getString throw JSONException, which is logged and turned into "0".
     */
    public static String parse2String(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            return jsonObj.getString("o");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * The same null-on-empty behaviour holds for each list method: input "" yields null, while
     * "[]" yields an empty list.
     */
    public static ArrayList<User> getUserList(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<User>>() {
        }.getType());
    }

    public static ArrayList<Welfare> getWelfareList(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Welfare>>() {
        }.getType());
    }

    public static ArrayList<Sign> mySign(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Sign>>() {
        }.getType());
    }

    public static ArrayList<Sign2> mySign2(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Sign2>>() {
        }.getType());
    }

    public static ArrayList<Notice> getNotice(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Notice>>() {
        }.getType());
    }

    public static ArrayList<Rest> getRest(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Rest>>() {
        }.getType());
    }

    public static ArrayList<Show> show(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Show>>() {
        }.getType());
    }

    public static ArrayList<Shenpi> getShenpi(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Shenpi>>() {
        }.getType());
    }

    public static ArrayList<Daily> getDaily(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Daily>>() {
        }.getType());
    }

    public static ArrayList<Shenyue> getShenyue(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Shenyue>>() {
        }.getType());
    }

    public static ArrayList<Client> getClient(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Client>>() {
        }.getType());
    }

    public static ArrayList<MyBusiness> getBusiness(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<MyBusiness>>() {
        }.getType());
    }

    public static ArrayList<Level> getLev(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Level>>() {
        }.getType());
    }

    public static ArrayList<Searchdate> getDate(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Searchdate>>() {
        }.getType());
    }

    /**
     * 系统消息
     */
    public static ArrayList<SystemMessage> parse2SysMsgList(String jsonStr) {
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<SystemMessage>>() {
        }.getType());
    }

    /**
     * 草稿箱
     */
    public static ArrayList<Draft> getDraftList(String jsonStr){
        return getGI().fromJson(jsonStr, new TypeToken<ArrayList<Draft>>() {
        }.getType());
    }
}
