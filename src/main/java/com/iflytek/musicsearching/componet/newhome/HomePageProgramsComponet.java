/*
 * Fetches the home page's programs (discover entries, hot programs, songs and song programs) and
 * keeps them as a single HomeProgramsEntity backed by a disk cache. On the first call, request
 * loads the cache and notifies every registered listener if the cache yields data, then posts a
 * network request. A first-page response replaces the held entity, saves it under the class-name
 * cache tag and notifies listeners with 0, while failures notify them with -1 and a message. A
 * network-connect callback triggers a request only when nothing is held, and each collect method
 * copies one list out of the held entity.
 */
package com.iflytek.musicsearching.componet.newhome;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.cache.IEntitiesCache;
import com.iflytek.musicsearching.cache.SerializableDiskCache;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetHomePageProgramsRequest;
import com.iflytek.musicsearching.util.NetWorkWatcher;
import com.iflytek.utils.phone.NetWorkUtil;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HomePageProgramsComponet implements
	NetWorkWatcher.INetWorkCallBack{

    /**
     * Stays true until the first request, so the disk cache is read at most once per instance,
     * whether or not that read succeeded.
     */
    protected boolean bLoadCache = true;
    
    /**
     * After a successful first-page response this holds exactly one entity, and the collect
     * methods read only index 0.
     */
    private ArrayList<HomeProgramsEntity> mHomePrograms = new ArrayList<HomeProgramsEntity>();
    
    protected List<IEntitiesManager.IEntitiesLoadListener> mIEntitiesLoadListener = new ArrayList<IEntitiesManager.IEntitiesLoadListener>();
    
    public void addLoadListener(IEntitiesManager.IEntitiesLoadListener listener){
	// There is no duplicate check, so a listener added twice receives every callback twice.
	mIEntitiesLoadListener.add(listener);
    }
      
    
    private GetHomePageProgramsRequest mGetHomePageProgramsRequest;
    
    public boolean request(){
	// A request that is still pending blocks new ones. Each callback sets this field back to null,
	// which is what lets the next call through.
	if(mGetHomePageProgramsRequest != null){
            return false;
    	}
	    
	// Runs before the network request is built, so cached data reaches listeners synchronously,
	// ahead of any response.
	loadCacheIfNeed();
        mGetHomePageProgramsRequest = 
        		new GetHomePageProgramsRequest(new DefaultResponseDelivery<ResponseEntity<GetHomePageProgramsRequest.Result>>(
        	    		new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetHomePageProgramsRequest.Result>>() {

    			            @Override
    			            public void onResponseSuccess(ResponseEntity<GetHomePageProgramsRequest.Result> response) {
    				        mGetHomePageProgramsRequest = null;
 
    				        GetHomePageProgramsRequest.Result result = response.Result;

    				        // Only a response whose start offset is 0 changes the held data. For
    				        // other offsets, listeners are still told of success while the data
    				        // stays as it was.
    				        if (response.QueryBase.Start == 0) {
    				            refreshReloadTime();
    				            mHomePrograms.clear();
    				            HomeProgramsEntity entity = new HomeProgramsEntity();
    				            entity.findProgs.addAll(result.findProgs);		
    				            entity.hotProgs.addAll(result.hotProgs);
    				            entity.songEntities.addAll(result.songEntities);
    				            entity.songProgs.addAll(result.songProgs);
    				            mHomePrograms.add(entity);
    				            
    				            // The saved list always contains just the new entity, so a later
    				            // cache load restores the same single-entity shape.
    				            getCacheManger().saveCache(getCacheTag(),mHomePrograms);
                                        }

                				if (!mIEntitiesLoadListener.isEmpty()) {
                				    for (IEntitiesManager.IEntitiesLoadListener listener : mIEntitiesLoadListener) {
                				        listener.onLoad(0, "");
                				    }
                				}
    			            }

    			            @Override
    			            public void onResponseFailed(ResponseEntity<GetHomePageProgramsRequest.Result> response) {
    				        mGetHomePageProgramsRequest = null;
                                
                    			if (!mIEntitiesLoadListener.isEmpty()) {
                				    if(StringUtil.isNotBlank(response.Base.description)){
                						for (IEntitiesManager.IEntitiesLoadListener listener : mIEntitiesLoadListener) {
                							listener.onLoad(-1, response.Base.description);
                				    }
                				    } else {
                				    	for (IEntitiesManager.IEntitiesLoadListener listener : mIEntitiesLoadListener) {
                							listener.onLoad(-1, BaseApplication
                                                .globalContext().getString(
                                                    R.string.server_error));
                				    }
                				    }
                				}
    			            }

    			        }), new Response.ErrorListener() {

			            @Override
			            public void onErrorResponse(VolleyError error) {
			        	mGetHomePageProgramsRequest = null;
			        	if (!mIEntitiesLoadListener.isEmpty()) {
				            for (IEntitiesManager.IEntitiesLoadListener listener : mIEntitiesLoadListener) {
				        	listener.onLoad(-1, BaseApplication
				        	        .globalContext().getString(
				        	            R.string.connect_error));
				            }
			        	}
			        }
		            });
        mGetHomePageProgramsRequest.postRequest();
	return true;

    }
    
    
    /**
     * Loads the cached programs once and notifies listeners if any were found.
     */
    private void loadCacheIfNeed() {
        // The flag is cleared even when loadCache returns false, so a failed cache load is not
        // retried on later requests.
        if (bLoadCache) {
            if (getCacheManger().loadCache(getCacheTag(), mHomePrograms)) {
                if (!mIEntitiesLoadListener.isEmpty() && !mHomePrograms.isEmpty()) {
                    for (IEntitiesManager.IEntitiesLoadListener listener : mIEntitiesLoadListener) {
                        listener.onLoad(0, "");
                    }
                }
            }
            bLoadCache = false;
        }
    }
    
    
    
    @Override
    public void onNetConnect(NetWorkUtil.NetWorkType type) {
    	// Skips the request when data already came from the cache or a prior response. request
    	// itself also returns early if a request is pending.
    	if (mHomePrograms.isEmpty()) {
    		request();
    }
    }

    @Override
    public void onNetDisConnect() {

    }
    
    private IEntitiesCache<HomeProgramsEntity> hotProgsCache;

    private IEntitiesCache<HomeProgramsEntity> getCacheManger(){
	// Created lazily on first use and reused afterwards.
	if (hotProgsCache == null) {
	    hotProgsCache = new SerializableDiskCache<HomeProgramsEntity>();
	}
	return hotProgsCache;
    }
    private String getCacheTag() {
        // The fully qualified class name serves as the cache key for both loading and saving.
        return this.getClass().getName();
      
    }
    
    private long reloadTime;
    
    public long getLastReloadTime() {
        return reloadTime;
    }
    
    protected void refreshReloadTime() {
        // Set only on a first-page success, not on cache loads or failures.
        reloadTime = System.currentTimeMillis();
    }
    
    public void collectAllFindProgs(Collection<BigDiscoverEntity> otherCollection){
   	// hasData guards the get(0) call, so these methods do nothing before any data arrives.
   	if (hasData()) {
   	    otherCollection.addAll(mHomePrograms.get(0).findProgs);     
        }
    }
    
    public void collectAllHotProgs(Collection<SongColumnEntity> otherCollection){
        if (hasData()) {
            otherCollection.addAll(mHomePrograms.get(0).hotProgs);     
        }
    }
    
    public void collectAllSongEntities(Collection<SongEntity> otherCollection){
        if (hasData()) {
            otherCollection.addAll(mHomePrograms.get(0).songEntities);     
        }
    }
    
    public void collectAllSongProgs(Collection<SongColumnEntity> otherCollection){
        if (hasData()) {
            otherCollection.addAll(mHomePrograms.get(0).songProgs);     
        }
    }

    public boolean hasData() {
        return !mHomePrograms.isEmpty();
    }

}
