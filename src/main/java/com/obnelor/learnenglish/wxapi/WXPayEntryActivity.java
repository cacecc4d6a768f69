/*
 * Receives WeChat payment results: the launching intent, and any later one, is handed to the
 * WeChat API, which calls back onResp. On a successful pay response the amount in fen stored in
 * MyVip.payFen is mapped to a VIP duration in days by comparing it with the configured one-year
 * and three-month prices. The VIP URL is then requested with the stored user id and token; a reply
 * other than "1" sets the local VIP flag and saves the user parsed from the JSON reply. A failed
 * payment clears the local VIP flag.
 */
package com.obnelor.learnenglish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obnelor.learnenglish.Bean.User;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.activitys.MyVip;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.Logger;
import com.obnelor.learnenglish.utils.VipPrefs;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private String tag = "WXPayEntryActivity";
	
    private IWXAPI api;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updating the stored intent keeps getIntent consistent with the result being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of other types are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// An errCode of 0 is success; any other code, such as a cancel, takes the else branch.
			if (resp.errCode == 0) {
				
				int fen = MyVip.payFen;
				// A zero amount returns early, with no server request and no change to the VIP
				// flag.
				if (fen == 0) {
					Logger.debug(tag, "onResp: fen is 0");
					return;
				}
				// 根据支付金额（分）判断开通天数
				int oneYearFen = (int) (Double.parseDouble(getResources().getString(R.string.vip_oneyear_price)) * 100);
				// Prices are stored in yuan as strings; a price of "30" becomes 3000 fen.
				int threeMonthFen = (int) (Double.parseDouble(getResources().getString(R.string.vip_threemonth_price)) * 100);
				String period;
				if (fen == oneYearFen) {
					period = "365";
				} else if (fen == threeMonthFen) {
					period = "90";
				} else {
					// Any amount matching neither configured price falls back to 30 days.
					period = "30";
				}
				Logger.debug(tag, "onResp: duration is " + period);
				HashMap<String, String> userInfo = HttpUtils.getUserInfo(this);
		    	String url = PlayerConfig.getVipUrl(userInfo.get("userid"), period, userInfo.get("token"));
	    		new HttpUtils().request(this, url, new HttpUtils.Callback() {
					
					@Override
					public void onResponse(String data) {
						// A reply of exactly "1" counts as a server failure and only shows a
						// toast.
						if (data.equals("1")) {
							Toast.makeText(WXPayEntryActivity.this, "服务端请求失败", Toast.LENGTH_SHORT).show();
						} else {
							Logger.debug(tag, "onResp: data is " + data);
							// The VIP flag is set before the reply is parsed as a User.
							VipPrefs.setVip(WXPayEntryActivity.this, true);
							User user = new Gson().fromJson(data, User.class);
							HttpUtils.saveUser(WXPayEntryActivity.this, user);
							Logger.debug(tag, "onPayEnd: data is " + data);
						}	
					}
				}, false);
				
			} else {
				Log.e("java", "onResp: " + resp.errCode);
				// Any failed payment code clears the local VIP flag.
				VipPrefs.setVip(this, false);
			}
		}
	}

}
