/*
 * Generic RecyclerView adapter backed by an ArrayList. It provides add, remove and clear helpers
 * and a click listener slot that subclasses invoke. It never calls notify methods itself, so
 * callers notify after changing items.
 */
package com.syretro.scanplus.play.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements View.OnClickListener {

	protected Context context;
	protected LayoutInflater inflater;
	
	protected Resources resources;
	protected DisplayMetrics displayMetrics;
	
	protected OnItemClickListener listener;
	
	protected ArrayList<T> items;
	
	public BaseListAdapter(Context ctx) {
		this.context = ctx;
		inflater=LayoutInflater.from(ctx);
		items=new ArrayList<>();
		resources=ctx.getResources();
		displayMetrics=resources.getDisplayMetrics();
	}
	
	@Override
	public long getItemId(int position) {
		// Ids come from the item's hashCode, so equal items share an id.
		setHasStableIds(true);
		return getItem(position).hashCode();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener=listener;
	}
	
	/**
	 * A null list returns false without changing anything; otherwise the result is addAll's, which
	 * is false for an empty list.
	 */
	public boolean addItems(List<T> list) {
		if(list==null){
			return false;
		}
		return items.addAll(list);
	}
	
	public boolean removeItem(T item){
		return items.remove(item);
	}
	
	public void clear() {
		items.clear();
	}
	
	/**
	 * Returns null for positions at or beyond the end; a negative position still reaches
	 * ArrayList.get and throws.
	 */
	public T getItem(int position){
		if(position<getItemCount()){
			return items.get(position);
		}
		return null;
	}
	
	@Override
	public int getItemCount() {
		return items==null?0:items.size();
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Receives the adapter, the item's position and the touch coordinates.
	 */
	public static interface OnItemClickListener {
		void onItemClick(RecyclerView.Adapter<?> adapter,int position, float x, float y);
	}
}
