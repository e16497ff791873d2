/*
 * Lists saved scan history entries, each showing its content and timestamp, and stores the
 * HistoryItem as the row view's tag. Tapping a row reopens CodeResultActivity with that content
 * and notifies any item listener. Long-pressing asks for confirmation and then deletes the entry
 * from storage and from the list.
 */
package com.syretro.scanplus.play.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.activity.CodeResultActivity;
import com.syretro.scanplus.play.dialog.ConfirmDialog;
import com.syretro.scanplus.play.dialog.callback.ConfirmCallback;
import com.syretro.scanplus.play.model.HistoryItem;
import com.syretro.scanplus.play.util.AppPrefs;

import java.util.Date;

public class HistoryAdapter extends BaseListAdapter
	implements View.OnLongClickListener {
	
	ConfirmDialog confirmDialog;
	
	public HistoryAdapter(Context ctx) {
		super(ctx);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateItem(parent, viewType);
	}

	public HistoryViewHolder inflateItem(ViewGroup parent, int viewType) {
		return new HistoryViewHolder(inflater.inflate(R.layout.item_scan_history, parent,false));
	}
	
	public void bindItem(HistoryViewHolder holder,int position) {
		HistoryItem item=(HistoryItem) getItem(position);
		holder.contentView.setText(item.getContent());
		// getTime is used as epoch milliseconds, and Date.toString formats the value in the
		// default time zone.
		holder.dateView.setText(new Date(item.getTime()).toString());
		// The tag lets click handlers recover the item without tracking the row's position.
		holder.itemView.setTag(item);
		holder.itemView.setOnClickListener(this);
		holder.itemView.setOnLongClickListener(this);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((HistoryViewHolder) holder, position);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 处理点击事件
		try {
			HistoryItem item = (HistoryItem) v.getTag();
			context.startActivity(new Intent(context, CodeResultActivity.class).putExtra("bundle_params", item.getContent()));
			if (listener != null) {
				// indexOf gives the item's current position, or -1 if it is no longer in the list.
				listener.onItemClick(this, items.indexOf(item), 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		try {
			final HistoryItem item = (HistoryItem) v.getTag();
			// One dialog is reused, and its callback is replaced on each long press, so
			// confirmation deletes the most recently pressed item.
			if (confirmDialog == null) {
				confirmDialog = new ConfirmDialog(context, R.string.confirm_del, null);
			}
			confirmDialog.setCallback(new ConfirmCallback() {
				@Override
				public void onResult(Dialog dialog,boolean isOk) {
					if(isOk){
						AppPrefs.deleteHistory(item.getId());
						// The index is read before removal so that notifyItemRemoved receives the
						// row's old position.
						int index =items.indexOf(item);
						removeItem(item);
						notifyItemRemoved(index);
					}
				}
			});
			confirmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true consumes the long press so the row's click handler does not also run.
		return true;
	}
	
	static class HistoryViewHolder extends RecyclerView.ViewHolder {
		TextView contentView;
		TextView dateView;

		public HistoryViewHolder(View itemView) {
			super(itemView);
			contentView=itemView.findViewById(R.id.item_content);
			dateView=itemView.findViewById(R.id.item_date);
		}
	}
}
