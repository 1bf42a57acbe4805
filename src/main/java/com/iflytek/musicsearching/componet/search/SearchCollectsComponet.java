/*
 * Searches by keyword and pages through a reply that mixes song columns and songs, keeping the two
 * kinds in separate lists. searchKeyword cancels any pending search, empties both lists and calls
 * the inherited reload. request then asks the server for items after everything already held, and
 * each reply either replaces both lists when it starts at 0 or appends to them. collectAllEntities
 * flattens the two lists into one, putting a string marker before each non-empty group. The load
 * listener gets 0 for success, -2 for one particular server return code and -1 for other failures.
 */
package com.iflytek.musicsearching.componet.search;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.BaseListComponet;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.SearchSongByTextRequest;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 搜索歌单组件
 */
public class SearchCollectsComponet extends BaseListComponet<Object> {

    /**
     * 每次请求条目数量
     */
    private int REQUEST_COUNT = 10;
    /**
     * 关键字标识
     */
    private String mKeyword;
    /**
     * 歌曲和歌单总数量
     */
    private int mTotal;
    /**
     * 歌单列表
     */
    private List<SongColumnEntity> mSongColumns = new ArrayList<SongColumnEntity>();
    /**
     * 歌曲列表
     */
    private List<SongEntity> mSongs = new ArrayList<SongEntity>();
    /**
     * 当前请求开始位置
     */
    private int mRequestIndex;
    /**
     * 搜索请求
     */
    private SearchSongByTextRequest mSongByTextRequest;

    /**
     * @param keyword 关键字
     */
    public void searchKeyword(String keyword) {
        mKeyword = keyword;
        // A request still pending for the previous keyword is cancelled, so its late reply cannot
        // fill the lists and the new search is not refused.
        if (mSongByTextRequest != null) {
            mSongByTextRequest.cancel();
            mSongByTextRequest = null;
        }
        mSongColumns.clear();
        mSongs.clear();
        reload();
    }

    @Override
    public boolean removeEntity(final Object entity) {
        return false;
    }

    /**
     * Posts only when no search is pending and returns false otherwise; count is forwarded
     * unchanged.
     */
    @Override
    protected boolean request(int start, int count) {
        if (mSongByTextRequest == null) {
            // The offset comes from what is held, not from start: with 4 columns and 6 songs held,
            // the next request starts at 10 whatever start the caller passed.
            mRequestIndex = mSongColumns.size() + mSongs.size();
            mSongByTextRequest = new SearchSongByTextRequest(mKeyword, mRequestIndex, count,
                    new DefaultResponseDelivery<>(
                            new DefaultResponseDelivery.ResponseListener<ResponseEntity<SearchSongByTextRequest.Result>>() {
                                @Override
                                public void onResponseSuccess(
                                        final ResponseEntity<SearchSongByTextRequest.Result> response) {
                                    mSongByTextRequest = null;
                                    totalCount = response.QueryBase.Total;
                                    SearchSongByTextRequest.Result data = response.Result;
                                    // Start 0 marks the first page of a search, so both lists are
                                    // emptied before the new results go in.
                                    if (response.QueryBase.Start == 0) {
                                        refreshReloadTime();
                                        mSongColumns.clear();
                                        mSongs.clear();
                                    } else {
                                        refreshLoadMoreTime();
                                    }
                                    if (data.songColumnEntities != null) {
                                        mSongColumns.addAll(data.songColumnEntities);
                                    }
                                    if (data.songEntities != null) {
                                        mSongs.addAll(data.songEntities);
                                    }
                                    // Holds the same server total as totalCount;
                                    // collectAllEntities places it before the songs.
                                    mTotal = response.QueryBase.Total;
                                    if (mIEntitiesLoadListener != null) {
                                        mIEntitiesLoadListener.onLoad(0, "");
                                    }
                                }

                                @Override
                                public void onResponseFailed(
                                        final ResponseEntity<SearchSongByTextRequest.Result> response) {
                                    mSongByTextRequest = null;
                                    if (mIEntitiesLoadListener != null) {
                                        if (StringUtil.isNotBlank(response.Base.description)) {
                                            // A described failure with this one return code is
                                            // reported as -2 so the listener can tell it apart;
                                            // every other described failure is -1.
                                            if ("20001".equals(response.Base.returncode)) {
                                                mIEntitiesLoadListener.onLoad(-2,
                                                        response.Base.description);
                                            } else{
                                                mIEntitiesLoadListener.onLoad(-1,
                                                        response.Base.description);
                                            }
                                        } else {
                                            mIEntitiesLoadListener.onLoad(-1, BaseApplication.globalContext()
                                                    .getString(R.string.server_error));
                                        }
                                    }
                                }
                            }),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            mSongByTextRequest = null;
                            if (mIEntitiesLoadListener != null) {
                                mIEntitiesLoadListener.onLoad(-1,
                                        BaseApplication.globalContext().getString(R.string.connect_error));
                            }
                        }
                    });
            mSongByTextRequest.postRequest();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds a blank string and then the columns, followed by the total as a string and then the
     * songs; an empty group adds neither its marker nor any entries. For example, 2 columns, 3
     * songs and a total of 40 give "", column, column, "40", song, song, song.
     */
    @Override
    public void collectAllEntities(Collection<Object> otherCollection) {
        if (mSongColumns != null && mSongColumns.size() > 0) {
            otherCollection.add("");
            otherCollection.addAll(mSongColumns);
        }
        if (mSongs != null && mSongs.size() > 0) {
            otherCollection.add(mTotal + "");
            otherCollection.addAll(mSongs);
        }
    }

    /**
     * Asks for REQUEST_COUNT (10) more items after those held; returns false when nothing remains
     * or when a search is still pending.
     */
    @Override
    public boolean loadMore() {
        if (hasMore()) {
            return request(mSongColumns.size() + mSongs.size(), REQUEST_COUNT);
        }
        return false;
    }

    @Override
    public boolean hasMore() {
        // Compares the server total with columns and songs combined; for example, a total of 25
        // with 10 held means more remain.
        return totalCount > (mSongColumns.size() + mSongs.size());
    }

    /**
     * Empties both lists without touching the pending request or totalCount, so hasMore can still
     * report true afterwards.
     */
    public void clearEntity() {
        mSongColumns.clear();
        mSongs.clear();
    }

}
