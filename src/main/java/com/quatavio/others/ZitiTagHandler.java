/*
 * Applies a text colour and size to text wrapped in custom ziti tags during Html.fromHtml. Html
 * calls handleTag for tags it does not handle itself. Each call first copies the tag's attributes
 * into a map by reflecting into the parser's private fields. Then an opening ziti tag records
 * where its text starts, and the closing tag spans the text written since, styled from the color
 * and size attributes.
 */
package com.quatavio.others;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.quatavio.util.DensityUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class ZitiTagHandler implements Html.TagHandler {

    /**
     * Only one start position is kept, so a ziti nested inside another resets the start, and the
     * outer span then begins where the inner one does.
     */
    private int startOffset = 0;
    private int endOffset = 0;
    /**
     * Never cleared, so a ziti tag without color or size reuses the last value read from any
     * earlier tag seen by this handler.
     */
    private HashMap<String, String> attributes = new HashMap<>();
    private Context context;


    public ZitiTagHandler(Context context) {
        this.context = context;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void parseAttributes(XMLReader xmlReader) {
        try {
            // Reads the element being opened, then its attribute list, through private fields of
            // the parser; if any lookup fails, the exception is swallowed.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);

            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);

            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            for (int i = 0; i < len; i++) {
                // Attributes are stored five strings apiece, with slot 1 holding the name and slot
                // 4 the value. Example: the second attribute's name is data[6] and its value
                // data[9].
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception ignored) {
        } // 读取属性失败时沿用已有属性
    }

    public void markStart(String tag, Editable output, final XMLReader xmlReader) {
        startOffset = output.length();
    }

    public void applyStyle(String tag, Editable output, final XMLReader xmlReader) {
        endOffset = output.length();

        String color = attributes.get("color");
        // The default is fully opaque red in #AARRGGBB form; a value that Color.parseColor cannot
        // read throws IllegalArgumentException.
        if (color == null) color = "#ffff0000";

        String size = attributes.get("size");
        // Example: "20px" becomes "20", which dip2px receives as 20 dip; a non-integer such as
        // "14.5" makes parseInt throw.
        if (size != null) size = size.replace("px", "");
        else size = "14";


        // An empty color attribute skips the colour span; likewise, a size of just "px" leaves an
        // empty string and skips the size span.
        if (!TextUtils.isEmpty(color)) {
            output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(size)) {
            output.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(context, Integer.parseInt(size))), startOffset, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Runs for every unknown tag, opening or closing, so the map also picks up the attributes
        // of tags other than ziti.
        parseAttributes(xmlReader);
        if (tag.equalsIgnoreCase("ziti")) {
            if (opening) {
                markStart(tag, output, xmlReader);
            } else {
                applyStyle(tag, output, xmlReader);
            }
        }
    }

}
