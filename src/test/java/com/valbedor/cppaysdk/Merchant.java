package com.valbedor.cppaysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.valbedor.cppaysdk.activity.Initialize;
import com.valbedor.cppaysdk.bean.OrderInfo;
import com.valbedor.cppaysdk.global.AsyGlobalInfo;
import com.valbedor.cppaysdk.global.ResultInfo;
import com.valbedor.cppaysdk.util.Utils;

import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The merchant app's part: starts Initialize, answers the UnionPay control's screen, reads the result. */
class Merchant {
	static OrderInfo order(String merId, String orderAmt, String signature) {
		OrderInfo order = new OrderInfo();
		order.setMerId(merId);
		order.setMerOrderNo("ORDER" + System.nanoTime());
		order.setOrderAmt(orderAmt);
		order.setSignature(signature);
		return order;
	}

	/** Points the URL of the mode (the SDK's setting) at a server on this machine. */
	static void pointAt(String mode, String url) {
		if (mode.equals("00")) {
			AsyGlobalInfo.mobileBaseUrl = url;
		} else if (mode.equals("01")) {
			AsyGlobalInfo.primaryIpUrl = url;
		} else {
			AsyGlobalInfo.backupIpUrl = url;
		}
	}

	static Initialize start(OrderInfo order, String mode) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Intent intent = new Intent(app, Initialize.class).putExtra("orderInfo", order).putExtra("mode", mode);
		return Robolectric.buildActivity(Initialize.class, intent).setup().get();
	}

	/** The intent that opened the control's screen, or null if the payment ended before it opened. */
	static Intent awaitControl(Initialize activity) {
		IntentForResult[] started = new IntentForResult[1];
		await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
				|| Utils.getResultInfo() != null ? Boolean.TRUE : null);
		return started[0] == null ? null : started[0].intent;
	}

	static ResultInfo answer(Initialize activity, Intent control, String payResult) {
		shadowOf(activity).receiveResult(control, Activity.RESULT_OK, new Intent().putExtra("pay_result", payResult));
		return await(Utils::getResultInfo);
	}

	/** Runs the main looper until the value is there or 30 s have passed. */
	static <T> T await(Supplier<T> value) {
		long deadline = System.currentTimeMillis() + 30000;
		T v;
		while ((v = value.get()) == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return v;
	}
}
