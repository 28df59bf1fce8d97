/*
 * Runs the initialization request. The constructor builds and signs an Init.Req XML message from
 * CPGlobalInfo. The background step posts it to serverUrl plus /mcpServer and polls
 * AsyGlobalInfo.netResult until a reply arrives, the request is abandoned or the wait runs out; it
 * then parses the reply and stores legalData. On the UI thread, handleResult maps the outcome to a
 * returned result code. On 0000 it first checks a pending config by hash when there is one, then
 * starts an OrderVerifyTask with the same activity and handler.
 */
package com.valbedor.cppaysdk.other;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.valbedor.cppaysdk.activity.Initialize;
import com.valbedor.cppaysdk.global.AsyGlobalInfo;
import com.valbedor.cppaysdk.global.CPGlobalInfo;
import com.valbedor.cppaysdk.util.LogUtils;
import com.valbedor.cppaysdk.util.Utils;
import com.valbedor.cppaysdk.xml.XMLData;
import com.valbedor.cppaysdk.xml.XMLParser;

import java.io.StringReader;

/**
 * 初始化任务
 */
public class InitTask extends AsyncTask {
	String requestXml = "";
	Activity activity;
	/**
	 * Static, so the parsed legal data is still readable in handleResult, which uses it for the
	 * config hash check.
	 */
	public static XMLData.PluginLegalData legalData;
	Handler handler;

	public InitTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		// Every attribute is read from CPGlobalInfo when the task is constructed, so those values
		// must be set first. pluginVersion is also sent as configVersion.
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<CpPay application=\"Init.Req\" version=\""
				+ CPGlobalInfo.protocolVersion + "\" pluginVersion=\"" + CPGlobalInfo.pluginVersion
				+ "\" terminalModel=\"" + CPGlobalInfo.terminalModel + "\" terminalOs=\""
				+ CPGlobalInfo.terminalOs + "\" terminalPhysicalNo=\""
				+ CPGlobalInfo.terminalPhysicalNo + "\">" + "<configVersion>"
				+ CPGlobalInfo.pluginVersion + "</configVersion>" + "<merchantId>"
				+ CPGlobalInfo.merchantId + "</merchantId>" + "</CpPay>";
		// If signing throws, the error is only printed and the unsigned XML stays as the request
		// body.
		try {
			LogUtils.i("插件合法性请求内容reqContent=" + requestXml);
			requestXml = Utils.buildRequestSign(requestXml);
			LogUtils.i("插件合法性加密后的请求内容reqContent=[" + requestXml
					+ "]");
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
		// The cast succeeds only when execute was given an Integer array, for example new
		// Integer[0].
		return requestInit((Integer[]) params);
	}

