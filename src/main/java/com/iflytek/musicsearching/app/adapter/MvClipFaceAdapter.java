/*
 * Supplies a fixed set of ten clip-face choices to a list or grid and tracks which one is
 * selected. updateSelectedFaceModel sets the isSelected flags on the models, and getView reads
 * those flags to show the selection overlay, so the adapter has to be refreshed after the
 * selection changes. Lookups by face id fall back to the first entry when the id is unknown.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.musicsearching.R;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MvClipFaceAdapter extends BaseAdapter{


    private Context mContext;
    private List<MvFaceModel> mFaceList;
    private MvFaceModel mSelectedModel;

    public MvClipFaceAdapter(Context context){
        this.mContext = context;
        initData();
    }


    /**
     * The entries are in display order, not id order, and positions come from this order; for
     * example, id "02" is at index 5. Each entry uses the same drawable for both its icon and its
     * clip mask.
     */
    private void initData(){

        mFaceList = new ArrayList<MvFaceModel>();
        mFaceList.add(new MvFaceModel("00",R.drawable.clipmask_00,R.drawable.clipmask_00));
        mFaceList.add(new MvFaceModel("01",R.drawable.clipmask_01,R.drawable.clipmask_01));
        mFaceList.add(new MvFaceModel("04",R.drawable.clipmask_04,R.drawable.clipmask_04));
        mFaceList.add(new MvFaceModel("05",R.drawable.clipmask_05,R.drawable.clipmask_05));
        mFaceList.add(new MvFaceModel("08",R.drawable.clipmask_08,R.drawable.clipmask_08));
        mFaceList.add(new MvFaceModel("02",R.drawable.clipmask_02,R.drawable.clipmask_02));
        mFaceList.add(new MvFaceModel("03",R.drawable.clipmask_03,R.drawable.clipmask_03));
        mFaceList.add(new MvFaceModel("07",R.drawable.clipmask_07,R.drawable.clipmask_07));
        mFaceList.add(new MvFaceModel("10",R.drawable.clipmask_10,R.drawable.clipmask_10));
        mFaceList.add(new MvFaceModel("09",R.drawable.clipmask_09,R.drawable.clipmask_09));
    }

    @Override
    public int getCount() {
        return mFaceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFaceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, which stays stable because the list is filled once in the
        // constructor and never changed.
        return position;
    }

    /**
     * A blank id selects the first entry. Every flag is cleared, then the entry whose id matches
     * is flagged and remembered. When nothing matches, all flags end up false and mSelectedModel
     * keeps its earlier value. The views are not refreshed here.
     */
    public void updateSelectedFaceModel(String facePicId){

        if(StringUtil.isBlank(facePicId) && !mFaceList.isEmpty()){
            mSelectedModel = mFaceList.get(0);
            facePicId = mSelectedModel.getFaceId();
        }
        for(MvFaceModel faceModel : mFaceList){
            faceModel.isSelected = false;
            if(facePicId.equals(faceModel.getFaceId())){
                faceModel.isSelected = true;
                mSelectedModel = faceModel;
            }
        }

    }


    /**
     * Returns the first entry for an id that is not in the list, so getModelIndex gives 0 rather
     * than -1 for unknown ids; for example, "06" maps to index 0.
     */
    public MvFaceModel getFaceModel(String faceId){

        MvFaceModel faceModel;
        for(MvFaceModel model : mFaceList){
            if(model.getFaceId().equals(faceId)){
                return model;
            }
        }
        faceModel = mFaceList.get(0);

        return faceModel;
    }


    public int getModelIndex(String faceId){

        return mFaceList.indexOf(getFaceModel(faceId));
    }


    public MvFaceModel getSelectedFaceModel(){
        return mSelectedModel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_mvclipface_item,null);
            ViewUtils.inject(holder,convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        MvFaceModel mvFace = mFaceList.get(position);
        // Only the normal icon is drawn; the selection shows as a separate overlay image toggled
        // by isSelected.
        holder.faceImg.setImageResource(mvFace.normalIcon);
        if(mvFace.isSelected){
            holder.faceImgSelected.setVisibility(View.VISIBLE);
        }else {
            holder.faceImgSelected.setVisibility(View.GONE);
        }

        return convertView;
    }


    private class ViewHolder{


        @ViewInject(R.id.mv_clip_face_img)
        public ImageView faceImg;

        @ViewInject(R.id.mv_clip_face_img_selected)
        public ImageView faceImgSelected;

    }

    public class MvFaceModel{

        private String faceId = "";
        private int normalIcon;
        private int clipMask;
        public boolean isSelected;

        public MvFaceModel(String facePicId,int iconResId,int maskResId){
            this.faceId = facePicId;
            this.normalIcon = iconResId;
            this.clipMask = maskResId;
        }

        /**
         * Decodes a new Bitmap from the mask resource on each call; nothing is cached here.
         */
        public Bitmap getClipMask(){
            return BitmapFactory.decodeResource(ResourceUtil.getResources(),this.clipMask);
        }

        public String getFaceId(){
            return this.faceId;
        }


    }
}
