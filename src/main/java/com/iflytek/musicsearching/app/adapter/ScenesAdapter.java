/*
 * Feeds scene entries to an AdapterView: an optional pinned entity first, then every entity the
 * manager collects, with at most eight rows shown. dataList starts empty and is filled only inside
 * notifyDataSetChanged, so getCount returns zero until that method is first called. Each row loads
 * its icon through the Universal Image Loader singleton with one placeholder image and shows the
 * scene title.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.RoundedImageView;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ScenesAdapter extends BaseAdapter {
    protected final IEntitiesManager<SceneEnity> entitiesManager;
    protected final Context mContext;
    /**
     * Owned by this adapter and rebuilt in full on each notifyDataSetChanged call.
     */
    protected final List<SceneEnity>  dataList;
    private DisplayImageOptions defaultDisplayImageOptions;
    /**
     * Optional entry kept at position zero ahead of the managed entities; null means no such
     * entry.
     */
    protected final SceneEnity preEntity; 
    public ScenesAdapter(Context mContext, IEntitiesManager<SceneEnity> entitiesManager,SceneEnity entity) {
        this.entitiesManager = entitiesManager;
        this.mContext = mContext;
        dataList = new ArrayList<SceneEnity>();
        preEntity = entity;
        initDefalutImg();
         
    }    
    
    /**
     * Uses the same drawable for an empty URI, a failed load and while loading, and caches images
     * in memory and on disk.
     */
    private void initDefalutImg(){
        int defaultImageRes = R.drawable.item_default_img;
        defaultDisplayImageOptions = new DisplayImageOptions.Builder()
               .showImageForEmptyUri(defaultImageRes)
               .showImageOnFail(defaultImageRes)
               .showImageOnLoading(defaultImageRes)
               .cacheInMemory(true)
               .cacheOnDisk(true)
               .build();
    }    
    @Override
    public void notifyDataSetChanged() {
        // Clearing before collecting stops repeated refreshes from duplicating entries, and adding
        // preEntity first keeps it at index zero.
        dataList.clear();
        if (preEntity != null) {
            dataList.add(preEntity);
        }
        entitiesManager.collectAllEntities(dataList);
        super.notifyDataSetChanged();

    }   
    
    @Override
    public int getCount() {
        // Caps the count at eight: twelve collected entries show eight rows, five entries show
        // five.
        return dataList.size()<=8 ? dataList.size() : 8;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.scenes_item,null);
            mViewHolder.mOrderColumnImg = (RoundedImageView) convertView.findViewById(R.id.column_bg);
            mViewHolder.mOrderColumnName = (TextView) convertView.findViewById(R.id.column_name);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        SceneEnity entity = (SceneEnity) getItem(position);
        // senceProp is read without a null check, so a non-null entity must carry it.
        if(entity != null){
            ImageLoader.getInstance().displayImage(entity.senceProp.icon,mViewHolder.mOrderColumnImg,defaultDisplayImageOptions);
            mViewHolder.mOrderColumnName.setText(entity.title);
        }
        return convertView;
    }
    
    class ViewHolder{
        RoundedImageView mOrderColumnImg;
        TextView mOrderColumnName;
    }
    
}
