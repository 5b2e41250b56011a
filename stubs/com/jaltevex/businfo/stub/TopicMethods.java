/*
 * Part of the stand-in backend (see StubServer): the methods of the app's 专题内容、话题和商社信息的发布与管理.
 */
package com.jaltevex.businfo.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import com.jaltevex.businfo.stub.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicMethods {

	/**
	 * 专题或展会的栏目（topicParts 中 typeId、listId 相符的各项），每个栏目带其文章：articleIds 指向 news 中的
	 * 文章，标题和日期取自文章本身
	 */
	public static JSONObject getTopicList(StubServer s, Req r) throws Exception {
		String listId = r.get("listId", "");
		if ("".equals(listId)) {
			return StubServer.fail("缺少专题编号listId");
		}
		JSONArray list = new JSONArray();
		for (JSONObject part : s.rows("topicParts", "typeId", r.get("typeId", ""))) {
			if (!listId.equals(part.optString("listId"))) {
				continue;
			}
			JSONArray articles = new JSONArray();
			JSONArray ids = part.getJSONArray("articleIds");
			for (int i = 0; i < ids.length(); i++) {
				for (JSONObject news : s.rows("news", "ListId", ids.getString(i))) {
					articles.put(new JSONObject().put("ListId", news.getString("ListId"))
							.put("listTitle", news.optString("listTitle")).put("listDate", news.optString("listDate")));
				}
			}
			list.put(new JSONObject().put("listTitle", part.getString("listTitle")).put("getList", articles));
		}
		return StubServer.success().put("getListRsp", list);
	}

	/**
	 * 话题（typeId 0）或商社信息（typeId 1），新的在前。type：default 全部，reply 有回复的（回复多的在前），vip 会员发布的，
	 * factor 标题或内容含 keyword 的；userId 不为 "0" 时只列此用户发布的
	 */
	public static JSONObject getMsgList(StubServer s, Req r) throws Exception {
		String typeId = r.get("typeId", "");
		if (!"0".equals(typeId) && !"1".equals(typeId)) {
			return StubServer.fail("未知的信息类型：" + typeId);
		}
		String type = r.get("type", "default");
		String keyword = r.decoded("keyword", "UTF-8");
		keyword = keyword == null ? "" : keyword.trim();
		if ("factor".equals(type) && "".equals(keyword)) {
			return StubServer.fail("关键字不能为空");
		}
		String userId = r.get("userId", "0");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : s.rows("messages", "typeId", typeId)) {
			if (!"0".equals(userId) && !"".equals(userId) && !userId.equals(o.optString("userId"))) {
				continue;
			}
			if ("reply".equals(type) && o.optInt("discussNum", 0) == 0) {
				continue;
			}
			if ("vip".equals(type) && !"true".equals(o.optString("vip"))) {
				continue;
			}
			if (!"".equals(keyword) && !o.optString("listTitle").contains(keyword)
					&& !o.optString("listText").contains(keyword)) {
				continue;
			}
			rows.add(o);
		}
		final boolean byReplies = "reply".equals(type);
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if (byReplies && a.optInt("discussNum", 0) != b.optInt("discussNum", 0)) {
					return b.optInt("discussNum", 0) - a.optInt("discussNum", 0);
				}
				int c = b.optString("listDate").compareTo(a.optString("listDate"));
				return c != 0 ? c : b.optInt("ListId", 0) - a.optInt("ListId", 0);
			}
		});
		return StubServer.page(rows, r);
	}

	/**
	 * 发布话题（typeId "0"）或商社信息（typeId "1"），title、text 由应用以 UTF-8 做过 URL 编码；不带 typeId 的是意见反馈
	 * （userId、text、email 都做过编码），也存入 messages，但不在任何列表中出现
	 */
	public static JSONObject doPubMsg(StubServer s, Req r) throws Exception {
		String typeId = r.get("typeId", null);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		if (typeId == null) {
			String text = r.decoded("text", "UTF-8");
			if (text == null || "".equals(text.trim())) {
				return StubServer.fail("反馈内容不能为空");
			}
			String email = r.decoded("email", "UTF-8");
			s.data.getJSONArray("messages").put(new JSONObject().put("ListId", s.newId())
					.put("userId", r.decoded("userId", "UTF-8")).put("listText", text)
					.put("email", email == null ? "" : email).put("listDate", now));
			return StubServer.success();
		}
		if (!"0".equals(typeId) && !"1".equals(typeId)) {
			return StubServer.fail("未知的信息类型：" + typeId);
		}
		List<JSONObject> members = s.rows("members", "userId", r.get("userId", ""));
		if (members.isEmpty()) {
			return StubServer.fail("用户不存在，请重新登录");
		}
		String title = r.decoded("title", "UTF-8");
		String text = r.decoded("text", "UTF-8");
		if (title == null || text == null || "".equals(title.trim()) || "".equals(text.trim())) {
			return StubServer.fail("标题和内容不能为空");
		}
		JSONObject member = members.get(0);
		// 会员资料中 vip 为 "1"（或 "true"）的是会员，列表中写作 "true"/"false"
		boolean vip = "1".equals(member.optString("vip")) || "true".equals(member.optString("vip"));
		String id = s.newId();
		s.data.getJSONArray("messages").put(new JSONObject().put("ListId", id).put("typeId", typeId)
				.put("userId", member.getString("userId")).put("nickName", member.optString("nickName"))
				.put("userIcon", member.optString("userIcon")).put("vip", String.valueOf(vip))
				.put("listTitle", title).put("listText", text).put("listDate", now).put("discussNum", "0")
				.put("imgurl", "").put("videourl", "").put("thumburl", "").put("forwarding", "false")
				.put("forwardingNum", "0"));
		return StubServer.success().put("ListId", id);
	}

	/** 删除 articleId（逗号分隔）所列的信息；只能删除 userId 本人发布的，有一条不是则一条也不删 */
	public static JSONObject delMsg(StubServer s, Req r) throws Exception {
		String userId = r.get("userId", "");
		String[] ids = r.get("articleId", "").split(",");
		JSONArray messages = s.data.getJSONArray("messages");
		TreeSet<Integer> found = new TreeSet<Integer>(Collections.reverseOrder());
		for (String id : ids) {
			int index = -1;
			for (int i = 0; i < messages.length(); i++) {
				if (id.trim().equals(messages.getJSONObject(i).optString("ListId"))
						&& messages.getJSONObject(i).has("typeId")) {
					index = i;
				}
			}
			if (index < 0) {
				return StubServer.fail("信息不存在：" + id);
			}
			if (!userId.equals(messages.getJSONObject(index).optString("userId"))) {
				return StubServer.fail("只能删除自己发布的信息");
			}
			found.add(index);
		}
		for (int index : found) {
			messages.remove(index);
		}
		return StubServer.success();
	}
}
