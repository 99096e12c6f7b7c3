/*
 * Collects string key/value pairs and renders them either as single-quoted JSON-like text or as
 * key=value pairs joined by &. Pairs are added by chaining put calls after createInstance. The
 * backing HashMap decides the output order, and a repeated key keeps its last value.
 */
package com.brivavel.api;

import java.util.HashMap;
import java.util.Map;

class ParamBuilder {
    public Map<String, String> data = new HashMap<>();
    static ParamBuilder createInstance() {
        return new ParamBuilder();
    }

    ParamBuilder put(String key, String value) {
        data.put(key, value);
        return this;
    }

    /**
     * put("a","1") yields {'a': '1'}. Keys and values are appended as given, without escaping.
     */
    String toJsonText() {
        int count = data.size();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, String> item : data.entrySet()) {
            sb.append("'");
            sb.append(item.getKey());
            sb.append("': '");
            sb.append(item.getValue());
            sb.append("'");
            if (++i < count) {
                sb.append(",");
            }
        }
        return "{" + sb.toString() + "}";
    }

    String toParamText() {
        int count = data.size();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, String> item : data.entrySet()) {
            sb.append(item.getKey());
            sb.append("=");
            sb.append(item.getValue());
            // Adds the separator only between entries, so a then b gives a=1&b=2.
            if (++i < count) {
                sb.append("&");
            }
        }
        return sb.toString();
    }
}
