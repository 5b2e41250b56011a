/*
 * Part of the stand-in backend (see StubServer): the methods of the app's 会员：注册、登录、会员资料、公司信息、密码.
 */
package com.jaltevex.businfo.stub;

import com.jaltevex.businfo.stub.StubServer.Req;

import org.json.JSONObject;

public class MemberMethods {
}
