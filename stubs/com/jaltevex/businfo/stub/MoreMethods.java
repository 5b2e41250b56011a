/*
 * Part of the stand-in backend (see StubServer): the methods of the app's 更多：推送、反馈、关于我们、搜索.
 */
package com.jaltevex.businfo.stub;

import com.jaltevex.businfo.stub.StubServer.Req;

import org.json.JSONObject;

public class MoreMethods {
}
