/*
 * Each backend call becomes a relative path plus alternating key/value strings. Reads go through
 * get, which builds a URL-encoded query; changes go through post, which builds Parameter pairs for
 * a form body. Both hand the reply text to parseJson. The picture upload skips both and gives a
 * map to HttpHelper directly.
 */
package com.tornero.net;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solmevia.utility.Parameter;
import com.tornero.base.PhoneInfo;
import com.tornero.content.ActContentList;
import com.tornero.content.ActDetailContent;
import com.tornero.content.ActJoinContent;
import com.tornero.content.AddPicResultContent;
import com.tornero.content.BaseContent;
import com.tornero.content.CommentContent;
import com.tornero.content.GeoCodeAddressList;
import com.tornero.content.LastestVersionContent;
import com.tornero.content.MessageBoxContent;
import com.tornero.content.MessageBoxItemContent;
import com.tornero.content.RenRenAccessTokenContent;
import com.tornero.content.UserLoginContent;
import com.tornero.content.VotersContent;
import com.tornero.content.WeatherContent;
import com.tornero.content.WeatherSimpleContent;
import com.tornero.pai.IKanApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's client of its backend: one endpoint per call under the base URL held by the system
 * property "webapi.base"; GET for reads, form POST for changes. A failed request returns null.
 */
public class WebApi {
	/**
	 * Used when the property is unset; it already ends in a slash, so base() returns it unchanged.
	 */
	public static final String DEFAULT_BASE = "http://api.example/";

	public static String base() {
		String base = System.getProperty("webapi.base", DEFAULT_BASE);
		return base.endsWith("/") ? base : base + "/";
	}

