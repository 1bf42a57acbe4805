/*
 * Contract for a paged, reloadable entity list, with listeners that report loads and removals.
 */
package com.iflytek.musicsearching.componet;

import java.util.Collection;

public interface IEntitiesManager<T> {
	public void collectAllEntities(Collection<T> tEntities);

	public boolean reload();

	public boolean hasMore();

	public boolean loadMore();

	public boolean removeEntity(T entity);

	public long getLastReloadTime();

	public long getLastLoadMoreTime();

	public void setLoadListener(IEntitiesLoadListener listener);

	public void setRemoveListener(IEntitiesRemoveListener<T> listener);

	public interface IEntitiesLoadListener {
		/**
		 * errcode 0 means success, and implementations here pass -1 with a message on failure.
		 */
		public void onLoad(int errcode, String errmsg);
	}

	public interface IEntitiesRemoveListener<T> {
		public void onRemove(T entity, String errmsg);
	}
}
