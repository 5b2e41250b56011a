/*
 * Part of the stand-in backend (see StubServer): the methods of the app's 会员：注册、登录、会员资料、公司信息、密码.
 */
package com.jaltevex.businfo.stub;

import java.util.List;

import com.jaltevex.businfo.stub.StubServer.Req;

import org.json.JSONObject;

public class MemberMethods {

	/** 会员资料中总会返回的项（会员中心逐项读取），没有时为空 */
	static final String[] MEMBER_KEYS = { "attentionNum", "comAdd", "comBusiness", "comIndustry", "comLink", "comName",
			"comOffice", "comPost", "comType", "email", "fansNum", "msgNum", "nickName", "sex", "userIcon", "userId", "vip" };

	/** 公司信息：应用发送的参数名 -> 服务器保存并由 getMemberInfo 返回的名称 */
	static final String[][] COM_KEYS = { { "comName", "comName" }, { "comAdd", "comAdd" },
			{ "comIndustry", "comIndustry" }, { "comType", "comType" }, { "comWork", "comBusiness" },
			{ "comInfo", "comDescription" }, { "linkName", "linkName" }, { "linkPhone", "linkPhone" },
			{ "linkTel", "linkTel" }, { "linkFax", "linkFax" }, { "comSite", "comSite" } };

	private static JSONObject member(StubServer s, String field, String value) {
		List<JSONObject> found = s.rows("members", field, value);
		return value == null || found.isEmpty() ? null : found.get(0);
	}

	/** 注册：userName、passWord（MD5）、sex 原样，nickName 为 UTF-8 URL 编码；用户名已存在时拒绝 */
	public static JSONObject doRegister(StubServer s, Req r) throws Exception {
		String userName = r.get("userName", "").trim();
		String passWord = r.get("passWord", "");
		if ("".equals(userName) || "".equals(passWord)) {
			return StubServer.fail("用户名和密码不能为空");
		}
		if (member(s, "userName", userName) != null) {
			return StubServer.fail("用户名“" + userName + "”已被注册");
		}
		JSONObject m = new JSONObject().put("userId", s.newId()).put("userName", userName).put("passWord", passWord)
				.put("nickName", r.decoded("nickName", "UTF-8")).put("sex", r.get("sex", "")).put("userIcon", "")
				.put("vip", "0").put("attentionNum", "0").put("fansNum", "0").put("msgNum", "0");
		s.data.getJSONArray("members").put(m);
		return StubServer.success();
	}

	/** 登录：userName 原样，passWord 为 MD5 */
	public static JSONObject doLogin(StubServer s, Req r) throws Exception {
		JSONObject m = member(s, "userName", r.get("userName", null));
		if (m == null || !m.optString("passWord").equals(r.get("passWord", ""))) {
			return StubServer.fail("用户名或密码错误");
		}
		return StubServer.success().put("userId", m.getString("userId")).put("nickName", m.optString("nickName"))
				.put("userImg", m.optString("userIcon"));
	}

	/** 会员资料：getContentRsp 带会员中心读取的各项，以及已填写的其他公司信息 */
	public static JSONObject getMemberInfo(StubServer s, Req r) throws Exception {
		JSONObject m = member(s, "userId", r.get("userId", null));
		if (m == null) {
			return StubServer.fail("用户不存在");
		}
		JSONObject info = new JSONObject(m.toString());
		info.remove("passWord");
		for (String key : MEMBER_KEYS) {
			info.put(key, m.optString(key));
		}
		return StubServer.success().put("getContentRsp", info);
	}

	/** 修改个人信息：nickName、job、post 为 UTF-8 URL 编码；带上传的 userIcon 文件时保存其地址为头像 */
	public static JSONObject updateMemberInfo(StubServer s, Req r) throws Exception {
		JSONObject m = member(s, "userId", r.get("userId", null));
		if (m == null) {
			return StubServer.fail("用户不存在");
		}
		m.put("nickName", r.decoded("nickName", "UTF-8")).put("sex", r.get("sex", m.optString("sex")))
				.put("comOffice", r.decoded("job", "UTF-8")).put("comPost", r.decoded("post", "UTF-8"));
		List<String> icon = r.files.get("userIcon");
		if (icon != null && !icon.isEmpty()) {
			m.put("userIcon", icon.get(icon.size() - 1));
		}
		return StubServer.success();
	}

	/** 修改公司信息：各项为 UTF-8 URL 编码，按服务器的名称保存 */
	public static JSONObject doComInfo(StubServer s, Req r) throws Exception {
		JSONObject m = member(s, "userId", r.get("userId", null));
		if (m == null) {
			return StubServer.fail("用户不存在");
		}
		for (String[] key : COM_KEYS) {
			String v = r.decoded(key[0], "UTF-8");
			if (v != null) {
				m.put(key[1], v);
			}
		}
		return StubServer.success();
	}

	/** 修改密码：pwd 为原密码的 MD5，newPwd 为新密码的 MD5 */
	public static JSONObject doUpdatePwd(StubServer s, Req r) throws Exception {
		JSONObject m = member(s, "userId", r.get("userId", null));
		if (m == null) {
			return StubServer.fail("用户不存在");
		}
		if (!m.optString("passWord").equals(r.get("pwd", ""))) {
			return StubServer.fail("原密码不正确");
		}
		m.put("passWord", r.get("newPwd", ""));
		return StubServer.success();
	}
}
