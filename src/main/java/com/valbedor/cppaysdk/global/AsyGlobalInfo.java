/*
 * Process-wide static state shared by the request tasks: the base URL they post to, the in-flight
 * HttpTask and its executor, and the volatile netResult slot that each task polls from its worker
 * thread. A task publishes currentRequest before it submits the request, and setting
 * currentRequest to null makes a waiting task stop and return null.
 */
package com.valbedor.cppaysdk.global;

import com.valbedor.cppaysdk.other.HttpTask;
import com.valbedor.cppaysdk.other.TaskExecutor;

public class AsyGlobalInfo {
	public static String mobileBaseUrl = "https://mobile.payment.example/PayWeb";
	public static String primaryIpUrl = "https://203.0.113.10/PayWeb";
	public static String backupIpUrl = "https://203.0.113.11/PayWeb";
	public static String serverUrl = "";
	/**
	 * Volatile so a null written by another thread is seen by the polling loops, which then stop
	 * waiting.
	 */
	public static volatile HttpTask currentRequest = null;// 当前请求
	public static TaskExecutor connector;
	public static byte pollState = 0;
	public static String sessionCookie = "";
	public static String sessionId = "";
	public static volatile String netResult = null;// 网络请求结果
	public static String respCode = "";
	public static String respDesc = "";
	public static final String CODE_TIME_OUT = "9801";
	public static int maxRetryCount = 20;
	public static boolean paymentInProgress = false;
	public static boolean enabled = true;
	public static String lastError = "";
	public static boolean logEnabled = false;
	public static boolean isRunning = false;

	/**
	 * Leaves mobileBaseUrl, primaryIpUrl, backupIpUrl and serverUrl as they are. Every other
	 * non-final field goes back to the value it is declared with.
	 */
	public static void reset() {
		sessionId = "";
		sessionCookie = "";
		netResult = null;
		currentRequest = null;
		pollState = 0;
		respCode = "";
		respDesc = "";
		paymentInProgress = false;
		enabled = true;
		connector = null;
		maxRetryCount = 20;
		lastError = "";
		logEnabled = false;
		isRunning = false;
	}
}
