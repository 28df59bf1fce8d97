/*
 * Runs one whole payment without assertions. It fills an OrderInfo from a properties file and
 * points the chosen mode at a local PayServer. It then starts Initialize and answers the control's
 * screen with "cancel". Finally it prints the requests the server saw and the result.
 */
package com.valbedor.cppaysdk;

import android.content.Intent;

import com.valbedor.cppaysdk.activity.Initialize;
import com.valbedor.cppaysdk.bean.OrderInfo;
import com.valbedor.cppaysdk.global.ResultInfo;
import com.valbedor.cppaysdk.util.Utils;
import com.valbedor.payserver.PayServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The merchant app's part, run alone: mvn -q test -Dtest=PayExample -Dorder=example/order.properties -Dmode=01
 * Pays the order against the payment server stand-in; the UnionPay control's screen is answered "cancel".
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
	@Test
	public void pay() throws Exception {
		Properties fields = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("order", "example/order.properties"))) {
			fields.load(in);
		}
		OrderInfo order = new OrderInfo();
		for (String name : fields.stringPropertyNames()) {
			// Each property name becomes a setter name: MerId=M100 calls setMerId("M100"). A name
			// with no matching String setter throws NoSuchMethodException.
			OrderInfo.class.getMethod("set" + name, String.class).invoke(order, fields.getProperty(name));
		}
		String mode = System.getProperty("mode", "01");
		PayServer server = new PayServer(0);
		try {
			Merchant.pointAt(mode, server.url());
			Initialize activity = Merchant.start(order, mode);
			Intent control = Merchant.awaitControl(activity);
			// A null intent means the payment ended before the control's screen opened, so the
			// result is already set.
			ResultInfo result = control == null ? Utils.getResultInfo() : Merchant.answer(activity, control, "cancel");
			System.out.println("requests: " + server.requests);
			System.out.println("respCode: " + result.getRespCode());
			System.out.println("respDesc: " + result.getRespDesc());
			System.out.println("orderInfo: " + ResultInfo.getOrderInfo());
		} finally {
			server.stop();
		}
	}
}
