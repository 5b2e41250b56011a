/*
 * Part of the stand-in backend (see StubServer): the methods of the app's 专题内容、话题和商社信息的发布与管理.
 */
package com.jaltevex.businfo.stub;

import com.jaltevex.businfo.stub.StubServer.Req;

import org.json.JSONObject;

public class TopicMethods {
}
