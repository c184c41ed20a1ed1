/*
 * Callback with one overload per reply shape, so every implementation must handle both an object
 * and an array.
 */
package com.ts.proxy.framework.utils.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result of one TSHttpApi request, delivered on the main thread: a reply that is a JSON object
 * arrives in callBack(JSONObject), one that is a JSON array in callBack(JSONArray).
 */
public interface IHttpRequestJsonCallBack {

    void callBack(JSONObject jsObj);

    void callBack(JSONArray jsonArray);
}
