/*
 * Builds the "my" tab, which shows the Taobao login state (nickname and avatar), the user's
 * invite, points and promote-order stats, and the withdrawable amount, and routes every click to
 * an order, web or activity page. Control runs from onCreateView through initialize and bindViews
 * into refreshLoginState, which picks the header state and calls refreshUserInfo, which fills the
 * labels through bindStats. Button clicks and settings-grid items all reach dispatchClick, whose
 * open helpers either open the target or, when logged out, go through checkLoginAndRun and
 * refreshThenDispatch to log in and then replay the same id. The loginService field is set only by
 * refreshLoginState, and two flags set by clicks are consumed in onResume to decide whether to
 * reload the login display.
 */
package com.quatavio.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.quatavio.adapter.MySettingsAdapter;
import com.quatavio.base.BaseFragment;
import com.quatavio.model.AppInfo;
import com.quatavio.model.UserInfo;
import com.quatavio.controllers.RoundAngleImageView;
import com.quatavio.controllers.CustomizeGridView;
import com.quatavio.controllers.TabButton;
import com.quatavio.util.DensityUtil;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;
import com.quatavio.util.Navigator;
import com.quatavio.util.TaobaoHelper;
import com.quatavio.util.Toaster;
import com.quatavio.util.Logger;
import com.quatavio.f.ItemClickListener;
import com.quatavio.shoppingguide.ApplicationSettings;
import com.quatavio.shoppingguide.FeedbackActivity;
import com.quatavio.shoppingguide.MessageNoticeActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShowDetailWebView;
import com.quatavio.shoppingguide.WithdrawActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;

public class MyTabFragment extends BaseFragment implements View.OnClickListener {
    private PtrClassicFrameLayout refreshLayout;
    private ScrollView scrollView;

    /**
     * Latest UserInfo bound after a server load or a successful login callback.
     */
    private UserInfo userInfo;
    /**
     * Set only when the settings grid opens ApplicationSettings; onResume clears it and reloads
     * the login display only if the user is logged out by then.
     */
    private boolean returnedFromSettings;

    /**
     * Set by clicks whose pages may change messages, points, sign-in or invite state; onResume
     * clears it and reloads the login display only while the user is still logged in.
     */
    private boolean refreshOnResume;

    Activity activity;

    RoundAngleImageView avatarView;

    protected Button myOrdersButton;
    protected Button loginButton;
    protected Button seeAllOrdersButton;

    protected TabButton waitPayButton;
    protected TabButton waitSendButton;
    protected TabButton waitConfirmButton;

    protected TabButton waitRateButton;
    protected TabButton waitSaleServiceButton;

    CustomizeGridView settingsGridView;
    MySettingsAdapter menuAdapter;

    protected Button messageButton;
    protected Button signInButton;

    protected TextView spokespersonView;
    protected TextView invitationNumberView;
    protected TextView scoresView;
    protected TextView promoteOrdersView;

    protected TabButton invitePrizesButton;
    protected TabButton enterInviteCodeButton;
    protected TabButton rebateOrdersButton;
    protected TabButton withdrawButton;

    private ImageLoader imageLoader;

    /**
     * Assigned only in refreshLoginState, which bindViews calls before its own isLogin check, so
     * that call must stay ahead of every other use of this field.
     */
    AlibcLogin loginService;

    /**
     * Stores the host activity and the shared ImageLoader before bindViews, because bindViews
     * already loads the avatar and builds dialogs through them.
     */
    private void initialize(View rootView) {
        activity = getActivity();
        imageLoader = ImageLoader.getInstance();

        bindViews(rootView);
    }

    /**
     * Scales the left compound drawable to 30 dp square and keeps the right one while dropping top
     * and bottom; setCompoundDrawables needs bounds set, and the view must have a left drawable or
     * setBounds fails.
     */
    private void sizeLeftDrawable(TextView textView) {
        int width = DensityUtil.dpToPx(getContext(), 30.0f);
        int height = DensityUtil.dpToPx(getContext(), 30.0f);

        Drawable[] drawables = textView.getCompoundDrawables();
        Drawable leftDrawable = drawables[0];
        leftDrawable.setBounds(0, 0, width, height);
        textView.setCompoundDrawables(leftDrawable, null, drawables[2], null);
    }

