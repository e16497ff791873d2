/*
 * Checks the history screen against the real database: newest-first order, the 100-entry cap,
 * deleting one entry or all of them behind a confirm dialog, and exporting to a spreadsheet that
 * is then shared. The helpers fill the history, open the screen with permissions granted and lay
 * out the list so that its rows exist as child views.
 */
package com.syretro.scanplus.play.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.dialog.ConfirmDialog;
import com.syretro.scanplus.play.dialog.ProgressDialog;
import com.syretro.scanplus.play.util.AppPrefs;

import java.io.File;
import java.time.Duration;

import jxl.Workbook;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HistoryTest extends ScreenTest {

	static HistoryListActivity history(String... texts) {
		for (String text : texts) {
			AppPrefs.saveHistory(text);
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		HistoryListActivity history = open(HistoryListActivity.class, null);
		// Without a measure and layout pass, RecyclerView creates no child rows. The 4000-pixel
		// height leaves room for the rows the tests read.
		history.recyclerView.measure(0, 0);
		history.recyclerView.layout(0, 0, 480, 4000);
		return history;
	}

	static String text(HistoryListActivity history, int position) {
		// The child index equals the adapter position only because the list is unscrolled and laid
		// out from the top.
		return ((TextView) history.recyclerView.getChildAt(position).findViewById(R.id.item_content)).getText().toString();
	}

	static ConfirmDialog confirm(int messageRes) {
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals(dialog.getContext().getString(messageRes), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		return dialog;
	}

	@Test
	public void listShowsNewestFirstAndTapOpensResult() throws Exception {
		HistoryListActivity history = history("first", "second");
		// Both texts may be saved in the same millisecond. The _id tie-break still puts the later
		// save first.
		assertEquals("second", text(history, 0));
		assertEquals("first", text(history, 1));
		history.recyclerView.getChildAt(1).performClick();
		assertEquals("first", next(history).getStringExtra("bundle_params"));
	}

	@Test
	public void listShowsAtMostAHundredAndHistoryPages() {
		for (int i = 0; i < 105; i++) {
			AppPrefs.saveHistory("text " + i);
		}
		// With 105 saves shown newest first, the screen holds text 104 down to text 5, and the
		// second page of 100 starts at text 4 with 5 entries.
		assertEquals(100, history().historyAdapter.getItemCount());
		assertEquals(5, AppPrefs.queryHistory(100, 100).size());
		assertEquals("text 4", AppPrefs.queryHistory(100, 100).get(0).getContent());
		assertEquals(105, AppPrefs.queryHistory(-1, -1).size());
	}

	@Test
	public void longPressAsksThenDeletesOneEntry() {
		HistoryListActivity history = history("keep", "delete");
		View row = history.recyclerView.getChildAt(0);
		// A press held for one second passes the long-press timeout. The release after it must not
		// count as a tap, so no activity starts.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(history).getNextStartedActivity());
		// The newest row, delete, is row 0. Cancel must leave both entries in place.
		confirm(R.string.confirm_del).findViewById(R.id.cancel).performClick();
		assertEquals(2, AppPrefs.queryHistory(-1, -1).size());
		history.recyclerView.getChildAt(0).performLongClick();
		confirm(R.string.confirm_del).findViewById(R.id.ok).performClick();
		assertEquals(1, history.historyAdapter.getItemCount());
		assertEquals("keep", AppPrefs.queryHistory(-1, -1).get(0).getContent());
	}

	@Test
	public void clearAsksThenEmptiesTheList() {
		HistoryListActivity history = history("one", "two");
		history.findViewById(R.id.empty).performClick();
		confirm(R.string.confirm_empty).findViewById(R.id.ok).performClick();
		assertEquals(0, history.historyAdapter.getItemCount());
		assertTrue(AppPrefs.queryHistory(-1, -1).isEmpty());
	}

	@Test
	public void exportWritesFileThenOffersToShareIt() throws Exception {
		HistoryListActivity history = history("exported");
		history.findViewById(R.id.save).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		// The progress dialog was shown first and has closed once the export finished.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		confirm(R.string.xls_write_success_share_ok).findViewById(R.id.ok).performClick();
		File file = new File(((Uri) next(history).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(file.getName().endsWith(".xls"));
		// getCell takes the column and then the row, so this reads the text in column 0 of the
		// first row.
		assertEquals("exported", Workbook.getWorkbook(file).getSheet(0).getCell(0, 0).getContents());
	}

	@Test
	public void exportOfEmptyHistoryOffersNothing() throws Exception {
		HistoryListActivity history = history();
		history.findViewById(R.id.save).performClick();
		// Waiting on the export task lets the checks below see its finished result. exportHistory
		// returns null for an empty list, so the progress dialog is the only dialog shown.
		history.shareTask.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(history).getNextStartedActivity());
	}
}
