/*
 * Part of the stand-in backend (see StubServer): the methods of the app's 商机：供应、求购、黄页、展会、发布.
 */
package com.jaltevex.businfo.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jaltevex.businfo.stub.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessMethods {

	/** 区域列表 */
	public static JSONObject getAreaList(StubServer s, Req r) throws Exception {
		return StubServer.success().put("getAreaRsp", new JSONArray(s.rows("areas", null, null)));
	}

	/** 行业分类列表 */
	public static JSONObject getClassList(StubServer s, Req r) throws Exception {
		return StubServer.success().put("getClassRsp", new JSONArray(s.rows("classes", null, null)));
	}

	/**
	 * 商机列表：typeId 1 供应、2 求购、3 黄页，0 或空为全部；userId 非空且非 "0" 时只取该会员的商机；
	 * simpleName 区域、classId 行业、keyword 标题或描述中的关键字、userType "1" 只看 VIP、showing "false" 只看有图、
	 * price 价格区间（如 "500元以下"、"500-2000元"、"2000元以上"，其余为不限）；order "vip" 时 VIP 在前，
	 * 其余按发布日期从新到旧。
	 */
	public static JSONObject getBusinessList(StubServer s, Req r) throws Exception {
		String typeId = r.get("typeId", "");
		String userId = r.get("userId", "");
		String simpleName = r.get("simpleName", "");
		String classId = r.get("classId", "");
		String keyword = r.decoded("keyword", "UTF-8");
		String price = r.decoded("price", "UTF-8");
		boolean vipOnly = "1".equals(r.get("userType", ""));
		boolean picsOnly = "false".equals(r.get("showing", ""));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : s.rows("business", null, null)) {
			if ((typeId.length() > 0 && !"0".equals(typeId) && !typeId.equals(o.optString("typeId")))
					|| (userId.length() > 0 && !"0".equals(userId) && !userId.equals(o.optString("userId")))
					|| (simpleName.length() > 0 && !simpleName.equals(o.optString("simpleName")))
					|| (classId.length() > 0 && !classId.equals(o.optString("classId")))
					|| (keyword != null && keyword.trim().length() > 0 && !o.optString("listTitle").contains(keyword.trim())
							&& !o.optString("description").contains(keyword.trim()))
					|| (vipOnly && !"vip".equals(o.optString("userType")))
					|| (picsOnly && o.getJSONArray("listImg").length() == 0)
					|| !inPriceRange(o.optString("price"), price)) {
				continue;
			}
			rows.add(o);
		}
		sortByOrder(rows, r);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : rows) {
			list.add(new JSONObject().put("ListId", o.getString("articleId")).put("listTitle", o.getString("listTitle"))
					.put("description", o.getString("description")).put("price", o.getString("price"))
					.put("address", o.getString("address")).put("listDate", o.getString("listDate"))
					.put("status", "true").put("imgurl", o.getString("imgurl")));
		}
		return StubServer.page(list, r);
	}

	/** price 落在 range 所说的区间里（range 为空或 "不限" 时总是） */
	static boolean inPriceRange(String price, String range) {
		if (range == null) {
			return true;
		}
		List<Double> bounds = new ArrayList<Double>();
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(range);
		while (m.find()) {
			bounds.add(Double.valueOf(m.group()));
		}
		if (bounds.isEmpty()) {
			return true;
		}
		double p;
		try {
			p = Double.parseDouble(price.trim());
		} catch (NumberFormatException e) {
			return false;
		}
		if (range.contains("以下")) {
			return p < bounds.get(0);
		} else if (range.contains("以上")) {
			return p >= bounds.get(0);
		}
		return bounds.size() > 1 && p >= bounds.get(0) && p <= bounds.get(1);
	}

	/** 一条商机（供应、求购或黄页）的详细内容 */
	public static JSONObject getBusinessInfo(StubServer s, Req r) throws Exception {
		List<JSONObject> found = s.rows("business", "articleId", r.get("articleId", ""));
		if (found.isEmpty()) {
			return StubServer.fail("商机不存在：" + r.get("articleId", ""));
		}
		JSONObject o = found.get(0);
		JSONObject c = new JSONObject();
		String[] keys = { "articleId", "articleTitle", "classId", "address", "comDescription", "companyName", "content",
				"deadLine", "linkMan", "num", "phone", "price", "tel", "userId", "userName", "linkUrl", "userType",
				"pubdate" };
		for (String k : keys) {
			c.put(k, o.getString(k));
		}
		c.put("listImg", o.getJSONArray("listImg"));
		return StubServer.success().put("getContentRsp", c);
	}

	/**
	 * 发布商机：classId 为类型（1 供应、2 求购），classType 为行业，area 为区域简称；文字由应用以 UTF-8 编码，
	 * 上传的图片（文件字段 userIcon）存为该商机的图片。
	 */
	public static JSONObject doPubBusiness(StubServer s, Req r) throws Exception {
		String userId = r.get("userId", "");
		if (userId.length() == 0) {
			return StubServer.fail("请先登录");
		}
		String typeId = r.get("classId", "");
		if (!"1".equals(typeId) && !"2".equals(typeId)) {
			return StubServer.fail("供应/求购必选一项");
		}
		String title = r.decoded("articleTitle", "UTF-8");
		if (title == null || title.trim().length() == 0) {
			return StubServer.fail("标题不能为空");
		}
		String userName = "";
		String userType = "default";
		for (JSONObject m : s.rows("members", "userId", userId)) {
			userName = m.optString("userName", "");
			userType = "1".equals(m.optString("userType")) || "vip".equals(m.optString("userType")) ? "vip" : "default";
		}
		String simpleName = r.decoded("area", "UTF-8");
		String areaName = "";
		for (JSONObject a : s.rows("areas", "simpleName", simpleName)) {
			areaName = a.getString("areaName");
		}
		JSONArray listImg = new JSONArray();
		List<String> pics = r.files.get("userIcon");
		for (int i = 0; pics != null && i < pics.size(); i++) {
			listImg.put(new JSONObject().put("imgurl", pics.get(i)));
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String content = r.decoded("articleContent", "UTF-8");
		String address = r.decoded("comAdd", "UTF-8");
		String phone = r.decoded("linkType", "UTF-8");
		JSONObject o = new JSONObject().put("articleId", s.newId()).put("typeId", typeId).put("listTitle", title)
				.put("articleTitle", title).put("description", content).put("content", content)
				.put("price", r.get("price", "")).put("num", r.get("num", "")).put("deadLine", today).put("pubdate", today)
				.put("listDate", today).put("address", address).put("simpleName", simpleName)
				.put("classId", r.decoded("classType", "UTF-8")).put("companyName", r.decoded("comName", "UTF-8"))
				.put("comDescription", areaName).put("linkMan", r.decoded("linkName", "UTF-8")).put("tel", phone)
				.put("phone", phone).put("linkUrl", address).put("userId", userId).put("userName", userName)
				.put("userType", userType).put("imgurl", pics == null ? "" : pics.get(0)).put("listImg", listImg);
		s.data.getJSONArray("business").put(o);
		return StubServer.success();
	}

	/** 删除会员自己的商机：articleId 为逗号分隔的多个 id */
	public static JSONObject doBusinessHandle(StubServer s, Req r) throws Exception {
		String userId = r.get("userId", "");
		if (userId.length() == 0) {
			return StubServer.fail("请先登录");
		}
		List<String> ids = new ArrayList<String>();
		for (String id : r.get("articleId", "").split(",")) {
			if (id.trim().length() > 0) {
				ids.add(id.trim());
			}
		}
		JSONArray all = s.data.getJSONArray("business");
		int deleted = 0;
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.getJSONObject(i);
			if (ids.contains(o.optString("articleId")) && userId.equals(o.optString("userId"))) {
				all.remove(i);
				deleted++;
			}
		}
		if (deleted == 0) {
			return StubServer.fail("没有可删除的商机");
		}
		return StubServer.success();
	}

	/** order 为 "vip" 时 VIP 在前，其余按日期从新到旧 */
	static void sortByOrder(List<JSONObject> rows, Req r) {
		final boolean vipFirst = "vip".equals(r.get("order", ""));
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if (vipFirst) {
					int va = "vip".equals(a.optString("userType")) ? 0 : 1;
					int vb = "vip".equals(b.optString("userType")) ? 0 : 1;
					if (va != vb) {
						return va - vb;
					}
				}
				return b.optString("listDate").compareTo(a.optString("listDate"));
			}
		});
	}
}
