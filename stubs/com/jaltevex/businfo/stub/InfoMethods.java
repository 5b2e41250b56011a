/*
 * Part of the stand-in backend (see StubServer): the methods of the app's 资讯：新闻、文章、评论、图片、视频、专题.
 */
package com.jaltevex.businfo.stub;

import com.jaltevex.businfo.stub.StubServer.Req;

import org.json.JSONObject;

public class InfoMethods {
}
