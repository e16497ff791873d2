/*
 * Live camera scanner. The QRCodeView passes each decoded code to scanDelegate, which plays a
 * sound, vibrates, logs the event and opens CodeResultActivity with the text. The camera starts
 * and the scan frame shows on resume and again once permissions are confirmed; the camera stops on
 * pause, and onDestroy releases the view. The toolbar toggles the flashlight through the button's
 * activated state and can share a text message about the app built from its package name.
 */
package com.syretro.scanplus.play.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.scan.QRCodeDelegate;
import com.syretro.scanplus.play.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ScanCodeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    QRCodeView scanView;
    /**
     * Receives scan results from scanView, to which it is attached in onCreate.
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
        // Keeps the screen on while the camera preview is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan);

        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.ic_flash).setOnClickListener(this);
        findViewById(R.id.ic_share).setOnClickListener(this);
        // Loaded here so the delegate's playSound call for the same resource can use it.
        loadSound(R.raw.scaned);

        scanView = findViewById(R.id.scanView);
        scanView.setDelegate(scanDelegate);

        bannerAd = findViewById(R.id.smt_ad);
        bannerAd.loadAd();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.previous:
                finish();
                break;
            case R.id.ic_flash:
                // The activated state doubles as the flashlight on/off flag: it is flipped first,
                // then read to choose open or close.
                v.setActivated(!v.isActivated());
                if (v.isActivated()) {
                    scanView.openFlashlight();
                } else {
                    scanView.closeFlashlight();
                }
                break;
            case R.id.ic_share:
                shareApp();
                break;
        }
    }

    private final void shareApp() {
        try {
            // Any failure to start the share, such as no app handling text/plain, is caught and
            // printed.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT , getString(R.string.share_app_title));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_content, getPackageName()));
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        requestCodeQRCodePermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called even before permission is granted. requestCodeQRCodePermissions and
        // onPermissionsGranted start the camera again once access is allowed.
        scanView.startCamera();
        scanView.startSpotAndShowRect();
        // The button is reset on every resume, so the next tap always takes the openFlashlight() branch.
        findViewById(R.id.ic_flash).setActivated(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here releases the camera whenever another screen, such as the result screen,
        // comes to the front.
        scanView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanView.onDestroy();
    }

    @AfterPermissionGranted(100)
    private void requestCodeQRCodePermissions() {
        String[] requirePermission = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, requirePermission)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_tip), 100, requirePermission);
        } else {
            // When the permissions are already held, the camera starts here in onStart as well as
            // in onResume.
            scanView.startCamera();
            scanView.startSpotAndShowRect();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Starts scanning right after the user grants access, without waiting for the next resume.
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