	protected XMLData.XmlResult requestInit(Integer... params) {
		HttpTask httpTask = Utils.createHttpTask(AsyGlobalInfo.serverUrl+"/mcpServer", requestXml);
		// 提交请求
		AsyGlobalInfo.connector = new TaskExecutor(activity);
		// Publishing the task here is what lets other code abandon the wait by setting
		// currentRequest to null.
		AsyGlobalInfo.currentRequest = httpTask;
		AsyGlobalInfo.connector.submit(httpTask);
		// 处理返回结果
		int i = 0;

		// The counter is incremented before each 300 ms sleep and the loop breaks once i exceeds
		// 200. That allows 201 sleeps, about 60.3 seconds; an interrupted sleep still counts.
		while (AsyGlobalInfo.netResult == null) {
			if (AsyGlobalInfo.currentRequest == null) {
				// 用户抛弃请求
				AsyGlobalInfo.currentRequest = null;
				return null;
			} else if (i > 200) {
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

		// Null here means the loop ran out of attempts without a reply.
		if (AsyGlobalInfo.netResult == null) {
			// 代表查询超时或异常
			return null;
		}
		LogUtils.i("CPGlobalInfo.netResult=["
				+ AsyGlobalInfo.netResult + "]");

		if (AsyGlobalInfo.netResult.equals("")) {
			LogUtils.i("is kong");
		}
		// A reply rejected by checkResponse clears netResult and returns a freshly built XmlResult
		// instead of null. handleResult then treats it through its response-code branches rather
		// than as a timeout.
		if (AsyGlobalInfo.netResult != null) {
			LogUtils.i("插件合法性验证返回结果netResult=["
					+ AsyGlobalInfo.netResult + "]");
			// 判断网络返回报文正确性
			if (!Utils.checkResponse(AsyGlobalInfo.netResult)) {
				AsyGlobalInfo.netResult = null;
				// 代表网络返回报文有错误
				return new XMLData().new XmlResult();
			}
		}

		LogUtils.i("解析后=[" + AsyGlobalInfo.netResult + "]");
		// 报文格式正确则开始解析
		XMLParser xmlParser = new XMLParser();
		// Parse errors are only printed; legalData and the result then come from whatever the
		// parser holds.
		try {
			xmlParser.setParseType(1);
			xmlParser.parse(new StringReader(AsyGlobalInfo.netResult));
		} catch (Exception e) {
			e.printStackTrace();
		}

		legalData = xmlParser.getPluginLegalData();
		LogUtils.i("pluginLegalData json =[" + JSON.toJSONString(legalData)
				+ "]");

		return xmlParser.getResult();
	}

	protected void handleResult(XMLData.XmlResult result) {
		// netResult is cleared first, so the next task's loop, which waits while it is null, does
		// not pick up this reply.
		AsyGlobalInfo.netResult = null;
		// Null comes from a timeout or an abandoned request. It is reported as CODE_TIME_OUT, but
		// only while the activity is not finishing.
		if (result == null) {
			// 出现错误信息
			if (!activity.isFinishing()) {// 判断activity是否存
				Utils.returnResult(activity, AsyGlobalInfo.CODE_TIME_OUT,
						"网络连接超时",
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
				// respCode为空，返回初始化报文解析失败
				if (!activity.isFinishing()) {// 判断activity是否存
					Utils.returnResult(activity, "9803", "初始化报文解析失败", "");
				}
			}
		} 
		else {
			// Only 0000 moves on to order verification. Any other code is returned with the
			// server's description appended.
			if (result.getRespCode().equals("0000")) {
				// 插件合法性验证通过
				if (CPGlobalInfo.pendingConfig != null
						&& !CPGlobalInfo.pendingConfig.equals("")) {
					// 进行配置文件的验证

					String hashInput = legalData.getConfigFile().trim()
							+ CPGlobalInfo.terminalPhysicalNo;
					// The MD5 hex of the trimmed config file plus terminalPhysicalNo must equal
					// the trimmed hash from the server. Only then is the pending config stored; a
					// mismatch returns 9810.
					String actualHash = Utils.md5Hex(hashInput);
					String expectedHash = legalData.getConfigFileHash().trim();// 配置文件原始hash
	           
					boolean flag = actualHash.equals(expectedHash); // 判断hash是否一致

					LogUtils.i("flag=[" + flag + "]");
					if (flag) {
						Utils.storeEncryptedConfig(activity, CPGlobalInfo.pendingConfig);
						
							// Initialize.infoView is reached statically and must be set when this
							// runs.
							Initialize.infoView.setText("正在验证订单");
							new OrderVerifyTask(activity, handler)
									.execute(new Integer[0]);
							
						
							
							
					} else {
						// 配置文件验证未通过
						Utils.returnResult(activity, "9810", "配置文件验证失败", "");
					}
				} 
				else {
					
					Initialize.infoView.setText("正在验证订单");
					new OrderVerifyTask(activity,handler).execute(new Integer[0]);
					
					
				}
			} else {
				// 存在错误响应码
				Utils.returnResult(activity, result.getRespCode(),
						"初始化失败，" + result.getRespDesc(), "");
			}
		}
	}
}
