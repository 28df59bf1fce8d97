/*
 * Stand-in for UnionPay's payment control (stubs/): it charges nothing. It opens the control's
 * screen for a result with the transaction number and the mode; whoever answers that screen
 * returns "success", "fail" or "cancel" as extra "pay_result" to the caller's onActivityResult.
 * Compiled with the SDK, left out of its jar: the merchant app brings the real control.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static final String ACTION_PAY = "com.unionpay.stub.PAY";
	public static final int REQUEST_CODE = 10;

	public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(ACTION_PAY);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
