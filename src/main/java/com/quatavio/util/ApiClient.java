/*
 * Builds request URLs, fetches response text through a shared in-memory cache, and parses the JSON
 * into the app's model objects: config, goods lists, coupons, comments, subjects, messages and
 * categories. init(Application) must run before anything else, because it sets appContext and
 * creates urlCache, and nearly every URL builder and fetch reads one or both. The list loaders
 * keep duplicate requests out with the synchronized pendingUrls list: they check isPending, call
 * markPending, fetch and parse, then call unmarkPending in a finally block. When parsing fails
 * they remove the URL from urlCache, so the next attempt goes to the network. Reporting runs on
 * background threads or through MobclickAgent events, and tracking posts that fail are stored and
 * later replayed by resendPendingStats.
 */
package com.quatavio.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.support.v4.util.LruCache;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.umeng.analytics.MobclickAgent;
import com.quatavio.apps.YXApplication;
import com.quatavio.f.CompletionListener;
import com.quatavio.controllers.CustomDialog;
import com.quatavio.controllers.IdentityDialog;
import com.quatavio.model.AppInfo;
import com.quatavio.model.CategoryItem;
import com.quatavio.model.Comment;
import com.quatavio.model.CommentDraft;
import com.quatavio.model.ExtraInfo;
import com.quatavio.model.GetCouponInfo;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.HomeData;
import com.quatavio.model.ItemEntry;
import com.quatavio.model.ItemGroup;
import com.quatavio.model.ItemState;
import com.quatavio.model.ListPageData;
import com.quatavio.model.NavigationTarget;
import com.quatavio.model.PageData;
import com.quatavio.model.PageInfo;
import com.quatavio.model.SectionData;
import com.quatavio.model.SubjectInfo;
import com.quatavio.model.TopPictureInfo;
import com.quatavio.model.UserInfo;
import com.quatavio.category.adapter.CategoryInfo;
import com.quatavio.shoppingguide.ApplicationSettings;
import com.quatavio.d.ContentType;
import com.quatavio.d.JumpType;
import com.quatavio.d.LinkType;
import com.quatavio.d.SubjectKind;
import com.quatavio.d.TaskResult;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static, so appContext, urlCache, pendingUrls and the click lists are shared by
 * the whole process. Methods that reach fetchText may wait on the network. Only loadUserInfo,
 * reportObjView, sendTrackingUrl and resendPendingStats start threads of their own.
 */
public class ApiClient {

	/**
	 * These strings select the branch in loadListPage. GOODS and SUBJECT are also the objType
	 * values matched in server JSON. A listKind that matches none of GOODS, SEARCH, SUBJECT,
	 * SUBJECT_NIL_MEMO or CATEGORY_SMALL falls through to the locally stored history list.
	 */
	public static final String GOODS = "goods";
	public static final String SEARCH = "search";
	public static final String SUBJECT = "subject";
	public static final String SUBJECT_NIL_MEMO = "subject_nil_memo";
	public static final String HISTORY_RECORD = "history_record";
	public static final String CATEGORY_SMALL = "category_small";

	/**
	 * These values are sent unchanged as the "type" query parameter by buildCategoryUrl.
	 * loadListPage adds "&ad=1" only for TYPE_NONE, TYPE_ONE and TYPE_FOUR, and only when id is
	 * "0" and the page is 1.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	public static final int TYPE_FIVE = 5;
	public static final int TYPE_SIX = 6;
	public static final int TYPE_SEVEN = 7;
	public static final int TYPE_EIGHT = 8;
	public static final int TYPE_NINE = 9;

	public static final int MAX_RESULTS = 10000;

	private static String EMPTY_STRING = "";

	/**
	 * Set by init and read by the URL builders, the settings lookups and the analytics calls. It
	 * is null until init runs, and buildCommonUrl then throws on appContext.getPackageName().
	 */
	private static Context appContext;

	/**
	 * url缓存
	 */
	private static LruCache<String, String> urlCache;

	/**
	 * Exposes the shared response cache. Keys are full request URLs including every appended
	 * parameter, and values are raw response text. It stays null until init has run.
	 */
	public static LruCache<String, String> getUrlCache() {
		return urlCache;
	}

	/**
	 * Holds the URLs that a list loader is fetching right now. It is a List, so contains is a
	 * linear scan, and remove drops one matching entry.
	 */
	private static List<String> pendingUrls = new ArrayList<String>();

	/**
	 * Gets the config text through AppConfig, which may return a cached copy, then parses it and
	 * passes the result through AppInfo.withDefaults. That call receives an AppInfo even when the
	 * JSON is invalid, because parseAppConfig creates the object before parsing.
	 */
	public static AppInfo loadAppConfig(Context context, String configUrl) {
		String json = AppConfig.loadCachedOrRemoteResult(context, configUrl);
		Logger.logPrint(configUrl);
		Logger.logPrint(json);
		AppInfo info = parseAppConfig(json);
		return AppInfo.withDefaults(info);
	}

