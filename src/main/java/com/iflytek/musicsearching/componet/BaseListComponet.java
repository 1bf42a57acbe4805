/*
 * Base for paged entity lists whose subclasses implement request(offset, size) to fetch one page.
 * reload shows a disk-cached copy once per instance, keyed by the subclass name, then asks for the
 * first page. loadMore asks for the next page starting at the current list size, but only while
 * totalCount exceeds that size. Nothing here sets totalCount or the timestamps, so paging and the
 * reported times depend on subclasses updating them and calling the refresh methods.
 */
package com.iflytek.musicsearching.componet;

import com.iflytek.musicsearching.cache.IEntitiesCache;
import com.iflytek.musicsearching.cache.SerializableDiskCache;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BaseListComponet<T> implements IEntitiesManager<T> {

    /**
     * 是否需要从缓存中加载
     */
    protected boolean bLoadCache = true;
    /**
     * 盛放被管理的实体的容器
     */
    protected ArrayList<T> tEntities;
    /**
     * 分页请求时，一次的请求数量
     */
    private int REQUEST_COUNT = 10;
    /**
     * 实体的总个数
     */
    protected int totalCount = 0; // 总个数
    /**
     * 缓存实体库类
     */
    protected IEntitiesCache<T> entitiesCache;

    protected IEntitiesLoadListener mIEntitiesLoadListener;
    protected IEntitiesRemoveListener<T> mIEntitiesRemoveListener;
    /**
     * 上次加载所有数据的时间(毫秒)
     */
    private long reloadTime;
    /**
     * 上次加载更多的时间(毫秒)
     */
    private long loadmoreTime;

    public BaseListComponet() {
        super();
        tEntities = new ArrayList<T>();
    }

    /**
     * 设置请求每页的大小
     */
    protected void setRepListSize(int TSize) {
        this.REQUEST_COUNT = TSize;
    }

    /**
     * 首页的加载，数据会被清空，重新请求
     */
    @Override
    public boolean reload() {
        loadCacheIfNeed();
        return request(0, REQUEST_COUNT);
    }

    /**
     * 如果需要，加载缓存
     */
    protected void loadCacheIfNeed() {
        if (bLoadCache) {
            // loadCache fills tEntities in place; onLoad(0, "") is sent only when it reports
            // success and the list is non-empty.
            if (getCacheManger().loadCache(getCacheTag(), tEntities)) {
                // 从缓存里读到了且有值，通知list更新
                if (null != mIEntitiesLoadListener && tEntities.size() > 0) {
                    mIEntitiesLoadListener.onLoad(0, "");
                }
            }
            // Cleared even when nothing was cached, so the cache is read at most once per
            // instance.
            bLoadCache = false;
        }
    }

    @Override
    public boolean loadMore() {
        // Example: totalCount 25 with 20 held gives request(20, 10); while totalCount is still 0
        // this returns false without requesting.
        return hasMore() && request(tEntities.size(), REQUEST_COUNT);
    }

    @Override
    public boolean hasMore() {
        return totalCount > tEntities.size();
    }

    @Override
    public void setLoadListener(IEntitiesLoadListener listener) {
        this.mIEntitiesLoadListener = listener;
    }

    @Override
    public void setRemoveListener(IEntitiesRemoveListener<T> listener) {
        this.mIEntitiesRemoveListener = listener;
    }

    @Override
    public void collectAllEntities(Collection<T> otherCollection) {
        // Adds the held references to the other collection; tEntities itself is unchanged.
        otherCollection.addAll(tEntities);
    }

    @Override
    public long getLastReloadTime() {
        return reloadTime;
    }

    @Override
    public long getLastLoadMoreTime() {
        return loadmoreTime;
    }

    /**
     * 保存现reloadTime,并且同时改变loadmoreTime
     */
    protected void refreshReloadTime() {
        reloadTime = System.currentTimeMillis();
        // A reload also counts as a load-more, so both times match afterwards.
        loadmoreTime = reloadTime;
    }

    /**
     * 保存现loadmoreTime
     */
    protected void refreshLoadMoreTime() {
        loadmoreTime = System.currentTimeMillis();
    }

    protected IEntitiesCache<T> getCacheManger() {
        if (null == entitiesCache) {
            entitiesCache = new SerializableDiskCache<T>();
        }
        return entitiesCache;
    }

    protected Object getCacheTag() {
        // Keyed by the runtime class name, so each subclass has its own cache entry, and instances
        // of one subclass share it.
        return getClass().getName();
    }

    /**
     * 从服务器获取实体
     * <p/>
     * param offset 从哪里开始请求 ， 同时说明已经从服务器获取了多少个实体
     */
    protected abstract boolean request(int offset, int size);

}
