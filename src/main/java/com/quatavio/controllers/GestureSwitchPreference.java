/*
 * Preference row that shows a title, summary, optional icon and a SwitchButton from a custom
 * layout. It keeps the on/off state in its own SharedPreferences file, named after the package
 * plus SWITCH_SUFFIX, under the preference key. onCreateView inflates the layout once and loads
 * the stored state, or the XML default captured by onGetDefaultValue. It wires the switch so each
 * toggle is written back, mirrored into checked and passed to the optional listener. Title,
 * summary and icon are applied a millisecond later through the handler; before the layout exists,
 * the setters only store their values.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.SwitchPreference;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.quatavio.shoppingguide.R;

public class GestureSwitchPreference extends SwitchPreference{
    /**
     * Name of this preference - used when saving current status
     */
    private String prefsName = null;
    /**
     * Key of this preference - used as reference
     */
    private String prefsKey = null;
    /**
     * Null until onCreateView runs; setChecked copes with that by storing only the flag.
     */
    private SwitchButton switchButton;
    /**
     * On/off status of the switch
     */
    private boolean checked = false;
    /**
     * Set by onGetDefaultValue from the XML default and used only when the key has no stored
     * value; stays false if no default is declared.
     */
    private boolean defaultChecked;
    /**
     * Layout view for this preference
     */
    View view = null;
    /**
     * Title of the preference
     */
    private CharSequence title;
    /**
     * Summary of the preference
     */
    private CharSequence summary;
    /**
     * Drawable for icon
     */
    private Drawable icon;
    /**
     * Shared preferences for this preference
     */
    private SharedPreferences prefs;
    /**
     * Component's context
     */
    private Context context;
    /**
     * Created at construction, so it is bound to the looper of the thread that builds the
     * preference.
     */
    private Handler handler=new Handler();
    /**
     * These three views are null until onCreateView has inflated the layout.
     */
    private TextView titleView;
    private TextView summaryView;
    private ImageView iconView;

    /**
     * OnSwitchCheckedListener used for changing status of the switch
     */
    OnSwitchCheckedListener switchListener;

    /**
     * Preference name suffix for SharedPreference of this component
     */
    public static final String SWITCH_SUFFIX = "_switch";

    public GestureSwitchPreference(final Context context, final AttributeSet attrs,
                                   final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context,attrs);
    }

    public GestureSwitchPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context,attrs);
    }

    /**
     * This constructor skips readAttributes, so the icon stays null unless setIconDrawable
     * supplies one.
     */
    public GestureSwitchPreference(final Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Construct file name for SharedPreference
     */
    public static String buildPrefsName(final Context context) {
        // All instances in one app share this file name, so instances with the same key share one
        // stored value. For package a.b the name is a.b_switch.
        return context.getPackageName() + SWITCH_SUFFIX;
    }

    /**
     * Read the icon from attributes
     */
    private void readAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray values =
                context.obtainStyledAttributes(attrs, R.styleable.GestureSwitchPreference);
        // A value of 0 means the attribute is absent, and the icon then stays null.
        int iconValue = values.getResourceId(R.styleable.GestureSwitchPreference_icon, 0);
        if (iconValue != 0) {
            // Each constructor sets this.context before calling readAttributes; swapping those
            // lines would pass null here.
            icon = ContextCompat.getDrawable(this.context,iconValue);
        }
        values.recycle();
    }

    /**
     * Set icon for preference
     */
    public void setIconDrawable(final Drawable newIcon) {
        icon = newIcon;
        // A null icon hides the image view instead of leaving an empty one; with no layout yet,
        // only the field changes.
        if (iconView != null && newIcon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(newIcon);
        } else if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Set switch listener for preference
     */
    public void setOnSwitchCheckedListener(
            final OnSwitchCheckedListener listener) {
        switchListener = listener;
    }

    /**
     * Set title for preference
     */
    public void setTitleText(final CharSequence newText) {
        title = newText;
        if (titleView != null && newText != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Set summary for preference
     */
    public void setSummaryText(final CharSequence newText) {
        summary = newText;
        if (summaryView != null && newText != null) {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
            // When a summary is shown, the title is aligned to the bottom of its own area.
            titleView.setGravity(Gravity.BOTTOM);
        } else if (summaryView != null) {
            summaryView.setVisibility(View.GONE);
        }
    }

    /**
     * @return the checked
     */
    @Override
    public boolean isChecked() {
        // Returns the locally tracked flag, which mirrors this component's own SharedPreferences
        // file rather than SwitchPreference's state.
        return checked;
    }

    @Override
    protected void onBindView(final View layout) {
        super.onBindView(layout);

    }

    /**
     * Inflate the custom layout once and keep the switch state in SharedPreferences.
     */
    @Override
    protected View onCreateView(final ViewGroup parent) {
        // Because the view is cached, later calls return the same row, and the lookups and
        // listeners below are set up only once per instance.
        if (view == null) {
            view = LayoutInflater.from( getContext()).inflate( R.layout.custom_gesture_switch_layout, parent, false );

            prefsName = buildPrefsName(context);
            prefsKey = this.getKey();
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // For example, on first use with an XML default of true and no stored entry, the
            // switch starts on.
            checked = prefs.getBoolean(prefsKey,defaultChecked);

            switchButton = (SwitchButton) view.findViewById(R.id.custom_gesture_switch);
            // The loaded state is pushed into the button before its change listener is attached,
            // so this first setChecked neither writes back nor calls switchListener.
            setChecked(checked);

            // An empty click listener makes the row clickable while doing nothing on click.
            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                        }
                    });
            if (switchButton!=null){
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked){
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putBoolean(prefsKey, isChecked);
                        // commit writes synchronously before checked and the listener are updated,
                        // so the listener sees a value already saved.
                        editor.commit();
                        checked=isChecked;
                        if (switchListener != null) {
                            switchListener.onSwitchToggled(switchButton, checked);
                        }
                    }
                });
            }

            titleView = (TextView) view.findViewById(R.id.custom_gesture_title);
            summaryView = (TextView) view.findViewById(R.id.custom_gesture_summary);
            iconView = (ImageView) view.findViewById(R.id.custom_gesture_icon);
            // Posted with a 1 ms delay so it runs after onCreateView returns. getTitle and
            // getSummary are read at that moment, replacing any value passed earlier to
            // setTitleText or setSummaryText.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    title = GestureSwitchPreference.this.getTitle();
                    setTitleText(title);
                    summary = GestureSwitchPreference.this.getSummary();
                    setSummaryText(summary);
                    setIconDrawable(icon);
                }
            }, 1);
        }

        return view;
    }

    /**
     * Read default value for this component
     */
    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // Runs inside the superclass constructor, before this class's field initializers, so
        // giving defaultChecked an initializer would overwrite the value stored here.
        defaultChecked = a.getBoolean(index, false);
        return super.onGetDefaultValue(a, index);
    }

    /**
     * @param checked the checked to set
     */
    @Override
    public void setChecked(boolean checked) {
        // Does not call the base class, so SwitchPreference's own persisted value is left
        // untouched.
        this.checked = checked;
        if (switchButton != null) {
            switchButton.setChecked(checked);
        }
    }
    /**
     * Interface for set switch on/off action
     */
    public static interface OnSwitchCheckedListener {
        /**
         * Receives the button and its new state after the value has been committed.
         */
        public abstract void onSwitchToggled(SwitchButton switchButton, boolean isChecked);
    }

}
