/*
 * Shows the saved scan history as a vertical list and lets the user clear it or export it to a
 * file for sharing. onResume reloads the list from AppPrefs.queryHistory(0, 100) each time the
 * screen comes back, so clears made here and scans made elsewhere both show up. Exporting runs on
 * the shared AdIds.executor. The worker reports progress and the resulting path to the main thread
 * as messages to the handler, and the handler owns the progress and share dialogs. onDestroy
 * cancels an unfinished export and dismisses the progress dialog, and the handler ignores messages
 * that arrive after the screen is gone.
 */
package com.syretro.scanplus.play.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.syretro.scanplus.play.AdIds;
import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.adapter.BaseListAdapter;
import com.syretro.scanplus.play.adapter.HistoryAdapter;
import com.syretro.scanplus.play.dialog.callback.ConfirmCallback;
import com.syretro.scanplus.play.dialog.ConfirmDialog;
import com.syretro.scanplus.play.dialog.ProgressDialog;
import com.syretro.scanplus.play.model.HistoryItem;
import com.syretro.scanplus.play.util.AppPrefs;
import com.syretro.scanplus.play.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class HistoryListActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    RecyclerView recyclerView;
    HistoryAdapter historyAdapter;
    /**
     * Handle to the running export. onClick checks it so that a second tap starts nothing while an
     * export runs, and onDestroy cancels it.
     */
    Future shareTask;
    /**
     * Both confirm dialogs are created on first use and reused for every later tap.
     */
    ConfirmDialog clearDialog;
    ConfirmDialog shareDialog;
    /**
     * The handler creates this on message 0 and dismisses it on message 1; onDestroy also
     * dismisses it.
     */
    ProgressDialog exportProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_history);
        findViewById(R.id.empty).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.previous).setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);

        // The listener only calls the default implementation, so scrolling triggers no extra work
        // here.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        historyAdapter = new HistoryAdapter(context);
        historyAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter<?> adapter, int position, float x, float y) {
                // In this class a tap on a history row only raises the inherited showAdOnRestart
                // flag.
                showAdOnRestart = true;
            }
        });
        recyclerView.setAdapter(historyAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        bannerAd = findViewById(R.id.smt_ad);
        bannerAd.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up history that was recorded while another screen was in
        // front.
        refreshList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asked on every start; when both storage permissions are already held, nothing happens.
        requestCodeQRCodePermissions();
    }

    /**
     * EasyPermissions calls this again once request code 100 is fully granted; at that point
     * hasPermissions passes and the method returns without asking.
     */
    @AfterPermissionGranted(100)
    private void requestCodeQRCodePermissions() {
        String[] requirePermission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, requirePermission)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_tip1), 100, requirePermission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and the @AfterPermissionGranted(100) method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.previous:
                finish();
                break;
            case R.id.empty:
                // Built once, so later taps reuse the same dialog and callback.
                if (clearDialog == null) {
                    clearDialog = new ConfirmDialog(context, R.string.confirm_empty, new ConfirmCallback() {
                        @Override
                        public void onResult(Dialog dialog, boolean result) {
                            if (result) {
                                AppPrefs.clearHistory(null);
                                // The list is rebuilt from storage right after clearing, so it
                                // shows whatever clearHistory left behind.
                                refreshList();
                            }
                        }
                    });
                }
                clearDialog.show();
                break;
            case R.id.save:
                // A new export starts only when none has run yet or the previous Future has
                // finished; taps during an export are ignored.
                if (shareTask == null || shareTask.isDone()) {
                    MobclickAgent.onEvent(context, "share_history");
                    shareTask = AdIds.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // The worker never touches views. Messages 0 and 1 bracket the export
                            // so that the progress dialog is shown and hidden on the handler's
                            // main thread.
                            handler.sendEmptyMessage(0);
                            // The export queries with (-1, -1), unlike the (0, 100) used for the
                            // list. An empty or null returned path skips message 2, so no share is
                            // offered.
                            String path = Utils.exportHistory(AppPrefs.queryHistory(-1, -1));
                            handler.sendEmptyMessage(1);
                            if (!TextUtils.isEmpty(path)) {
                                // Message.obtain carries the path as msg.obj, which case 2 reads
                                // back as a String.
                                Message.obtain(handler, 2, path).sendToTarget();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareTask != null) {
            // cancel(true) interrupts the worker if it is running. Any message it still posts
            // reaches the handler's destroyed check.
            shareTask.cancel(true);
        }
        if (exportProgressDialog != null) {
            // Without this, a destroy between messages 0 and 1 would leave the progress dialog
            // showing, because message 1 is then dropped.
            exportProgressDialog.dismiss();
        }
    }

    private final void refreshList() {
        // The adapter is cleared, refilled and notified once, so it redraws with the new contents
        // in a single pass. A null query result leaves the list empty.
        historyAdapter.clear();
        List<HistoryItem> items = AppPrefs.queryHistory(0, 100);
        if (items != null) {
            historyAdapter.addItems(items);
        }
        historyAdapter.notifyDataSetChanged();
    }

    // 0: show progress, 1: hide progress, 2: offer to share the exported file at msg.obj
    private final Handler handler = new Handler(new Handler.Callback() {
        // Returning false lets the Handler fall through to its own handleMessage, which a plain
        // Handler leaves empty.
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after the screen is gone show nothing.
            if (destroyed) {
                return false;
            }
            switch (msg.what) {
                case 0:
                    if (exportProgressDialog == null) {
                        exportProgressDialog = new ProgressDialog(context);
                    }
                    exportProgressDialog.show();
                    break;
                case 1:
                    if (exportProgressDialog != null) {
                        exportProgressDialog.dismiss();
                    }
                    break;
                case 2:
                    String path = (String) msg.obj;
                    // Repeats the worker's empty check, so case 2 does nothing if it is posted
                    // without a path.
                    if (TextUtils.isEmpty(path)) {
                        break;
                    }
                    if (shareDialog == null) {
                        // Built once with a null callback. The callback is replaced on every
                        // message below so that it captures the current path.
                        shareDialog = new ConfirmDialog(context,R.string.xls_write_success_share_ok, null);
                    }
                    shareDialog.setCallback(new ConfirmCallback() {
                        @Override
                        public void onResult(Dialog dialog, boolean result) {
                            if (result) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                // Uri.fromFile gives a file URI for the exported file, and the
                                // share target receives it as EXTRA_STREAM with a generic binary
                                // MIME type.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                                intent.setType("application/octet-stream");
                                startActivity(intent);
                            }
                        }
                    });
                    shareDialog.show();
                    break;
            }
            return false;
        }
    });

}
