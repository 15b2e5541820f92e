/*
 * Inflates title_bar_layout into itself, holding a title TextView and a SearchButton, with the
 * title taken from a TitleBarLayout attribute. A tap on the search button goes to the registered
 * ClickListener if there is one. Otherwise it opens goods search through Navigator, using the
 * context given at construction. The listener is looked up at click time, so it can be set or
 * replaced at any point after construction. The show flag is only stored and returned here, and it
 * does not change visibility.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatavio.shoppingguide.R;
import com.quatavio.util.Navigator;

public class TitleBarLayout extends RelativeLayout {

    public interface ClickListener {
        public void onSearchClick(SearchButton searchButton);
    }

    /**
     * Holds null until setTitleBarLayoutClickListener is called, and while it is null the
     * Navigator fallback runs.
     */
    ClickListener clickListener;

    private Context context;
    private TextView titleView;
    private SearchButton searchButton;

    protected RelativeLayout container;

    private String title;
    private boolean show;

    /**
     * Without attributes the title starts empty.
     */
    public TitleBarLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarLayout);
        this.title = typedArray.getString(R.styleable.TitleBarLayout_title);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.title_bar_layout, this, true);
        this.titleView = (TextView) findViewById(R.id.title_bar_layout_title);
        this.searchButton = (SearchButton) findViewById(R.id.title_bar_layout_button);

        this.titleView.setText(this.title);

        this.searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check happens on each click, so passing null to
                // setTitleBarLayoutClickListener restores the default search navigation.
                if (clickListener != null) {
                    clickListener.onSearchClick(searchButton);
                } else {
                    Navigator.openSearchGoodsFromContext(context);
                }
            }
        });

        typedArray.recycle();
    }

    public boolean isShow() {
        return this.show;
    }

    public String getTitle() {
        return this.title;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Updates both the field and the TextView, so getTitle matches what is shown.
     */
    public void setTitle(String title) {
        this.title = title;
        this.titleView.setText(title);
    }

    public void setTitleBarLayoutClickListener(ClickListener listener) {
        clickListener = listener;
    }

}
