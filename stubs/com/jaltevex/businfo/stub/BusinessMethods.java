/*
 * Part of the stand-in backend (see StubServer): the methods of the app's 商机：供应、求购、黄页、展会、发布.
 */
package com.jaltevex.businfo.stub;

import com.jaltevex.businfo.stub.StubServer.Req;

import org.json.JSONObject;

public class BusinessMethods {
}