    /**
     * Renders the caption on one line and the value in red on the next, using Html.fromHtml; the
     * value is inserted into the markup as given.
     */
    private void setLabelWithValue(TextView textView, String text, String value) {
        String valueText = text + "<br/> <font color='red'>" + value + "</font>";

        textView.setText(Html.fromHtml(valueText));
    }

    /**
     * Binds the passed info at once so the labels show a placeholder state, then, only when logged
     * in, loads the real info from the server and rebinds it.
     */
    private void refreshUserInfo(UserInfo userInfo) {
        bindStats(userInfo);

        if (loginService.isLogin()) {
            ApiClient.loadUserInfo(activity, new UserInfo.Listener() {
                @Override
                public void onChanged(final UserInfo info) {
                    // The zero-delay post runs the field write and rebind as a later handler
                    // message instead of inside the load callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyTabFragment.this.userInfo = info;
                            bindStats(info);
                        }
                    }, 0);
                }
            });
        }
    }

    /**
     * Chooses the label text from info: null shows "-", points -1 shows the fetching text, points
     * -404 shows the failure text, and any other value shows the real counts.
     */
    private void bindStats(UserInfo info) {
        String invitationNumberText = getString(R.string.invitation_number);
        String scoresText = getString(R.string.my_scores);
        String promoteOrdersText = getString(R.string.promote_orders);

        if (info == null) {
            setLabelWithValue(invitationNumberView, invitationNumberText, "-");
            setLabelWithValue(scoresView, scoresText, "-");
            setLabelWithValue(promoteOrdersView, promoteOrdersText, "-");
            // With null info the amount passed is 10000, which showWithdrawAmount formats as 10000
            // / 100 = "100.00元"; the failure branch passes 0, which shows "0元".
            showWithdrawAmount(10000, info);
        } else if (info.points == -1) {
            setLabelWithValue(invitationNumberView, invitationNumberText, "获取中…");
            setLabelWithValue(scoresView, scoresText, "获取中…");
            setLabelWithValue(promoteOrdersView, promoteOrdersText, "获取中…");
            showWithdrawAmount(-1, info);
        } else if (info.points == -404) {
            setLabelWithValue(invitationNumberView, invitationNumberText, "获取失败");
            setLabelWithValue(scoresView, scoresText, "获取失败");
            setLabelWithValue(promoteOrdersView, promoteOrdersText, "获取失败");
            showWithdrawAmount(0, info);
        } else {
            setLabelWithValue(invitationNumberView, invitationNumberText, info.inviteUserCount + "人");
            setLabelWithValue(scoresView, scoresText, String.valueOf(info.points));
            setLabelWithValue(promoteOrdersView, promoteOrdersText, info.spreadOrdersCount + "笔");
            showWithdrawAmount(info.points, info);
        }

        // When CommonUtils.hasChannel matches this app against the resource list, the referral
        // views are hidden; nothing in this class shows them again.
        String[] channelList = getResources().getStringArray(R.array.hideSpokespersonChannelList);

        if (CommonUtils.hasChannel(activity, channelList)) {
            invitationNumberView.setVisibility(View.GONE);
            promoteOrdersView.setVisibility(View.GONE);
            spokespersonView.setVisibility(View.GONE);
            invitePrizesButton.setVisibility(View.GONE);
        }
    }

    /**
     * Formats points as yuan with two decimals, for example 1234 gives 1234 / 100 = 12.34, shown
     * as "12.34元"; -1 shows the fetching text and 0 shows "0元".
     */
    private void showWithdrawAmount(int points, UserInfo info) {
        String formatted;

        if (points == -1)
            formatted = "获取中…";
        else if (points == 0)
            formatted = "0元";
        else formatted = new DecimalFormat("0.00").format(points / 100.0f) + "元";

        withdrawButton.setText(formatted);

        // The invite-code entry is shown only for users not yet invited; with null info its
        // visibility is left as it was.
        if (info != null) {
            if (!info.isInvited)
                enterInviteCodeButton.setVisibility(View.VISIBLE);
            else enterInviteCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the views must be bound before refreshLoginState writes to them, and
     * refreshLoginState must set loginService before the check below.
     */
    private void bindViews(View view) {
        bindRefreshLayout(view);

        avatarView = (RoundAngleImageView) view.findViewById(R.id.tab_my_fragment_my_icon);
        avatarView.setOnClickListener(this);

        loginButton = (Button) view.findViewById(R.id.tab_my_fragment_login_button);
        loginButton.setOnClickListener(this);

        bindTabButtons(view);
        initSettingsGrid(view);

        refreshLoginState();

        // When the user is logged out but Taobao access was authorized before, logs in without a
        // prompt; the event id 0 matches no case in dispatchClick, so nothing is replayed
        // afterwards.
        if (!loginService.isLogin() && AppConfig.isTaobaoAuthorized(activity)) {
            refreshThenDispatch(0);
        }
    }

    private void bindRefreshLayout(View rootView) {
        refreshLayout = (PtrClassicFrameLayout) rootView
                .findViewById(R.id.tab_my_fragment_ptr_layout);

        scrollView = (ScrollView) rootView.findViewById(
                R.id.tab_my_fragment_scrollView);

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frameLayout, View content, View header) {
                // Allows a pull only when the scroll view is at its top, so normal scrolling is
                // not taken as a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frameLayout, scrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After a one-second delay, turns off UserInfo.enabled, drops the cached entries
                // for the login URL and user id so the next load goes to the server, reloads the
                // login display, then ends the refresh animation.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo.enabled = false;
                        ApiClient.removeCacheEntries(AppConfig.getTaobaoLoginUrl(), TaobaoHelper.getUserId());
                        refreshLoginState();
                        refreshLayout.refreshComplete();
                    }
                }, 1000);
            }
        });
    }

    /**
     * When logged in, the page opens only if isUserInfoLoaded accepts the labels, and otherwise
     * that method shows a toast or a retry dialog; when logged out, login runs first and then the
     * click is replayed.
     */
    private void openWebPage(String url, int eventId, String pageName) {
        if (loginService.isLogin()) {
            if (isUserInfoLoaded()) {
                ShowDetailWebView.startUrl(getActivity(), url, null, pageName);
            }
        } else {
            checkLoginAndRun(eventId);
        }
    }

    /**
     * Order pages need only a login, not loaded user info; statusId is passed through to
     * startWithStatus.
     */
    private void openOrdersPage(int statusId, int eventId) {
        if (loginService.isLogin()) {
            ShowDetailWebView.startWithStatus(getActivity(), statusId, "orders");
        } else {
            checkLoginAndRun(eventId);
        }
    }

    /**
     * Callers reach this only when logged out, so the else branch covers an account already
     * authorized for Taobao, which logs in with no prompt; otherwise a dialog asks first, and
     * cancelling does nothing.
     */
    private void checkLoginAndRun(final int eventId) {
        if (!loginService.isLogin() && !AppConfig.isTaobaoAuthorized(activity)) {
            showAlertDialog("提示", "需要登陆账户才能查看该内容，立即登陆？", "立即登陆",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            refreshThenDispatch(eventId);
                        }
                    }, "取消", null);
        } else {
            refreshThenDispatch(eventId);
        }
    }

    /**
     * The parameter shadows the activity field, so this.activity is the host and activity is the
     * class to start.
     */
    private void openActivityIfLogin(final Class<?> activity, final int eventId) {
        if (loginService.isLogin()) {
            if (isUserInfoLoaded()) {
                Navigator.startActivityOf(this.activity, activity);
            }
        } else {
            checkLoginAndRun(eventId);
        }
    }

    private void openSalesServicePage(String url, final int eventId) {
        openWebPage(url, eventId, "orders_salse_service");
    }

    private void openUsPage(String url, final int eventId) {
        openWebPage(url, eventId, "us_page");
    }

    private void openCart(final int eventId) {
        if (loginService.isLogin()) {
            ShowDetailWebView.startPage(getActivity(), "orders_carts");
        } else {
            checkLoginAndRun(eventId);
        }
    }

    /**
     * Runs the Taobao login and, on success, reloads the login display, then binds the returned
     * info and replays eventId through dispatchClick; on failure nothing happens, so the original
     * click is dropped.
     */
    private void refreshThenDispatch(final int eventId) {
        TaobaoHelper.login(activity, "TabMyFragment", true, true, new ItemClickListener() {
            @Override
            public void onSuccess(int position, final UserInfo info) {
                refreshLoginState();
                // refreshLoginState queues a bind of the stored copy, so the returned info is
                // bound after it, and then the click is replayed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        userInfo = info;
                        bindStats(info);
                        dispatchClick(eventId);
                    }
                });
            }

            @Override
            public void onFailure(int position, String subCategoryId) {

            }
        });
    }

    /**
     * Every listed view uses this fragment as its click listener, so each click reaches
     * dispatchClick keyed by its view id.
     */
    private void bindTabButtons(View view) {
        myOrdersButton = (Button) view.findViewById(R.id.tab_my_fragment_my_orders);
        seeAllOrdersButton = (Button) view.findViewById(R.id.tab_my_fragment_see_all_orders);
        waitPayButton = (TabButton) view.findViewById(R.id.tab_my_fragment_wait_pay);
        waitSendButton = (TabButton) view.findViewById(R.id.tab_my_fragment_wait_send);
        waitConfirmButton = (TabButton) view.findViewById(R.id.tab_my_fragment_wait_confirm);
        waitRateButton = (TabButton) view.findViewById(R.id.tab_my_fragment_wait_rate);
        waitSaleServiceButton = (TabButton) view.findViewById(R.id.tab_my_fragment_wait_sale_service);

        myOrdersButton.setOnClickListener(this);
        seeAllOrdersButton.setOnClickListener(this);
        waitPayButton.setOnClickListener(this);
        waitSendButton.setOnClickListener(this);
        waitConfirmButton.setOnClickListener(this);
        waitRateButton.setOnClickListener(this);
        waitSaleServiceButton.setOnClickListener(this);

        messageButton = (Button) view.findViewById(R.id.tab_my_fragment_my_message);
        messageButton.setOnClickListener(this);
        signInButton = (Button) view.findViewById(R.id.tab_my_fragment_sign_in);
        signInButton.setOnClickListener(this);

        spokespersonView = (TextView) view.findViewById(R.id.tab_my_fragment_spokesperson);

        sizeLeftDrawable(spokespersonView);

        spokespersonView.setOnClickListener(this);

        invitationNumberView = (TextView) view.findViewById(R.id.tab_my_fragment_invitation_number);
        scoresView = (TextView) view.findViewById(R.id.tab_my_fragment_my_scores);
        promoteOrdersView = (TextView) view.findViewById(R.id.tab_my_fragment_promote_orders);

        invitationNumberView.setOnClickListener(this);
        scoresView.setOnClickListener(this);
        promoteOrdersView.setOnClickListener(this);

        invitePrizesButton = (TabButton) view.findViewById(R.id.tab_my_fragment_invite_prizes);
        enterInviteCodeButton = (TabButton) view.findViewById(R.id.tab_my_fragment_enter_invite_code);
        rebateOrdersButton = (TabButton) view.findViewById(R.id.tab_my_fragment_rebate_orders);
        withdrawButton = (TabButton) view.findViewById(R.id.tab_my_fragment_withdraw);

        invitePrizesButton.setOnClickListener(this);
        enterInviteCodeButton.setOnClickListener(this);
        rebateOrdersButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }

    /**
     * Receives both real view ids and the literal ids 7 to 10 sent by the settings grid; after a
     * login, refreshThenDispatch replays the same id here.
     */
    private void dispatchClick(int viewId) {
        UserInfo.getUserLoginId(activity);

        switch (viewId) {
            // The avatar and login button are enabled only while logged out; they log in and then
            // replay 0, which matches no case.
            case R.id.tab_my_fragment_my_icon:
                refreshThenDispatch(0);
                break;
            case R.id.tab_my_fragment_login_button:
                refreshThenDispatch(0);
                break;
            case R.id.tab_my_fragment_my_orders:
                // The number is the status passed to startWithStatus: 0 for both all-orders buttons, 1
                // to 4 for the waiting tabs in layout order.
                openOrdersPage(0, viewId);
                break;
            case R.id.tab_my_fragment_see_all_orders:
                openOrdersPage(0, viewId);
                break;
            case R.id.tab_my_fragment_wait_pay:
                openOrdersPage(1, viewId);
                break;
            case R.id.tab_my_fragment_wait_send:
                openOrdersPage(2, viewId);
                break;
            case R.id.tab_my_fragment_wait_confirm:
                openOrdersPage(3, viewId);
                break;
            case R.id.tab_my_fragment_wait_rate:
                openOrdersPage(4, viewId);
                break;
            case R.id.tab_my_fragment_wait_sale_service:
                String saleServiceUrl = "https://h5.m.taobao.com/awp/mtb/olist.htm?&sta=3";
                openSalesServicePage(saleServiceUrl, viewId);
                break;
            case R.id.tab_my_fragment_my_message:
                // Setting the flag before opening makes onResume reload the login display when the
                // user comes back.
                refreshOnResume = true;
                openActivityIfLogin(MessageNoticeActivity.class, viewId);
                break;
            case R.id.tab_my_fragment_sign_in:
                refreshOnResume = true;
                openUsPage(AppConfig.getSignUrl(), viewId);
                break;
            // Opens the page with no login or user-info check, unlike the other label clicks.
            case R.id.tab_my_fragment_spokesperson:
                refreshOnResume = true;
                String url = AppConfig.getMyHtmlUrl(47);
                ShowDetailWebView.startUrl(getActivity(), url, null, "spokesperson");
                break;
            case R.id.tab_my_fragment_invitation_number:
                openUsPage(AppConfig.getShareFriendsUrl(), viewId);
                break;
            case R.id.tab_my_fragment_my_scores:
                openUsPage(AppConfig.getUserPointsFlowUrl(), viewId);
                break;
            case R.id.tab_my_fragment_promote_orders:
                openWebPage(AppConfig.getInviteOrdersUrl(), viewId, "invite_orders_help");
                break;
            case R.id.tab_my_fragment_invite_prizes:
                openUsPage(AppConfig.getShareUrl(), viewId);
                break;
            case R.id.tab_my_fragment_enter_invite_code:
                refreshOnResume = true;
                openUsPage(AppConfig.getInviteCodeUrl(), viewId);
                break;
            case R.id.tab_my_fragment_rebate_orders:
                openWebPage(AppConfig.getRebateOrdersUrl(), viewId, "rebate_orders_help");
                break;
            case R.id.tab_my_fragment_withdraw:
                refreshOnResume = true;
                openActivityIfLogin(WithdrawActivity.class, viewId);
                break;
            // 7 to 10 are actions from the settings grid, not view ids
            case 7:
                openCart(viewId);
                break;
            case 8:
                openSalesServicePage("https://h5.m.taobao.com/wendajia/my.html", viewId);
                break;
            case 9:
                openActivityIfLogin(FeedbackActivity.class, viewId);
                break;
            case 10:
                openWebPage(AppConfig.getHelpUrl(), viewId, "us_page");
                break;
            default:
                break;
        }
    }

    /**
     * Maps grid positions to actions: 0 cart, 2 history, 3 settings, 4 sales-service page, 5
     * feedback, 6 update check, 7 help page; position 1 and any others do nothing.
     */
    private void setMenuItemListener() {
        menuAdapter.setItemClickListener(new MySettingsAdapter.SettingsItemClickListener() {
            @Override
            public void onItemClick(TabButton button, int position) {
                switch (position) {
                    case 0:
                        dispatchClick(7);
                        break;
                    case 2:
                        Navigator.openHistory(activity);
                        break;
                    // Shows the checking toast, then starts the update check after two seconds.
                    case 6:
                        Toast.makeText(activity, "正在检查中...", Toast.LENGTH_LONG).show();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppInfo.checkUpdate(activity, true, true);
                            }
                        }, 2000);
                        break;
                    case 4:
                        dispatchClick(8);
                        break;
                    case 5:
                        dispatchClick(9);
                        break;
                    case 7:
                        dispatchClick(10);
                        break;
                    case 3:
                        returnedFromSettings = true;
                        Navigator.startActivityNewTask(activity, ApplicationSettings.class);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The adapter is built on a new thread, then attached together with its item listener on the
     * UI thread, so grid clicks are handled only after that post runs.
     */
    private void initSettingsGrid(final View view) {
        settingsGridView = (CustomizeGridView) view.findViewById(R.id.tab_my_fragment_settings_gridview);
        settingsGridView.setFocusable(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                menuAdapter = new MySettingsAdapter(getActivity());

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        settingsGridView.setAdapter(menuAdapter);
                        setMenuItemListener();
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the login service again, then either shows the session's nickname and avatar and
     * disables the login controls, or restores the default text and icon and enables them.
     */
    private void refreshLoginState() {
        loginService = TaobaoHelper.getLogin();

        if (loginService.isLogin()) {
            Session session = loginService.getSession();

            // When logged in but no session is returned, the display is left unchanged.
            if (session != null) {
                Logger.logPrint("getSession = " + loginService.getSession());

                String nickName = session.nick;
                String avatarUrl = session.avatarUrl;

                loginButton.setText(nickName);
                imageLoader.displayImage(avatarUrl, avatarView);

                loginButton.setEnabled(false);
                avatarView.setEnabled(false);

                // Logged in: binds a default UserInfo first, and refreshUserInfo then loads the
                // real one.
                refreshUserInfo(UserInfo.createDefault());
            }
        } else {
            loginButton.setText(R.string.login_button_text);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.my_icon);
            avatarView.setImageBitmap(bitmap);

            loginButton.setEnabled(true);
            avatarView.setEnabled(true);

            // Logged out: null makes bindStats show "-" in every label.
            refreshUserInfo(null);
        }
    }

    /**
     * Reads the state from the promote-orders label instead of from userInfo, so it depends on the
     * exact texts that bindStats writes there.
     */
    private boolean isUserInfoLoaded() {
        boolean isLoaded = false;

        // the promote orders label shows the loading or error state of the user info
        String promoteOrdersLabel = promoteOrdersView.getText().toString();
        // While fetching, only a toast is shown; on a failure or "-" placeholder, a dialog offers
        // to start the pull refresh again.
        if (promoteOrdersLabel.contains("获取中")) {
            Toaster.showToast(activity, "数据获取中...请稍等");
        } else if (promoteOrdersLabel.contains("获取失败")
                || promoteOrdersLabel.contains("-")) {
            showAlertDialog("提示", "获取用户信息失败，请重新获取用户信息。",
                    "重新获取", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refreshLayout.autoRefresh();
                }
            });
        } else {
            isLoaded = true;
        }

        return isLoaded;
    }

    /**
     * Reloads the login state only while the button still shows the login text, meaning the tab
     * was showing a logged-out state.
     */
    public void onTabShow() {
        if (loginButton != null && loginButton.getText().toString().equals(getString(R.string.login_button_text)))
            refreshLoginState();

        Logger.logPrint("onShow------------>");
    }

    public void onTabHide() {
        Logger.logPrint("onHide------------>");
    }

    @Override
    public void onClick(View v) {
        // Passes the view id so taps and replays after login share one path.
        dispatchClick(v.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_my_fragment, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call in onResume so the analytics session covers
        // only the time the fragment is resumed.
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from settings reloads the display only if the user is now logged out.
        if (returnedFromSettings) {
            returnedFromSettings = false;

            if (!TaobaoHelper.getLogin().isLogin()) {
                refreshLoginState();
            }
        }

        // Returning from a page that set the flag reloads the user stats only while still logged
        // in.
        if (refreshOnResume) {
            refreshOnResume = false;

            if (TaobaoHelper.getLogin().isLogin())
                refreshLoginState();
        }

        MobclickAgent.onResume(getContext());
    }
}
