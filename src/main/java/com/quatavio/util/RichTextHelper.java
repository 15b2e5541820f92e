/*
 * Shows an HTML string in a TextView with clickable links and images, reporting taps through one
 * OnLinkClickListener. At construction "font" is replaced with "ziti" in the HTML. loadHtml then
 * parses the text with Html.fromHtml, a fresh HtmlImageGetter and a fresh ZitiTagHandler, and
 * hands the result to setSpannedText. setSpannedText swaps URL spans for ClickableSpans, lays
 * clickable spans over images, and installs the view-wide click listener. A one-second cooldown
 * started by span clicks stops that view-wide listener from also reporting CLICK_TYPE during that
 * time.
 */
package com.quatavio.util;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.quatavio.others.HtmlImageGetter;
import com.quatavio.others.ZitiTagHandler;

public class RichTextHelper {
	/**
	 * Every occurrence of FONT_TAG is replaced, so both the opening and closing tag names change,
	 * along with any other text containing "font".
	 */
	public static final String REPLACEMENT_FONT_TAG = "ziti";
	public static final String FONT_TAG = "font";
	
	public static enum ClickType {
		URL_TYPE, IMAGE_TYPE, CLICK_TYPE 
	}
	
	public interface OnLinkClickListener {
		void onClick(ClickType type, String info);
	}	
	
	private Activity activity;
	private Handler handler = new Handler();
	private String displayHtml, htmlContent;
	private boolean clickCooldown;
	private OnLinkClickListener linkClickListener;
	private ZitiTagHandler tagHandler;
	private TextView textView;
	private boolean showImages;
	private HtmlImageGetter imageGetter;
	
	public RichTextHelper(Activity activity, String htmlContent, TextView textView) {
		this.activity = activity;
		// Both fields hold the replaced text; only displayHtml is read within this class.
		this.htmlContent = replaceFontTag(htmlContent);
		this.displayHtml = replaceFontTag(htmlContent);
		this.textView = textView;
	}

	private String replaceFontTag(String htmlText) {
		// A plain substring replace: "<font color=red>" becomes "<ziti color=red>" and "</font>"
		// becomes "</ziti>".
		return htmlText.replace(FONT_TAG, REPLACEMENT_FONT_TAG);
	}	
	
	/**
	 * Sets the flag before posting the reset, so a view click that arrives within the next 1000 ms
	 * sees clickCooldown as true.
	 */
	private void startClickCooldown() {
        clickCooldown = true;

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                clickCooldown = false;
            }

        }, 1000);
	}
	
	public String getDisplayHtml() {
		return displayHtml;
	}
	
	public void setSpannedText(Spanned spanned) {
        SpannableStringBuilder ss = new SpannableStringBuilder(spanned);
        
        // 处理url点击事件
        URLSpan[] spans = ss.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);
            int flags = ss.getSpanFlags(span);

            final String url = span.getURL();
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                	startClickCooldown();
                    
                    if (linkClickListener != null)
	                    linkClickListener.onClick(ClickType.URL_TYPE, url);
                }
            };
            // The new span takes the same range and flags, and the URLSpan is removed so that only
            // the ClickableSpan reacts to the tap.
            ss.setSpan(clickSpan, start, end, flags);
            ss.removeSpan(span);
        }
        
        // 处理图片点击事件
        ImageSpan[] imgSpans = ss.getSpans(0, spanned.length(), ImageSpan.class);
        for (ImageSpan span : imgSpans) {
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);
            int flags = ss.getSpanFlags(span);

            final String url = span.getSource();
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(final View widget) {
                	startClickCooldown();
                    
                    if (linkClickListener != null)
	                    linkClickListener.onClick(ClickType.IMAGE_TYPE, url);
                }
            };
            // The ImageSpan is kept so the image still draws; the ClickableSpan only adds tap
            // handling over the same range.
            ss.setSpan(clickSpan, start, end, flags);
        }

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plain taps on the text are reported only when no span was clicked in the last
                // second.
                if (linkClickListener != null && !clickCooldown)
                linkClickListener.onClick(ClickType.CLICK_TYPE, "onClick");
            }

        });

        // LinkMovementMethod is what routes taps to ClickableSpans; without it the link and image
        // spans would not receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setLinksClickable(true);
        textView.setText(ss);
	}

	public void setLinkClickListener(OnLinkClickListener linkClickListener) {
		this.linkClickListener = linkClickListener;
	}
	
	public void loadHtml(boolean showImage) {
		this.showImages = showImage;
		// showImages must be set first because createImageGetter reads it. Html.fromHtml takes the
		// image getter second and the tag handler third.
		setSpannedText(Html.fromHtml(getDisplayHtml(), createImageGetter(), createTagHandler()));
	}
	
	public ZitiTagHandler createTagHandler() {
		// Each call builds a new handler and overwrites the field, and the same holds for
		// createImageGetter.
		tagHandler = new ZitiTagHandler(activity);
		return tagHandler;
	}
	
	public HtmlImageGetter createImageGetter() {
		imageGetter = new HtmlImageGetter(activity, textView, showImages);
		return imageGetter;
	}
}
