/*
 * Part of the stand-in backend (see StubServer): the methods of the app's 更多：推送、反馈、关于我们、搜索.
 */
package com.jaltevex.businfo.stub;

import java.util.ArrayList;
import java.util.List;

import com.jaltevex.businfo.stub.StubServer.Req;

import org.json.JSONObject;

public class MoreMethods {

	/**
	 * 推送：把 push 中该公司（comGroupId）还没推送过的最早一条消息的内容放在 content 里，并记为已推送；
	 * 没有新消息时 content 为空串。
	 */
	public static JSONObject getPush(StubServer s, Req r) throws Exception {
		for (JSONObject o : s.rows("push", "comGroupId", r.get("comGroupId", ""))) {
			if (!o.optBoolean("sent")) {
				o.put("sent", true);
				return StubServer.success().put("content", o.getString("content"));
			}
		}
		return StubServer.success().put("content", "");
	}

	/** 关于我们：公司名称、邮箱、电话、传真、地址和图片 */
	public static JSONObject doContactUs(StubServer s, Req r) throws Exception {
		return StubServer.success().put("getContentRsp", s.data.getJSONObject("contact"));
	}

	/**
	 * 搜索标题或描述中含关键字（应用以 UTF-8 编码）的内容：classId 1 商机（classTag 0 产品为供应和求购，
	 * 1 商品只看供应，2 商铺为供应和求购并附发布企业的网址 comUrl），2 企业（黄页），3 资讯（新闻文章）。
	 * order "vip" 时 VIP 在前，其余按日期从新到旧；page、size 分页。
	 */
	public static JSONObject getListSearch(StubServer s, Req r) throws Exception {
		String keyword = r.decoded("keyword", "UTF-8");
		if (keyword == null || keyword.trim().length() == 0) {
			return StubServer.fail("关键字不能为空");
		}
		keyword = keyword.trim();
		String classId = r.get("classId", "");
		String classTag = r.get("classTag", "0");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if ("1".equals(classId)) {
			rows.addAll(s.rows("business", "typeId", "1"));
			if (!"1".equals(classTag)) {
				rows.addAll(s.rows("business", "typeId", "2"));
			}
		} else if ("2".equals(classId)) {
			rows.addAll(s.rows("business", "typeId", "3"));
		} else if ("3".equals(classId)) {
			rows.addAll(s.rows("news", "typeId", "1"));
		} else {
			return StubServer.fail("未知的搜索类型：" + classId);
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : rows) {
			if (o.optString("listTitle").contains(keyword) || o.optString("description").contains(keyword)) {
				found.add(o);
			}
		}
		BusinessMethods.sortByOrder(found, r);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : found) {
			JSONObject item;
			if ("3".equals(classId)) {
				item = new JSONObject().put("ListId", o.getString("ListId")).put("address", o.optString("author"))
						.put("price", o.optString("listDate"));
			} else {
				item = new JSONObject().put("ListId", o.getString("articleId")).put("address", o.getString("address"))
						.put("price", o.getString("price"));
				if ("1".equals(classId) && "2".equals(classTag)) {
					item.put("comUrl", o.getString("linkUrl"));
				}
			}
			list.add(item.put("listTitle", o.getString("listTitle")).put("description", o.optString("description"))
					.put("imgurl", o.optString("imgurl")));
		}
		return StubServer.page(list, r);
	}
}
