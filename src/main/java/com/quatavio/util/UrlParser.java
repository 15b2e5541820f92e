/*
 * Splits a URL at its first ? into a base path and a map of query parameters; text after a second
 * ? is ignored.
 */
package com.quatavio.util;

import java.util.HashMap;
import java.util.Map;

public class UrlParser {

    public static String getBasePath(String url) {
        url = url.trim();
        String[] parts = url.split("[?]");
        // split drops trailing empty strings, so "p?" yields a single part and null; a URL without
        // ? also gives null.
        return url.length() > 0 && parts.length > 1 && parts[0] != null ? parts[0] : null;
    }

    public static Map<String, String> getQueryParams(String url) {

        Map<String, String> queryMap = new HashMap<>();

        String query = getQueryString(url);

        if (query != null) {
            // Example: "p?a=1&b&c=2=3" gives a=1, b as empty text and c=2; empty pieces such as
            // those from && are skipped.
            String[] paramExp = query.split("[&]");
            for (String exp : paramExp) {
                String[] item = exp.split("[=]");
                if (item.length > 1)
                    queryMap.put(item[0], item[1]);
                else //等于号后面为空
                if (item[0].length() != 0)
                    queryMap.put(item[0], "");
            }
        }

        return queryMap;
    }

    private static String getQueryString(String url) {
        url = url.trim();
        String[] parts = url.split("[?]");
        return url.length() > 1 && parts.length > 1 && parts[1] != null ? parts[1] : null;
    }
}
