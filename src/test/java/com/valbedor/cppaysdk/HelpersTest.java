/*
 * Robolectric tests for the SDK's helpers: the check of a server response frame, the UIUtils
 * dialogs, the no-exit dialog that records a result, the host IP lookup and the TLS socket
 * factory. Tests that need a screen build a fresh Activity. The checks read the static state left
 * in Utils and AsyGlobalInfo.
 */
package com.valbedor.cppaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;

import com.valbedor.cppaysdk.global.AsyGlobalInfo;
import com.valbedor.cppaysdk.other.TrustAllSocketFactory;
import com.valbedor.cppaysdk.util.UIUtils;
import com.valbedor.cppaysdk.util.Utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void responseFrameRules() throws Exception {
		// An error frame is "0|code|Base64(desc)". The test expects the code and the decoded
		// description to be stored in AsyGlobalInfo.
		String desc = Base64.encodeToString("订单不存在".getBytes("UTF-8"), Base64.DEFAULT);
		assertFalse(Utils.checkResponse("0|1003|" + desc));
		assertEquals("1003", AsyGlobalInfo.respCode);
		assertEquals("订单不存在", AsyGlobalInfo.respDesc);

		// Frames that start with 1 but have two or four fields are expected to be rejected too.
		assertFalse(Utils.checkResponse("1|abc"));
		assertFalse(Utils.checkResponse("1|abc|def|ghi"));
	}

	@Test
	public void customDialogReachesTheCallersListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UIUtils.CustomDialog dialog = UIUtils.genCustomDialog(activity);
		List<String> clicks = new ArrayList<>();
		dialog.setOnPositiveListener(v -> clicks.add("positive"));
		dialog.setOnNegativeListener(v -> clicks.add("negative"));
		dialog.show();
		// The buttons are clicked by id, so the recorded order proves that each listener was
		// attached to its own button.
		dialog.findViewById(R.id.positiveButton).performClick();
		dialog.findViewById(R.id.negativeButton).performClick();
		assertEquals(List.of("positive", "negative"), clicks);

		dialog.getEt_property1().setText("6222");
		dialog.getEt_property2().setText("123");
		assertEquals("6222", dialog.getEt_property1().getText().toString());
		assertEquals("123", dialog.getEt_property2().getText().toString());
		assertTrue(UIUtils.showCustomProgressDialog(activity).isShowing());
	}

	@Test
	public void dialogNoExitSetsTheResultOnOk() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.showDialogNoExit(activity, "9807", "网络异常", "");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the click queued before the result is read;
		// otherwise the result could still be unset.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9807", Utils.getResultInfo().getRespCode());
		assertEquals("网络异常", Utils.getResultInfo().getRespDesc());

		// With a non-empty fourth argument, the test expects that argument, not the third, to
		// become the recorded description.
		Utils.showDialogNoExit(activity, "9808", "网络异常", "请稍后重试");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9808", Utils.getResultInfo().getRespCode());
		assertEquals("请稍后重试", Utils.getResultInfo().getRespDesc());
	}

	@Test
	public void hostIpIsANonLoopbackIpv4AddressOrNull() throws Exception {
		String ip = Utils.getHostIP();
		// A null address is accepted. Any address returned must be IPv4 and must not be loopback.
		if (ip != null) {
			assertTrue(InetAddress.getByName(ip) instanceof Inet4Address);
			assertNotEquals("127.0.0.1", ip);
		}
	}

	@Test
	public void tlsFactoryMakesSslSockets() throws Exception {
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) creates an empty key store, which is enough to construct the factory.
		// An unconnected socket from it is expected to be an SSLSocket.
		trustStore.load(null, null);
		assertTrue(new TrustAllSocketFactory(trustStore).createSocket() instanceof SSLSocket);
	}
}
