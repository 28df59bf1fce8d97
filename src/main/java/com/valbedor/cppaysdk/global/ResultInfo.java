/*
 * Response code, description and order info live in static fields, so the instance getters and
 * setters on every ResultInfo object read and write the same shared values.
 */
package com.valbedor.cppaysdk.global;

/**
 * 结果信息
 */
public class ResultInfo {
	public static String respCode = "";
	public static String respDesc = "";
	public static String orderInfo = "";

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		ResultInfo.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		ResultInfo.respDesc = respDesc;
	}

	public static String getOrderInfo() {
		return orderInfo;
	}

	public static void setOrderInfo(String orderInfo) {
		ResultInfo.orderInfo = orderInfo;
	}

}
