/*
 * Takes a serialized order from the starting intent, copies its fields into static globals, picks
 * the server address and the UnionPay mode from the "mode" extra, and stores the order as one-line
 * Base64 JSON in CPGlobalInfo.orderInfo. Once merchant id and signature are found non-empty, it
 * records device data and starts InitTask with messageHandler, whose messages come back to
 * handleMessage. A non-empty string message is taken as a transaction number and launches the
 * UnionPay control, whose answer arrives in onActivityResult. tranMode links these steps: it is
 * set in onCreate and passed to startPay and verifyResult.
 */
package com.valbedor.cppaysdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Window;
import android.widget.TextView;

import com.valbedor.cppaysdk.bean.OrderInfo;
import com.valbedor.cppaysdk.global.AsyGlobalInfo;
import com.valbedor.cppaysdk.global.CPGlobalInfo;
import com.valbedor.cppaysdk.other.InitTask;
import com.valbedor.cppaysdk.other.SignTask;
import com.valbedor.cppaysdk.util.LogUtils;
import com.valbedor.cppaysdk.util.Utils;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Handler.Callback lets this activity receive the messages posted to messageHandler.
 */
public class Initialize extends Activity implements Handler.Callback {

	/* 获取handler结果 */
	private Handler messageHandler = null;
	/* 传给银联支付控件的环境参数 */
	private String tranMode = "01";

	/**
	 * Static, so the init_info view can be reached without a reference to this activity instance.
	 */
	public static TextView infoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come before the getResourceId calls, which look resources up under
		// Utils.packageName.
		Utils.setPackageName(getPackageName());
		setContentView(Utils.getResourceId(Utils.packageName, "layout", "valbedor_initialize_main"));
		// Created inside onCreate, so the handler uses the main looper and handleMessage runs on
		// the UI thread.
		messageHandler = new Handler(this);
		CPGlobalInfo.init();

		//获取页面控件
		infoView = findViewById(Utils.getResourceId(Utils.packageName, "id", "init_info"));
		// 接收订单信息
		OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");

		// 赋值给全局对象
		CPGlobalInfo.merId = orderInfo.getMerId().trim();
		// Each value is trimmed with no null check, so a null orderInfo, a null field or a missing
		// "mode" extra ends onCreate with a NullPointerException.
		CPGlobalInfo.merOrderNo = orderInfo.getMerOrderNo().trim();
		CPGlobalInfo.tranDate = orderInfo.getTranDate().trim();
		CPGlobalInfo.tranTime = orderInfo.getTranTime().trim();
		CPGlobalInfo.orderAmt = orderInfo.getOrderAmt().trim();
		CPGlobalInfo.merBgUrl = orderInfo.getMerBgUrl().trim();
		CPGlobalInfo.remoteAddr = orderInfo.getRemoteAddr().trim();
		CPGlobalInfo.riskData = orderInfo.getRiskData().trim();
		CPGlobalInfo.signature = orderInfo.getSignature().trim();
		CPGlobalInfo.mode = getIntent().getCharSequenceExtra("mode").toString().trim();


		System.out.println("mode ="+CPGlobalInfo.mode);

		// 根据mode选择请求地址和银联环境参数
		if (CPGlobalInfo.mode.equals("00")) {
			// "00" gives tranMode "00", production and mobileBaseUrl. "01" and "02" both give
			// tranMode "01" and differ only in server address. Any other mode leaves tranMode at
			// "01" and serverUrl and isProduction as they were.
			tranMode = "00";
			CPGlobalInfo.isProduction = true;
			System.out.println("===="+AsyGlobalInfo.mobileBaseUrl);
			AsyGlobalInfo.serverUrl = AsyGlobalInfo.mobileBaseUrl;
			System.out.println("===="+AsyGlobalInfo.serverUrl);
		} else if (CPGlobalInfo.mode.equals("01")) {
			tranMode = "01";
			CPGlobalInfo.isProduction = false;
			AsyGlobalInfo.serverUrl = AsyGlobalInfo.primaryIpUrl;
		} else if (CPGlobalInfo.mode.equals("02")) {
			tranMode = "01";
			CPGlobalInfo.isProduction = false;
			AsyGlobalInfo.serverUrl = AsyGlobalInfo.backupIpUrl;
		}

