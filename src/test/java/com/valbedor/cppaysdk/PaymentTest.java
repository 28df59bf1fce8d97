/*
 * Drives whole payments through Initialize against a local PayServer. The tests check result
 * codes, the requests the server saw and what the app stores. Each test points one mode at the
 * server, starts the activity with an order, waits for the control's screen or a result, and
 * answers with the Merchant helpers. Results and settings live in static fields, so reset() clears
 * them before each test and stop() shuts the server down afterwards.
 */
package com.valbedor.cppaysdk;

import static com.valbedor.cppaysdk.Merchant.answer;
import static com.valbedor.cppaysdk.Merchant.await;
import static com.valbedor.cppaysdk.Merchant.awaitControl;
import static com.valbedor.cppaysdk.Merchant.order;
import static com.valbedor.cppaysdk.Merchant.pointAt;
import static com.valbedor.cppaysdk.Merchant.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbedor.cppaysdk.activity.Initialize;
import com.valbedor.cppaysdk.bean.OrderInfo;
import com.valbedor.cppaysdk.global.AsyGlobalInfo;
import com.valbedor.cppaysdk.global.ResultInfo;
import com.valbedor.cppaysdk.other.DesUtil;
import com.valbedor.cppaysdk.util.Utils;
import com.valbedor.payserver.PayServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private PayServer server;

	@Before
	public void reset() {
		Utils.setResultInfo(null);
		ResultInfo.setOrderInfo("");
		AsyGlobalInfo.reset();
	}

	@After
	public void stop() {
		// Tests that build no server leave this field null.
		if (server != null) {
			server.stop();
		}
	}

	private static void assertResult(String code, String desc, ResultInfo result) {
		assertEquals(code, result.getRespCode());
		assertEquals(desc, result.getRespDesc());
	}

	@Test
	public void ordersWithoutMerchantOrSignatureAreRefused() {
		// An empty merchant id or an empty signature ends the payment with 9805 during setup,
		// before any server is involved, and the activity finishes.
		Initialize activity = start(order("", "100", "sig"), "01");
		assertResult("9805", "商户为空", Utils.getResultInfo());
		assertTrue(activity.isFinishing());

		activity = start(order("M100", "100", ""), "01");
		assertResult("9805", "签名为空", Utils.getResultInfo());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paysAnOrder() throws Exception {
		server = new PayServer(0);
		pointAt("01", server.url());
		OrderInfo order = order("M100", "1250", "sig");
		Initialize activity = start(order, "01");
		Intent control = awaitControl(activity);
		assertEquals("01", control.getStringExtra("mode"));

		assertResult("0000", "支付成功！", answer(activity, control, "success"));
		// The order info handed back is expected as plain JSON that the server signed, so its TN
		// equals the tn given to the control.
		JSONObject signed = JSON.parseObject(ResultInfo.getOrderInfo());
		assertEquals(control.getStringExtra("tn"), signed.getString("TN"));
		assertEquals(order.getMerOrderNo(), signed.getString("MerOrderNo"));
		assertEquals("1250", signed.getString("OrderAmt"));
		// The sign request follows the "success" answer. The production test never answers the
		// control and sees only two requests.
		assertEquals(Arrays.asList("Init.Req@TEST0001", "MPOrder.Req@TEST0001", "MUPSign.Req@TEST0001"), server.requests);
	}

	@Test
	public void unfinishedPaymentsEndWithTheControlsAnswer() throws Exception {
		server = new PayServer(0);
		pointAt("02", server.url());
		Initialize activity = start(order("M100", "1250", "sig"), "02");
		// Mode 02 reaches the server through backupIpUrl. A "cancel" answer is expected to give
		// 9802, and "fail" to give 9806.
		assertResult("9802", "用户取消了支付", answer(activity, awaitControl(activity), "cancel"));

		// awaitControl returns as soon as any result exists, so the previous result must be
		// cleared before the second payment.
		Utils.setResultInfo(null);
		activity = start(order("M100", "1250", "sig"), "02");
		assertResult("9806", "支付状态未知，请到后台查询", answer(activity, awaitControl(activity), "fail"));
	}

	@Test
	public void serverRefusalsReachTheMerchant() throws Exception {
		server = new PayServer(0);
		pointAt("01", server.url());
		// An empty amount is refused by the server with 1001. The expected text is the server's
		// description after a prefix added on the client.
		start(order("M100", "", "sig"), "01");
		assertResult("1001", "订单验证失败，OrderAmt为空", await(Utils::getResultInfo));

		// With the server stopped the connection fails, and the test expects 9801.
		server.stop();
		Utils.setResultInfo(null);
		start(order("M100", "1250", "sig"), "01");
		assertEquals("9801", await(Utils::getResultInfo).getRespCode());
	}

	@Test
	public void productionModeUsesTheProductionConfigAndUrl() throws Exception {
		server = new PayServer(0);
		// Mode 00 uses mobileBaseUrl. Both requests are expected under PROD0001.
		pointAt("00", server.url());
		Intent control = awaitControl(start(order("M100", "1250", "sig"), "00"));
		assertEquals("00", control.getStringExtra("mode"));
		assertEquals(Arrays.asList("Init.Req@PROD0001", "MPOrder.Req@PROD0001"), server.requests);
	}

	@Test
	public void orderAnswerWithoutTnShowsTheNetworkDialog() throws Exception {
		// Strips the tn element from every answer. The expected outcome is a network-failure
		// dialog and no result at all.
		server = new PayServer(0) {
			@Override
			protected String answer(String path, String configId, Element request) throws Exception {
				String answer = super.answer(path, configId, request);
				return answer.replaceAll("<tn>\\d+</tn>", "");
			}
		};
		pointAt("01", server.url());
		start(order("M100", "1250", "sig"), "01");
		AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals("网络连接失败,请重试!", shadowOf(dialog).getMessage().toString());
		assertNull(Utils.getResultInfo());
	}

	@Test
	public void pushedConfigIsStoredAndUsed() throws Exception {
		// The server pushes a PUSH0001 config, with its own key pair, in its Init answer to a
		// client on TEST0001. Later requests are expected under PUSH0001.
		server = new PayServer(0, "PUSH0001");
		pointAt("01", server.url());
		Initialize activity = start(order("M100", "1250", "sig"), "01");
		assertResult("0000", "支付成功！", answer(activity, awaitControl(activity), "success"));
		assertEquals(Arrays.asList("Init.Req@TEST0001", "MPOrder.Req@PUSH0001", "MUPSign.Req@PUSH0001"), server.requests);

		// The pushed config is expected in the app's stored settings, Base64-encoded and
		// 3DES-encrypted with Utils.des3Key.
		String stored = Utils.getConfig(RuntimeEnvironment.getApplication(), "config", "TestValue");
		String config = new String(DesUtil.decrypt(Base64.decode(stored, Base64.DEFAULT),
				Base64.decode(Utils.des3Key, Base64.DEFAULT)), "UTF-8");
		assertTrue(config.startsWith("<config id=\"PUSH0001\">"));
	}

	@Test
	public void pushedConfigWithAWrongHashIsRefused() throws Exception {
		// Setting the hash to 0 makes it disagree with the config. The client is expected to stop
		// with 9810 after Init, with no further request.
		server = new PayServer(0, "PUSH0001") {
			@Override
			protected String answer(String path, String configId, Element request) throws Exception {
				return super.answer(path, configId, request).replaceAll("<configFileHash>\\w+", "<configFileHash>0");
			}
		};
		pointAt("01", server.url());
		start(order("M100", "1250", "sig"), "01");
		assertResult("9810", "配置文件验证失败", await(Utils::getResultInfo));
		assertEquals(Arrays.asList("Init.Req@TEST0001"), server.requests);
	}
}
