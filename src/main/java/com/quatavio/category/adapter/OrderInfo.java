/*
 * Turns an order page's HTML into OrderInfo records, one per item block, and can write a record as
 * JSON. parseOrders unescapes the HTML and hands it to parseOrderList, which reads the order id
 * and status once for the whole page and copies them into every item. Each record gets a hash key
 * built from id, image, title, sku and price, and containsOrder compares these keys to drop
 * repeats.
 */
package com.quatavio.category.adapter;

import android.content.Context;

import com.quatavio.util.CommonUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Serializable {
    public String orderId, status, imgUrl, title, sku, price, nums, statusText;
    public boolean valid;
    public int uniqueKey;

    public OrderInfo(String orderId, String status, String imgUrl, String title, String sku, String price, String nums, String statusText, boolean valid) {
        this.orderId = orderId;
        this.status = status;
        this.imgUrl = imgUrl;
        this.title = title;
        this.sku = sku;
        this.price = price;
        this.nums = nums;
        this.statusText = statusText;
        this.valid = valid;
        this.uniqueKey = computeKey(this);
    }

    /**
     * The key is the absolute hashCode of the five fields joined with no separator; status, nums
     * and validity play no part in it.
     */
    public static int computeKey(OrderInfo info) {
        String key = info.orderId + info.imgUrl + info.title + info.sku + info.price;
        return Math.abs(key.hashCode());
    }

    public static List<OrderInfo> parseOrders(Context context, String html) {
        html = CommonUtils.unescapeHtml(html);
        return parseOrderList(context, html);
    }

    public static boolean containsOrder(List<OrderInfo> list, OrderInfo info) {
        boolean contains = false;
        int key = computeKey(info);
        // Keys are recomputed from each item's fields rather than read from uniqueKey, and a
        // matching key is enough to count as contained.
        for (int i = 0; i < list.size(); ++i) {
            OrderInfo item = list.get(i);
            if (computeKey(item) == key) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * The texts are quoted as JSON strings. nums is emitted unquoted as a number, or null when the
     * quantity pattern gave nothing.
     */
    public static String toJson(OrderInfo info) {
        String str = "";
        str = "{";
        str += "\"orderId\" : " + JSONObject.quote(info.orderId) + ", ";
        str += "\"imgUrl\" : " + JSONObject.quote(info.imgUrl) + ", ";
        str += "\"title\" : " + JSONObject.quote(info.title) + ", ";
        str += "\"sku\" : " + JSONObject.quote(info.sku) + ", ";
        str += "\"price\" : " + JSONObject.quote(info.price) + ", ";
        str += "\"nums\" : " + (info.nums.length() > 0 ? info.nums : "null");
        str += "}";
        return str;
    }

    public static List<OrderInfo> parseOrderList(Context context, String content) {
        List<OrderInfo> list = new ArrayList<>();
        String orderId = CommonUtils.regexGroup(content, "订单编号:(.*?)<", 1);

        // Item blocks are searched only in the text between o-t-title-shop and the following 联系卖家
        // marker.
        String itemsHtml = CommonUtils.regexGroup(content, "o-t-title-shop(.*?)联系卖家", 1);

        String regex = "<div class=\"item-list o-t-item\">(.*?)nums\">.*?</div>";
        // Group 0 keeps each whole match, including the nums paragraph, so the quantity pattern
        // below can still find it.
        List<String> sublist = CommonUtils.regexFindAll(itemsHtml, regex, 0);
        String orderStatus = CommonUtils.regexGroup(content, "<p class=\"h\">(.*?)</p>", 1);
        for (int i = 0; i < sublist.size(); ++i) {
            String itemHtml = sublist.get(i);

            String imgUrl = CommonUtils.regexGroup(itemHtml, "data-src=\"(.*?)\"", 1);
            // The data-src attribute is preferred; plain src is used only when data-src gives an
            // empty result.
            if (imgUrl.length() == 0) {
                imgUrl = CommonUtils.regexGroup(itemHtml, "src=\"(.*?)\"", 1);
            }

            if (!imgUrl.startsWith("http")) {
                imgUrl = "http:" + imgUrl;
            }
            imgUrl = imgUrl.replace("_120x120q50s150.jpg_.webp", "");
            String title = CommonUtils.regexGroup(itemHtml, "class=\"title\">(.*?)<", 1);
            String sku = CommonUtils.regexGroup(itemHtml, "class=\"sku\">(.*?)<", 1);
            String nums = CommonUtils.regexGroup(itemHtml, "<p class=\"nums\">x(\\d+)", 1);
            String price = CommonUtils.regexGroup(itemHtml, "class=\"price\">(.*?)<", 1);
            boolean valid = true;
            String statusText = "找回订单";
            // The first matching check wins: a status containing 退 or 关闭 marks the item invalid
            // before the unpaid check is tried. Any other status keeps the item valid with the
            // default text.
            if (orderStatus.contains("退") || orderStatus.contains("关闭")) {
                valid = false;
                statusText = "无效订单";
            } else if (orderStatus.contains("等待买家付款")) {
                valid = false;
                statusText = "未付款";
            }
            OrderInfo info = new OrderInfo(orderId, orderStatus, imgUrl, title, sku, price, nums, statusText, valid);
            // skip duplicates and zero-priced items
            if (!containsOrder(list, info) && !price.contains("￥0.00")) {
                list.add(info);
            }
        }

        return list;
    }
}
