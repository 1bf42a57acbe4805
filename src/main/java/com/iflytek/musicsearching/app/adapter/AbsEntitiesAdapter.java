/*
 * Gives list adapters a row list filled from an IEntitiesManager, together with count, item lookup
 * and position-based ids.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.iflytek.musicsearching.componet.IEntitiesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter over an entities manager: every notifyDataSetChanged rebuilds dataList from
 * collectAllEntities, so the adapter shows no rows until the first notify. Subclasses write
 * getView.
 */
public abstract class AbsEntitiesAdapter<T> extends BaseAdapter {
	protected final Context mContext;
	protected final IEntitiesManager<T> entitiesManager;
	protected final List<T> dataList;

	public AbsEntitiesAdapter(Context mContext, IEntitiesManager<T> entitiesManager) {
		this.mContext = mContext;
		this.entitiesManager = entitiesManager;
		this.dataList = new ArrayList<T>();
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing first means the list holds only what this collect call adds, with nothing left
		// from earlier refreshes.
		dataList.clear();
		entitiesManager.collectAllEntities(dataList);
		// Runs after the rebuild, so the list view reads the new rows.
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so a row's id changes whenever rows before it are added or
		// removed.
		return position;
	}
}
