/*
 * Second stage of the flow, started by InitTask. It builds and signs an MPOrder.Req message
 * carrying CPGlobalInfo.orderInfo and posts it to serverUrl plus /mcpServer. It polls the shared
 * netResult as InitTask does, but with a longer limit. On a 0000 reply it sends the parsed TN to
 * the caller's Handler as a Message; every other outcome goes to Utils.returnResult.
 */
package com.valbedor.cppaysdk.other;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valbedor.cppaysdk.global.AsyGlobalInfo;
import com.valbedor.cppaysdk.global.CPGlobalInfo;
import com.valbedor.cppaysdk.util.LogUtils;
import com.valbedor.cppaysdk.util.Utils;
import com.valbedor.cppaysdk.xml.XMLData;
import com.valbedor.cppaysdk.xml.XMLParser;

import java.io.StringReader;

/**
 * 订单验证任务
 */
public class OrderVerifyTask extends AsyncTask {
	String requestXml = "";
	Activity activity;
	Handler handler;
	/**
	 * Static and set in requestOrder; handleResult reads its TN after a 0000 result.
	 */
	public static XMLData.UPOrderData orderData;

	public OrderVerifyTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;

		// Here the version attribute and osVersion are fixed literals, not CPGlobalInfo fields.
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<CpPay application=\"MPOrder.Req\" version=\""
				+ "20161209" + "\" pluginVersion=\""
				+ CPGlobalInfo.pluginVersion + "\" terminalModel=\"" + CPGlobalInfo.terminalModel
				+ "\" terminalOs=\"" + CPGlobalInfo.terminalOs + "\" pluginSerialNo=\""
				+ CPGlobalInfo.pluginSerialNo + "\" terminalPhysicalNo=\""
				+ CPGlobalInfo.terminalPhysicalNo + "\">" + "<osVersion>"
				+ "20161209" + "</osVersion>" + "<orderInfo>"
				+ CPGlobalInfo.orderInfo + "</orderInfo>" + "</CpPay>";
		try {
			LogUtils.i("MPorder请求内容reqContent=[" + requestXml + "]");
			// Newlines are removed from the signed body. If signing throws, the unsigned XML is
			// kept.
			requestXml = Utils.buildRequestSign(requestXml).replaceAll("\\n", "");
			LogUtils.i("MPorder加密后的请求内容reqContent=[" + requestXml + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((XMLData.XmlResult) result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestOrder((Integer[]) params);
	}

	protected XMLData.XmlResult requestOrder(Integer... params) {
		HttpTask httpTask = Utils.createHttpTask(AsyGlobalInfo.serverUrl+"/mcpServer", requestXml);
		// 提交请求
		AsyGlobalInfo.connector = new TaskExecutor(activity);
		AsyGlobalInfo.currentRequest = httpTask;
		AsyGlobalInfo.connector.submit(httpTask);
		// 处理返回结果
		int i = 0;

		// The loop breaks once i exceeds 300: up to 301 sleeps of 300 ms, about 90.3 seconds.
		while (AsyGlobalInfo.netResult == null) {
			if (AsyGlobalInfo.currentRequest == null) {
				// 用户抛弃请求
				AsyGlobalInfo.currentRequest = null;
				return null;
			} else if (i > 300) {
				break;
			}

			try {
				i++;
				// 通过线程等待后继续查询
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (AsyGlobalInfo.netResult == null) {
			// 代表查询超时或异常
			return null;
		}

		if (AsyGlobalInfo.netResult != null) {
			LogUtils.i("MUPorder返回结果netResult=["
					+ AsyGlobalInfo.netResult + "]");
			// 判断网络返回报文正确性
			if (!Utils.checkResponse(AsyGlobalInfo.netResult)) {
				AsyGlobalInfo.netResult = null;
				LogUtils.i("AsyGlobalInfo.respDesc = ["
						+ AsyGlobalInfo.respDesc + "]");
				// 网络返回报文错误
				return new XMLData().new XmlResult();
			}
		}

		LogUtils.i("解析后=[" + AsyGlobalInfo.netResult + "]");
		// 报文格式正确则开始解析
		XMLParser xmlParser = new XMLParser();
		// A parse exception returns null here, so handleResult reports it as CODE_TIME_OUT.
		try {
			xmlParser.setParseType(2);
			xmlParser.parse(new StringReader(AsyGlobalInfo.netResult));
			orderData = xmlParser.getUPOrderData();
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}

		return xmlParser.getResult();
	}

	protected void handleResult(XMLData.XmlResult result) {
		AsyGlobalInfo.netResult = null;
		if (result == null) {
			// 出现错误信息
			if (!activity.isFinishing()) {// 判断activity是否存
				Utils.returnResult(
						activity,
						AsyGlobalInfo.CODE_TIME_OUT,
						"网络链接超时",
						"");
			}
		} else if (result.getRespCode() == null || result.getRespCode().equals("")) {
			if (AsyGlobalInfo.respCode != null
					&& !AsyGlobalInfo.respCode.equals("")) {
				// 订单有响应码，设置各个返回码
				if (!activity.isFinishing()) {// 判断activity是否存
					Utils.returnResult(activity, AsyGlobalInfo.respCode,
							AsyGlobalInfo.respDesc, "");
				}
			} else {
				// respCode为空，返回订单报文解析失败
				if (!activity.isFinishing()) {// 判断activity是否存
					Utils.returnResult(activity, "9803", "订单验证报文解析失败", "");
				}
			}
		} else {
			// Non-0000 codes stop here. On 0000, orderData must already hold the result of this
			// run's parse.
			if (!result.getRespCode().equals("0000")) {
				// 存在错误响应码
				Utils.returnResult(activity, result.getRespCode(), "订单验证失败，"
						+ result.getRespDesc(), "");
				return;
			}
			
				String tn = orderData.getTN();
				LogUtils.i("=========tn2=========" + tn);
				// obtainMessage leaves what at 0. The TN string travels in obj and is handled on
				// the Handler's thread.
				Message msg = handler.obtainMessage();
				msg.obj = tn;
				handler.sendMessage(msg);
		}
	}
}
