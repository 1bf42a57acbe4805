/*
 * Shows a star's comment list with pull-to-refresh paging and a text box for posting a new
 * comment. The constructor builds the comments component from the anchor entity, and onCreateView,
 * which must come after it, hands that component to the adapter, registers the load listener and
 * starts the first reload. Pulling down and a successful post reload the list, while pulling up
 * and reaching the last item load more. Every load result goes through one listener that ends the
 * refresh animation and then either updates the list and the count title or shows the message as a
 * toast.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.AnchorCommentsAdapter;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.anchor.AnchorCommentsComponet;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.NullResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.CommentAnchorRequest;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.string.StringUtil;

/**
 * 明星评论Page
 */
public class AnchorCommentPage extends IPager {

    private ListView mListView;

    private AnchorCommentsAdapter mAnchorCommentsAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private AnchorCommentsComponet mAnchorCommentsComponet;
    private EditText mCommentEdit;
    private TextView mCommentTitle;
    /**
     * Its id is the target of every comment posted from the edit box.
     */
    private AnchorEntity mAnchorEntity;

    @Override
    public View onCreateView(Context mContext, int pageResId) {
        View mView = LayoutInflater.from(mContext).inflate(pageResId, null);
        mCommentTitle = (TextView) mView.findViewById(R.id.comment_title);
        mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.comments_list_view);
        mCommentEdit = (EditText) mView.findViewById(R.id.comment_order);
        mListView = mPullToRefreshListView.getRefreshableView();
        // The adapter reads entries from the component itself, so new results show only when the
        // load listener calls notifyDataSetChanged.
        mAnchorCommentsAdapter = new AnchorCommentsAdapter(mContext, mAnchorCommentsComponet);
        mListView.setAdapter(mAnchorCommentsAdapter);

        mPullToRefreshListView.setOnRefreshListener(getRefreshListener());
        mPullToRefreshListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
        mCommentEdit.setOnEditorActionListener(getEditorActionListener());

        // Registered before the reload so that the very first result reaches the list.
        mAnchorCommentsComponet.setLoadListener(getCommentsLoadListener());
        mAnchorCommentsComponet.reload();

        return mView;
    }

    public AnchorCommentPage(AnchorEntity anchorEntity) {
        super();
        mAnchorEntity = anchorEntity;
        mAnchorCommentsComponet = new AnchorCommentsComponet(anchorEntity);
    }

    private TextView.OnEditorActionListener getEditorActionListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action posts the box's text as a new comment (parentId 0); other
                // actions are left to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEND) {
                    return false;
                }
                // The box's text is sent unchanged. On success the box is cleared and the list
                // reloaded so the new comment appears; a server failure toasts its description,
                // and a network error toasts the connect_error string.
                new CommentAnchorRequest(mAnchorEntity.id, v.getText().toString(), 0,
                        new DefaultResponseDelivery<ResponseEntity<NullResult>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<NullResult>>() {
                            @Override
                            public void onResponseSuccess(ResponseEntity<NullResult> response) {
                                mCommentEdit.setText("");
                                mAnchorCommentsComponet.reload();
                            }

                            @Override
                            public void onResponseFailed(ResponseEntity<NullResult> response) {
                                ToastUtil.toast(response.Base.description);
                            }
                        }), new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.toast(BaseApplication.globalContext().getString(R.string.connect_error));
                            }
                        }).postRequest();
                // True tells the editor the send action was handled here.
                return true;
            }
        };
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> getRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Here a pull down reloads and a pull up loads more.
                mAnchorCommentsComponet.reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mAnchorCommentsComponet.loadMore();
            }
        };
    }

    private IEntitiesManager.IEntitiesLoadListener getCommentsLoadListener() {
        return new IEntitiesManager.IEntitiesLoadListener() {
            @Override
            public void onLoad(int errorcode, String msg) {
                mPullToRefreshListView.onRefreshComplete();
                // Counted as success when the code is 0 or the message is blank, so a nonzero code
                // with a blank message takes the success branch and quietly refreshes the list:
                // for errorcode 5 and msg "", the adapter updates and no toast appears.
                if (errorcode == 0 || StringUtil.isBlank(msg)) {
                    //加载成功
                    mAnchorCommentsAdapter.notifyDataSetChanged();
                    // The count comes from the component's total, not from the adapter's size.
                    mCommentTitle.setText("评论（"+mAnchorCommentsComponet.getTotalCount()+"）");
                } else {
                    //加载失败
                    ToastUtil.toast(msg);
                }
            }
        };
    }

    /**
     * Reaching the end of the list loads the next page even without a pull-up, so both gestures
     * can call loadMore.
     */
    private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            mAnchorCommentsComponet.loadMore();
        }

    };

    /**
     * The page does nothing on resume or pause.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
