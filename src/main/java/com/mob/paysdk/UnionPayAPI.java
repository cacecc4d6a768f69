/*
 * Runs a UnionPay payment as one blocking call. a(...) passes the ticket's cipher map and the key
 * "tn" to a(...), uses the returned string as the transaction number, and shows a PayWaitActivity
 * helper on a MobUIShell. It then waits on the helper's monitor twice: first until onCreate has
 * called startPay, and then, only if that returned 0, until onActivityResult has turned the result
 * string into a code.
 */
package com.mob.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mob.paysdk.beans.ConfigData;
import com.mob.paysdk.beans.TicketData;
import com.mob.tools.FakeActivity;
import com.mob.tools.MobUIShell;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.util.HashMap;

public class UnionPayAPI extends MobPayAPI {
	private PayResult payResult;

	UnionPayAPI() {
	}

	@Override
	protected int a() {
		return 53;
	}

	@Override
	protected int a(Order o, ConfigData configData, TicketData ticketData, PayResult result) {
		HashMap cipher = null;
		// A null ticket or a null a() leaves cipher null, and that null is passed on unchanged to
		// the "tn" lookup.
		TicketData.Res res = ticketData != null ? ticketData.a() : null;
		if (res != null) {
			cipher = res.d();
		}

		// Kept in a field so that the UnionPay error callback inside the helper can write the
		// error code and message into this result.
		payResult = result;
		String tn = a(cipher, "tn");

		Activity activity = b();
		PayWaitActivity waiting = new PayWaitActivity(tn);
		waiting.show(activity, new Intent(activity, MobUIShell.class));
		// wait until the payment has been started
		synchronized (waiting) {
			try {
				waiting.wait();
			} catch (InterruptedException t) {
				com.mob.paysdk.utils.a.b().e(t);
			}
		}

		// 1101 is returned as is whenever startPay reported a nonzero status, because the second
		// wait is then skipped.
		int resultCode = 1101;
		if (waiting.startStatus == 0) {
			// wait for the payment result
			synchronized (waiting) {
				try {
					waiting.wait();
				} catch (InterruptedException t) {
					com.mob.paysdk.utils.a.b().e(t);
				}
			}
			// Set by onActivityResult before it notifies: 0 for "success" or missing data, 1200
			// for "cancel", 1300 for anything else.
			resultCode = waiting.resultCode;
		}
		return resultCode;
	}

	/**
	 * The UI side writes startStatus and resultCode and then calls notifyAll on this object; the
	 * paying thread reads them after waking on the same monitor.
	 */
	private class PayWaitActivity extends FakeActivity {
		String transactionNumber;
		int resultCode;
		int startStatus;

		PayWaitActivity(String transactionNumber) {
			this.transactionNumber = transactionNumber;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A null data intent keeps 0, the same code that "success" produces.
			int result = 0;
			if (data != null) {
				Bundle extras = data.getExtras();
				String str = extras.getString("pay_result");

				if (str.equalsIgnoreCase("success")) {
					// success keeps result 0
				} else if (str.equalsIgnoreCase("cancel")) {
					result = 1200;
				} else {
					result = 1300;
					// The query runs alongside. Only its onError writes into payResult, and the
					// returned code stays 1300 whatever the query reports.
					UPPayAssistEx.getSEPayInfo(UnionPayAPI.this.b(), new UPQuerySEPayInfoCallback() {
						public void onResult(String type, String source, int count, Bundle bundle) {
						}

						public void onError(String type, String source, String errorCode, String errorMessage) {
							payResult.b(errorCode);
							payResult.c(errorMessage);
						}
					});
				}
			}
			// The code is stored before notifyAll, so the woken caller reads the final value.
			this.resultCode = result;
			finish();
			synchronized (this) {
				notifyAll();
			}
		}

		@Override
		public void onCreate() {
			super.onCreate();

			Activity context = (Activity) getContext();
			int r;
			// startPay gets mode "01" when the SDK is in sandbox and "00" otherwise.
			String mode = PaySDK.isSandbox() ? "01" : "00";
			r = UPPayAssistEx.startPay(context, null, null, transactionNumber, mode);
			// Published before the notify; the waiting caller goes on to wait for a result only
			// when this is 0.
			startStatus = r;
			synchronized (this) {
				notifyAll();
			}
		}
	}
}
