// Stand-in for the Baidu ad SDK's listener interface: the callbacks the app implements.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
	void onVideoStart();
	void onAdSwitch();
	void onAdShow(JSONObject info);
	void onAdReady(AdView readyAdView);
	void onAdFailed(String reason);
	void onAdClick(JSONObject info);
	void onVideoClickReplay();
	void onVideoClickClose();
	void onVideoClickAd();
	void onVideoFinish();
	void onVideoError();
}
