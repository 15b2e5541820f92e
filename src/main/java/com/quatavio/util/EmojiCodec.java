/*
 * Converts emoji to and from a plain-text token form. encodeEmoji replaces each emoji character
 * with its UTF-8 percent-encoding, hex-encodes that and wraps it as <:...:>, and decodeEmoji
 * undoes those steps for each token.
 */
package com.quatavio.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情编码解码工具
 */

public class EmojiCodec {

    public static String encodeEmoji(String content) {
        String utf8 = null;
        // Matches surrogate pairs with high half D83C or D83D, which are code points 1F000 to
        // 1F7FF, plus the range 2600 to 27FF; each match is encoded on its own.
        String pattern = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
        Pattern p = Pattern.compile(pattern, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);

        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            try {
                utf8 = URLEncoder.encode(m.group(0), "UTF-8");
                m.appendReplacement(sb, "<:" + CommonUtils.hexEncode(utf8) + ":>");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        m.appendTail(sb);

        return sb.toString();
    }

    public static String decodeEmoji(String content) {
        // Non-greedy, so two tokens on one line decode separately instead of as one span from the
        // first <: to the last :>.
        Pattern pattern = Pattern.compile("<:(.*?):>");
        Matcher matcher = pattern.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            try {
                String s = CommonUtils.hexDecode(matcher.group(1));
                matcher.appendReplacement(sb, URLDecoder.decode(s, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
