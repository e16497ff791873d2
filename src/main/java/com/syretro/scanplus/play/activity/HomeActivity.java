/*
 * Main menu screen. It opens the camera scanner or the code generator, and it decodes a picked
 * gallery image on a background task, sending any found text to CodeResultActivity the same way a
 * live scan does. On create it reports device details to the server when a subscription token is
 * stored, loads a banner and preloads an exit interstitial. Back must be pressed twice within 1500
 * ms to leave. The first such exit on a device shows a confirm dialog that can open the app's
 * store page; later exits show the interstitial if it has loaded, and closing the ad finishes the
 * screen. Camera, phone-state and storage permissions are requested on every start.
 */
package com.syretro.scanplus.play.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.smart.adlibrary.net.HttpClient;
import com.smart.adlibrary.listener.AdListener;
import com.smart.adlibrary.view.InterstitialAd;
import com.syretro.scanplus.play.AdIds;
import com.syretro.scanplus.play.ApiPaths;
import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.dialog.callback.ConfirmCallback;
import com.syretro.scanplus.play.dialog.ConfirmDialog;
import com.syretro.scanplus.play.model.Subscription;
import com.syretro.scanplus.play.scan.QRCodeDelegate;
import com.syretro.scanplus.play.util.AppPrefs;
import com.syretro.scanplus.play.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Time of the last back press that only showed the exit toast. It is zero until the first
     * press, so the first press always takes the toast branch.
     */
    long lastBackTime;

    /**
     * Loaded in onCreate. Its close listener calls finish, so showing the ad is the last step of
     * leaving.
     */
    InterstitialAd exitAd;
    ConfirmDialog exitDialog;

    /**
     * Here it is called only from the gallery-decoding task in onActivityResult, so it runs on
     * that executor thread, not the main thread.
     */
    QRCodeView.Delegate scanDelegate = new QRCodeDelegate() {
        @Override
        public void onScanQRCodeSuccess(String result) {
            playSound(R.raw.scaned, 0);
            Utils.vibrate(context);
            MobclickAgent.onEvent(context, "scan_success");
            showAdOnRestart = true;
            startActivity(new Intent(context, CodeResultActivity.class).putExtra("bundle_params", result));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.menu_scan).setOnClickListener(this);
        findViewById(R.id.menu_text2code).setOnClickListener(this);
        findViewById(R.id.menu_pic_query).setOnClickListener(this);

        // Runs before the ads load and returns early when no subscription token is stored.
        reportDeviceInfo();

        bannerAd = findViewById(R.id.smt_ad);
        bannerAd.loadAd();

        exitAd = new InterstitialAd(context, false);
        exitAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
        });
        // Loaded up front so it can be ready when the user presses back; exitOrShowAd finishes
        // directly if it is not.
        exitAd.loadAd();
    }

    /**
     * Posts the IMEI, subscription token, UMENG_CHANNEL meta-data and app id as an encrypted JSON
     * body to ApiPaths.DEVICE_REPORT, with the response going to the inherited httpListener. Any
     * exception, including JSON or encryption failures, is printed and the report is skipped.
     */
    private final void reportDeviceInfo() {
        try {
            Subscription subscription = AppPrefs.getSubscription();
            if(TextUtils.isEmpty(subscription.getToken())){
                return;
            }
            String channel = Utils.getMetaData("UMENG_CHANNEL", null);
            String appId = "YOUR_APP_ID";
            JSONObject object = new JSONObject();
            object.put("imei", AppPrefs.getImei());
            object.put("token", subscription.getToken());
            object.put("channel", channel);
            object.put("appId", appId);
            HttpClient.getInstance().post(ApiPaths.DEVICE_REPORT, Utils.encrypt(object), httpListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.menu_scan:
                showAdOnRestart = true;
                startActivity(new Intent(context, ScanCodeActivity.class));
                break;
            case R.id.menu_text2code:
                showAdOnRestart = true;
                startActivity(new Intent(context, ShareCodeActivity.class));
                break;
            case R.id.menu_pic_query:
                // Gallery pick with request code 1. onActivityResult does not check the code, so
                // any OK result is treated as a picked image.
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press counts here; auto-repeat events with a repeat
        // count above 0 go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Example: presses at t=10000 ms and t=11200 ms are 1200 ms apart, which is under
            // 1500, so the second press exits. A press at t=12000 ms after one at t=10000 ms is
            // 2000 ms apart, so it only resets lastBackTime and shows the toast again.
            if (System.currentTimeMillis() - lastBackTime < 1500) {
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // isFirst defaults to true and is set to false before the dialog opens, so the
                // dialog appears at most once until app data is cleared, even if the user
                // dismisses it.
                if (sharedPreferences.getBoolean("isFirst", true)) {
                    sharedPreferences.edit().putBoolean("isFirst", false).apply();
                    if(exitDialog == null) {
                        exitDialog = new ConfirmDialog(context, R.string.out_tip, new ConfirmCallback() {
                            @Override
                            public void onResult(Dialog dialog, boolean result) {
                                if(result) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // If no app handles the market scheme, startActivity
                                        // throws, and the catch still lets finish() run.
                                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    finish();
                                }else{
                                    exitOrShowAd();
                                }
                            }
                        });
                    }
                    exitDialog.show();

                } else {
                    exitOrShowAd();
                }
            } else {
                lastBackTime = System.currentTimeMillis();
                Utils.showToast(R.string.exit_tip);
            }
            // Every back key-down with a repeat count of 0 is consumed here, so the default back
            // behavior never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the interstitial only if it has finished loading, in which case its onAdClosed
     * finishes the screen. Otherwise the screen finishes at once.
     */
    private final void exitOrShowAd() {
        if(!exitAd.isLoaded()){
            finish();
        }else {
            exitAd.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
        }
        exitAd.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored; data is read only when the result is OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // cancel(true) interrupts a decode still running from an earlier pick before the new one
        // is submitted.
        if (task != null) {
            task.cancel(true);
        }
        task = AdIds.executor.submit(new Runnable() {
            @Override
            public void run() {
                // Both loadBitmap and syncDecodeQRCode run on the executor thread, and an empty or
                // null result counts as a failure.
                String result = QRCodeDecoder.syncDecodeQRCode(Utils.loadBitmap(context, data.getData()));
                if (!TextUtils.isEmpty(result)) {
                    scanDelegate.onScanQRCodeSuccess(result);
                } else {
                    // The failure toast goes through errorHandler so that it is shown on the main
                    // thread, not the worker.
                    errorHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Bound to the thread that constructs the activity. Any message, whatever its what value,
     * shows the re-scan toast.
     */
    Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Utils.showToast(R.string.error_re_scan);
        }
    };

    /**
     * The current gallery-decode task, cancelled on a new pick and in onDestroy.
     */
    Future task;

    @Override
    protected void onStart() {
        super.onStart();
        requestCodeQRCodePermissions();
    }

    /**
     * EasyPermissions calls this again once all four permissions are granted under code 100;
     * hasPermissions then passes and nothing more happens.
     */
    @AfterPermissionGranted(100)
    private void requestCodeQRCodePermissions() {
        String[] requirePermission = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, requirePermission)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_tip), 100, requirePermission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
