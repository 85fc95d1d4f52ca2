/*
 * Converts XML text to JSON with org.json's XML.toJSONObject, optionally keeping only one
 * top-level key.
 */
package uyun.hawk.discovery.action.protocol.common.util;

import org.json.JSONObject;
import org.json.XML;

/**
 * XML转JSON（由org.json的XML转换）.
 */
public class Xml2JsonUtil {

    private Xml2JsonUtil() {
    }

    /**
     * @param key 为null时返回整个XML的JSON，否则只返回该元素的JSON
     * @param xml XML文本
     * @return JSON文本
     */
    public static String xmlToJson(String key, String xml) {
        JSONObject json = XML.toJSONObject(xml);
        // A missing key yields the text "null", since opt returns null and String.valueOf prints
        // it.
        return key == null ? json.toString() : String.valueOf(json.opt(key));
    }
}
