/*
 * Bundles the four home-page lists in one serializable object so they can be cached and restored
 * together. Each list starts empty, and clearAll empties all four in place without replacing the
 * list objects.
 */
package com.iflytek.musicsearching.componet.newhome;

import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.model.SongEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeProgramsEntity implements Serializable
{

    private static final long serialVersionUID = -4051752989710426828L;

    /**
     * 热门节目
     */

    public ArrayList<SongColumnEntity> hotProgs = new ArrayList<SongColumnEntity>();
    
    /**
     * 发现节目
     */

    public ArrayList<BigDiscoverEntity> findProgs = new ArrayList<BigDiscoverEntity>();
    
    /**
     * 歌曲栏目
     */

    public ArrayList<SongColumnEntity> songProgs = new ArrayList<SongColumnEntity>();

    /**
     * 歌曲
     */

    public ArrayList<SongEntity> songEntities = new ArrayList<SongEntity>();

    public void clearAll(){
	hotProgs.clear();
	findProgs.clear();
	songProgs.clear();
	songEntities.clear();
    }
}
