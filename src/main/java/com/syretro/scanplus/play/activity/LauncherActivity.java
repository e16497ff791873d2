/*
 * Splash screen that waits for at least 500 ms and for the channel-config request to answer, then
 * finishes and opens HomeActivity. On success it stores card-pay settings through
 * AppPrefs.saveCardPay. When the server sets shortcutIcon to 1 and shortcutEnabled is still true,
 * it also creates a home-screen shortcut on Android versions before O. The delay runnable and the
 * HTTP callbacks each set their own flag and call the same gate, so whichever finishes last
 * triggers the move. Failures and parse errors still mark the request done.
 */
package com.syretro.scanplus.play.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.smart.adlibrary.net.HttpClient;
import com.smart.adlibrary.net.HttpResponse;
import com.syretro.scanplus.play.ApiPaths;
import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.model.http.BaseRsp;
import com.syretro.scanplus.play.util.AppPrefs;
import com.syretro.scanplus.play.util.JsonUtil;
import com.syretro.scanplus.play.util.Utils;

import org.json.JSONObject;

public class LauncherActivity extends BaseActivity {

    private final Handler handler = new Handler();
    /**
     * Both start false, and each is only ever set to true.
     */
    boolean delayDone, requestDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // 500 ms is the shortest time the splash stays up, even if the request returns sooner.
        handler.postDelayed(delayRunnable, 500);
        reportChannel();
    }

    /**
     * Read in onSuccess. LauncherNextActivity sets it to false so that its entry never creates the
     * shortcut.
     */
    protected boolean shortcutEnabled = true;

    Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            delayDone = true;
            openHomeWhenReady();
        }
    };

    /**
     * appId gets '@' and the channel appended when UMENG_CHANNEL meta-data is set; for example, id
     * "A" with channel "x" becomes "A@x".
     */
    protected void reportChannel() {
        try {
            String channel = Utils.getMetaData("UMENG_CHANNEL", null);
            String appId = "YOUR_APP_ID";
            if (!TextUtils.isEmpty(channel)) {
                appId = appId + '@' + channel;
            }

            JSONObject object = new JSONObject();
            object.put("imei", AppPrefs.getImei());
            object.put("appId", appId);

            HttpClient.getInstance().post(ApiPaths.CHANNEL_CONFIG, Utils.encrypt(object), httpListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(HttpResponse response) {
        super.onSuccess(response);
        try {
            BaseRsp baseRsp = JsonUtil.fromJson(response.getBody(), BaseRsp.class);
            // Only retCode 0 is read. Any other code changes no stored settings but still releases
            // the splash.
            if (baseRsp.retCode == 0) {
                JSONObject rstObject = new JSONObject(baseRsp.data);
                JSONObject cardPayObj = rstObject.optJSONObject("card_pay");
                if (cardPayObj != null) {
                    String paykey = cardPayObj.optString("card_sub_key");
                    String subDesc = cardPayObj.optString("card_sub_desc");
                    String subTitle = cardPayObj.optString("card_sub_title");
                    // pay_on_off is read from the top-level data object, not from card_pay, and is
                    // saved even when missing, because optInt then gives 0.
                    int mustPay = rstObject.optInt("pay_on_off");
                    ContentValues values = new ContentValues();
                    values.put("must_pay", mustPay);
                    // Empty strings are left out of values, so only non-blank keys reach
                    // saveCardPay.
                    if (!TextUtils.isEmpty(paykey)) {
                        values.put("paykey", paykey);
                    }
                    if (!TextUtils.isEmpty(subTitle)) {
                        values.put("buy_tip1", subTitle);
                    }

                    if (!TextUtils.isEmpty(subDesc)) {
                        values.put("buy_tip2", subDesc);
                    }
                    AppPrefs.saveCardPay(values);
                }

                if (rstObject.optInt("shortcutIcon") == 1 && shortcutEnabled) {
                    // canCreateShortcut returns true, so only the below-O SDK check decides here.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && canCreateShortcut()) {
                        Utils.prepareShortcut(this);
                        Utils.createShortcut(context, getString(R.string.app_name));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after the try block so that a malformed body still lets the splash continue.
        requestDone = true;
        openHomeWhenReady();
    }

    @Override
    public void onFailure(HttpResponse response) {
        super.onFailure(response);
        requestDone = true;
        openHomeWhenReady();
    }

    // Moves on to the home screen once both the minimum delay and the request have finished.
    private final void openHomeWhenReady() {
        if (delayDone && requestDone && !destroyed) {
            // finish comes first so the splash leaves the back stack. The destroyed check stops a
            // late callback from opening Home after the splash is gone.
            finish();
            startActivity(new Intent(context, HomeActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps delayDone from being set after destroy.
        handler.removeCallbacks(delayRunnable);
    }

    private final boolean canCreateShortcut() {
        return true;
    }

}
