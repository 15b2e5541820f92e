/*
 * Shows a non-cancelable grid dialog for choosing one of four identities, saves the choice to the
 * "Identity" preferences and applies a matching skin. showDialog inflates the layout, and
 * bindDialog wires the grid, tip text, checkbox and two buttons before showing the dialog. The
 * choice lives in the adapter items: the item whose hidden flag is set counts as selected, and it
 * starts as the stored id. Confirming, or confirming a skip, runs saveIdentity and then applySkin.
 * saveIdentity writes the preferences, closes the dialog, reacts when the stored key changed and
 * then informs the listener.
 */
package com.quatavio.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatavio.adapter.IdentityAdapter;
import com.quatavio.apps.YXApplication;
import com.quatavio.model.PageInfo;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;
import com.quatavio.util.DensityUtil;
import com.quatavio.util.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IdentityDialog extends Dialog {

    public static final String IDENTITY_PREF_NAME = "Identity";
    /**
     * Static, so every dialog uses this one list; setupIdentityList clears and refills it on each
     * setup.
     */
    private static List<PageInfo> identityList = new ArrayList<>();
    /**
     * Indexed by identity id 0 to 3, in the same order as the titleList and identityList string
     * arrays; each entry is stored in PageInfo.position for its item.
     */
    public final static int IDENTITY_ICONS[] = {
            R.drawable.identify_female_selector,
            R.drawable.identify_male_selector,
            R.drawable.identify_mother_selector,
            R.drawable.identify_father_selector,
    };

    public IdentityDialog(Activity context, int theme) {
        super(context, theme);
    }

    /**
     * With nothing saved, the defaults give id -1, flagged false, an empty title and a null
     * iconUrl. The rest of the dialog treats id -1 as a first-time choice. flagged carries the
     * "isStudent" preference.
     */
    public static PageInfo getIdentity(Context context) {
        PageInfo identity =  new PageInfo();
        SharedPreferences preferences = AppConfig.getPreferences(context, IDENTITY_PREF_NAME);

        identity.id = preferences.getInt("id", -1);
        identity.flagged = preferences.getBoolean("isStudent", false);
        identity.title = preferences.getString("title", "");
        identity.iconUrl = preferences.getString("identity", null);

        return identity;
    }

    /**
     * Widgets are wired before showDialogView adds the view and shows the dialog, so the dialog
     * appears fully set up.
     */
    private static void bindDialog(final Activity activity, View view, final IdentityDialog dialog, final IdentityListener listener) {
        GridView girdView = (GridView) view.findViewById(R.id.select_identity_dialog_girdView);
        final TextView tipsTextView = (TextView) view.findViewById(R.id.select_identity_dialog_tips_layout_textView);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_identity_dialog_tips_layout_checkBox);
        final Button completeButton = (Button) view.findViewById(R.id.select_identity_dialog_complete_button);
        Button ignoreButton = (Button) view.findViewById(R.id.select_identity_dialog_ignore_button);

        setupIdentityList(activity, girdView, tipsTextView, checkBox, ignoreButton, completeButton, dialog, listener);
        showDialogView(view, dialog);
    }

    private static void setupIdentityList(final Activity activity, GridView gridView, final TextView tipsLayoutTextView, final CheckBox checkBox, Button ignoreButton, final Button completeButton, 
    		final IdentityDialog dialog, final IdentityListener listener) {
        identityList.clear();
        final PageInfo currentIdentity = getIdentity(activity);
        final int currentId = currentIdentity.id;
        final boolean isStudent = currentIdentity.flagged;
        String[] titles = activity.getResources().getStringArray(R.array.titleList);
        String[] identityKeys = activity.getResources().getStringArray(R.array.identityList);
        int[] icons = IDENTITY_ICONS;
        // titles drives the loop, so identityKeys and icons must be at least as long; a shorter one
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < titles.length; i ++) {
            PageInfo pageInfo = new PageInfo();
            pageInfo.id = i;
            pageInfo.title = titles[i];
            pageInfo.iconUrl = identityKeys[i];
            pageInfo.position = icons[i];
            // hidden marks the selected item. Only the stored id gets it here, so with id -1
            // nothing starts selected and the complete button warns until the user taps an item.
            pageInfo.hidden = (i == currentId);
            identityList.add(pageInfo);
        }

        final IdentityAdapter adapter = new IdentityAdapter(activity, identityList);
        gridView.setAdapter(adapter);

        // Passes the saved student flag so the checkbox starts as saved; taps later pass null,
        // which keeps whatever the user set.
        updateTips(currentId, tipsLayoutTextView, checkBox, isStudent);

        adapter.setListener(new IdentityAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                adapter.select(position);
                // Items were given ids equal to their index, so the tapped position serves as the
                // identity id for the tips.
                updateTips(position, tipsLayoutTextView, checkBox, null);
                // On a first-time choice the complete button starts gray (set below) and turns red
                // on the first tap.
                if (currentId == -1) {
                    completeButton.setBackgroundResource(R.drawable.button_red_selector);
                }
            }
        });

        // With no saved identity the complete button starts gray and the ignore button gets the
        // skip label.
        if (currentId == -1) {
            completeButton.setBackgroundResource(R.drawable.button_gray_enabled_false_selector);
            ignoreButton.setText("跳过");
        }
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageInfo identity = null;
                List<PageInfo> list = adapter.getItems();
                // The first item with hidden set is taken as the chosen identity; with none, the
                // else branch asks the user to pick one.
                for (int i = 0; i < list.size(); ++i) {
                    PageInfo item = list.get(i);
                    if (item.hidden) {
                        identity = item;
                        break;
                    }
                }

                if (identity != null) {
                    // Only a first-time choice shows this center toast. Ids 1 and 3 get the second
                    // message and every other id the first; for example, choosing id 2 keeps the
                    // first text.
                    if (currentId == -1) {
                    	String msg = "【" + identity.title + "身份】，优先展示女性的商品";
						if (identity.id == 1 || identity.id== 3) {
							msg = "【" + identity.title + "身份】，优先展示男性的商品";
						}
                        Toaster.showCenterToast(activity, msg);
                    }
                    saveIdentity(activity, checkBox, dialog, listener, currentIdentity, identity);
                    applySkin(activity, identity);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.pls_select_identity), Toast.LENGTH_LONG).show();
                }
            }
        });
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On first use, skipping asks for confirmation and then saves item 0 with the
                // checkbox cleared. With an identity already saved, it closes the dialog and saves
                // nothing.
                if (currentId == -1) {
                    showSkipConfirm("跳过选择身份，默认【美女身份】，您优先看到女性的商品。\n\n是否跳过？",
                            "确认跳过", adapter.getItems().get(0), activity, checkBox, dialog, listener, currentIdentity, false);

                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds a dialog with style R.style.Dialog and shows it once binding ends; the caller gets no
     * handle to it. listener may be null, since saveIdentity checks it.
     */
    public static void showDialog(Activity context, IdentityListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.select_identity_dialog, null);
        IdentityDialog identityDialog = new IdentityDialog(context, R.style.Dialog);
        bindDialog(context, layout, identityDialog, listener);
    }

    /**
     * Ids 1 and 3 load father.skin and ids 0 and 2 load mother.skin. Any other id takes the early-return
     * branch and refreshes density at once. For a skin file, the refresh runs only from callback
     * b().
     */
    public static void applySkin(final Activity activity, PageInfo identity) {
        String skinPath = null;
        if (identity.id == 1 || identity.id == 3) {
            skinPath = YXApplication.skinDir + File.separator + "father.skin";
        } else if (identity.id != 0 && identity.id != 2) {
            cn.a.a.a.e.b.d().g();
            DensityUtil.refresh(activity);
            return;
        } else {
            skinPath = YXApplication.skinDir + File.separator + "mother.skin";
        }

        cn.a.a.a.e.b.d().a(skinPath, new cn.a.a.a.d.c() {

            @Override
            public void c() {
            }

            @Override
            public void b() {
                DensityUtil.refresh(activity);
            }

            @Override
            public void a() {
            }
        });
    }

    /**
     * Not cancelable, so the back key and touches outside do not close it; it closes through
     * saveIdentity or the ignore button.
     */
    private static void showDialogView(View view, final IdentityDialog dialog) {
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Ids 0 and 1 show the checkbox and hide the tip; 2 and 3 show their own tip text and hide the
     * checkbox; any other id, such as -1, hides both. A null isStudent leaves the checkbox
     * unchanged.
     */
    private static void updateTips(int id, TextView tipsLayoutTextView, CheckBox checkBox, Boolean isStudent) {
        if (id == 0 || id == 1) {
            tipsLayoutTextView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        } else if (id == 2) {
            tipsLayoutTextView.setVisibility(View.VISIBLE);
            tipsLayoutTextView.setText(R.string.select_identity_dialog_tips_layout_textView_text_mother);
            checkBox.setVisibility(View.GONE);
        } else if (id == 3) {
            tipsLayoutTextView.setVisibility(View.VISIBLE);
            tipsLayoutTextView.setText(R.string.select_identity_dialog_tips_layout_textView_text_father);
            checkBox.setVisibility(View.GONE);
        } else {
            tipsLayoutTextView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }

        if (isStudent != null) {
            checkBox.setChecked(isStudent);
        }
    }

    /**
     * The student flag is forced false for the "mother" and "father" keys, whatever the checkbox
     * shows. commit writes synchronously, so the values are stored before the dialog closes and
     * the listener runs.
     */
    private static void saveIdentity(Activity activity, CheckBox checkBox, IdentityDialog dialog, IdentityListener listener, PageInfo currentIdentity, PageInfo selectedIdentity) {
        SharedPreferences.Editor editor = AppConfig.openEditor(activity, IDENTITY_PREF_NAME);
        editor.putInt("id", selectedIdentity.id);
        editor.putString("identity", selectedIdentity.iconUrl);
        editor.putString("title", selectedIdentity.title);
        boolean hasStudent = checkBox.isChecked();
        if (selectedIdentity.iconUrl.equals("mother") || selectedIdentity.iconUrl.equals("father")) {
            hasStudent = false;
        }
        editor.putBoolean("isStudent", hasStudent);
        editor.commit();
        dialog.dismiss();
        boolean isChanged = false;
        // Change is judged by the stored key, not by the id, and a previous null key always counts
        // as a change. Example: saved "mother" and "mother" picked again gives isChanged false,
        // with no broadcast and no config refresh.
        if (currentIdentity.iconUrl == null || ! currentIdentity.iconUrl.equals(selectedIdentity.iconUrl)) {
            isChanged = true;
            AppConfig.sendChangeTabTitleBroadcast(activity);
            // The config refresh runs on its own thread, so the listener is called without waiting
            // for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiClient.refreshConfig();
                }
            }).start();
        }
        if (listener != null) {
            listener.onIdentitySelected(selectedIdentity, isChanged);
        }
    }

    /**
     * The positive button only closes the prompt. The negative button carries the confirm title,
     * sets the checkbox to isChecked and then saves, so the saved student flag equals isChecked
     * except for the mother and father keys.
     */
    private static void showSkipConfirm(String msg, String title, final PageInfo identity, final Activity activity,
                                        final CheckBox checkBox, final IdentityDialog dialog,
                                        final IdentityListener listener, final PageInfo currentIdentity, final boolean isChecked) {
        new CustomDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage(msg)
                .setPositiveButton("取消", null)
                .setNegativeButton(title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        checkBox.setChecked(isChecked);
                        saveIdentity(activity, checkBox, dialog, listener, currentIdentity, identity);
                        Toast.makeText(activity, "选择了【" + identity.title + "身份】", Toast.LENGTH_LONG).show();
                        applySkin(activity, identity);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Called after saving, with the chosen item and whether its key differs from the one stored
     * before.
     */
    public interface IdentityListener {
        void onIdentitySelected(PageInfo pageInfo, boolean isChanged);
    }
}
