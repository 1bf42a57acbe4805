/*
 * Keeps anchor order data (notice, theme and tip lists plus a business-time object) in one
 * process-wide instance, stored in a single map under fixed keys. Each put method writes only when
 * its key holds no value, and nothing in the class removes an entry, so the first non-null value
 * for a key stays for the instance's life. Getters cast the stored object back to its type.
 * isEmpty checks only notice and theme, and isFristEvent returns true just once.
 */
package com.iflytek.musicsearching.cache;

import com.iflytek.musicsearching.componet.model.AnchorOrderNote;
import com.iflytek.musicsearching.componet.model.AnchorOrderTagEntity;
import com.iflytek.musicsearching.componet.model.AnchorOrderTime;
import com.iflytek.musicsearching.componet.model.AnchorTip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主播公共信息
 * 
 */
public class AnchorCommonCache {

    private static AnchorCommonCache instance;
    /**
     * Holds Lists under the notice, theme and tip keys and an AnchorOrderTime under the
     * business-time key; each getter casts to match what its put stored.
     */
    private Map<String, Object> mAnchorCache;
    private static final String ANCHOR_ORDER_NOTICE = "anchor_order_notice";
    private static final String ANCHOR_ORDER_THEME = "anchor_order_theme";
    private static final String ANCHOR_ORDER_TIP = "anchor_order_tip";
    private static final String ANCHOR_BUSINESS_TIME = "anchor_business_time";
    /**
     * Static, and set to true only by the private constructor, which runs once because getInstance
     * keeps the first instance it creates.
     */
    private static boolean isFristEvent;

    public static AnchorCommonCache getInstance() {
        if (instance == null) {
            instance = new AnchorCommonCache();
        }
        return instance;
    }

    /**
     * Tips and business time are not checked: with notice and theme both stored this returns false
     * even if no tips were ever put.
     */
    public boolean isEmpty(){
    	return ((mAnchorCache.get(ANCHOR_ORDER_NOTICE) == null) || (mAnchorCache.get(ANCHOR_ORDER_THEME) == null));
    }
    private AnchorCommonCache() {
        mAnchorCache = new HashMap<String, Object>();
        isFristEvent =true;
    }

    /**
     * Write-once: if a tip list is already stored it is kept and false is returned. Putting null
     * stores null, which the check reads as absent, so a later put still succeeds.
     */
    public boolean putAnchorOrderTip(List<AnchorTip> mlist) {
        boolean put = false;
        if (mAnchorCache.get(ANCHOR_ORDER_TIP) != null) {
            return false;
        } else {
            mAnchorCache.put(ANCHOR_ORDER_TIP, mlist);
            put = true;
        }
        return put;
    }

    @SuppressWarnings("unchecked")
    public List<AnchorTip> getAnchorOrderTip() {
        return (List<AnchorTip>) mAnchorCache.get(ANCHOR_ORDER_TIP);
    }

    public boolean putAnchorOrderNotice(List<AnchorOrderNote> mlist) {
        boolean put = false;
        if (mAnchorCache.get(ANCHOR_ORDER_NOTICE) != null) {
            return false;
        } else {
            mAnchorCache.put(ANCHOR_ORDER_NOTICE, mlist);
            put = true;
        }
        return put;
    }

    @SuppressWarnings("unchecked")
    public List<AnchorOrderNote> getAnchorOrderNotice() {
        return (List<AnchorOrderNote>) mAnchorCache.get(ANCHOR_ORDER_NOTICE);
    }

    public boolean putAnchorOrderTheme(List<AnchorOrderTagEntity> mlist) {
        boolean put = false;
        if (mAnchorCache.get(ANCHOR_ORDER_THEME) != null) {
            return false;
        } else {
            mAnchorCache.put(ANCHOR_ORDER_THEME, mlist);
            put = true;
        }
        return put;
    }

    @SuppressWarnings("unchecked")
    public List<AnchorOrderTagEntity> getAnchorOrderTheme() {
        return (List<AnchorOrderTagEntity>) mAnchorCache.get(ANCHOR_ORDER_THEME);
    }

    public boolean putAnchorOrderTime(AnchorOrderTime anchorOrderTime) {
        boolean put = false;
        if (mAnchorCache.get(ANCHOR_BUSINESS_TIME) != null) {
            return false;
        } else {
            mAnchorCache.put(ANCHOR_BUSINESS_TIME, anchorOrderTime);
            put = true;
        }
        return put;
    }
    
    /**
     * Changes the stored theme entities in place, so every holder of that list sees the cleared
     * selection; does nothing before a theme list has been put.
     */
    public void clearOrderTagStatus(){
    	List<AnchorOrderTagEntity> list = getAnchorOrderTheme();
    	if(list != null){
    		for(AnchorOrderTagEntity entity : list){
    			entity.setSelected(false);
    		}
    	}
    }

    public AnchorOrderTime getAnchorOrderTime() {
        Object obj = mAnchorCache.get(ANCHOR_BUSINESS_TIME);
        if (obj != null && obj instanceof AnchorOrderTime) {
            return (AnchorOrderTime) obj;
        }
        return null;
    }
    
    /**
     * The first call returns true and clears the flag; every later call returns false.
     */
    public boolean isFristEvent(){
    	if(isFristEvent){
    		isFristEvent =false;
    		return true;
    	}
    	return false;
    }
}
