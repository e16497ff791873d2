/*
 * Turns typed text into a QR code image and shares that image as a PNG. Encoding and saving both
 * run on AdIds.executor, each tracked by its own Future. A new request cancels the previous one of
 * the same kind, and onDestroy cancels both. Generation draws the launcher icon into the code and
 * hands the bitmap back for display through httpListener.post. Sharing reads back whatever the
 * ImageView currently shows, writes it under .scanplus/qrcodes on external storage and passes the
 * file to Utils.shareImage.
 */
package com.syretro.scanplus.play.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.syretro.scanplus.play.AdIds;
import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.util.AppPrefs;
import com.syretro.scanplus.play.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.concurrent.Future;

public class ShareCodeActivity extends BaseActivity {


    /**
     * Each holds the latest submitted task of its kind, or null before the first one.
     */
    Future generateTask, shareTask;
    ImageView qrImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_qr_code);
        findViewById(R.id.generate).setOnClickListener(this);
        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        qrImage = findViewById(R.id.qr_code);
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
            case R.id.generate:
                generateQrCode();
                break;
            case R.id.share:
                saveQrCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (generateTask != null) {
            generateTask.cancel(true);
        }
        if (shareTask != null) {
            shareTask.cancel(true);
        }
    }

    /**
     * Can run before any code is generated. If getBitmapFromView returns null, the task ends
     * without writing a file.
     */
    private final void saveQrCode() {
        MobclickAgent.onEvent(context, "share_code");
        if (shareTask != null) {
            shareTask.cancel(true);
        }
        shareTask = AdIds.executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = Utils.getBitmapFromView(qrImage);
                    if(bitmap == null) {
                        return;
                    }
                    File dir = new File(Environment.getExternalStorageDirectory(), ".scanplus");
                    dir = new File(dir, "qrcodes");
                    // The file name is AppPrefs.getFileName() plus ".png", placed in
                    // .scanplus/qrcodes under the external storage root.
                    File file = new File(dir, AppPrefs.getFileName() + ".png");
                    Utils.saveBitmap(bitmap, file);
                    // Only an existing file is shared; if saveBitmap did not produce it, the task
                    // stops here.
                    if (!file.exists()) {
                        return;
                    }
                    Utils.shareImage(context, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private final void generateQrCode() {
        String content = ((TextView) findViewById(R.id.content)).getText().toString();
        // Empty input shows a hint toast and starts no task.
        if (TextUtils.isEmpty(content)) {
            Utils.showToast(R.string.genarte_qr_code_tip);
            return;
        }
        MobclickAgent.onEvent(context, "generate_code");
        Utils.hideKeyboard(this);
        // cancel(true) is sent to the earlier encode before a new one is submitted, so a quick
        // second tap replaces the first request.
        if (generateTask != null) {
            generateTask.cancel(true);
        }
        generateTask = AdIds.executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                    // The code is 150 dp converted to pixels, drawn in black with the launcher
                    // icon as its logo.
                    final Bitmap qrCodeBitmap = QRCodeEncoder.syncEncodeQRCode(content, Utils.dpToPx(context, 150.0F), Color.parseColor("#000000"), logo);
                    // setImageBitmap runs in the Runnable passed to httpListener.post, not on the
                    // worker thread.
                    httpListener.post(new Runnable() {
                        @Override
                        public void run() {
                            qrImage.setImageBitmap(qrCodeBitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
