/*
 * Gives OrderInfo.parseOrders hand-built order-page HTML and checks the parsed fields, the JSON
 * written by OrderInfo.toJson, and the validity and status text of closed and unpaid orders.
 */
package com.quatavio.category.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {
    private static String item(String title, String price) {
        return "<div class=\"item-list o-t-item\"><img data-src=\"//img.example/" + title
                + "_120x120q50s150.jpg_.webp\"><p class=\"title\">" + title + "</p><p class=\"sku\">red</p>"
                + "<p class=\"price\">" + price + "</p><p class=\"nums\">x2</p></div>";
    }

    private static String page(String status, String items) {
        // The close tag after the order number is escaped as &lt;/span>, and the items sit between
        // the markers o-t-title-shop and 联系卖家.
        return "<span>订单编号:1234&lt;/span><p class=\"h\">" + status + "</p>o-t-title-shop" + items + "联系卖家";
    }

    @Test
    public void ordersPageGivesItsItemsWithoutRepeatsOrFreeOnes() throws Exception {
        // Two identical cups and a ￥0.00 gift leave a single entry: the repeat and the free item
        // are dropped.
        String html = page("卖家已发货", item("cup", "￥9.90") + item("cup", "￥9.90") + item("gift", "￥0.00"));
        List<OrderInfo> orders = OrderInfo.parseOrders(RuntimeEnvironment.getApplication(), html);
        assertEquals(1, orders.size());
        OrderInfo order = orders.get(0);
        assertEquals("1234", order.orderId);
        assertEquals("http://img.example/cup", order.imgUrl);
        // The quantity "x2" is read as "2".
        assertEquals("2", order.nums);
        assertTrue(order.valid);
        // nums is written unquoted as a number, and every slash is escaped.
        assertEquals("{\"orderId\" : \"1234\", \"imgUrl\" : \"http:\\/\\/img.example\\/cup\", \"title\" : \"cup\", "
                + "\"sku\" : \"red\", \"price\" : \"￥9.90\", \"nums\" : 2}", OrderInfo.toJson(order));
        // a quote or backslash in a text, or no quantity, still gives JSON that reads back
        OrderInfo odd = OrderInfo.parseOrders(null, page("卖家已发货", item("5\" \\cup", "￥9.90").replace("x2", "x"))).get(0);
        JSONObject json = new JSONObject(OrderInfo.toJson(odd));
        assertEquals("5\" \\cup", json.getString("title"));
        assertTrue(json.isNull("nums"));
    }

    @Test
    public void closedAndUnpaidOrdersCannotBeClaimed() {
        // The status text maps to a display text: 交易关闭 becomes 无效订单 and 等待买家付款 becomes 未付款, and
        // both orders are invalid.
        OrderInfo closed = OrderInfo.parseOrders(null, page("交易关闭", item("a", "￥1.00"))).get(0);
        OrderInfo unpaid = OrderInfo.parseOrders(null, page("等待买家付款", item("a", "￥1.00"))).get(0);
        assertFalse(closed.valid);
        assertEquals("无效订单", closed.statusText);
        assertFalse(unpaid.valid);
        assertEquals("未付款", unpaid.statusText);
    }
}
