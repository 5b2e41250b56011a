/*
 * Part of the stand-in backend (see StubServer): the methods of the app's 资讯：新闻、文章、评论、图片、视频、专题.
 */
package com.jaltevex.businfo.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.jaltevex.businfo.stub.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoMethods {

	/** 新闻分类（资讯页的滑动菜单） */
	public static JSONObject getNewsClassList(StubServer s, Req r) throws Exception {
		return StubServer.success().put("getClassRsp", new JSONArray(s.rows("newsClasses", null, null)));
	}

	/**
	 * news 中 typeId 相符的文章（1 新闻、2 视频、3 图片、4 专题、6 展会），classId 不为空时只取该分类，按 page、size 分页；
	 * 每行带列表所读的字段和评论数 replyPost
	 */
	public static JSONObject getNewsList(StubServer s, Req r) throws Exception {
		String typeId = r.get("typeId", "");
		if ("".equals(typeId)) {
			return StubServer.fail("缺少 typeId");
		}
		String classId = r.get("classId", "");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : s.rows("news", "typeId", typeId)) {
			if ("".equals(classId) || classId.equals(o.optString("classId"))) {
				rows.add(new JSONObject().put("ListId", o.getString("ListId")).put("typeId", typeId)
						.put("classId", o.optString("classId")).put("listTitle", o.optString("listTitle"))
						.put("description", o.optString("description")).put("imgurl", o.optString("imgurl"))
						.put("listDate", o.optString("listDate")).put("author", o.optString("author"))
						.put("replyPost", String.valueOf(s.rows("discuss", "articleId", o.getString("ListId")).size())));
			}
		}
		return StubServer.page(rows, r);
	}

	/** 视频页的轮显广告：infoAds 中 typeId、classId 相符的各项 */
	public static JSONObject getInfoAdList(StubServer s, Req r) throws Exception {
		String classId = r.get("classId", "");
		JSONArray list = new JSONArray();
		for (JSONObject o : s.rows("infoAds", "typeId", r.get("typeId", ""))) {
			if ("".equals(classId) || classId.equals(o.optString("classId"))) {
				list.put(o);
			}
		}
		return StubServer.success().put("getListRsp", list);
	}

	/** 任一文章的内容（按 articleId），带图片 listImg、视频 videoRsp 和评论数 replyPost */
	public static JSONObject getContentInfo(StubServer s, Req r) throws Exception {
		String articleId = r.get("articleId", "");
		List<JSONObject> found = s.rows("news", "ListId", articleId);
		if (found.isEmpty()) {
			return StubServer.fail("文章不存在：" + articleId);
		}
		JSONObject o = found.get(0);
		JSONObject video = o.optJSONObject("videoRsp");
		JSONObject content = new JSONObject().put("articleId", articleId).put("articleTitle", o.optString("listTitle"))
				.put("content", o.optString("content")).put("pubDate", o.optString("listDate"))
				.put("resource", o.optString("resource")).put("linkUrl", o.optString("linkUrl"))
				.put("replyPost", String.valueOf(s.rows("discuss", "articleId", articleId).size()))
				.put("listImg", o.has("listImg") ? o.getJSONArray("listImg") : new JSONArray())
				.put("videoRsp", video == null ? new JSONObject() : video);
		return StubServer.success().put("getContentRsp", content);
	}

	/** 一篇文章的评论，新的在前，按 page、size 分页 */
	public static JSONObject getDiscussList(StubServer s, Req r) throws Exception {
		List<JSONObject> rows = s.rows("discuss", "articleId", r.get("articleId", ""));
		Collections.reverse(rows);
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("listDate").compareTo(a.optString("listDate"));
			}
		});
		return StubServer.page(rows, r);
	}

	/**
	 * 发表评论。content 由应用做过 URL 编码：评论页（InfoPinglunActivity）用 UTF-8，资讯、图片、视频的内容页用 GBK，
	 * 其余参数相同，所以先按 UTF-8 解码，解出 ASCII、汉字和中文标点以外的字符时再按 GBK 解码。未登录（userId 0）记为匿名网友。
	 */
	public static JSONObject addDiscuss(StubServer s, Req r) throws Exception {
		String text = r.decoded("content", "UTF-8");
		if (text != null && !text.matches("[\\x00-\\x7F\\u3000-\\u303F\\u4E00-\\u9FFF\\uFF00-\\uFFEF]*")) {
			text = r.decoded("content", "GBK");
		}
		if (text == null || "".equals(text.trim())) {
			return StubServer.fail("评论内容不能为空");
		}
		String articleId = r.get("articleId", "");
		if (s.rows("news", "ListId", articleId).isEmpty()) {
			return StubServer.fail("文章不存在：" + articleId);
		}
		String userId = r.get("userId", "0");
		List<JSONObject> members = s.rows("members", "userId", userId);
		String userName = members.isEmpty() ? "匿名网友" : members.get(0).optString("nickName", "匿名网友");
		s.data.getJSONArray("discuss").put(new JSONObject().put("ListId", s.newId()).put("articleId", articleId)
				.put("typeId", r.get("typeId", "")).put("userId", userId).put("userName", userName).put("listText", text)
				.put("listDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return StubServer.success();
	}
}