	/**
	 * Null input, such as a failed request, short-circuits to null; malformed JSON is printed and
	 * also yields null, so callers cannot tell the two apart.
	 */
	public static <T> T parseJson(String json, Class<T> type) {
		if (json == null) {
			return null;
		}
		try {
			return new Gson().fromJson(json, type);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The pairs alternate key and value, and the loop stops when no value follows a key, so an odd
	 * trailing key is dropped. Values are UTF-8 URL-encoded with null sent as empty, and keys are
	 * appended raw; e.g. ("item_id","42","user_id",null) gives "item_id=42&user_id=".
	 */
	private static <T> T get(String path, Class<T> type, String... pairs) {
		try {
			StringBuilder query = new StringBuilder();
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(pairs[i]).append('=')
						.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
			return parseJson(HttpHelper.getWithQuery(base() + path, query.toString()), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same pairing rule as get, but the values are passed to HttpHelper.postForm unencoded, with
	 * null turned into an empty string.
	 */
	private static <T> T post(String path, Class<T> type, String... pairs) {
		List<Parameter> parameters = new ArrayList<Parameter>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			parameters.add(new Parameter(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]));
		}
		try {
			return parseJson(HttpHelper.postForm(base() + path, parameters), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Joins the item ids with commas in list order, e.g. ids 3, 7 and 9 give "3,7,9"; an empty
	 * list gives an empty string, and the list must not be null.
	 */
	private static String ids(ArrayList<MessageBoxItemContent> items) {
		StringBuilder sb = new StringBuilder();
		for (MessageBoxItemContent item : items) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(item.getId());
		}
		return sb.toString();
	}

	public static ActContentList fetchActList(int page) {
		return get("act/list", ActContentList.class, "page", String.valueOf(page));
	}

	/**
	 * Same endpoint as fetchActItems, but paged by a microtime instead of a page number.
	 */
	public static ActDetailContent fetchActItemsByTime(String actId, String microtime, String userId) {
		return get("act/items", ActDetailContent.class, "act_id", actId, "microtime", microtime, "user_id", userId);
	}

	public static ActDetailContent fetchActItems(String actId, int page, String userId) {
		return get("act/items", ActDetailContent.class, "act_id", actId, "page", String.valueOf(page), "user_id", userId);
	}

	public static ActJoinContent fetchItemInfo(String itemId, String userId) {
		return get("item/info", ActJoinContent.class, "item_id", itemId, "user_id", userId);
	}

	/**
	 * Writes carry user_id and token in the form body, while reads that need them, such as
	 * fetchUserNotices, put them in the query string.
	 */
	public static BaseContent voteUp(String userId, String token, String itemId) {
		return post("item/vote_up", BaseContent.class, "user_id", userId, "token", token, "item_id", itemId);
	}

	public static VotersContent fetchVoters(String itemId) {
		return get("item/voters", VotersContent.class, "item_id", itemId);
	}

	public static CommentContent fetchComments(String itemId, String microtime, String userId) {
		return get("item/comments", CommentContent.class, "item_id", itemId, "microtime", microtime, "user_id", userId);
	}

	public static BaseContent postComment(String userId, String token, String actId, String itemId, String content,
			String toUserId, String toUserName, String toUserAvatar) {
		return post("item/comment", BaseContent.class, "user_id", userId, "token", token, "act_id", actId,
				"item_id", itemId, "content", content, "to_user_id", toUserId, "to_user_name", toUserName,
				"to_user_avatar", toUserAvatar);
	}

	public static BaseContent reportHarmful(String itemId, String userId) {
		return post("item/report", BaseContent.class, "item_id", itemId, "user_id", userId);
	}

	public static MessageBoxContent fetchUserNotices(String userId, String token, int page) {
		return get("notice/list", MessageBoxContent.class, "user_id", userId, "token", token, "page", String.valueOf(page));
	}

	public static MessageBoxContent pullNotices(String userId, String token, String lastMsgTime, String types) {
		return get("notice/pull", MessageBoxContent.class, "user_id", userId, "token", token, "microtime", lastMsgTime,
				"types", types);
	}

	public static BaseContent cleanNotices(String userId, String token) {
		return post("notice/clean", BaseContent.class, "user_id", userId, "token", token);
	}

	public static BaseContent markNoticesRead(String userId, String token, ArrayList<MessageBoxItemContent> items) {
		return post("notice/read", BaseContent.class, "user_id", userId, "token", token, "ids", ids(items));
	}

	public static BaseContent deleteNotices(String userId, String token, ArrayList<MessageBoxItemContent> items) {
		return post("notice/delete", BaseContent.class, "user_id", userId, "token", token, "ids", ids(items));
	}

	public static BaseContent markAllNoticesRead(String userId, String token) {
		return post("notice/read_all", BaseContent.class, "user_id", userId, "token", token);
	}

	/** Uploads the picture as multipart; the handler gets the percentage sent as message what. */
	public static AddPicResultContent uploadPicture(String userId, String token, String actId, String picPath,
			String comment, Handler progress) {
		// A HashMap keeps no field order; a null comment is sent as an empty memo, while other
		// nulls are put as they are.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("token", token);
		params.put("act_id", actId);
		params.put("memo", comment == null ? "" : comment);
		// The reply goes through parseJson, so a null reply gives null; unlike get and post, no
		// try block wraps this call, so any runtime exception from the upload reaches the caller.
		return parseJson(HttpHelper.uploadFileWithProgress(base() + "item/upload", picPath, "image/jpeg", params,
				progress, true), AddPicResultContent.class);
	}

	public static LastestVersionContent fetchLatestVersion(int versionCode) {
		return get("version/latest", LastestVersionContent.class, "version_code", String.valueOf(versionCode));
	}

	public static UserLoginContent fetchUserByThirdAccount(String type, String token, String secret) {
		return post("user/third_login", UserLoginContent.class, "type", type, "open_token", token, "open_secret", secret);
	}

	/**
	 * Takes the same fields as fetchUserByThirdAccount plus the signed-in user's id and token.
	 */
	public static UserLoginContent updateOpenToken(String userId, String token, String type, String openToken,
			String openSecret) {
		return post("user/bind", UserLoginContent.class, "user_id", userId, "token", token, "type", type,
				"open_token", openToken, "open_secret", openSecret);
	}

	/** QQ's open id of an access token, or null. */
	public static String fetchOpenId(String accessToken) {
		// Returns null both when the request fails and when the reply lacks openid.
		OpenIdContent reply = get("oauth/qq/me", OpenIdContent.class, "access_token", accessToken);
		return reply == null ? null : reply.openid;
	}

	/**
	 * Gson fills openid by field name, even though the field is package-private and the class is
	 * private.
	 */
	private static class OpenIdContent extends BaseContent {
		String openid;
	}

	public static RenRenAccessTokenContent fetchRenrenToken(String code) {
		return get("oauth/renren/token", RenRenAccessTokenContent.class, "code", code, "grant_type", "authorization_code");
	}

	public static GeoCodeAddressList fetchGeocode(float latitude, float longitude) {
		// The floats are joined as text, e.g. 31.2 and 121.5 give "31.2,121.5", and get then
		// encodes the comma as %2C.
		return get("geocode", GeoCodeAddressList.class, "latlng", latitude + "," + longitude);
	}

	/**
	 * The forecast and current-weather calls share the city code but use separate endpoints and
	 * parse into different reply types.
	 */
	public static WeatherContent fetchWeather(String cityCode) {
		return get("weather/forecast", WeatherContent.class, "city", cityCode);
	}

	public static WeatherSimpleContent fetchSkWeather(String cityCode) {
		return get("weather/sk", WeatherSimpleContent.class, "city", cityCode);
	}

	/** Reports the phone's number and carrier. */
	public static BaseContent sendPhoneCode() {
		// A fresh PhoneInfo is built from the application context on each call, and post sends any
		// null value from it as an empty string.
		PhoneInfo info = new PhoneInfo(IKanApplication.appContext);
		return post("phone/code", BaseContent.class, "phone", info.getPhoneNumber(), "carrier", info.getCarrierName());
	}
}
