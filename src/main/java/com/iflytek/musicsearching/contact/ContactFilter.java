/*
 * Filters a shared list of filterable items in place by keyword on a background task, then reports
 * completion through a handler callback. Each filterContact call starts a new AsyncTask that
 * removes every item whose isFilterSuccess rejects the keyword. A blank keyword leaves the list
 * unchanged but still signals completion. cancel drops any pending completion message and clears
 * the callback.
 */
package com.iflytek.musicsearching.contact;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.iflytek.utils.string.StringUtil;

import java.util.Iterator;
import java.util.List;

public class ContactFilter {

    private static final int MSG_TASK_UPDATE = 1001;
    private List<? extends IFilterable> mShowEntities;
    /**
     * Bound to the constructing thread's looper, so OnSearchComplete runs there and not on the
     * worker thread.
     */
    public Handler mTaskHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TASK_UPDATE: {
                    if (mISearchCallBack != null)
                        mISearchCallBack.OnSearchComplete();
                }
                break;
                default:
                    break;
            }
            return false;
        }
    });

    public interface ISearchCallBack {
        void OnSearchComplete();
    }

    public String mKeyWord;
    private AsyncTask<Void, Void, Void> mSearchTask;
    public ISearchCallBack mISearchCallBack;

    public ContactFilter(List<? extends IFilterable> showContactdata, ISearchCallBack callBack) {
        mShowEntities = showContactdata;
        mISearchCallBack = callBack;
    }

    public void filterContact(String keyword) {
        mKeyWord = keyword;
        mSearchTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Items are removed from the caller's own list through the iterator, so they are
                // gone for good: a later, broader keyword cannot bring them back.
                if (StringUtil.isNotBlank(mKeyWord)) {
                    Iterator<? extends IFilterable> iterator = mShowEntities.iterator();
                    while (iterator.hasNext()) {
                        IFilterable entity = iterator.next();
                        if (!entity.isFilterSuccess(mKeyWord)) {
                            iterator.remove();
                        }
                    }
                }

                mTaskHandler.sendEmptyMessage(MSG_TASK_UPDATE);
                return null;
            }
        };
        // The task reads mKeyWord only when it runs, so a later filterContact call can change the
        // keyword an earlier task uses.
        mSearchTask.execute();
    }

    public void cancel() {
        mTaskHandler.removeMessages(MSG_TASK_UPDATE);
        // Clearing the callback also silences a task that is still running, since the handler
        // checks for null before calling it.
        mISearchCallBack = null;
    }

    public void setISearchCallBack(ISearchCallBack callBack) {
        mISearchCallBack = callBack;
    }
}
