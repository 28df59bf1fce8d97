/*
 * Requests the merchant signature for CPGlobalInfo.tn. It builds and signs an MUPSign.Req message,
 * posts it to serverUrl plus /mController!inlet.ac and polls the shared netResult. It then parses
 * the order info with parse type 6. On a 0000 reply it Base64-decodes that info and returns it
 * with code 0000 through Utils.returnResult. A timeout or parse failure maps to CODE_TIME_OUT, and
 * a rejected reply to AsyGlobalInfo.respCode or 9803.
 */
package com.valbedor.cppaysdk.other;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;

import com.valbedor.cppaysdk.global.AsyGlobalInfo;
import com.valbedor.cppaysdk.global.CPGlobalInfo;
import com.valbedor.cppaysdk.util.LogUtils;
import com.valbedor.cppaysdk.util.Utils;
import com.valbedor.cppaysdk.xml.XMLData;
import com.valbedor.cppaysdk.xml.XMLParser;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/**
 * 商户签名任务
 */
public class SignTask extends AsyncTask {
	String requestXml;
	Activity activity;
	/**
	 * Written by requestSign on the worker thread and read by handleResult on the UI thread.
	 * AsyncTask runs onPostExecute after doInBackground returns, which orders the two.
	 */
	String orderInfo;

	public SignTask(Activity activity) {
		this.activity = activity;
		// The TN comes from CPGlobalInfo.tn when the task is constructed, so it must be set before
		// the task is created.
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
				+ "<CpPay application=\"MUPSign.Req\" version=\"1.0.0\" pluginVersion=\""
				+ CPGlobalInfo.pluginVersion
				+ "\" terminalModel=\""
				+ CPGlobalInfo.terminalModel
				+ "\" terminalOs=\""
				+ CPGlobalInfo.terminalOs
				+ "\" pluginSerialNo=\""
				+ CPGlobalInfo.pluginSerialNo
				+ "\" terminalPhysicalNo=\""
				+ CPGlobalInfo.terminalPhysicalNo
				+ "\">"
				+ "<TN>"
				+ CPGlobalInfo.tn + "</TN>" + "</CpPay>";
		try {
			LogUtils.i("MUPSign请求内容reqContent=[" + requestXml
					+ "]");
			// Newlines are removed from the signed body. If signing throws, the unsigned XML is
			// kept.
			requestXml = Utils.buildRequestSign(requestXml).replaceAll(
					"\\n", "");
			LogUtils.i("MUPSign加密后的请求内容reqContent=["
					+ requestXml + "]");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((XMLData.XmlResult) result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestSign((Integer[]) params);
	}

	protected XMLData.XmlResult requestSign(Integer... params) {
		HttpTask httpTask = Utils.createHttpTask(AsyGlobalInfo.serverUrl+"/mController!inlet.ac", requestXml);
		// 提交请求
		AsyGlobalInfo.connector = new TaskExecutor(activity);
		AsyGlobalInfo.currentRequest = httpTask;
		AsyGlobalInfo.connector.submit(httpTask);
		// 处理返回结果
		int i = 0;
		// Same polling scheme as OrderVerifyTask: up to 301 sleeps of 300 ms, about 90.3 seconds.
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
			LogUtils.i("MUPSign返回结果netResult=["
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
		try {
			xmlParser.setParseType(6);
			xmlParser.parse(new StringReader(AsyGlobalInfo.netResult));
			// orderInfo is taken only after a successful parse; an exception returns null, which
			// is reported as a timeout.
			orderInfo = xmlParser.getOrderInfo();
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
				Utils.returnResult(activity, AsyGlobalInfo.CODE_TIME_OUT, "网络链接超时", "");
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
				// respCode为空，返回商户签名报文解析失败
				if (!activity.isFinishing()) {// 判断activity是否存
					Utils.returnResult(activity, "9803", "商户签名报文解析失败", "");
				}
			}
		} else {
			if (!result.getRespCode().equals("0000")) {
				// 存在错误响应码
				Utils.returnResult(activity, result.getRespCode(), "商户签名失败，"
						+ result.getRespDesc(), "");
				return;
			}

			LogUtils.i("orderInfo_resp=[" + orderInfo + "]");
			// The bytes are taken as UTF-8 for decoding. The decoded bytes become a String in the
			// platform default charset.
			try {
				// base64解码
				orderInfo = new String(Base64.decode(
						orderInfo.getBytes("utf-8"),
						Base64.DEFAULT));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Utils.returnResult(activity, "9806", "状态未知，请到后台查询！",
						orderInfo);
			}
			LogUtils.i("Base64解码后orderInfo_resp=[" + orderInfo
					+ "]");
			// The success result, with the decoded text as its order info, is sent only while the
			// activity is not finishing.
			if (!activity.isFinishing()) {
				Utils.returnResult(
						activity,
						"0000",
						"支付成功！",
						orderInfo);
			}
		}
	}
}