		LogUtils.i("请求地址httpURL=[" + AsyGlobalInfo.serverUrl + "]");

		// Keys match the OrderInfo field names. Optional fields are sent even when empty, since
		// OrderInfo defaults each field to "".
		JSONObject jsonObj = new JSONObject();
		try {
			// 基本参数
			jsonObj.put("Version", orderInfo.getVersion().trim());
			jsonObj.put("BusiType", orderInfo.getBusiType().trim());
			jsonObj.put("MerId", orderInfo.getMerId().trim());
			jsonObj.put("MerBgUrl", orderInfo.getMerBgUrl().trim());
			jsonObj.put("RemoteAddr", orderInfo.getRemoteAddr().trim());
			jsonObj.put("MerOrderNo", orderInfo.getMerOrderNo().trim());
			jsonObj.put("OrderAmt", orderInfo.getOrderAmt().trim());
			jsonObj.put("TranDate", orderInfo.getTranDate().trim());
			jsonObj.put("TranTime", orderInfo.getTranTime().trim());
			jsonObj.put("AccessType", orderInfo.getAccessType().trim());
			jsonObj.put("InstuId", orderInfo.getInstuId().trim());
			jsonObj.put("AcqCode", orderInfo.getAcqCode().trim());

			// 非必填参数
			jsonObj.put("TranType", orderInfo.getTranType().trim());// 交易类型
			jsonObj.put("CurryNo", orderInfo.getCurryNo().trim());// 币种
			jsonObj.put("SplitType", orderInfo.getSplitType().trim());// 分账标志
			jsonObj.put("SplitMethod", orderInfo.getSplitMethod().trim());// 分账方式
			jsonObj.put("MerSplitMsg", orderInfo.getMerSplitMsg().trim());// 人民币分账信息域
			jsonObj.put("BankInstNo", orderInfo.getBankInstNo().trim());// 银行简码
			jsonObj.put("MerPageUrl", orderInfo.getMerPageUrl().trim());// 支付完成商户通知地址
			jsonObj.put("CommodityMsg", orderInfo.getCommodityMsg().trim());// 商品信息
			jsonObj.put("MerResv", orderInfo.getMerResv().trim());// 商户保留域
			jsonObj.put("TranReserved", orderInfo.getTranReserved().trim());// 交易保留域
			jsonObj.put("CardTranData", orderInfo.getCardTranData().trim());
			jsonObj.put("PayTimeOut", orderInfo.getPayTimeOut().trim());// 订单超时时间
			// 风控数据
			jsonObj.put("TimeStamp", orderInfo.getTimeStamp().trim());// 商户系统时间戳(风控信息)
			jsonObj.put("RiskData", orderInfo.getRiskData().trim());// 商户传来的风控信息明文
			jsonObj.put("Signature", orderInfo.getSignature().trim());// 签名报文RSA签名Base64编码
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Base64编码
		String orderInfo1 = jsonObj.toString();
		LogUtils.i("Base64编码前CPGlobalInfo.orderInfo=[" + orderInfo1 + "]");
		try {
			// Base64.DEFAULT breaks lines every 76 characters, and the replaceAll joins them into
			// one line. For example, 100 bytes of JSON encode to 136 characters, which would
			// otherwise carry a break after the 76th.
			CPGlobalInfo.orderInfo = Base64.encodeToString(orderInfo1.getBytes("utf-8"), Base64.DEFAULT).replaceAll("\\n", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.i("请求参数CPGlobalInfo.orderInfo=[" + CPGlobalInfo.orderInfo + "]");
		Utils.loadConfig(Initialize.this);

		boolean ret = true;
		// Runs on the trimmed values, so a merchant id made only of spaces counts as empty. Either
		// failure reports through Utils.returnResult and returns before device data is read or
		// InitTask starts.
		if (CPGlobalInfo.merId == null || CPGlobalInfo.merId.equals("")) {
			Utils.returnResult(this, "9805", "商户为空", "");
			ret = false;
		} else if (CPGlobalInfo.signature == null || CPGlobalInfo.signature.equals("")) {
			Utils.returnResult(this, "9805", "签名为空", "");
			ret = false;
		}
		if (ret) {
			LogUtils.i("验证通过");
		} else {
			return;
		}

		/** 提取手机信息 **/
		CPGlobalInfo.terminalModel = Build.MODEL;
		CPGlobalInfo.terminalOs = "Android " + Build.VERSION.RELEASE;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Device fields are filled only after the checks above have passed.
		CPGlobalInfo.terminalPhysicalNo = telephonyManager.getDeviceId();

		// 开始初始化
		new InitTask(this, messageHandler).execute(new Integer[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// With no result intent, nothing is reported back.
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */

		String str = data.getExtras().getString("pay_result");
		// The result is compared case-insensitively. A value other than success, fail or cancel
		// reports nothing.
		if (str.equalsIgnoreCase("success")) {
			// 如果存在签名数据
			if (data.hasExtra("result_data")) {
				// The payload must be JSON with "sign" and "data" keys. If parsing fails or either
				// key is missing, the JSONException is swallowed, so no result is reported and
				// SignTask does not start.
				String result = data.getExtras().getString("result_data");
				try {
					JSONObject resultJson = new JSONObject(result);
					String sign = resultJson.getString("sign");

					if (verifyResult(resultJson.getString("data"), sign, tranMode)) {
						msg = "支付成功！";
						// 请求签约
						new SignTask(this).execute(new Integer[0]);
					} else {
						msg = "支付状态未知，请到后台查询";
						// Skips reporting when the activity is already finishing.
						if (!this.isFinishing()) {
							Utils.returnResult(this, "9806", msg, "");
						}
					}
				} catch (JSONException e) {
					// 返回数据无法解析时不做处理
				}
			} else {
				// 未收到签名信息
				msg = "支付成功！";
				// 请求签约
				new SignTask(this).execute(new Integer[0]);
			}
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付状态未知，请到后台查询";
			if (!this.isFinishing()) {
				Utils.returnResult(this, "9806", msg, "");
			}
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
			if (!this.isFinishing()) {
				Utils.returnResult(this, "9802", msg, "");
			}
		}

	}

	/*
	 * 校验银联返回的结果，目前不做验签，始终返回true
	 *
	 * @param result 返回的数据
	 *
	 * @param sign 签名
	 *
	 * @param mode 环境参数
	 *
	 * @return 校验结果
	 */
	private boolean verifyResult(String result, String sign, String mode) {
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {

		LogUtils.i("handerMessage=[" + msg.obj + "]");

		// A null or empty reply shows an error dialog whose button only dismisses it, so the
		// activity stays open with no retry. A non-String obj would throw ClassCastException at
		// the cast.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			// Any other reply is treated as the transaction number for the payment control.
			String tn = (String) msg.obj;
			startUnionPay(Initialize.this, tn, tranMode);
		}
		// Returning false lets the Handler run its own handleMessage too, which does nothing for a
		// plain Handler.
		return false;
	}

	/**
	 * 银联支付
	 *
	 * @param context
	 * @param tn
	 * @param serverMode
	 */
	public void startUnionPay(Activity context, String tn, String serverMode) {
		// serverMode is tranMode, either "00" or "01". The control's result comes back through
		// onActivityResult.
		UPPayAssistEx.startPay(context, null, null, tn, serverMode);
	}
}
