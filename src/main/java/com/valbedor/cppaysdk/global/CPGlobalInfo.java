/*
 * Holds one payment's state as static fields that any code in the process reads and writes
 * directly: order fields, terminal fields, config fields and what the server sends back. Since
 * each value has a single static slot, only one payment can be held at a time, and init() clears
 * the per-payment values before a new one starts.
 */
package com.valbedor.cppaysdk.global;

/**
 * 支付过程中的全局信息
 */
public class CPGlobalInfo {
	public static final String pluginVersion = "1.0.0";
	public static final String protocolVersion = "1.0.0";

	// 订单信息
	public static String merId = "";
	public static String merOrderNo = "";
	public static String tranDate = "";
	public static String tranTime = "";
	public static String orderAmt = "";
	public static String merBgUrl = "";
	public static String remoteAddr = "";
	public static String riskData = "";
	public static String signature = "";
	public static String orderInfo = "";
	public static String mode = "";
	public static boolean isProduction = false;

	// 终端信息
	public static String terminalModel = "";
	public static String terminalOs = "";
	public static String terminalPhysicalNo = "";

	// 配置信息
	public static String configId = "";
	public static String publicKey = "";
	public static String sessionKeyText = "";

	// 服务器返回信息
	public static String pluginSerialNo = "";
	public static String merchantId = "";
	public static String tn = "";
	/**
	 * These two start as null, not as an empty string like the other fields, until the server
	 * sends a config.
	 */
	public static String pendingConfig = null;// 服务器下发的配置文件
	public static String pendingConfigHash = null;// 配置文件hash

	/**
	 * Order, session and server fields go back to empty strings, the two pending-config fields to
	 * null and isProduction to false. The terminal fields, configId and publicKey keep their
	 * values from one payment to the next.
	 */
	public static void init() {
		merId = "";
		merOrderNo = "";
		tranDate = "";
		tranTime = "";
		orderAmt = "";
		merBgUrl = "";
		remoteAddr = "";
		riskData = "";
		signature = "";
		orderInfo = "";
		mode = "";
		isProduction = false;
		sessionKeyText = "";
		pluginSerialNo = "";
		merchantId = "";
		tn = "";
		pendingConfig = null;
		pendingConfigHash = null;
	}
}