	/**
	 * 解包Json AppInfo
	 * 
	 * @param json
	 *            - JSON字符串
	 * @return AppInfo实体
	 */
	public static AppInfo parseAppConfig(String json) {
		// info is created before the parse starts, so a JSONException still returns an object. It
		// carries every field set before the failure, or only AppInfo's defaults if the top-level
		// JSON is invalid.
		AppInfo info = null;
		try {
			info = new AppInfo();
			JSONObject jsonObject = new JSONObject(json);
			info.versionName = jsonObject.optString("versionName",
					EMPTY_STRING);
			info.versionCode = jsonObject.optInt("versionCode", 1);
			// The server writes line breaks as "///", and the code turns them into newlines here.
			// redPackageMessage, comment texts and bulletin memos get the same treatment.
			info.updateMemo = jsonObject
					.optString("updateMemo", EMPTY_STRING)
					.replace("///", "\n");
			// If the response has no pid or taokeAppkey, the code keeps whatever AppInfo.getPid()
			// and AppInfo.getAdzoneId() return now.
			info.pid = jsonObject.optString("pid", AppInfo.getPid());
			info.adzoneId = jsonObject
					.optString("taokeAppkey", AppInfo.getAdzoneId());
			info.updateLink = jsonObject.optString("updateLink", EMPTY_STRING);
			info.updateTitle = jsonObject.optString("pushTitle", EMPTY_STRING);
			info.updateMessage = jsonObject.optString("pushMemo",
					EMPTY_STRING);
			info.url = jsonObject.optString("pushLink", EMPTY_STRING);
			info.categoryCode = jsonObject.optInt("categoryCode",
					Integer.MAX_VALUE);

			info.keywordsCode = jsonObject.optInt("keywordsCode", 1);
			info.keywordsList = jsonObject.optString("keywordsList",
					EMPTY_STRING);
			// Parsing has a side effect here: the keyword code and list are written through
			// AppConfig with appContext. That makes init a precondition even for a call that only
			// parses.
			AppConfig.saveKeywords(appContext, info.keywordsCode, info.keywordsList);

			// configParams holds URL-encoded JSON nested in the response. It is decoded and parsed
			// separately. When it is absent, none of the fields inside this block are assigned.
			String configParams_encode = jsonObject.optString(
					"configParams", null);
			if (configParams_encode != null) {
				String configParams = CommonUtils.urlDecode(configParams_encode);
				JSONObject configObject = new JSONObject(configParams);
				info.picSmall = configObject.optString("picSamll",
						AppInfo.getPicSmallSuffix());
				info.picBig = configObject.optString("picBig",
						AppInfo.getPicBigSuffix());
				info.homePage = configObject.optString("homePage",
						EMPTY_STRING);
				// The integer flags read in this block count as true only when they equal 1. A 0,
				// a missing key or any other number gives false.
				info.clientOpen = configObject.optInt("isClientOpen", 0) == 1;
				info.loginOpen = configObject.optInt("isLoginOpen", 0) == 1;
				info.couponWith = configObject.optInt("getCouponWith", 0);
				info.forceUpdateFlag = configObject.optInt(
						"isForceUpdate", 0) == 1;
				info.minVersionCode = configObject.optInt("minVersionCode",
						1);
				info.getSearchGoodsComment = configObject.optInt(
						"isGetSearchGoodsComment", 0) == 1;
				info.rebateRate = configObject.optDouble("rebatePercent",
						0.3);
				info.imageModulesBackground = configObject.optString(
						"imageModulesBackground", EMPTY_STRING);
				info.searchUrl = configObject.optString("searchUrl",
						EMPTY_STRING);
				info.showMessage = configObject.optInt("isShowMessage", 0) == 1;
				info.redPackageModel = configObject.optString(
						"redPackageModel", EMPTY_STRING);
				info.redPackageTitle = configObject.optString(
						"redPackageTitle", EMPTY_STRING);
				info.redPackageMessage = configObject.optString(
						"redPackageMessage", EMPTY_STRING);
				info.redPackageMessage = info.redPackageMessage.replace("///", "\n");
				info.redPackageCopyText = configObject.optString(
						"redPackageCopyText", EMPTY_STRING);
				info.okButtonText = configObject.optString(
						"okButtonText", EMPTY_STRING);
				info.openAppPkg = configObject.optString(
						"openAppPkg", EMPTY_STRING);
			}

			// Each comment entry needs content.quoteContent and content.replyContent objects.
			// optJSONObject returns null when one is missing, and the resulting
			// NullPointerException is not a JSONException, so it leaves this method. info.comments
			// is always a list and is empty when commentList is absent.
			JSONArray commentList = jsonObject.optJSONArray("commentList");
			List<Comment> comments = new ArrayList<Comment>();
			if (commentList != null && commentList.length() > 0) {
				for (int i = 0; i < commentList.length(); i++) {
					Comment comment = new Comment();
					JSONObject item = commentList.optJSONObject(i);
					comment.id = item.optInt("commentId", -1);
					comment.time = item.optString("addTime", EMPTY_STRING);
					comment.goodsId = item.optString("objId", EMPTY_STRING);
					String objType = item.optString("objType", EMPTY_STRING);
					// Only "goods" and "subject" map to a SubjectKind. Any other objType leaves
					// subjectKind null.
					if (objType.equals(GOODS))
						comment.subjectKind = SubjectKind.goods;
					else if (objType.equals(SUBJECT))
						comment.subjectKind = SubjectKind.subject;
					else {
						comment.subjectKind = null;
					}
					comment.subjectTitle = item.optString("objName", EMPTY_STRING);
					comment.avatarUrl = item.optString("avatar", EMPTY_STRING);
					JSONObject contentObject = item.optJSONObject("content");
					JSONObject quoteObject = contentObject
							.optJSONObject("quoteContent");
					comment.quotedContent = EmojiCodec.decodeEmoji(
							quoteObject.optString("text", EMPTY_STRING)).replace(
							"///", "\n");
					comment.quoteNickname = quoteObject
							.optString("nickname", EMPTY_STRING);
					JSONObject replyObject = contentObject
							.optJSONObject("replyContent");
					comment.replyContent = EmojiCodec.decodeEmoji(
							replyObject.optString("text", EMPTY_STRING)).replace(
							"///", "\n");
					comment.nickname = replyObject
							.optString("nickname", EMPTY_STRING);
					// A comment already recorded by MessageRecordUtils under INFO_RECORD_SUFFIX is
					// dropped, so only replies not yet seen reach info.comments.
					String commentId = String.valueOf(comment.id);
					if (!MessageRecordUtils.hasRecord(appContext, commentId,
							MessageRecordUtils.INFO_RECORD_SUFFIX)) {
						comments.add(comment);
					}
				}
			}
			info.comments = comments;
			JSONArray systemMessageList = jsonObject
					.optJSONArray("systemMessageList");

			// With filter true, parseMessages drops every system message already recorded locally.
			// It never returns null.
			List<CategoryItem> categoryItems = parseMessages(
					systemMessageList, true);
			info.messages = categoryItems;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取优惠券 & 拼接新的优惠券文案
	 * 
	 * @param item
	 *            - GoodsInfo
	 * @return GoodsInfo
	 */
	public static GoodsInfo applyCoupon(GoodsInfo item) {
		// Builds a list of candidate coupons. The first is the main coupon, whose activityId is
		// parsed from couponLink. After it comes each listed coupon whose couponStartFee is not
		// above the item price. Each candidate is probed in turn, and the first whose check
		// returns retStatus 0 with startFee within the price is chosen. The chosen coupon is
		// checked once more before the item is changed. Every call goes through fetchText, so
		// repeated probes of one URL are served from urlCache once that URL has been cached.
		String jsonText = fetchText("http://www.bujie.com/services/service.php?m=pro&a=quan&ajax=0&id="
				+ item.taobaoId);
		Logger.logPrint("getCouponLink json->" + jsonText);
		try {
			if (jsonText.contains("couponLink")) {
				List<GetCouponInfo> getCouponInfos = new ArrayList<GetCouponInfo>();
				// item.price must parse as a number. Float.valueOf throws NumberFormatException on
				// an empty or non-numeric price, and only JSONException is caught below.
				float priceFloat = Float.valueOf(item.price);
				JSONObject jsonObject = new JSONObject(jsonText);
				GetCouponInfo getCouponInfo = new GetCouponInfo();
				getCouponInfo.couponInfo = jsonObject.optString("couponInfo",
						EMPTY_STRING);
				// The regex takes the activityId value up to the next quote, '|' or '&'. A
				// couponLink containing "activityId=abc123&itemId=9" gives "abc123".
				getCouponInfo.activityId = CommonUtils.regexGroup(jsonObject
						.optString("couponLink", EMPTY_STRING),
						"activityId=(.*?)[\"|&]", 1);
				getCouponInfo.couponAmount = jsonObject.optInt("couponAmount", 0);
				getCouponInfos.add(getCouponInfo);
				JSONArray couponList = jsonObject.optJSONArray("coupons");
				if (couponList != null && couponList.length() > 0) {
					for (int i = 0; i < couponList.length(); i++) {
						JSONObject jsonitem = couponList.optJSONObject(i);
						int couponStartFee = jsonitem.optInt(
								"couponStartFee", 0);
						// The price acts as the threshold. At a price of 25.0, a coupon with
						// couponStartFee 29 is skipped and one with 19 is kept.
						if (couponStartFee <= priceFloat) {
							GetCouponInfo _getCouponInfo = new GetCouponInfo();
							_getCouponInfo.couponInfo = jsonitem.optString("couponInfo",
									EMPTY_STRING);
							_getCouponInfo.activityId = jsonitem.optString("activityId",
									EMPTY_STRING);
							_getCouponInfo.couponAmount = jsonitem.optInt(
									"couponAmount", 0);
							_getCouponInfo.link = jsonitem.optString("link",
									EMPTY_STRING);
							// For http links, everything after "e=" becomes extra. Later URLs then
							// use the "?e=" form in place of activityId and itemId.
							if (_getCouponInfo.link.startsWith("http")) {
								_getCouponInfo.extra = CommonUtils.regexGroup(
										_getCouponInfo.link, "e=(.*)", 1);
							}
							getCouponInfos.add(_getCouponInfo);
						}
					}
				}
				// Sorts the candidates in the reverse of GetCouponInfo's natural order before
				// probing, so the first one accepted wins.
				Collections.sort(getCouponInfos, Collections.reverseOrder());
				for (int i = 0; i < getCouponInfos.size(); i++) {
					Logger.logPrint("满足要求的优惠券->"
							+ getCouponInfos.get(i).toString());
				}
				for (int i = 0; i < getCouponInfos.size(); i++) {
					GetCouponInfo _item = getCouponInfos.get(i);
					// A candidate with neither an activityId nor an extra value cannot form a
					// check URL and is skipped.
					if (_item.activityId.length() != 0 || _item.extra != null) {
						String addUrl = "https://uland.taobao.com/cp/coupon"
								+ "?activityId=" + _item.activityId + "&itemId="
								+ item.taobaoId + "&src=";
						if (_item.extra != null) {
							addUrl = "https://uland.taobao.com/cp/coupon" + "?e="
									+ _item.extra;
						}
						String newJsonText = fetchText(addUrl);
						Logger.logPrint("checkJson->" + newJsonText);
						JSONObject newJsonObject = new JSONObject(newJsonText);
						JSONObject resultObject = newJsonObject
								.optJSONObject("result");
						int retstatus = resultObject.optInt("retStatus", -1);
						if (retstatus == 0) {
							double startFee = resultObject.optDouble("startFee");
							if (startFee != Double.NaN && startFee <= priceFloat) {
								getCouponInfo = _item;
								break;
							}
						}
					}
				}
				// If no candidate passed the loop, getCouponInfo is still the main coupon taken
				// from couponLink, and that coupon is the one checked here.
				String checkUrl = "https://uland.taobao.com/cp/coupon" + "?activityId="
						+ getCouponInfo.activityId + "&itemId=" + item.taobaoId + "&src=";
				if (getCouponInfo.extra != null) {
					checkUrl = "https://uland.taobao.com/cp/coupon" + "?e="
							+ getCouponInfo.extra;
				}
				String newJsonText = fetchText(checkUrl);
				JSONObject checkObject = new JSONObject(newJsonText);
				JSONObject resultObject = checkObject
						.optJSONObject("result");
				int retstatus = resultObject.optInt("retStatus", -1);
				// For an invalid coupon, the description is cut at its last full-width comma,
				// which removes the coupon clause. "限时8.0折，下单立减5.0元，领券再减10元" becomes
				// "限时8.0折，下单立减5.0元". The description must contain "，", because lastIndexOf returns
				// -1 otherwise and substring(0, -1) throws.
				if (retstatus != 0) {
					Logger.logPrint("优惠券已过期或失效->" + retstatus);
					String buyCopyText = item.description;
					item.objectType = ContentType.Goods;
					item.description = buyCopyText.substring(0,
							buyCopyText.lastIndexOf("，"));
					item.couponName = "优惠券已过期或失效";
					return item;
				} else {
					Logger.logPrint("优惠券还可用->" + retstatus);
					// A couponAmount of 10 gives "10元•券". buildDiscountText below takes its digits
					// back out of this text as "10".
					String couponText = getCouponInfo.couponAmount + "元•券";
					String couponLink = "https://uland.taobao.com/coupon/edetail?"
							+ "activityId=" + getCouponInfo.activityId + "&pid="
							+ AppInfo.getPid() + "&itemId=" + item.taobaoId
							+ "&src=";
					if (getCouponInfo.extra != null) {
						couponLink = getCouponInfo.link;
					}
					// The price went through a float, so the subtraction carries float error that
					// the two-decimal HALF_UP rounding removes. "19.9" becomes 19.8999996...,
					// minus a 10 coupon gives 9.8999996..., which rounds to 9.9.
					double _afterCouponPrice = (double) priceFloat
							- getCouponInfo.couponAmount.intValue();
					BigDecimal b = new BigDecimal(_afterCouponPrice);
					double afterCouponPrice = b
							.setScale(2,
									BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					// reservePrice must hold a number once "¥" is removed. An empty value throws
					// NumberFormatException, and that exception is not caught here.
					double reservePrice = Double.valueOf(item.reservePrice.replace(
							"¥", "")).doubleValue();
					// item.objectType is not changed on this path, so the "领券再减" clause is added
					// only when the item came in as a Coupon.
					String buyCopy = buildDiscountText(priceFloat,
							reservePrice, item.objectType,
							CommonUtils.regexGroup(couponText, "(\\d+)", 1));
					item.afterCouponPrice = String.valueOf(afterCouponPrice);
					item.couponName = couponText;
					item.couponGoodsLink = couponLink;
					item.description = buyCopy;
					return item;
				}
			}
			// 未找到优惠券
			item.objectType = ContentType.Goods;
			String buyCopyText = item.description;
			item.description = buyCopyText.substring(0,
					buyCopyText.lastIndexOf("，"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Parses one stored record written as attr='value' pairs, the form loadLocalGoods reads from
	 * the history list. objectType is the one unquoted field: its value runs up to the next comma
	 * and is matched ignoring case. Any value other than goods or coupon leaves objectType unset.
	 */
	public static GoodsInfo parseGoodsText(String text, boolean largePic) {
		GoodsInfo item = new GoodsInfo();
		String objType = CommonUtils.regexGroup(text,
				"objectType=(.*?)" + ",", 1);
		if (objType.equalsIgnoreCase("goods"))
			item.objectType = ContentType.Goods;
		else if (objType.equalsIgnoreCase("Coupon"))
			item.objectType = ContentType.Coupon;
		// Missing attributes are tested with length() == 0 further down, so regexGroup's no-match
		// result is used as a string.
		item.goodsId = extractParam(text, "goodsId");
		item.taobaoId = extractParam(text, "taobaoId");
		// pickImageUrl rewrites the "_220x220" size marker to the configured suffix. The single
		// picture list below then holds this same rewritten logo.
		item.logo = pickImageUrl(extractParam(text, "logo"), largePic);

		item.name = extractParam(text, "name");
		item.shortName = extractParam(text, "shortName");
		item.price = extractParam(text, "price");
		item.reservePrice = extractParam(text, "reservePrice");
		item.rebatePoints = extractParam(text, "rebatePoints");
		if (item.rebatePoints.length() == 0) {
			item.rebatePoints = "未知？";
		}
		item.postage = extractParam(text, "postage");
		item.label = extractParam(text, "lable");
		item.taobaoPlat = extractParam(text, "taobaoPlat");
		item.category = extractParam(text, "category");
		// sellCounts and commentCount are written as unquoted digits. A missing value becomes "0"
		// so that Integer.valueOf does not throw.
		String count = CommonUtils.regexGroup(text, "sellCounts=(\\d+)", 1);
		if (count.length() == 0) {
			count = "0";
		}
		item.sellCounts = Integer.valueOf(count);
		item.shareLink = extractParam(text, "shareLink");
		List<String> pics = new ArrayList<String>();
		pics.add(item.logo);
		item.picImages = pics;
		item.couponName = extractParam(text, "couponName");
		// Takes the first run of digits in couponName, so "10元•券" gives "10". It is passed to
		// buildDiscountText as the coupon amount.
		String couponAmount = CommonUtils.regexGroup(item.couponName, "(\\d+)", 1);
		item.couponEndTime = extractParam(text, "couponEndTime");
		item.couponGoodsLink = extractParam(text, "couponGoodsLink");
		item.afterCouponPrice = extractParam(text, "afterCouponPrice");
		String rateCount = CommonUtils.regexGroup(text, "commentCount=(\\d+)", 1);
		if (rateCount.length() == 0) {
			rateCount = "0";
		}
		item.commentCount = Integer.valueOf(rateCount);
		// The description is rebuilt only when reservePrice is present. In that case price must
		// also parse as a double.
		if (item.reservePrice.length() > 0) {
			item.description = buildDiscountText(Double.valueOf(item.price).doubleValue(),
					Double.valueOf(item.reservePrice.replace("¥", "")).doubleValue(),
					item.objectType, couponAmount);
		}
		// Items from the external search carry goodsId "0". When search comments are switched on,
		// their comment count is taken from sellCounts, as searchAlimamaGoods does with biz30day.
		if (AppInfo.isGetSearchGoodsComment() && item.goodsId.equals("0")) {
			item.commentCount = item.sellCounts;
		}
		// couponEndTime holds only a date, so " 23:59:59" is added to treat it as the last second
		// of that day. That moment is then compared with the current timestamp.
		if (item.objectType == ContentType.Coupon) {
			String currentTime = CommonUtils.formatNow("yyyy-MM-dd HH:mm:ss");
			String end_time = item.couponEndTime + " 23:59:59";
			long daysBetween = CommonUtils.daysBetween(end_time, currentTime);
			if (daysBetween < 0) {
				item.label = "失效商品";
			}
		}
		return item;
	}

	/**
	 * 解包Json GoodsInfo
	 * 
	 * @param item
	 *            - 节点对象
	 * @param largePic
	 *            - 是否使用高清图传
	 * @return GoodsInfo
	 * @throws JSONException
	 */
	public static GoodsInfo parseGoods(JSONObject item, boolean largePic)
			throws JSONException {
		// Maps objType to a ContentType. Only subjects read subjectType, and an unknown objType
		// leaves objectType null, which then shows up as "null" in the click key built below.
		GoodsInfo model = new GoodsInfo();
		String objType = item.optString("objType", EMPTY_STRING);
		if (objType.equals(GOODS)) {
			model.objectType = ContentType.Goods;
		} else if (objType.equals(SUBJECT)) {
			model.objectType = ContentType.Subject;
			model.subjectType = parseSubjectType(item.optString(
					"subjectType", EMPTY_STRING));
		} else if (objType.equals("coupon")) {
			model.objectType = ContentType.Coupon;
		}
		model.goodsId = item.optString("goodsId", EMPTY_STRING);
		model.taobaoId = item.optString("taobaoId", EMPTY_STRING);
		model.logo = pickImageUrl(item.optString("logo",
				EMPTY_STRING), largePic);

		model.name = item.optString("name", EMPTY_STRING);
		model.name = CommonUtils.unescapeHtml(model.name);
		model.shortName = item.optString("shortName", EMPTY_STRING);
		// The description comes straight from the server's saveMoneyTitle. This parser does not
		// call buildDiscountText.
		model.description = item.optString("saveMoneyTitle", EMPTY_STRING);
		model.price = item.optString("price", EMPTY_STRING);
		model.reservePrice = item.optString("reservePrice", EMPTY_STRING);
		model.rebatePoints = item.optString("rebatePoints", "未知！");
		model.postage = item.optString("postage", EMPTY_STRING);
		model.label = item.optString("lable", EMPTY_STRING);
		model.taobaoPlat = item.optString("taobaoPlat", EMPTY_STRING);
		model.category = item.optString("category", EMPTY_STRING);
		model.sellCounts = item.optInt("sellCounts", 0);
		model.shareLink = item.optString("shareLink", EMPTY_STRING);
		// picImages is a JSON array that arrives as a value. optString returns its JSON text,
		// which is parsed again below. Every picture, the logo included, is switched to the
		// 500x500 form.
		String picImages = item.optString("picImages", null);
		List<String> urlList = new ArrayList<String>();
		String logo = ApiClient.toLargeImageUrl(model.logo);
		// The logo is added only when the rewritten URL is longer than 10 characters. This keeps
		// an empty or token-sized logo out of the gallery.
		if(logo.length() > 10){
			urlList.add(logo);
		}
		if (picImages != null) {
			JSONArray picArray = new JSONArray(picImages);
			for (int i = 0; i < picArray.length(); i++) {
				urlList.add(ApiClient.toLargeImageUrl(picArray.getString(i)));
			}
		}
		model.picImages = urlList;
		model.subjectId = item.optString("subjectId", EMPTY_STRING);
		model.subjectLink = item.optString("link", EMPTY_STRING);
		model.subjectMemo = item.optString("memo", EMPTY_STRING);
		model.couponName = item.optString("couponName", EMPTY_STRING);
		model.couponEndTime = item.optString("couponEndTime", EMPTY_STRING);
		model.couponGoodsLink = item.optString("couponGoodsLink", EMPTY_STRING);
		model.afterCouponPrice = item.optString("afterCouponPrice", EMPTY_STRING);
		// The default is -1, not 0. fetchComments treats a count of 0 specially, and -1 falls on
		// the path that uses the app's own comment list.
		model.commentCount = item.optInt("commentCount", -1);
		model.bgColor = item.optString("bgColor", EMPTY_STRING);
		// optString never returns null here, so both branches always append. For example, goods
		// "12" with taobaoId "345" and an empty subjectId gives the objectType's string form
		// followed by "-12-345".
		String was_clickedId = model.objectType + "-";
		if (model.goodsId != null) {
			was_clickedId += (model.goodsId + "-" + model.taobaoId);
		}
		if (model.subjectId != null) {
			was_clickedId += model.subjectId;
		}
		// viewedKeys is public, and this class only reads it here and clears it in clearCache.
		model.isClick = viewedKeys.contains(was_clickedId);
		return model;
	}

	/**
	 * Session-level lists that decide whether a click is reported as firstClick or repeatClick.
	 * clearCache empties them.
	 */
	private static List<String> goodsClickedIds = new ArrayList<String>();
	private static List<String> subjectClickedIds = new ArrayList<String>();
	public static List<String> viewedKeys = new ArrayList<String>();

	/**
	 * 获取已加载的消息
	 * 
	 * @param context
	 *            - Context
	 * @param pageNo
	 *            - 页码
	 * @return ItemGroup
	 */
	public static ItemGroup loadSystemMessages(Context context, int pageNo) {
		// The status tells the caller what happened. TaskExists with null items means the same
		// page is already loading. TaskComplete with null items means the response had no
		// messageList. NoMore means the server reported loading_statu "complete".
		ItemGroup viewState = new ItemGroup();
		List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
		String url = buildBaseUrl(AppConfig.getSystemMessageListUrl())
				+ "&p=" + pageNo;
		Logger.logPrint("url = " + url);
		if (isPending(url)) {
			categoryItems = null;
			viewState.items = categoryItems;
			viewState.status = TaskResult.TaskExists;
			return viewState;
		}
		markPending(url);
		try {
			String json = fetchText(url);
			if (json.contains("messageList")) {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray items = jsonObject.optJSONArray("messageList");
				// With filter false, every message is kept, and an unread one that is recorded
				// locally is shown as read.
				categoryItems = parseMessages(items, false);
				viewState.items = categoryItems;
				viewState.status = TaskResult.TaskComplete;
				JSONObject infoObject = jsonObject.optJSONObject("info");
				if (infoObject != null) {
					String loading_statu = infoObject.optString("loading_statu",
							EMPTY_STRING);
					if (loading_statu.equals("complete")) {
						viewState.status = TaskResult.NoMore;
					}
				}
			} else {
				categoryItems = null;
				viewState.items = categoryItems;
				viewState.status = TaskResult.TaskComplete;
			}
		} catch (Exception e) {
			e.printStackTrace();
			urlCache.remove(url);
			viewState.status = TaskResult.TaskComplete;
		} finally {
			unmarkPending(url);
		}
		return viewState;
	}

	public static SectionData getGoodsDetail(GoodsInfo item, boolean withGuess) {
		return fetchGoodsDetail(item, withGuess);
	}

	public static PageData loadComments(SubjectKind subjectKind,
			GoodsInfo item, Integer commentId, int pageNo) {
		return fetchComments(subjectKind, item, commentId, pageNo);
	}

	/**
	 * 获取首页/分页/分类/全部商品列表数据
	 * 
	 * @param listKind
	 *            - 列表类型
	 * @param type
	 *            - 请求类型
	 * @param id
	 *            - cid/keywords/subjectId/subjectInfo
	 * @param viewState
	 *            - ItemState
	 * @param pageNo
	 *            - 页码
	 * @param requestSearch
	 *            - 是否请求搜索数据
	 * @return HomeData
	 */
	public static HomeData loadListPage(String listKind, int type, String id,
			ItemState viewState, int pageNo, boolean requestSearch) {
		// Chooses the URL builder from listKind. appendFilters (sort and platform) applies only to
		// GOODS and CATEGORY_SMALL. SEARCH can add objType=coupon. SUBJECT and SUBJECT_NIL_MEMO
		// differ only in the sinfo value, 0 or 1.
		HomeData pageData = null;
		String url;
		if (listKind.equals(GOODS)) {
			url = buildCategoryUrl(AppConfig.getGoodsListUrl(),
					type, id, pageNo);
			boolean ad = false;
			// Only the first page of id "0" asks for the ad banner. Example: TYPE_ONE, id "0",
			// page 1 gets "&ad=1", while page 2 does not.
			if (type == TYPE_NONE && id.equals("0") && pageNo == 1) {
				ad = true;
			} else if (type == TYPE_ONE && id.equals("0") && pageNo == 1) {
				ad = true;
			} else if (type == TYPE_FOUR && id.equals("0") && pageNo == 1) {
				ad = true;
			}
			if (ad) {
				url = url + "&ad=1";
			}
			pageData = loadListFromUrl(listKind, appendFilters(url, viewState),
					viewState, requestSearch);
		} else if (listKind.equals(SEARCH)) {
			url = buildSearchUrl(AppConfig.getSearchUrl(), id, pageNo);
			if (viewState.couponOnly) {
				url = url + "&objType=coupon";
			}
			pageData = loadListFromUrl(listKind, url, viewState, requestSearch);
		} else if (listKind.equals(SUBJECT)) {
			url = buildSubjectUrl(AppConfig.getSubjectInfoUrl(),
					id, 0, pageNo);
			pageData = loadListFromUrl(listKind, url, viewState, requestSearch);
		} else if (listKind.equals(SUBJECT_NIL_MEMO)) {
			url = buildSubjectUrl(AppConfig.getSubjectInfoUrl(),
					id, 1, pageNo);
			pageData = loadListFromUrl(listKind, url, viewState, requestSearch);
		} else if (listKind.equals(CATEGORY_SMALL)) {
			url = buildCidUrl(AppConfig.getCategoryGoodsUrl(),
					id, pageNo);
			pageData = loadListFromUrl(listKind, appendFilters(url, viewState),
					viewState,
					requestSearch);
		} else {
			// Any other listKind, HISTORY_RECORD included, reads the local history and makes no
			// network request.
			pageData = loadLocalGoods();
		}
		return pageData;
	}

	public static HomeData loadListFromUrl(String listKind, String partUrl,
			ItemState viewState, boolean requestSearch) {
		// couponType is appended last. It therefore becomes part of both the cache key and the
		// pending key, so coupon-only and full lists are cached separately.
		String url;
		if (viewState.couponOnly) {
			url = partUrl + "&couponType=1";
		} else {
			url = partUrl + "&couponType=0";
		}
		HomeData pageData = new HomeData();
		List<TopPictureInfo> topPictureInfos = new ArrayList<TopPictureInfo>();
		List<ExtraInfo> bulletinItems = new ArrayList<ExtraInfo>();
		List<NavigationTarget> imageModules = new ArrayList<NavigationTarget>();
		List<GoodsInfo> items = new ArrayList<GoodsInfo>();
		List<GoodsInfo> alimamaGoods = new ArrayList<GoodsInfo>();
		// A duplicate request returns one empty placeholder GoodsInfo together with TaskExists, so
		// goodsList is not empty in this case.
		if (isPending(url)) {
			Logger.logPrint("下载地址存在------------>");
			items.add(new GoodsInfo());
			pageData.goodsList = items;
			pageData.status = TaskResult.TaskExists;
		} else {
			Logger.logPrint("获取商品信息 url = " + url);
			markPending(url);
			String json;
			// When requestSearch is false, this canned response replaces only the primary search.
			// Its empty goodsList still enters the SEARCH branch below, so the secondary search
			// runs anyway.
			if (!requestSearch && listKind.equals(SEARCH)) {
				json = "{\"goodsList\":[ ],\"info\":{\"loading_statu\":\"complete\"}}";
				Logger.logPrint("搜索结果默认数据------------>");
			} else {
				json = fetchText(url);
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				// The adList, bulletinList, imageModules, goodsList and info values are read as
				// JSON text with optString and parsed again. A missing key leaves the matching
				// HomeData field unassigned.
				String adList = jsonObject.optString("adList", null);
				if (adList != null) {
					JSONArray adArray = new JSONArray(adList);
					for (int i = 0; i < adArray.length(); i++) {
						TopPictureInfo pictureInfo = parseAdItem(adArray
								.getJSONObject(i));
						topPictureInfos.add(pictureInfo);
					}
					pageData.topPictures = topPictureInfos;
				}
				String bulletinList = jsonObject.optString("bulletinList",
						null);
				if (bulletinList != null && bulletinList.length() > 0) {
					JSONArray bulletinArray = new JSONArray(bulletinList);
					for (int i = 0; i < bulletinArray.length(); i++) {
						ExtraInfo bulletinItem = parseBulletin(bulletinArray
								.getJSONObject(i));
						bulletinItems.add(bulletinItem);
					}
					pageData.notices = bulletinItems;
				}
				String imageModuleList = jsonObject.optString("imageModules",
						null);
				if (imageModuleList != null && imageModuleList.length() > 0) {
					JSONArray imageArray = new JSONArray(imageModuleList);
					for (int i = 0; i < imageArray.length(); i++) {
						NavigationTarget imageModule = parseImageModule(imageArray
								.getJSONObject(i));
						imageModules.add(imageModule);
					}
					pageData.imageModules = imageModules;
				}
				boolean largePic = ApplicationSettings.isLargePicture(appContext);
				String goodsList = jsonObject
						.optString("goodsList", null);
				if (goodsList != null) {
					JSONArray goodsArray = new JSONArray(goodsList);
					for (int i = 0; i < goodsArray.length(); i++) {
						GoodsInfo goodsItem = parseGoods(
								goodsArray.getJSONObject(i), largePic);
						items.add(goodsItem);
					}
					if (listKind.equals(SEARCH)) {
						// buildSearchUrl appends keywords just before "&p=", so these regexes
						// recover them from the final URL.
						// "…&keywords=shoes&p=2&objType=coupon&couponType=1" gives "shoes" and
						// "2".
						String keywords = CommonUtils.regexGroup(url,
								"keywords=(.*?)&p=", 1);
						String p = CommonUtils.regexGroup(url, "&p=(\\d+)", 1);
						alimamaGoods = searchAlimamaGoods(keywords, p, viewState,
								largePic, true);
						// External results are added only when no primary item has the same
						// taobaoId, so duplicates keep the primary version.
						if (alimamaGoods != null && alimamaGoods.size() > 0) {
							for (int i = 0; i < alimamaGoods.size(); i++) {
								GoodsInfo _goodsItem = alimamaGoods.get(i);
								if (!GoodsInfo.containsTaobaoId(items,
										_goodsItem.taobaoId))
									items.add(_goodsItem);
							}
						}
						// searchAlimamaGoods returns null only when its response text is empty. In
						// that case the primary results are dropped too.
						if (alimamaGoods == null) {
							items = new ArrayList<GoodsInfo>();
						}
					}
					pageData.goodsList = items;
				}
				String subjectInfo = jsonObject.optString("subjectInfo", null);
				if (subjectInfo != null) {
					SubjectInfo subjectDetail = parseSubjectDetail(subjectInfo);
					pageData.subject = subjectDetail;
				}
				int newUserSubjectId = jsonObject.optInt("newUserSubjectId", -1);
				pageData.newUserSubjectId = newUserSubjectId;
				// The defaults say more pages exist. When info reports "complete", status becomes
				// NoMore unless the external search returned exactly 40 items, its page size, or
				// returned null. For other list kinds alimamaGoods stays an empty list, so NoMore
				// holds.
				pageData.hasMore = true;
				pageData.status = TaskResult.TaskComplete;
				String infoText = jsonObject.optString("info", null);
				if (infoText != null){
					JSONObject infoJson = new JSONObject(infoText);
					String loading_statu = infoJson.optString("loading_statu",
							EMPTY_STRING);
					if (loading_statu.equals("complete")) {
						pageData.hasMore = false;
						pageData.status = TaskResult.NoMore;
						if(alimamaGoods != null){
							if(alimamaGoods.size() == 40){
								pageData.status = TaskResult.TaskComplete;
							}
						}
						if(alimamaGoods == null){
							pageData.status = TaskResult.TaskComplete;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				urlCache.remove(url);
				pageData.hasMore = true;
			} finally {
				unmarkPending(url);
			}
		}
		return pageData;
	}

	public static ListPageData loadSubjects(int pageNo) {
		return fetchSubjects(pageNo);
	}

	/**
	 * Uses the same objType mapping as parseGoods. Unlike goods, the logo URL is kept as given,
	 * with no size rewrite.
	 */
	private static TopPictureInfo parseAdItem(JSONObject jsonObject) {
		TopPictureInfo pictureInfo = new TopPictureInfo();
		String objType = jsonObject.optString("objType", EMPTY_STRING);
		if (objType.equals(GOODS)) {
			pictureInfo.objectType = ContentType.Goods;
		} else if (objType.equals(SUBJECT)) {
			pictureInfo.objectType = ContentType.Subject;
			pictureInfo.subjectType = parseSubjectType(jsonObject.optString("subjectType",
					EMPTY_STRING));
		} else if (objType.equals("coupon")) {
			pictureInfo.objectType = ContentType.Coupon;
		}
		pictureInfo.id = jsonObject.optString("id", EMPTY_STRING);
		pictureInfo.goodsId = jsonObject.optString("goodsId", EMPTY_STRING);
		pictureInfo.taobaoId = jsonObject.optString("taobaoId", EMPTY_STRING);
		pictureInfo.subjectId = jsonObject.optString("subjectId", EMPTY_STRING);
		pictureInfo.name = jsonObject.optString("name", EMPTY_STRING);
		pictureInfo.logo = jsonObject.optString("logo", EMPTY_STRING);
		pictureInfo.subjectLink = jsonObject.optString("link", EMPTY_STRING);
		pictureInfo.couponName = jsonObject.optString("couponName", EMPTY_STRING);
		pictureInfo.couponGoodsLink = jsonObject.optString("couponGoodsLink", EMPTY_STRING);
		return pictureInfo;
	}

	/**
	 * 文案拼接
	 * 
	 * @param priceFloat
	 *            - 价格
	 * @param repriceFloat
	 *            - 原价
	 * @param objType
	 *            - ContentType
	 * @param quan
	 *            - 优惠券
	 * @return String
	 */
	private static String buildDiscountText(double priceFloat, double repriceFloat,
			ContentType objType, String quan) {
		// The discount is price/reserve×10 rounded to one decimal, and the saving is reserve−price
		// rounded to two. For 45 against 100: 4.5 and 55.0, giving "低至4.5折，下单立减55.0元". For 95
		// against 100 the discount is 9.5, so the result is the generic promotion text.
		String result;
		if (priceFloat == repriceFloat) {
			result = "限时促销，售完即止";
		} else {
			// If repriceFloat is 0 and the price is not, the ratio is infinite, and new
			// BigDecimal(double) throws NumberFormatException for it.
			BigDecimal b_zhekou = new BigDecimal(priceFloat / repriceFloat * 10);
			double zhekouFloat = b_zhekou.setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			BigDecimal b_chazhi = new BigDecimal(repriceFloat - priceFloat);
			double chazhiFloat = b_chazhi.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			// A discount above 9 or a saving under 1 yuan falls back to the generic text. 80
			// against 80.5 saves 0.5, so it gets the generic text.
			if (zhekouFloat > 9.0 || chazhiFloat < 1.0) {
				result = "限时促销，售完即止";
			} else if (zhekouFloat <= 5.0) {
				result = "低至" + zhekouFloat + "折，下单立减" + chazhiFloat + "元";
			} else {
				result = "限时" + zhekouFloat + "折，下单立减" + chazhiFloat + "元";
			}
			// The coupon clause is added only for Coupon items that have a non-empty amount. It is
			// never added when price equals reserve price.
			if (objType == ContentType.Coupon) {
				if (quan.length() > 0) {
					result += "，领券再减" + quan + "元";
				}
			}
		}
		return result;
	}

	/**
	 * 受限提交数据 - post评论
	 * 
	 * @param draft
	 *            - CommentDraft
	 * @return 服务器返回
	 */
	public static String postComment(CommentDraft draft) {
		String postUrl = AppConfig.getAddCommentUrl();
		// With an empty base, buildBaseUrl returns only "os=android&…" and the signed common
		// parameters, without a "?", which makes it usable as a form body.
		String param = buildBaseUrl(EMPTY_STRING);
		param += "&avatar=" + CommonUtils.urlEncode(draft.avatarUrl);
		param += "&quoteUserLoginId=" + draft.quoteLoginId;
		param += "&objId=" + draft.objId;
		param += "&objType=" + draft.objType;
		param += "&objName=" + CommonUtils.urlEncode(draft.objName);
		param += "&nickname=" + CommonUtils.urlEncode(draft.nickName);
		// The caller gives content and quoteContent already URL-encoded.
		param += "&replyContent=" + draft.content;
		param += "&quoteNickname=" + CommonUtils.urlEncode(draft.quoteNick);
		param += "&quoteContent=" + draft.quoteContent;
		return HttpUtils.postData(postUrl, param);
	}

	/**
	 * 受限提交数据 - post转账信息
	 * 
	 * @param userInfo
	 *            - 用户实体
	 * @return String
	 */
	public static String postAlipayAccount(UserInfo userInfo) {
		// realName and alipayAccount are appended as passed. This method does no URL-encoding.
		String postUrl = AppConfig.getUpdateAlipayUrl();
		String param = buildBaseUrl(EMPTY_STRING);
		param += "&realName=" + userInfo.realName;
		param += "&alipayAccount=" + userInfo.alipayAccount;
		Logger.logPrint("postUrl -> param = " + postUrl + "?" + param);
		String json = HttpUtils.postData(postUrl, param);
		Logger.logPrint("jsonText = " + json);
		return json;
	}

	/**
	 * 分页地址拼接
	 * 
	 * @param partUrl
	 *            - 基础地址
	 * @param pageNo
	 *            - 页码
	 * @return String
	 */
	public static String buildPageUrl(String partUrl, int pageNo) {
		// buildPageUrl, buildCategoryUrl, buildSearchUrl, buildSubjectUrl and buildCidUrl all
		// start from buildCommonUrl without the signed user parameters, then add their own fields.
		// A base "X" with type 1, id "0", page 1 ends as "X?os=android&…&type=1&cid=0&p=1".
		String url = buildCommonUrl(partUrl);
		url += "&p=" + pageNo;
		return url;
	}

	/**
	 * 构建分类url
	 * 
	 * @param partUrl
	 *            - 基础地址
	 * @param type
	 *            - 分类标签
	 * @param id
	 *            - cid | keywords
	 * @param pageNo
	 *            - 页码
	 * @return String
	 */
	public static String buildCategoryUrl(String partUrl, int type, String id,
			int pageNo) {
		String url = buildCommonUrl(partUrl);
		url += "&type=" + type;
		url += "&cid=" + id;
		url += "&p=" + pageNo;
		return url;
	}

	/**
	 * 构建商品详情页（交易）
	 * 
	 * @param partUrl
	 *            - 基础地址
	 * @param item
	 *            - GoodsInfo
	 * @return String
	 */
	private static String buildGoodsUrl(String partUrl, GoodsInfo item,
			boolean withGuess) {
		// Coupon fields are sent only when coupon handling is on, meaning AppInfo.getCouponWith()
		// is not 0. couponPrice is the first number in couponName, and "5" is used only when
		// couponName is null. A coupon item gets no objType when coupon handling is off.
		String url = buildCommonUrl(partUrl);
		url += "&goodsId=" + item.goodsId;
		url += "&taobaoId=" + item.taobaoId;
		if (item.objectType == ContentType.Coupon && AppInfo.getCouponWith() != 0) {
			url += "&objType=coupon";
			url += "&name=" + CommonUtils.urlEncode(item.name);
			url += "&couponPrice="
					+ (item.couponName != null ? CommonUtils.regexGroup(item.couponName,
							"(\\d+)",
							1) : "5");
		} else if (item.objectType == ContentType.Goods) {
			url += "&objType=goods";
		}
		url += "&getCoupon=" + AppInfo.getCouponWith();
		url += "&guess=" + (withGuess ? 1 : 0);
		return url;
	}

	/**
	 * url参数拼接
	 * 
	 * @param url
	 *            - 基础地址
	 * @param state
	 *            - ItemState
	 * @return String
	 */
	public static String appendFilters(String url, ItemState state) {
		// taobaoType is 1 when only the first platform is selected, 2 when only the second is, and
		// 0 when both or neither are. A null state returns the URL unchanged.
		if (state != null) {
			String filters = url;
			filters += "&sort=" + state.sortType;
			int type = (state.taobaoSelected && !state.tmallSelected) ? 1 : ((state.tmallSelected && !state.taobaoSelected) ? 2 : 0);
			filters += "&taobaoType=" + type;
			url = filters;
		}
		return url;
	}

	/**
	 * 构建评论列表地址
	 * 
	 * @param partUrl
	 *            - 基础地址
	 * @param subjectKind
	 *            - SubjectKind
	 * @param id
	 *            - objId
	 * @param commentId
	 *            - 评论id
	 * @param pageNo
	 *            - 页码
	 * @return String
	 */
	private static String buildCommentUrl(String partUrl, SubjectKind subjectKind,
			String id, Integer commentId, int pageNo) {
		// A non-null, non-zero commentId asks for that one comment and sends no page number.
		// Otherwise the page number is sent.
		String url = buildCommonUrl(partUrl);
		url += "&objId=" + id;
		url += "&objType=" + subjectKind;
		if (commentId != null && commentId != 0)
			url += "&commentId=" + commentId;
		else
			url += "&p=" + pageNo;
		return url;
	}

	/**
	 * 构建搜索url
	 * 
	 * @param partUrl
	 *            - 基础地址
	 * @param id
	 *            - 关键字
	 * @param pageNo
	 *            - 页码
	 * @return String
	 */
	public static String buildSearchUrl(String partUrl, String id,
			int pageNo) {
		// The keywords are appended as passed, without encoding. loadListFromUrl later reads them
		// back out of this URL.
		String url = buildCommonUrl(partUrl);
		url += "&keywords=" + id;
		url += "&p=" + pageNo;
		return url;
	}

	/**
	 * 构建专题url
	 * 
	 * @param partUrl
	 *            - 基础地址
	 * @param id
	 *            - 专题id
	 * @param subjectInfo
	 *            - 0:不显示专题信息
	 *            <p>
	 *            1:显示专题信息
	 * @param pageNo
	 *            - 页码
	 * @return String
	 */
	public static String buildSubjectUrl(String partUrl, String id,
			int subjectInfo, int pageNo) {
		String url = buildCommonUrl(partUrl);
		url += "&sid=" + id;
		url += "&sinfo=" + subjectInfo;
		url += "&p=" + pageNo;
		return url;
	}

	/**
	 * 
	 * @param wd
	 *            - 关键字
	 * @param pageNo
	 *            - 页码
	 * @param viewState
	 *            - 搜索类型
	 * @param largePic
	 *            - BigPic
	 * @param withFilters
	 *            - 是否附加筛选条件
	 * @return List<GoodsInfo>
	 */
	public static List<GoodsInfo> searchAlimamaGoods(String wd, String pageNo,
			ItemState viewState, boolean largePic, boolean withFilters) {
		// Queries the external search service directly and maps each entry to a GoodsInfo with
		// goodsId "0". It returns null when the response text is empty, and a list, possibly cut
		// short, in every other case, because any exception ends the loop and returns the items
		// parsed so far.
		List<GoodsInfo> items = new ArrayList<GoodsInfo>();
		try {
			String filters = "";
			// The platform filters are added only when exactly one of the two platforms is
			// selected.
			if (viewState.taobaoSelected && !viewState.tmallSelected) {
				filters += "&userType=0";
				filters += "&jpmj=1";
			}
			if (viewState.tmallSelected && !viewState.taobaoSelected) {
				filters += "&userType=1";
				filters += "&b2c=1";
			}
			if (viewState.startPrice != null && viewState.startPrice.length() > 0) {
				filters += "&startPrice=" + viewState.startPrice;
			}
			if (viewState.endPrice != null && viewState.endPrice.length() > 0) {
				filters += "&endPrice=" + viewState.endPrice;
			}
			// The host can be overridden by a system property. perPageSize is 40, and
			// loadListFromUrl compares against that number to decide whether more pages exist.
			String url = System.getProperty("shoppingguide.alimama", "http://pub.alimama.com") + "/items/search.json?q=" + wd
					+ "&_t=0&toPage=" + pageNo + "&queryType=0&perPageSize=40&t=0";
			if (withFilters) {
				if (viewState.couponOnly) {
					filters += "&dpyhq=1";
					filters += "&shopTag=dpyhq";
				} else {
					filters += "&shopTag=";
				}
				filters += "&sortType=" + viewState.sortType;
				url += filters;
				// Sort type 4 also sets startBiz30day. A start price of 3 is added only when the
				// caller gave none, because the user's filters are already in the URL at this
				// point.
				if (viewState.sortType == 4) { // 最多成交
					url += "&startBiz30day=1";
				}
				if (!url.contains("&startPrice=")) { // 设置最低价格为3
					url += "&startPrice=3";
				}
				url += "&qtth=1";
				url += "&auctionTag=qtth";
				url += "&freeShipment=1"; // 仅仅包邮
			}
			Logger.logPrint(url);
			String jsonText = fetchText(url);
			if (jsonText.length() == 0) {
				items = null;
			} else {
				JSONTokener tokener = new JSONTokener(jsonText);
				JSONObject json = new JSONObject(tokener);
				JSONObject data = json.getJSONObject("data");
				// A JSON null pageList reads as "null" and is skipped. A missing pageList gives a
				// null array, and the NullPointerException from result.length() is caught below,
				// returning an empty list.
				if (!data.optString("pageList").equals("null")) {
					JSONArray result = data.optJSONArray("pageList");
					for (int i = 0; i < result.length(); i++) {
						GoodsInfo itemlist = new GoodsInfo();
						JSONObject jo = result.getJSONObject(i);
						// getLong, getString and getDouble throw when a field is absent. The outer
						// catch then returns the items already collected.
						long itemId = jo.getLong("auctionId");
						String skuName = jo.getString("title");
						double reservePrice = jo.getDouble("reservePrice");
						double noePrice = jo.getDouble("zkPrice");
						int	goodsViewCount = jo.getInt("biz30day");
						// The "_220x220" marker is added so that pickImageUrl can swap it for the
						// configured size suffix.
						String goodsImage = jo.getString("pictUrl") + "_220x220";
						// The commission rate is tkCommFee/zkPrice rounded to 3 decimals, then
						// multiplied by price, 100 and the rebate rate, and truncated to an int.
						// For a fee of 2.5 on a price of 50 at a rate of 0.3, this gives 75. A
						// price of 0 makes the ratio NaN or Infinity, new BigDecimal throws, and
						// the outer catch ends parsing.
						double cose_price = jo.getDouble("tkCommFee");
						String initial_price = (String.valueOf(cose_price
								/ noePrice));
						BigDecimal two = new BigDecimal(initial_price);
						two = two.setScale(3, BigDecimal.ROUND_HALF_UP);
						double save_price = noePrice
								* two.doubleValue() * 100 * AppInfo.getRebateRate();
						int save_int_price = (int) save_price;
						String couponInfo = jo.getString("couponInfo");
						String couponEndTime = jo.getString("couponEffectiveEndTime");
						int userType = jo.getInt("userType");
						String quantum = "";
						itemlist.objectType = ContentType.Goods;
						// "无" means the entry has no coupon. When coupon handling is off, every
						// entry stays Goods and its coupon text is ignored.
						if (couponInfo.equals("无")) {
							itemlist.objectType = ContentType.Goods;
						} else {
							if (AppInfo.getCouponWith() != 0) {
								itemlist.objectType = ContentType.Coupon;
								double i_priceoff = 0;
								// Two coupon formats are read. "10元无条件券" gives 10 and the name
								// "10元•券". "满99元减20元" gives 20 and "20元•券". Any other format keeps
								// its text, takes nothing off the price and leaves quantum empty.
								if (couponInfo.contains("无条件券")) {
									quantum = CommonUtils.regexGroup(couponInfo,
											"(\\d+)", 1);
									i_priceoff = Double.valueOf(quantum);
									couponInfo = couponInfo.replace("无条件", "•");
								} else if (couponInfo.contains("元减")) {
									quantum = CommonUtils.regexGroup(couponInfo,
											"减(\\d+)", 1);
									i_priceoff = Double.valueOf(quantum);
									couponInfo = quantum + "元•券";
								}
								BigDecimal b_price = new BigDecimal(noePrice
										- i_priceoff);
								double afterCouponPrice = b_price.setScale(2,
										BigDecimal.ROUND_HALF_UP).doubleValue();
								itemlist.afterCouponPrice = String.valueOf(afterCouponPrice);
								itemlist.couponName = couponInfo;
								itemlist.couponGoodsLink = "";
								itemlist.couponEndTime = couponEndTime;
							}
						}
						// goodsId "0" marks items from this external search. parseGoodsText,
						// fetchGoodsDetail, fetchComments and reportObjView each treat that value
						// specially.
						itemlist.goodsId = "0";
						itemlist.taobaoId = String.valueOf(itemId);
						if (!goodsImage.startsWith("http")) {
							goodsImage = "http:" + goodsImage;
						}
						itemlist.shareLink = AppConfig
								.getMobileGoodsInfoUrl("-1", itemlist.taobaoId,
										itemlist.objectType == ContentType.Goods ? GOODS
												: "coupon");
						itemlist.logo = pickImageUrl(goodsImage, largePic);
						// Strips the HTML tags that the search service puts into titles, then
						// unescapes entities.
						itemlist.name = skuName.replaceAll("<.*?>", "");
						itemlist.name = CommonUtils.unescapeHtml(itemlist.name);
						itemlist.shortName = "";
						itemlist.description = buildDiscountText(noePrice,
	                            reservePrice, itemlist.objectType, quantum);
						itemlist.price = String.valueOf(noePrice);
						itemlist.postage = "包邮";
						itemlist.rebatePoints = String.valueOf(save_int_price);
						itemlist.label = "";
						itemlist.sellCounts = goodsViewCount;
						// The "¥" prefix matches the format that applyCoupon and parseGoodsText
						// remove before parsing reservePrice.
						itemlist.reservePrice = "¥" + String.valueOf(reservePrice);
						if (userType == 0) {
							itemlist.taobaoPlat = "淘宝";
						} else {
							itemlist.taobaoPlat = "天猫";
						}
						if (AppInfo.isGetSearchGoodsComment()) {
							itemlist.commentCount = goodsViewCount;
						}
						items.add(itemlist);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * 解包Json CategoryItem | messages
	 * 
	 * @param messageList
	 *            - JsonArray节点
	 * @param filter
	 *            - 是否过滤已读
	 * @return List<CategoryItem>
	 */
	private static List<CategoryItem> parseMessages(JSONArray messageList,
			boolean filter) {
		// Same-day messages show HH:mm. When daysBetween gives more than 365, the full yyyy-MM-dd
		// is shown, and otherwise MM-dd. Both times are set to midnight first, so the count is in
		// calendar days rather than in 24-hour spans.
		List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
		if (messageList != null && messageList.length() > 0) {
			for (int i = 0; i < messageList.length(); i++) {
				JSONObject message = messageList.optJSONObject(i);
				CategoryItem categoryItem = new CategoryItem();
				categoryItem.id = message.optInt("systemMessageId", 0);
				categoryItem.title = message.optString("title", EMPTY_STRING);
				if (categoryItem.title.length() == 0){
					categoryItem.title = "消息";
				}
				categoryItem.content = message.optString("content", EMPTY_STRING);
				categoryItem.read = message.optInt("readState", 0) == 1; // 0、未读；1、已读；
				String addTime = message.optString("addTime", EMPTY_STRING);
				String addTimes = CommonUtils.regexGroup(addTime, "(\\d+-\\d+-\\d+)", 1) + " 00:00:00";
				String currentTimes = CommonUtils.formatNow("yyyy-MM-dd") + " 00:00:00";
				categoryItem.addTime = addTime;
				long days = CommonUtils.daysBetween(currentTimes, addTimes);
				if (days == 0) {
					categoryItem.displayTime = CommonUtils.regexGroup(
							addTime,
							"(\\d+:\\d+)", 1);
				} else if (days > 365) {
					categoryItem.displayTime = CommonUtils.regexGroup(
							addTime,
							"(\\d+-\\d+-\\d+)", 1);
				} else {
					categoryItem.displayTime = CommonUtils.regexGroup(
							addTime,
							"-(\\d+-\\d+)", 1);
				}
				String messageId = String.valueOf(categoryItem.id);
				// filter true hides messages recorded locally, which parseAppConfig uses for new
				// notices. filter false keeps all of them and only marks the recorded ones as
				// read.
				if (filter) {
					if (!MessageRecordUtils.hasRecord(appContext, messageId,
							MessageRecordUtils.MESSAGE_RECORD_FILE)) {
						categoryItems.add(categoryItem);
					}
				} else {
					if (!categoryItem.read) {
						if (MessageRecordUtils.hasRecord(appContext, messageId,
								MessageRecordUtils.MESSAGE_RECORD_FILE)) {
							categoryItem.read = true;
						}
					}
					categoryItems.add(categoryItem);
				}
			}
		}
		return categoryItems;
	}

	public static void reportBuyFailure(int errorCode, String errorMsg) {
		// buildCommonParams(false) attaches the device and user parameters without the sign
		// parameter.
		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", String.valueOf(errorCode));
		map.put("errorMsg", errorMsg);
		map.put("userInfo", buildCommonParams(false));
		MobclickAgent.onEvent(appContext, "buyGoodsFailureStat", map);
	}

	public static void loadUserInfo(final Activity activity,
			final UserInfo.Listener listener) {
		// When UserInfo.enabled is set, the saved UserInfo is returned at once on the calling
		// thread. Otherwise a background thread fetches the identity, and the listener always gets
		// its answer on the UI thread, either real data or UserInfo.createError().
		Logger.logPrint("用户信息在哪里读取 UserInfo.isGetOver->"
				+ (UserInfo.enabled ? "内存中读取" : "联网读取"));
		if (UserInfo.enabled) {
			UserInfo userInfo = UserInfo.load(activity);
			listener.onChanged(userInfo);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String identityUrl = buildUserIdentityUrl(AppConfig
								.getTaobaoLoginUrl());
						Logger.logPrint("获取用户身份信息->" + identityUrl);
						String json = fetchText(identityUrl);
						// The retry goes through fetchText. It reaches the network again only if
						// the first text was not cached, and fetchCachedText caches any text
						// containing one of its marker words.
						if (!json.contains("userLoginId")) {
							json = fetchText(identityUrl);
						}
						if (json.contains("userLoginId")) {
							JSONObject jsonObject = new JSONObject(json);
							final String userLoginId = jsonObject
									.optString("userLoginId", EMPTY_STRING);
							final String taobaoUserId = jsonObject
									.optString("taobaoUserId", EMPTY_STRING);
							final int buyCount = jsonObject.optInt("buyCount", 0);
							final int inviteUserCount = jsonObject.optInt(
									"inviteUserCount", 0);
							final int points = jsonObject.optInt("points", 0);
							final int spreadOrdersCount = jsonObject.optInt(
									"spreadOrdersCount", 0);
							final String inviteCode = jsonObject.optString(
									"inviteCode", EMPTY_STRING);
							final String realName = jsonObject
									.optString("realName", EMPTY_STRING);
							final String alipayAccount = jsonObject.optString(
									"alipayAccount", EMPTY_STRING);
							final boolean isInvited = jsonObject.optInt(
									"isInvited", 0) == 1;
							final boolean isModifyAlipay = jsonObject.optInt(
									"modifyAlipay", 0) == 1;
							final boolean isFirstLogin = jsonObject.optInt(
									"isFirstLogin", 0) == 1;
							Thread.sleep(100L);
							// UI-thread work sets the enabled flag, saves the user and calls the
							// listener, in that order. Only after that does a first login show its
							// reward dialog.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UserInfo.enabled = true;
									UserInfo userInfo = new UserInfo();
									userInfo.userLoginId = userLoginId;
									userInfo.taobaoUserId = taobaoUserId;
									userInfo.buyCount = buyCount;
									userInfo.inviteUserCount = inviteUserCount;
									userInfo.points = points;
									userInfo.spreadOrdersCount = spreadOrdersCount;
									userInfo.inviteCode = inviteCode;
									userInfo.realName = realName;
									userInfo.alipayAccount = alipayAccount;
									userInfo.isInvited = isInvited;
									userInfo.isModifyAlipay = isModifyAlipay;
									UserInfo.save(activity, userInfo);
									listener.onChanged(userInfo);
									if (isFirstLogin) {
										CustomDialog.showMessage(activity, "提示",
												"恭喜！\n首次【登录】已奖励您积分。");
									}
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UserInfo userInfo = UserInfo.createError();
									listener.onChanged(userInfo);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onChanged(UserInfo.createError());
							}
						});
					}
				}
			}).start();
		}
	}

	public static void init(Application application) {
		// appContext is refreshed on every call, but the cache is created only once. Its size is
		// one eighth of the maximum heap in bytes: a 256 MB heap gives a 32 MB budget, which holds
		// about 16 million characters.
		appContext = application.getApplicationContext();
		if (urlCache == null) {
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			int cacheSize = maxMemory / 8;
			urlCache = new LruCache<String, String>(cacheSize) {
				@Override
				protected int sizeOf(String key, String value) {
					// cacheSize is in bytes; a char takes two.
					return value.length() * 2;
				}
			};
		}
	}

	public static void reportAlibcInit(Context context, String goodsUrl,
			String goodsId) {
		// goodsUrl is used as the attribute key and goodsId as its value. reportEvent likewise
		// uses value as the key and info as the value, so recordGoodsClick sends "firstClick" →
		// goodsId.
		Map<String, String> map = new HashMap<String, String>();
		map.put(goodsUrl, goodsId);
		MobclickAgent.onEvent(context, "alibcInitStart", map);
	}

	public static void reportEvent(Context context, String key, String value, String info) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(value, info);
		MobclickAgent.onEvent(context, key, map);
	}

	public static void reportBuySuccess(GoodsInfo item, String orderNo) {
		// A null item is replaced with GoodsInfo.fromTaobaoId("0"). Each id is sent with "-" and
		// the current time appended, so goodsId "12" goes out as "12-" followed by the timestamp.
		if (null == item)
			item = GoodsInfo.fromTaobaoId("0");
		Map<String, String> map = new HashMap<String, String>();
		String recorded_at = "-"
				+ CommonUtils.formatNow("yyyy-MM-dd HH:mm:ss");
		map.put("goodsId", (item.goodsId + recorded_at));
		map.put("taobaoId", (item.taobaoId + recorded_at));
		map.put("price", item.price);
		map.put("orderId", orderNo + recorded_at);
		map.put("userInfo", buildCommonParams(false));
		MobclickAgent.onEvent(appContext, "buyGoodsSuccessStat", map);
	}

	public static void reportOrderUrl(GoodsInfo item, String trade_id,
			String pid) {
		// Built with the signed common parameters and sent by sendTrackingUrl, which posts it in
		// the background and stores it for a retry if the response lacks "success". Spaces are
		// removed from trade_id. Of the added fields, only name is URL-encoded.
		String url = buildBaseUrl(AppConfig.getStatBuyUrl());
		if (item != null) {
			url += "&goodsId=" + item.goodsId;
			url += "&taobaoId=" + item.taobaoId;
			url += "&name=" + CommonUtils.urlEncode(item.name);
			url += "&price=" + item.price;
		}
		url += "&orderId=" + trade_id.replace(" ", "");
		url += "&pid=" + pid;
		url += "&nickname=" + TaobaoHelper.getNick();
		url += "&taobaoUserId=" + TaobaoHelper.getUserId();
		url += "&time=" + System.currentTimeMillis();
		Logger.logPrint(url);
		sendTrackingUrl(url);
	}

	public static void removeCacheEntries(String baseUrl, String targetPath) {
		// The loop walks a snapshot copy, so removing entries from the live cache does not disturb
		// it. A key is removed only when it contains both substrings.
		LruCache<String, String> lruCache = getUrlCache();
		Map<String, String> map = lruCache.snapshot();
		List<String> removeKeys = new ArrayList<String>();
		for (Iterator<Map.Entry<String, String>> iterator = map.entrySet()
				.iterator(); iterator.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			if (key.contains(baseUrl) && key.contains(targetPath)) {
				removeKeys.add(key);
			}
		}
		for (String key : removeKeys) {
			lruCache.remove(key);
		}
	}

	public static void clearCache(boolean finishFlag) {
		// Pending URLs and the click lists are cleared right away. The cache is emptied only when
		// YXApplication.scheduleLaunch calls onComplete, so cached responses stay readable until
		// then.
		pendingUrls.clear();
		YXApplication.scheduleLaunch(finishFlag, new CompletionListener() {
			@Override
			public void onComplete() {
				if (urlCache != null) {
					Logger.logPrint("清除联网缓存数据----->" + urlCache.size());
					urlCache.evictAll();
				}
			}
		});
		goodsClickedIds.clear();
		subjectClickedIds.clear();
		viewedKeys.clear();
	}

	// 公告
	private static ExtraInfo parseBulletin(final JSONObject jsonObject) {
		ExtraInfo bulletinItem = new ExtraInfo();
		bulletinItem.id = jsonObject.optString("id", EMPTY_STRING);
		bulletinItem.name = jsonObject.optString("name", EMPTY_STRING);
		bulletinItem.memo = jsonObject.optString("memo", EMPTY_STRING)
				.replace("///", "\n");
		bulletinItem.link = jsonObject.optString("link", EMPTY_STRING);
		return bulletinItem;
	}

	public static SectionData fetchGoodsDetail(GoodsInfo item, boolean withGuess) {
		// No pending guard is used here, unlike the list loaders. For search items (goodsId "0")
		// the caller's item stays the header and takes only picImages from the server, plus
		// couponGoodsLink when getCouponWith is 1. With any other setting the header stays null.
		// For the app's own goods, the parsed server item becomes the header.
		SectionData pageData = new SectionData();
		List<GoodsInfo> items = new ArrayList<GoodsInfo>();
		String url = buildGoodsUrl(AppConfig.getGoodsInfoUrl(), item, withGuess);
		Logger.logPrint("获取商品简介 url = " + url);
		String json = fetchText(url);
		try {
			boolean largePic = ApplicationSettings.isLargePicture(appContext);
			JSONObject jsonObject = new JSONObject(json);
			String goodsInfo = jsonObject.optString("goodsInfo", null);
			if (goodsInfo != null) {
				JSONObject detail = new JSONObject(goodsInfo);
				GoodsInfo mainItem = parseGoods(detail, largePic);
				if (item.goodsId.equals("0")) {
					// requestCommentUrl stores the detail URL on whichever item becomes the
					// header.
					item.requestCommentUrl = url;
					item.shareLink = mainItem.shareLink;
					if(AppInfo.getCouponWith() == 2) {
						item.picImages = mainItem.picImages;
						pageData.header = item;
					} else if (AppInfo.getCouponWith() == 1) {
						item.picImages = mainItem.picImages;
						item.couponGoodsLink = mainItem.couponGoodsLink;
						pageData.header = item;
					}
				} else {
					mainItem.requestCommentUrl = url;
					pageData.header = mainItem;
				}
			}
			String guessGoodsList = jsonObject.optString("guessGoodsList", null);
			if (guessGoodsList != null) {
				JSONArray jo = new JSONArray(guessGoodsList);
				for (int i = 0; i < jo.length(); i++) {
					GoodsInfo _item = parseGoods(jo.getJSONObject(i), largePic);
					items.add(_item);
				}
			}
			pageData.entries = items;
			pageData.hasMore = true;
			String infoText = jsonObject.optString("info", null);
			if (infoText != null) {
				JSONObject infoJson = new JSONObject(infoText);
				String loading_statu = infoJson.optString("loading_statu",
						EMPTY_STRING);
				// Only the server status "faild", spelled that way, turns hasMore off. Any other
				// status leaves it true.
				if (loading_statu.equals("faild")) {
					pageData.hasMore = false;
				}
			}
			if (item.goodsId.equals("0") && AppInfo.getCouponWith() == 2) {
				if(pageData.hasMore && item.objectType == ContentType.Coupon){
					if (item.couponGoodsLink.length() == 0)
						TaobaoHelper.isTaobaoInstalled(appContext);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			urlCache.remove(url);
		}
		return pageData;
	}

	public static PageData fetchComments(SubjectKind subjectKind, GoodsInfo item,
			Integer commentId, int pageNo) {

		// Chooses between the app's comment list and the external rate list. Search items (goodsId
		// "0") use the rate list. Own goods with a commentCount other than 0, including
		// parseGoods' default of -1, use the app list. Own goods with exactly 0 stay on the rate
		// list.
		PageData pageData = new PageData();
		List<ItemEntry> comments = new ArrayList<ItemEntry>();
		boolean rateDetail = true;
		boolean isTaobaoGoods = item.goodsId.equals("0");
		if (item.commentCount != 0 || item.goodsId.equals("0")) {
			rateDetail = isTaobaoGoods;
		}
		String url = buildCommentUrl(AppConfig.getCommentListUrl(),
				subjectKind, item.goodsId, commentId, pageNo);
		if (rateDetail) {
			String sellerId = TaobaoHelper.getUserId();
			// With no logged-in user id, a fixed sellerId is sent in its place.
			if (sellerId.length() == 0) {
				sellerId = "673360286";
			}
			url = System.getProperty("shoppingguide.tmall", "https://rate.tmall.com") + "/list_detail_rate.htm?itemId="
					+ item.taobaoId + "&sellerId=" + sellerId + "&order=3&currentPage="
					+ pageNo;
		}
		if (isPending(url)) {
			comments.add(new ItemEntry());
			pageData.records = comments;
			pageData.status = TaskResult.TaskExists;
		} else {
			Logger.logPrint("获取评论信息 url = " + url);
			markPending(url);
			String json;
			if (rateDetail) {
				// The rate list is decoded as GBK. The cache key ignores the charset, so the same
				// URL always returns whatever was cached first.
				json = fetchCachedText(url, "GBK");
			} else {
				json = fetchText(url);
			}
			try {
				if (rateDetail) {
					if (json.contains("rateList")) {
						// The rate response is an object body without its braces, one containing
						// "rateDetail". Wrapping it in braces makes it parseable as a JSON object.
						json = "{" + json + "}";
						JSONObject resultObject = new JSONObject(json)
								.optJSONObject("rateDetail");
						JSONObject paginatorObject = resultObject
								.optJSONObject("paginator");
						int itemsCount = paginatorObject.optInt("items", 1);
						int lastPage = paginatorObject.optInt("lastPage", 1);
						int currentPage = paginatorObject.optInt("page", 1);
						JSONArray commentList = resultObject
								.optJSONArray("rateList");
						if (commentList != null) {
							for (int i = 0; i < commentList.length(); i++) {
								ItemEntry entity = parseRate(commentList
										.optJSONObject(i));
								comments.add(entity);
							}
						}
						pageData.records = comments;
						pageData.commentCount = itemsCount;
						pageData.currentPage = currentPage;
						pageData.status = TaskResult.TaskComplete;
						// Paging stops at the server's last page, on a page with fewer than 20
						// entries, or once pageNo reaches 9, so at most nine pages are loaded.
						if (currentPage == lastPage || comments.size() < 20
								|| pageNo >= 9) {
							pageData.status = TaskResult.NoMore;
						}
					} else {
						// With no rateList, records is null and status keeps PageData's initial
						// value.
						pageData.records = null;
					}
				} else {
					JSONObject jsonObject = new JSONObject(json);
					String commentList = jsonObject
							.optString("commentList", null);
					if (commentList != null) {
						JSONArray jo = new JSONArray(commentList);
						for (int i = 0; i < jo.length(); i++) {
							ItemEntry item2 = parseComment(jo.getJSONObject(i));
							comments.add(item2);
						}
					}
					pageData.records = comments;
					pageData.commentCount = jsonObject.optInt("commentCount", 0);
					pageData.currentPage = jsonObject.optInt("currentPage", 1);
					pageData.status = TaskResult.TaskComplete;
					// optString returns "" when info is missing. new JSONObject("") then throws,
					// the catch drops the cached response, and status remains TaskComplete.
					String infoText = jsonObject.optString("info");
					JSONObject infoObject = new JSONObject(infoText);
					String loading_statu = infoObject.optString(
							"loading_statu", EMPTY_STRING);
					if (loading_statu.equals("complete")) {
						pageData.status = TaskResult.NoMore;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				urlCache.remove(url);
			} finally {
				unmarkPending(url);
			}
		}
		return pageData;
	}

	public static HomeData loadLocalGoods() {
		// Needs no network. Every history string goes through parseGoodsText, the status is always
		// NoMore, and the banner, notice and module lists are empty rather than null.
		HomeData pageData = new HomeData();
		pageData.status = TaskResult.NoMore;
		List<TopPictureInfo> topPictureInfos = new ArrayList<TopPictureInfo>();
		List<ExtraInfo> subjectBulletinItems = new ArrayList<ExtraInfo>();
		List<NavigationTarget> imageModuleItems = new ArrayList<NavigationTarget>();
		List<GoodsInfo> goodsItems = new ArrayList<GoodsInfo>();
		List<String> historyList = AppConfig.readHistoryList(appContext);
		boolean largePic = ApplicationSettings.isLargePicture(appContext);
		for (int i = 0; i < historyList.size(); i++) {
			String goodsText = historyList.get(i);
			GoodsInfo goodsItem = parseGoodsText(goodsText, largePic);
			goodsItems.add(goodsItem);
		}
		pageData.topPictures = topPictureInfos;
		pageData.notices = subjectBulletinItems;
		pageData.imageModules = imageModuleItems;
		pageData.goodsList = goodsItems;
		return pageData;
	}

	public static ListPageData fetchSubjects(int pageNo) {
		ListPageData pageData = new ListPageData();
		List<TopPictureInfo> topPictureInfos = new ArrayList<TopPictureInfo>();
		List<ExtraInfo> subjectBulletinItems = new ArrayList<ExtraInfo>();
		List<SubjectInfo> items = new ArrayList<SubjectInfo>();
		String url = buildPageUrl(AppConfig.getSubjectListUrl(),
				pageNo);
		// Only page 1 asks for the ad banner, so topPictures is filled only when the server
		// includes adList.
		if (pageNo == 1) {
			url += "&ad=1";
		}
		if (isPending(url)) {
			Logger.logPrint("下载地址存在------------>");
			items.add(new SubjectInfo());
			pageData.subjects = items;
			pageData.status = TaskResult.TaskExists;
		} else {
			Logger.logPrint("获取专题列表信息 url = " + url);
			markPending(url);
			String json = fetchText(url);
			try {
				JSONObject jsonObject = new JSONObject(json);
				String adList = jsonObject.optString("adList", null);
				if (adList != null) {
					JSONArray adArray = new JSONArray(adList);
					for (int i = 0; i < adArray.length(); i++) {
						TopPictureInfo pictureInfo = parseAdItem(adArray
								.getJSONObject(i));
						topPictureInfos.add(pictureInfo);
					}
					pageData.topPictures = topPictureInfos;
				}
				String bulletinList = jsonObject.optString("bulletinList", null);
				if (bulletinList != null && bulletinList.length() > 0) {
					JSONArray bulletinArray = new JSONArray(bulletinList);
					for (int i = 0; i < bulletinArray.length(); i++) {
						ExtraInfo subjectBulletin = parseBulletin(bulletinArray
								.getJSONObject(i));
						subjectBulletinItems.add(subjectBulletin);
					}
					pageData.notices = subjectBulletinItems;
				}
				String subjectList = jsonObject.optString("subjectList", null);
				if (subjectList != null) {
					JSONArray subjectArray = new JSONArray(subjectList);
					for (int i = 0; i < subjectArray.length(); i++) {
						SubjectInfo subjectInfo = parseSubject(subjectArray
								.getJSONObject(i));
						items.add(subjectInfo);
					}
				}
				pageData.subjects = items;
				pageData.status = TaskResult.TaskComplete;
				// A response without info throws here, after subjects and TaskComplete are already
				// set. The cached text is dropped, but the parsed page is still returned.
				String infoText = jsonObject.optString("info");
				JSONObject infoObject = new JSONObject(infoText);
				String loading_statu = infoObject.optString("loading_statu",
						EMPTY_STRING);
				if (loading_statu.equals("complete")) {
					pageData.status = TaskResult.NoMore;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				urlCache.remove(url);
			} finally {
				unmarkPending(url);
			}
		}
		return pageData;
	}

	public static String buildCidUrl(String partUrl,
			String id, int pageNo) {
		String url = buildCommonUrl(partUrl);
		url += "&cid=" + id;
		url += "&p=" + pageNo;
		return url;
	}

	/**
	 * Expects a "_220x220" marker, and a URL without one comes back unchanged. With largePic on,
	 * the big suffix is used only when a file named after the big URL's hashCode already exists in
	 * picCacheDir, and otherwise the small suffix is used. With largePic off, the big suffix is
	 * always used.
	 */
	private static String pickImageUrl(String url, boolean largePic) {
		String previewUrl;
		if (largePic) {
			previewUrl = url.replace("_220x220", AppInfo.getPicBigSuffix());
			File picFile = new File(YXApplication.picCacheDir
					+ File.separator + previewUrl.hashCode());
			if (!picFile.exists()) {
				previewUrl = url
						.replace("_220x220", AppInfo.getPicSmallSuffix());
			}
		} else {
			previewUrl = url.replace("_220x220", AppInfo.getPicBigSuffix());
		}
		return previewUrl;
	}

	/**
	 * 公共参数拼接
	 * 
	 * @param withSign
	 *            - 是否提交sign
	 * @return 参数串
	 */
	private static String buildCommonParams(boolean withSign) {
		// Adds API level, OS release, channel, encoded device model, keyword code and whether the
		// shopping app is installed. userLoginId is added only for a logged-in user, and the sign
		// parameter is added only when withSign is true and there is a userLoginId.
		String authCode = "&apiLevel=" + Build.VERSION.SDK_INT;
		authCode += "&sdkVersion=" + Build.VERSION.RELEASE;
		authCode += "&channel=" + CommonUtils.getMetaDataString(appContext,
				"UMENG_CHANNEL");
		authCode += "&model=" + CommonUtils.urlEncode(Build.MODEL);
		authCode += "&keywordsCode="
				+ AppConfig.getKeywordsCode(appContext);
		authCode += "&taobaoApp="
				+ (TaobaoHelper.isTaobaoInstalled(appContext) ? 1 : 0);
		String userLoginId = UserInfo.getUserLoginId(appContext);
		if (userLoginId.length() > 0) {
			authCode += "&userLoginId=" + userLoginId;
			if (withSign) {
				authCode += AppConfig.buildSignParam(userLoginId);
			}
		}
		return authCode;
	}

	/**
	 * 记录商品点击统计
	 * 
	 * @param goodsId
	 *            - 商品id
	 */
	public static void recordGoodsClick(String goodsId) {
		// Always sends the server click stat. The analytics event is firstClick the first time an
		// id is seen this session and repeatClick after that, until clearCache resets the list.
		reportObjView(goodsId, GOODS);
		if (!goodsClickedIds.contains(goodsId)) {
			goodsClickedIds.add(goodsId);
			reportEvent(appContext, "goodsClickStat", "firstClick", goodsId);
		} else {
			reportEvent(appContext, "goodsClickStat", "repeatClick", goodsId);
		}
	}

	public static void reportObjView(final String objId, final String objType) {
		// objId "0" (external search items) is never reported. A null objId throws here, on the
		// calling thread. The response is only logged.
		if (!objId.equals("0")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = buildBaseUrl(AppConfig.getStatClickUrl());
					url += "&objId=" + objId;
					url += "&objType=" + objType;
					Logger.logPrint(url);
					String jsonText = fetchText(url);
					Logger.logPrint(jsonText);
				}
			}).start();
		}
	}

	/**
	 * 配置参数 - Host / OS / code / keywordsList
	 * 
	 * @return AppInfo
	 */
	public static AppInfo refreshAppConfig() {
		// Builds the signed config URL, lets AppConfig turn it into the final request, and
		// publishes the result in YXApplication.appInfo as well as returning it.
		String url = buildBaseUrl(AppConfig.getConfigUrl());
		String configUrl = AppConfig.buildConfigRequest(appContext, url);
		AppInfo newAppInfo = loadAppConfig(appContext, configUrl);
		YXApplication.appInfo = newAppInfo;
		return YXApplication.appInfo;
	}

	/**
	 * 构建首页列表-tab
	 * 
	 * @param jsonObject
	 *            - JSON
	 * @return NavigationTarget
	 */
	private static NavigationTarget parseImageModule(JSONObject jsonObject) {
		// Missing fields default to id -1, empty strings and no login required. A type outside the
		// four known strings stays LinkType.unknown.
		NavigationTarget module = new NavigationTarget();
		module.id = jsonObject.optInt("id", -1);
		module.title = jsonObject.optString("name", EMPTY_STRING);
		module.imageUrl = jsonObject.optString("imageUrl", EMPTY_STRING);
		module.url = jsonObject.optString("moduleUrl", EMPTY_STRING);
		module.functionName = jsonObject.optString("function", EMPTY_STRING);
		module.requireLogin = jsonObject.optInt("loginRequired", 0) == 1;
		String type = jsonObject.optString("type", EMPTY_STRING);
		module.linkType = LinkType.unknown;
		if (type.equals("normalLink")) {
			module.linkType = LinkType.normalLink;
		} else if (type.equals("taobaoLink")) {
			module.linkType = LinkType.taobaoLink;
		} else if (type.equals("link")) {
			module.linkType = LinkType.link;
		} else if (type.equals("appFunction")) {
			module.linkType = LinkType.appFunction;
		}
		return module;
	}

	/**
	 * 提现post
	 * 
	 * @param money
	 *            - 金额
	 * @return String
	 */
	public static String postDrawMoney(int money) {
		// The body is the signed common parameters followed by the amount, and it is logged before
		// being posted.
		String postUrl = AppConfig.getDrawMoneyUrl();
		String param = buildBaseUrl(EMPTY_STRING);
		param += "&money=" + money;
		Logger.logPrint("postUrl -> param = " + postUrl + "?" + param);
		String json = HttpUtils.postData(postUrl, param);
		Logger.logPrint("jsonText = " + json);
		return json;
	}

	/**
	 * 意见反馈post
	 * 
	 * @param linkman
	 *            - 联系人
	 * @param content
	 *            - 反馈内容
	 * @return String
	 */
	public static String postFeedback(String linkman, String content) {
		// contacts and content are appended as passed. This method does no URL-encoding.
		String postUrl = AppConfig.getFeedbackUrl();
		String param = buildBaseUrl(EMPTY_STRING);
		param += "&contacts=" + linkman;
		param += "&content=" + content;
		return HttpUtils.postData(postUrl,
				param);
	}

	/**
	 * 记录专题点击统计
	 * 
	 * @param subjectId
	 *            - 专题Id
	 */
	public static void recordSubjectClick(String subjectId) {
		// Works like recordGoodsClick, using the subject list and the subject event name.
		reportObjView(subjectId, SUBJECT);
		if (!subjectClickedIds.contains(subjectId)) {
			subjectClickedIds.add(subjectId);
			reportEvent(appContext, "subjectClickStat", "firstClick", subjectId);
		} else {
			reportEvent(appContext, "subjectClickStat", "repeatClick",
					subjectId);
		}
	}

	// 解析专题
	private static SubjectInfo parseSubject(final JSONObject jsonObject)
			throws JSONException {
		// The literal placeholder "$show_image_url" in showImage is replaced with the logo. Only
		// "normal" subjects parse their embedded goodsList, and goodsInfoList stays unassigned
		// when that key is absent. An unrecognised subjectType leaves subjectType unset.
		SubjectInfo subject = new SubjectInfo();
		subject.id = jsonObject.optString("id", EMPTY_STRING);
		subject.title = jsonObject.optString("title", EMPTY_STRING);
		subject.logo = jsonObject.optString("logo", EMPTY_STRING);
		subject.showImage = jsonObject.optString("showImage", EMPTY_STRING);
		if (subject.showImage.equals("$show_image_url")) {
			subject.showImage = subject.logo;
		}
		subject.memo = jsonObject.optString("memo", EMPTY_STRING);
		subject.link = jsonObject.optString("link", EMPTY_STRING);

		String subjectType = jsonObject.optString("subjectType",
				EMPTY_STRING);
		if (subjectType.equals("normal")) {

			subject.subjectType = JumpType.NORMAL;
			String result = jsonObject.optString("goodsList", null);
			List<GoodsInfo> goodsItems = new ArrayList<GoodsInfo>();
			if (result != null) {
				JSONArray jo = new JSONArray(result);
				boolean largePic = ApplicationSettings.isLargePicture(appContext);
				for (int i = 0; i < jo.length(); i++) {
					GoodsInfo item = parseGoods(jo.getJSONObject(i), largePic);
					goodsItems.add(item);
				}
				subject.goodsInfoList = goodsItems;
			}
		} else if (subjectType.equals("link")) {
			subject.subjectType = JumpType.LINK;
		} else if (subjectType.equals("taobaoLink")) {
			subject.subjectType = JumpType.TAOBAOLINK;
		}
		return subject;
	}

	public static String fetchCachedText(String url, String charset) {
		// An empty cached value counts as a miss. A fetched text is cached only when it is
		// non-empty and contains one of these marker strings, so other responses are fetched again
		// on every call.
		String result = urlCache.get(url);
		if (result == null || result.length() <= 0) {
			Logger.logPrint("getUrl联网读取的数据->" + urlCache.size());
			result = CommonUtils.getUrlText(url, charset);
			if (result.length() > 0 && (result.contains("loading_statu")
						|| result.contains("result")
						|| result.contains("categoryCode")
						|| result.contains("data")
						|| result.contains("message")
						|| result.contains("url_short")
						|| result.contains("goodsList")
						|| result.contains("[{\"name\":\"")
						|| result.contains("qnaDisabled")
						|| result.contains("couponAmount")
						|| result.contains("retStatus")
						|| result.contains("userLoginId"))) {
				urlCache.put(url, result);
			}
		} else {
			try {
				if(url.startsWith(AppConfig.getBaseUrl()))
					Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Logger.logPrint("本地内存中读取的数据-》"
					+ urlCache.maxSize());
		}
		return result;
	}

	/**
	 * 请求配置因子
	 */
	public static void refreshConfig() {
		// Blocks on fetchText, then stores the raw identity response through
		// AppConfig.saveKeywords with code -1. That is the same store parseAppConfig writes.
		String identifyUrl = buildBaseUrl(AppConfig.getIdentifyUrl());
		String identityText = fetchText(identifyUrl);
		AppConfig.saveKeywords(appContext, -1, identityText);
	}

	public static void reportTokenLogin(String origin) {
		// The suffix is "-true" or "-false", depending on whether the shopping app is installed. A
		// logged-in user reports their nick, and otherwise the event records "cancel".
		AlibcLogin taobaoLogin = TaobaoHelper.getLogin();
		Map<String, String> map = new HashMap<String, String>();
		map.put("origin", origin);
		String suffix = "-" + String.valueOf(TaobaoHelper.isTaobaoInstalled(appContext));
		if (taobaoLogin.isLogin()) {
			map.put("nickName", TaobaoHelper.getNick() + suffix);
		} else {
			map.put("cancel", "cancel" + suffix);
		}
		MobclickAgent.onEvent(appContext, "tokenLogin", map);
	}

	// 解析评论
	private static ItemEntry parseComment(JSONObject item) {
		// replyContent and quoteContent must both be objects. If either is missing, optJSONObject
		// returns null and the NullPointerException is not caught by fetchComments, which only
		// catches JSONException.
		ItemEntry article = new ItemEntry();
		article.id = item.optInt("id", 0);
		article.index = item.optInt("index", 1);
		article.nickname = item.optString("nickname", EMPTY_STRING);
		article.avatarUrl = item.optString("avatar", EMPTY_STRING);
		article.time = item.optString("addTime", EMPTY_STRING);
		article.userLoginId = item.optString("userLoginId", EMPTY_STRING);
		article.content = item.optJSONObject("replyContent").optString("text", EMPTY_STRING);
		article.content = EmojiCodec.decodeEmoji(article.content);
		JSONObject quoteObject = item.optJSONObject("quoteContent");
		article.quoteNickname = quoteObject.optString("nickname", EMPTY_STRING);
		article.quoteContent = quoteObject.optString("text", EMPTY_STRING);
		article.quoteContent = EmojiCodec.decodeEmoji(article.quoteContent);
		return article;
	}

	/**
	 * Takes the shortest value between attr=' and the next quote, so a value containing ' is cut
	 * short. The first occurrence in the text wins. For "name='Bag' price='9.9'" and attr "price",
	 * the result is "9.9".
	 */
	private static String extractParam(String content, String attr) {
		return CommonUtils.regexGroup(content, attr + "='(.*?)'", 1);
	}

	/**
	 * 热搜记录缓存数据
	 * 
	 * @return
	 */
	public static List<String> loadHotKeywords() {
		// When the saved identity differs from the currently selected one, refreshConfig runs
		// first and blocks on the network. Unparseable or empty keyword data falls back to six
		// built-in terms.
		List<String> categories = new ArrayList<String>();
		String identifyText = IdentityDialog.getIdentity(appContext).iconUrl;
		String json = AppConfig.getIdentify(appContext);
		if (identifyText != null && !identifyText.equals(json)) {
			refreshConfig();
		}
		String categoryJson = AppConfig.getKeywordsList(appContext);
		try {
			JSONArray array = new JSONArray(categoryJson);
			for (int i = 0; i < array.length(); i++) {
				String name = array.optJSONObject(i).optString("name",
						EMPTY_STRING);
				categories.add(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (categories.size() == 0) {
			categories.add("内衣");
			categories.add("袜子");
			categories.add("T恤");
			categories.add("牛仔裤");
			categories.add("手机壳");
			categories.add("充电宝");
		}
		return categories;
	}

	/**
	 * 发送点击跟踪
	 * 
	 * @param sendUrl
	 *            - URL链接
	 */
	public static void sendTrackingUrl(final String sendUrl) {
		// postUrl is the whole match from "http" through the last "jsp", because .* is greedy, and
		// param is everything after the first "?". For a URL ending "stat.jsp?a=1&b=2", param is
		// "a=1&b=2". Any response without "success" stores the full URL for resendPendingStats.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String postUrl = CommonUtils.regexGroup(sendUrl, "http(.*)jsp",
						0);
				String param = CommonUtils.regexGroup(sendUrl, "\\?(.*)", 1);
				String jsonText = HttpUtils.postData(postUrl, param);
				Logger.logPrint("jsonText = " + jsonText);
				if (!jsonText.contains("success")) {
					AppConfig.storePendingStat(appContext, sendUrl);
				}
			}
		}).start();
	}

	// 解析评论
	private static ItemEntry parseRate(JSONObject item) {
		// External ratings have no id, index or quote. Text fields are unescaped and then
		// HTML-encoded so they can be placed in the HTML content string. The layout is the rating
		// text, then the pictures, then the SKU in gray.
		ItemEntry article = new ItemEntry();
		article.id = 0;
		article.index = 0;
		article.nickname = item.optString("displayUserNick", EMPTY_STRING);
		article.avatarUrl = "http://assets.alicdn.com/app/sns/img/default/avatar-40.png";
		if (!article.avatarUrl.startsWith("http:")) {
			article.avatarUrl = "http:" + article.avatarUrl;
		}
		article.time = CommonUtils.formatTime(
				item.optLong("gmtCreateTime", 0L),
				"yyyy年MM月dd日 HH:mm:ss");
		article.userLoginId = "0";
		String auctionSku = TextUtils.htmlEncode(CommonUtils.unescapeHtml(item
				.optString("auctionSku", EMPTY_STRING)));
		String rateContent = TextUtils.htmlEncode(CommonUtils.unescapeHtml(item
				.optString("rateContent", EMPTY_STRING)));
		String picAttach = "";
		JSONArray pics = item.optJSONArray("pics");
		if (pics != null && pics.length() > 0) {
			for (int i = 0; i < pics.length(); i++) {
				String img = pics.optString(i);
				// Each picture is resized through TaobaoHelper, given "http:" when it starts
				// without a scheme, and given a "_200x200" suffix before being wrapped in an img
				// tag.
				img = TaobaoHelper.replaceImageSize(img, 3);
				if (!img.startsWith("http:")) {
					img = "http:" + img;
				}
				img += "_200x200";
				picAttach += "<img src='" + TextUtils.htmlEncode(img) + "'> ";
			}
			picAttach += "<br>";
		}
		article.content = rateContent + "<br>" + picAttach
				+ "<br><font color='gray' size='11px'>" + auctionSku + "</font>";
		article.quoteNickname = EMPTY_STRING;
		article.quoteContent = EMPTY_STRING;
		return article;
	}

	/**
	 * 缓存-分类列表
	 * 
	 * @return
	 */
	public static Map<String, List<CategoryInfo>> loadCategoryMap() {
		// Uses the saved JSON when AppInfo.getCategoryCode() equals the saved code and the saved
		// JSON is non-empty, and otherwise fetches. The result is a HashMap keyed by the top-level
		// name, so server order is lost. Each CategoryInfo carries its index j within its parent
		// list.
		Map<String, List<CategoryInfo>> categoryMap = new HashMap<String, List<CategoryInfo>>();
		String url = buildBaseUrl(AppConfig.getCategoryListUrl());
		int localTabStyle = AppConfig.getCategoryCode(appContext);
		String json = AppConfig.getCategory(appContext);
		boolean isNetWork;
		if (AppInfo.getCategoryCode() == localTabStyle && json.length() != 0) {
			isNetWork = false;
		} else {
			json = fetchText(url);
			isNetWork = true;
		}
		Logger.logPrint("isNetWork = " + isNetWork + ". getCategoryText url = " + url);
		try {
			JSONObject jsonObject = new JSONObject(json);
			int categoryCode = jsonObject.optInt("categoryCode", 1);
			// A missing categoryList or smallCategoryList makes optJSONArray return null. The
			// NullPointerException that follows is not caught by the JSONException handler.
			JSONArray categoryList = jsonObject.optJSONArray("categoryList");
			for (int i = 0; i < categoryList.length(); i++) {
				List<CategoryInfo> items = new ArrayList<CategoryInfo>();
				JSONObject categoryItem = categoryList.optJSONObject(i);
				String name = categoryItem.optString("name", EMPTY_STRING);
				String keywordsName = categoryItem.optString("fullName",
						EMPTY_STRING);
				JSONArray smallCategoryList = categoryItem
						.optJSONArray("smallCategoryList");
				for (int j = 0; j < smallCategoryList.length(); j++) {
					JSONObject smallCategoryItem = smallCategoryList
							.optJSONObject(j);
					String itemName = smallCategoryItem.optString("name",
							EMPTY_STRING);
					String keywords = smallCategoryItem.optString("keywords",
							EMPTY_STRING);
					int cid = smallCategoryItem.optInt("cid", 0);
					String logo = smallCategoryItem.optString("logo",
							EMPTY_STRING);
					CategoryInfo _item = new CategoryInfo(keywordsName, j, cid,
							logo, itemName, keywords);
					items.add(_item);
				}
				categoryMap.put(name, items);
			}
			// Only a fresh network response containing "categoryCode" is saved, under the code it
			// carries. If the response omits that code, the default is 1.
			if (isNetWork && json.contains("categoryCode")) {
				AppConfig.saveCategory(appContext, categoryCode, json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categoryMap;
	}

	public static void reportOrders(String trade_id_string) {
		String request_url = buildBaseUrl(AppConfig.getFindOrdersUrl());
		request_url += "&orders=" + trade_id_string; // 订单
		Logger.logPrint(request_url);
		sendTrackingUrl(request_url);
	}

	// 补发送日志
	public static void resendPendingStats() {
		// Each stored URL is removed before it is resent. sendTrackingUrl stores it again if the
		// post fails. Sends are spaced one second apart, and each one runs on a thread of its own.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pendingStats = AppConfig
						.getAllPendingStats(appContext);
				for (Iterator<Map.Entry<String, String>> it = pendingStats
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					String key = entry.getKey();
					AppConfig.removePendingStat(appContext, key);
					String sendUrl = entry.getValue();
					ApiClient.sendTrackingUrl(sendUrl);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 消息列表已读
	 * 
	 * @param messageId_String
	 *            - id
	 */
	public static void reportViewedIds(String messageId_String) {
		// The ids are appended as passed and delivered through sendTrackingUrl, so a failed sync
		// is stored for resendPendingStats.
		String request_url = buildBaseUrl(AppConfig
				.getSynSystemMessageUrl());
		request_url += "&ids=" + messageId_String;
		Logger.logPrint(request_url);
		sendTrackingUrl(request_url);
	}

	/**
	 * 用户身份-url
	 * 
	 * @param partUrl
	 *            - url地址
	 * @return String
	 */
	public static String buildUserIdentityUrl(String partUrl) {
		// Uses only the common URL, with no signed user parameters. The nick is URL-encoded, but
		// the user id is not.
		String url = buildCommonUrl(partUrl);
		url += "&nickname=" + CommonUtils.urlEncode(TaobaoHelper.getNick());
		url += "&taobaoUserId=" + TaobaoHelper.getUserId();
		return url;
	}

	public static void clearPendingUrls() {
		pendingUrls.clear();
	}

	/**
	 * 公共Url
	 * 
	 * @param partUrl
	 *            - url地址
	 * @return String
	 */
	public static String buildBaseUrl(String partUrl) {
		// Adds the common parameters with the sign to the base URL. An empty base gives a bare
		// parameter string that postComment, postAlipayAccount, postDrawMoney and postFeedback use
		// as a POST body.
		String url = buildCommonUrl(partUrl);
		url += buildCommonParams(true);
		return url;
	}

	/**
	 * 高清原图
	 * 
	 * @param goodsImgUrl
	 *            - 商品图片
	 * @return 图片地址
	 */
	public static String toLargeImageUrl(String goodsImgUrl) {
		// Replaces everything from the first "_WxH" marker to the end. "a.jpg_220x220.jpg" becomes
		// "a.jpg_500x500q90.jpg", and a URL with no marker is returned unchanged.
		String regEx = "_\\d+x\\d+.*";
		goodsImgUrl = goodsImgUrl.replaceAll(regEx,
				"_500x500q90.jpg");
		return goodsImgUrl;
	}

	/**
	 * 短链接转换
	 * 
	 * @param longUrl
	 *            - 超长url
	 * @return String
	 */
	public static String shortenUrl(String longUrl) {
		// Returns longUrl unless the response is an array whose first entry has a url_short
		// starting with "http". Parse errors fall back to longUrl as well.
		String shortUrl = longUrl;
		String requestUrl = System.getProperty("shoppingguide.sina", "http://api.t.sina.com.cn") + "/short_url/shorten.json?source="
				+ "YOUR_SINA_APP_KEY" + "&url_long="
				+ CommonUtils.urlEncode(longUrl);
		String jsonText = fetchText(requestUrl);
		Logger.logPrint(jsonText);
		try {
			JSONArray jsonArray = new JSONArray(jsonText);
			JSONObject obj = jsonArray.getJSONObject(0);
			shortUrl = obj.optString("url_short", longUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (shortUrl.startsWith("http")) {
			return shortUrl;
		} else {
			return longUrl;
		}
	}

	/**
	 * 联网读取（带缓存）
	 * 
	 * @param url
	 *            - url
	 * @return String
	 */
	public static String fetchText(String url) {
		// Shares urlCache with fetchCachedText, so a UTF-8 call and a GBK call for the same URL
		// return the same cached text.
		return fetchCachedText(url, "UTF-8");
	}

	/**
	 * 公共地址拼接
	 * 
	 * @param partUrl
	 *            - 地址
	 * @return String
	 */
	private static String buildCommonUrl(String partUrl) {
		// A "?" is added unless the base is empty or already ends with "?". Then come version,
		// device id, the selected identity and its student flag, network type and carrier, so
		// every URL built here is unique per device and identity.
		String url = partUrl;
		if (!(url.equals(EMPTY_STRING) || url.endsWith("?")))
			url += "?";
		url += "os=android";
		url += "&versionName="
				+ CommonUtils.getVersionName(appContext,
						appContext.getPackageName());
		url += "&versionCode="
				+ CommonUtils.getVersionCode(appContext,
						appContext.getPackageName());
		url += "&imei=" + DeviceNetwork.getDeviceId(appContext);
		PageInfo selPageInfo = IdentityDialog.getIdentity(appContext);
		url += "&identity=" + selPageInfo.iconUrl;
		url += "&student=" + (selPageInfo.flagged ? 1 : 0);
		url += "&network=" + DeviceNetwork.getNetworkType(appContext);
		url += "&perator=" + DeviceNetwork.getCarrierName(appContext);
		return url;
	}

	/**
	 * These three methods lock on the class. Checking and marking are separate calls, each locked
	 * on its own.
	 */
	private synchronized static boolean isPending(String url) {
		return pendingUrls.contains(url);
	}

	private synchronized static void markPending(String url) {
		pendingUrls.add(url);
	}

	private synchronized static void unmarkPending(String url) {
		pendingUrls.remove(url);
	}

	// 解析专题信息
	private static SubjectInfo parseSubjectDetail(String json)
			throws JSONException {
		// isNull is true both for a missing id and for a JSON null, and in either case null is
		// returned. Both logo and showImage are read from the "showImage" field.
		SubjectInfo subject = new SubjectInfo();
		JSONObject result = new JSONObject(json);
		if (result.isNull("id")) {
			subject = null;
		} else {
			subject.subjectType = JumpType.NORMAL;
			subject.id = result.optString("id", EMPTY_STRING);
			subject.title = result.optString("title", EMPTY_STRING);
			subject.memo = result.optString("memo", EMPTY_STRING);
			subject.logo = result.optString("showImage", EMPTY_STRING);
			subject.showImage = result.optString("showImage", EMPTY_STRING);
		}
		return subject;
	}

	/**
	 * Any value other than the three known strings, the empty default included, maps to
	 * JumpType.UNKNOW.
	 */
	private static JumpType parseSubjectType(String subjectType) {
		if (subjectType.equals("normal")) {
			return JumpType.NORMAL;
		} else if (subjectType.equals("link")) {
			return JumpType.LINK;
		} else if (subjectType.equals("taobaoLink")) {
			return JumpType.TAOBAOLINK;
		}
		return JumpType.UNKNOW;
	}
}
