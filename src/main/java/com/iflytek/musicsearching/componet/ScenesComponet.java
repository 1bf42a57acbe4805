/*
 * Keeps the process-wide list of scenes, built on BaseListComponet. It loads pages of scenes from
 * the server into tEntities, caches the first page and drops scenes titled "推荐". Base-class and
 * request load results go out to every registered IEntitiesLoadListener as an error code and
 * message, with 0 and an empty message on success. It also holds selection state as isSelected
 * flags on the scenes, on the shared NoneScene and recordScene entries and on their greetings;
 * selecting a scene clears every greeting. A separate request fetches one scene's songs, copies
 * them into the matching entities and reports to a single OnLoadSongListener. When the network
 * reconnects and the list is empty, it reloads.
 */
package com.iflytek.musicsearching.componet;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetSceneEnitiesRequest;
import com.iflytek.musicsearching.http.request.GetSceneRes;
import com.iflytek.musicsearching.util.NetWorkWatcher;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.phone.NetWorkUtil;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ScenesComponet extends BaseListComponet<SceneEnity> implements NetWorkWatcher.INetWorkCallBack {

    /**
     * Non-null while a page request is in flight; request refuses to start another until a
     * callback clears it.
     */
    private GetSceneEnitiesRequest sceneEnitiesRequest;
    /**
     * Registered with the base class in the constructor; it forwards each onLoad to every listener
     * in mEntitiesLoadListenerList.
     */
    private IEntitiesManager.IEntitiesLoadListener mLoadListener = new IEntitiesManager.IEntitiesLoadListener() {
        @Override
        public void onLoad(int errorcode,String errorMsg) {
            for (IEntitiesManager.IEntitiesLoadListener l : mEntitiesLoadListenerList) {
                l.onLoad(errorcode,errorMsg);
            }
        }
    };

    private OnLoadSongListener mOnLoadSongListener;
    /**
     * Plain ArrayList: adding the same listener twice makes it fire twice, and remove takes out
     * one occurrence.
     */
    protected List<IEntitiesManager.IEntitiesLoadListener> mEntitiesLoadListenerList;
    /**
     * Song request in flight; a new requestSongs cancels it before replacing it.
     */
    private GetSceneRes mGetSceneRes = null;

    /**
     * Created on first call; the same object is returned afterwards through the public static
     * instance field.
     */
    public static ScenesComponet getInstance() {
        if (instance == null) {
            instance = new ScenesComponet();
        }
        return instance;
    }

    /**
     * The listener list is created before setLoadListener, so the forwarding listener has a list
     * to walk.
     */
    private ScenesComponet() {
        setRepListSize(Integer.MAX_VALUE);
        mEntitiesLoadListenerList = new ArrayList<>();
        setLoadListener(mLoadListener);
    }

    public static ScenesComponet instance;

    public void addEntitiesLoadListener(IEntitiesManager.IEntitiesLoadListener l) {
        mEntitiesLoadListenerList.add(l);
    }

    public void removeEntitiesLoadListener(IEntitiesManager.IEntitiesLoadListener l) {
        mEntitiesLoadListenerList.remove(l);
    }

    @Override
    public void collectAllEntities(Collection<SceneEnity> otherCollection) {
        if (tEntities.size() == 0) {
            bLoadCache = true;
            loadCacheIfNeed();
        }
        super.collectAllEntities(otherCollection);
        removeRecommend();
    }

    /**
     * Removal goes through the iterator, so tEntities can shrink during the loop without a
     * ConcurrentModificationException; the title match ignores case.
     */
    private void removeRecommend() {
//        遍历数据，去掉标题为“推荐”的场景
        if (tEntities != null && tEntities.size() > 0) {
            for (Iterator<SceneEnity> ite = tEntities.iterator(); ite.hasNext(); ) {
                SceneEnity entity = ite.next();
                if (StringUtil.equalsIgnoreCase(entity.title, "推荐")) {
                    ite.remove();
                }
            }
        }
    }

    @Override
    protected boolean request(int start, int count) {
        if (sceneEnitiesRequest != null) {
            return false;
        }
        sceneEnitiesRequest = new
                GetSceneEnitiesRequest(start, count,
                new DefaultResponseDelivery<>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetSceneEnitiesRequest.Result>>() {
                    @Override
                    public void onResponseSuccess(ResponseEntity<GetSceneEnitiesRequest.Result> response) {
                        sceneEnitiesRequest = null;
                        totalCount = response.QueryBase.Total;
                        GetSceneEnitiesRequest.Result result = response.Result;
                        // A page starting at 0 is a refresh that replaces the list and updates the
                        // reload time; any other start appends as load-more.
                        if (response.QueryBase.Start == 0) {
                            refreshReloadTime();
                            tEntities.clear();
                        } else {
                            refreshLoadMoreTime();
                        }
                        if (result.enities != null) {
                            tEntities.addAll(result.enities);
                            removeRecommend();
                        }
                        // Only a refresh result is cached, after removeRecommend has run, so the
                        // cache holds the first page without "推荐" scenes.
                        if (response.QueryBase.Start == 0) {
                            getCacheManger().saveCache(getCacheTag(), tEntities);
                        }
                        for (IEntitiesManager.IEntitiesLoadListener l : mEntitiesLoadListenerList) {
                            l.onLoad(0,"");
                        }
                    }

                    @Override
                    public void onResponseFailed(ResponseEntity<GetSceneEnitiesRequest.Result> response) {
                        sceneEnitiesRequest = null;
                        // Every listener gets -1 with the server description, or the server_error
                        // text when it is blank.
                        for (IEntitiesManager.IEntitiesLoadListener l : mEntitiesLoadListenerList) {
                            if(StringUtil.isNotBlank(response.Base.description)){
                                l.onLoad(-1,response.Base.description);
                            }else{
                                l.onLoad(-1,ResourceUtil.getString(R.string.server_error));
                            }
                        }
                    }
                }), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors report -1 with the connect_error text.
                sceneEnitiesRequest = null;
                for (IEntitiesManager.IEntitiesLoadListener l : mEntitiesLoadListenerList) {
                    l.onLoad(-1,ResourceUtil.getString(R.string.connect_error));
                }
            }
        });
        sceneEnitiesRequest.postRequest();
        return true;
    }

    @Override
    public boolean removeEntity(SceneEnity entity) {
        return false;
    }

    @Override
    public void onNetConnect(NetWorkUtil.NetWorkType mNetWorkType) {
        if (tEntities.size() == 0) {
            reload();
        }
    }

    @Override
    public void onNetDisConnect() {

    }


    /**
     * Returns the first selected scene, or the NoneScene entry when none is selected, never null.
     */
    public SceneEnity getSelectedIfExsit() {
        for (SceneEnity enity : tEntities) {
            if (enity.isSelected) {
                return enity;
            }
        }
        return SceneEnity.NoneScene;
    }

    /**
     * reload only starts a request, so the matching loop below sees whatever the cache provided.
     * selectScene(NoneScene) first clears everything and flags NoneScene, so a blank progNo leaves
     * NoneScene selected. A non-blank progNo selects the first scene whose progNo matches,
     * ignoring case. After that, NoneScene stays flagged only when progNo equals NoneScene's
     * progNo.
     */
    public void intiSelectSceneByNo(String progNo) {
        loadCacheIfNeed();
        if (tEntities.size() == 0) {
            reload();
        }

        selectScene(SceneEnity.NoneScene);
        if (!StringUtil.isBlank(progNo)) {
            for (SceneEnity entity : tEntities) {
                if (StringUtil.equalsIgnoreCase(entity.progNo, progNo)) {
                    selectScene(entity);
                    break;
                }
            }
            if (StringUtil.equalsIgnoreCase(progNo, SceneEnity.NoneScene.progNo) || StringUtil.isEmpty(progNo)) {
                SceneEnity.NoneScene.isSelected = true;
            } else {
                SceneEnity.NoneScene.isSelected = false;
            }
        }
    }

    /***
     * 直接选择场景，并清除已选的问候语
     */
    public SceneEnity selectScene(SceneEnity sceneEnity) {
        for (SceneEnity enity : tEntities) {
            enity.isSelected = false;
        }
        SceneEnity.NoneScene.isSelected = false;
        SceneEnity.recordScene.isSelected = false;
        selectGreeting(null);

        if (sceneEnity != null) {
            sceneEnity.isSelected = true;
        }
        return sceneEnity;
    }

    /**
     * The match found here goes to selectScene, which clears and re-marks it; with no match,
     * selectScene(null) leaves every scene unselected. NoneScene is then flagged when the progNo
     * equals NoneScene's progNo or is empty.
     */
    public void selectSceneByProgNo(String sceneProgno) {
        for (SceneEnity enity : tEntities) {
            enity.isSelected = false;
        }

        SceneEnity selectedEntity = null;
        for (SceneEnity enity : tEntities) {
            if (StringUtil.equalsIgnoreCase(enity.progNo, sceneProgno)) {
                enity.isSelected = true;
                selectedEntity = enity;
                break;
            }
        }
        selectScene(selectedEntity);

        if (StringUtil.equalsIgnoreCase(sceneProgno, SceneEnity.NoneScene.progNo) || StringUtil.isEmpty(sceneProgno)) {
            SceneEnity.NoneScene.isSelected = true;
        }
    }

    /**
     * 获取当前选中的问候语
     */
    public SceneEnity.GreetingEntity getSelectedGreeting() {
        for (SceneEnity entity : tEntities) {
            if (entity.greetings == null) {
                continue;
            }
            for (SceneEnity.GreetingEntity greeting : entity.greetings) {
                if (greeting.isSelected) {
                    return greeting;
                }
            }
        }
        if (SceneEnity.NoneScene.greetings != null) {
            for (SceneEnity.GreetingEntity greeting : SceneEnity.NoneScene.greetings) {
                if (greeting.isSelected) {
                    return greeting;
                }
            }
        }
        return null;
    }

    /**
     * Any pending song request is cancelled first, so only the latest scene's reply is applied. On
     * success the reply goes into NoneScene when the number matches its progNo, ignoring case, and
     * into the first listed scene with exactly the same progNo. The listener hears nothing when
     * the reply carries no scene.
     */
    public void requestSongs(final String senceNo) {
        if (mGetSceneRes != null) {
            mGetSceneRes.cancelRequest();
        }
        mGetSceneRes = new GetSceneRes(senceNo,
                new DefaultResponseDelivery<>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetSceneRes.Result>>() {
                    @Override
                    public void onResponseSuccess(ResponseEntity<GetSceneRes.Result> response) {
                        mGetSceneRes = null;
                        GetSceneRes.Result result = response.Result;
                        if (result.scene != null) {
                            if (StringUtil.equalsIgnoreCase(senceNo, SceneEnity.NoneScene.progNo)) {
                                SceneEnity.NoneScene.copyData(result.scene);
                            }
                            for (SceneEnity sceneEnity : tEntities) {
                                // senceNo is the receiver here, so it must be non-null at this
                                // point.
                                if (senceNo.equals(sceneEnity.progNo)) {
                                    sceneEnity.copyData(result.scene);
                                    break;
                                }
                            }

                            if (mOnLoadSongListener != null) {
                                mOnLoadSongListener.OnLoadComplete(0, "");
                            }
                        }
                    }

                    @Override
                    public void onResponseFailed(ResponseEntity<GetSceneRes.Result> response) {
                        mGetSceneRes = null;
                        if (mOnLoadSongListener != null) {
                            if(StringUtil.isNotBlank(response.Base.description)) {
                                mOnLoadSongListener.OnLoadComplete(-1, response.Base.description);
                            }else{
                                mOnLoadSongListener.OnLoadComplete(-1, ResourceUtil.getString(R.string.server_error));
                            }
                        }
                    }
                }), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mGetSceneRes = null;
                if (mOnLoadSongListener != null) {
                    mOnLoadSongListener.OnLoadComplete(-1, ResourceUtil.getString(R.string.connect_error));
                }
            }
        });
        mGetSceneRes.postRequest();
    }

    /**
     * Clears every greeting on the listed scenes and on NoneScene, then marks the given one;
     * passing null leaves none selected. Returns the argument.
     */
    public SceneEnity.GreetingEntity selectGreeting(SceneEnity.GreetingEntity selectedGreeting) {
        for (SceneEnity entity : tEntities) {
            if (entity.greetings == null) {
                continue;
            }
            for (SceneEnity.GreetingEntity greeting : entity.greetings) {
                greeting.isSelected = false;
            }
        }

        for (SceneEnity.GreetingEntity greeting : SceneEnity.NoneScene.greetings) {
            greeting.isSelected = false;
        }

        if (selectedGreeting != null) {
            selectedGreeting.isSelected = true;
        }
        return selectedGreeting;
    }

    @Override
    protected Object getCacheTag() {
        return getClass().getName() + "2";
    }

    /**
     * Holds only one listener; a new call replaces the previous one.
     */
    public void setOnLoadSongListener(OnLoadSongListener l) {
        mOnLoadSongListener = l;
    }

    public interface OnLoadSongListener {
        void OnLoadComplete(int errorCode, String errorMsg);
    }

    /**
     * Clearing the field means a later requestSongs has nothing left to cancel.
     */
    public void cancelGetSceneRequest() {
        if (mGetSceneRes != null) {
            mGetSceneRes.cancelRequest();
            mGetSceneRes = null;
        }
    }
}
