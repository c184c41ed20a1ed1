/*
 * Persists one account. getBytes writes every field into one JSON object, the String constructor
 * reads the same keys back, and getPath names the file from uid. The two key lists must stay in
 * step: a key that is written but not read is lost on reload, and a key that is read but never
 * written comes back as "" or 0. The first constructor fills the login fields, while review,
 * wapPayRoleLevel, fbBut, fbHomeUrl and user_roleLevel start at 0 or "" and change only through
 * their setters.
 */
package com.ts.proxy.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in account, saved as JSON in one file per account (named by uid) under
 * root_SDK_PATH/UserData/. accountType is "3" for an SDK account, "2" Facebook, "6" Google.
 */
public class UserData extends BaseData {
    private String uid = "";
    private String passport = "";
    private String nickname = "";
    private String password = "";
    private String sessionid = "";
    private String time = "";
    private String email = "";
    private String fb_private = "";
    private String newUser = "";
    private String accountType = "";
    private String bind_array = "";
    private boolean check;
    private int review;
    private int wapPayRoleLevel;
    private int fbBut;
    private String fbHomeUrl = "";
    private int user_roleLevel;

    /**
     * Leaves review, wapPayRoleLevel, fbBut, fbHomeUrl and user_roleLevel at their defaults, so a
     * newly made account saves them as 0 or "".
     */
    public UserData(String uid, String passport, String nickname, String password, String sessionid, String time,
            String email, String fb_private, String newUser, String accountType, String bind_array, boolean check) {
        this.uid = uid;
        this.passport = passport;
        this.nickname = nickname;
        this.password = password;
        this.sessionid = sessionid;
        this.time = time;
        this.email = email;
        this.fb_private = fb_private;
        this.newUser = newUser;
        this.accountType = accountType;
        this.bind_array = bind_array;
        this.check = check;
    }

    /**
     * Restores an account from the text getBytes() wrote. Text that is not such JSON leaves the
     * fields empty.
     */
    public UserData(String json) {
        try {
            // Only this line can throw. On malformed text every field keeps its initializer, and
            // no partial set of values is read.
            JSONObject obj = new JSONObject(json);
            // The opt getters give "" for a missing string key, 0 for a missing int and false for
            // a missing boolean, so an older file lacking a key still loads.
            uid = obj.optString("uid");
            passport = obj.optString("passport");
            nickname = obj.optString("nickname");
            password = obj.optString("password");
            sessionid = obj.optString("sessionid");
            time = obj.optString("time");
            email = obj.optString("email");
            fb_private = obj.optString("fb_private");
            newUser = obj.optString("newUser");
            accountType = obj.optString("accountType");
            bind_array = obj.optString("bind_array");
            check = obj.optBoolean("check");
            review = obj.optInt("review");
            wapPayRoleLevel = obj.optInt("wapPayRoleLevel");
            fbBut = obj.optInt("fbBut");
            fbHomeUrl = obj.optString("fbHomeUrl");
            user_roleLevel = obj.optInt("user_roleLevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPath() {
        // The file name is the uid plus ".cfg", so uid "123" gives root path + USER_DATA_PATH +
        // "123.cfg". Two accounts with the same uid share one file, and the later save wins.
        return AppUtil.root_SDK_PATH.getPath() + AppUtil.USER_DATA_PATH + uid + ".cfg";
    }

    @Override
    public byte[] getBytes() {
        // The keys here must match the ones the String constructor reads; a new field needs a line
        // in both places.
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", uid);
            obj.put("passport", passport);
            obj.put("nickname", nickname);
            obj.put("password", password);
            obj.put("sessionid", sessionid);
            obj.put("time", time);
            obj.put("email", email);
            obj.put("fb_private", fb_private);
            obj.put("newUser", newUser);
            obj.put("accountType", accountType);
            obj.put("bind_array", bind_array);
            obj.put("check", check);
            obj.put("review", review);
            obj.put("wapPayRoleLevel", wapPayRoleLevel);
            obj.put("fbBut", fbBut);
            obj.put("fbHomeUrl", fbHomeUrl);
            obj.put("user_roleLevel", user_roleLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // AppUtil reads it back with new String(bytes), so the default charset on both sides.
        return obj.toString().getBytes();
    }

    public String getUid() {
        return uid;
    }

    public String getPassport() {
        return passport;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getFb_private() {
        return fb_private;
    }

    public String getAccountType() {
        return accountType;
    }

    public int getReview() {
        return review;
    }

    public void setReview(int review) {
        this.review = review;
    }

    public void setWapPayRoleLevel(int wapPayRoleLevel) {
        this.wapPayRoleLevel = wapPayRoleLevel;
    }

    public void setFbBut(int fbBut) {
        this.fbBut = fbBut;
    }

    public void setFbHomeUrl(String fbHomeUrl) {
        this.fbHomeUrl = fbHomeUrl;
    }

    public int getUser_roleLevel() {
        return user_roleLevel;
    }

    public void setUser_roleLevel(int user_roleLevel) {
        this.user_roleLevel = user_roleLevel;
    }
}
