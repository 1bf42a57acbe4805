/*
 * Backs a pager of greeting pages built from a list of scenes framed by two fixed entries: the
 * previous-scene entry first and the record entry last. Every page except the last is a
 * DianGePreviewGreetFragment and the last is a NewPreviewRecordFragment, chosen by comparing the
 * position with count - 1. count is updated only in getCount. instantiateItem injects the
 * controller and preview fragment into each page and records it in mMap. getItem returns the page
 * from mMap when it exists.
 */
package com.iflytek.musicsearching.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.iflytek.musicsearching.app.fragment.DianGePreviewGreetFragment;
import com.iflytek.musicsearching.app.fragment.NewDiangePreviewFragment;
import com.iflytek.musicsearching.app.fragment.NewPreviewRecordFragment;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.model.SceneEnity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示问候语与画面
 */
public class GreetingsFragmentPagerStateAdapater extends FragmentStatePagerAdapter {
	/** 上一个场景提示 */
	private SceneEnity preEntity;
	/** 点歌结果场景 */
	private SceneEnity recordEntity;
	private DiangeController diangeController; 
	private NewDiangePreviewFragment previewFragment;
	/**
	 * Mirrors list.size() and is refreshed only when getCount runs. getItem, destroyItem and
	 * instantiateItem read it to find the last page.
	 */
	private int count=0;

	private List<SceneEnity> list = new ArrayList<SceneEnity>();
	private Map<Integer,Fragment> mMap = new HashMap<Integer,Fragment>(); 

	public GreetingsFragmentPagerStateAdapater(FragmentManager fm,DiangeController diangeController,NewDiangePreviewFragment previewFragment,SceneEnity pre,SceneEnity recordEntity) {
		super(fm);
		this.diangeController = diangeController;
		this.preEntity=pre;
		this.recordEntity = recordEntity;
		this.previewFragment = previewFragment;
	}

	/**
	 * An empty list is ignored and the old pages stay. With three scenes the pages become 0 =
	 * previous entry, 1–3 = scenes, 4 = record entry.
	 */
	public void notifyDataChanged(List<SceneEnity> list){
		if(list.size()>0){
			this.list.clear();
			this.list.add(preEntity);
			this.list.addAll(list);
			this.list.add(recordEntity);
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the adapter's own list, so changes made by callers change the pages.
	 */
	public List<SceneEnity> getAapterData(){
		return list;
	}

	public SceneEnity getItemEntity(int item){
		if(list!=null&&list.size()>item){
			return list.get(item);
		}
		return null;
	}

	@Override
	public Fragment getItem(int position) {
		// If no fragment is cached for the position, it creates a new one with a null argument: a
		// greeting fragment before the last position and a record fragment at the last.
		return mMap.get(position)!=null ? mMap.get(position) :position<count-1?DianGePreviewGreetFragment.newInstance(null):NewPreviewRecordFragment.newInstance(null);
	}

	@Override
	public int getCount() {
		count = list.size();
		return count;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The last page's fragment is never destroyed here, so it stays in mMap and with the
		// FragmentManager.
		if(position!=count-1){
			mMap.remove(Integer.valueOf(position));
			super.destroyItem(container, position, object);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment mFragment;
		if(position<count-1){
			// When the list grows, a position that held the record page becomes a greeting
			// position. The stale record fragment is destroyed first so super.instantiateItem
			// builds a greeting fragment instead of returning the old one.
			if(mMap.get(position) instanceof NewPreviewRecordFragment){
				super.destroyItem(container, position, mMap.remove(Integer.valueOf(position)));
			}
			// Dependencies are set on every instantiate because fragments created by getItem or
			// restored from state do not carry them.
			mFragment = (DianGePreviewGreetFragment) super.instantiateItem(container, position);
			((DianGePreviewGreetFragment)mFragment).setDiangeController(diangeController);
			((DianGePreviewGreetFragment)mFragment).setNewDiangePreviewFragment(previewFragment);
		}else{
			mFragment = (NewPreviewRecordFragment) super.instantiateItem(container, position);
			((NewPreviewRecordFragment)mFragment).setDiangeController(diangeController);
		}
		mMap.put(position, mFragment);
		return mFragment;
	}

}
