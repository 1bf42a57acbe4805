/*
 * Base fragment that reports page start and end to EventLogUtil under the subclass's simple name,
 * with an overridable onBackPress returning false.
 */
package com.iflytek.musicsearching.app.fragment;

import android.support.v4.app.Fragment;

import com.iflytek.musicsearching.util.EventLogUtil;

public class BaseFragment extends Fragment {
	public boolean onBackPress(){
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		EventLogUtil.onPageStart(this.getClass().getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		EventLogUtil.onPageEnd(this.getClass().getSimpleName());
	}
}
