/*
 * Holds one anchor-and-record pairing that Gson maps to and from JSON through the annotated keys.
 * It can also be built from an AnchorEntity plus an AnchorRecordEntity, or copied from another
 * instance. Equality and hashing rest on anchorId, recordId and recordUrl only, so two entries
 * with different names, titles or descriptions still match.
 */
package com.iflytek.musicsearching.componet.model.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.componet.model.AnchorRecordEntity;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;

public class AnchorInfoEntity implements Serializable {
    private static final long serialVersionUID = -3889701869687266123L;

    /**
     * id
     */
    @Expose
    @SerializedName("anchorid")
    public long anchorId;

    /**
     * id
     */
    @Expose
    @SerializedName("recordid")
    public long recordId;

    @Expose
    @SerializedName("anchorname")
    public String anchorName = "";

    @Expose
    @SerializedName("recordtitle")
    public String recordTitle = "";

    @Expose
    @SerializedName("recordurl")
    public String recordUrl = "";

    @Expose
    @SerializedName("recorddesc")
    public String recordDesc = "";

    /**
     * Takes the ids, name and title from the two source entities, while recordUrl and recordDesc
     * keep their initial values.
     */
    public AnchorInfoEntity(AnchorEntity anchorEntity, AnchorRecordEntity recordEntity) {
        this.anchorId = anchorEntity.id;
        this.recordId = recordEntity.id;
        this.anchorName = anchorEntity.name;
        this.recordTitle = recordEntity.title;
    }

    public AnchorInfoEntity() {
        super();
    }

    /**
     * @param anchorInfoEntity
     */
    public AnchorInfoEntity(AnchorInfoEntity anchorInfoEntity) {
        // Copies all six fields by plain assignment, so both instances share the same String
        // objects.
        this.anchorId = anchorInfoEntity.anchorId;
        this.recordId = anchorInfoEntity.recordId;
        this.anchorName = anchorInfoEntity.anchorName;
        this.recordTitle = anchorInfoEntity.recordTitle;
        this.recordUrl = anchorInfoEntity.recordUrl;
        this.recordDesc = anchorInfoEntity.recordDesc;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o instanceof AnchorInfoEntity) {
            AnchorInfoEntity anchorInfoEntity = (AnchorInfoEntity) o;
            result = anchorInfoEntity.anchorId == anchorId && anchorInfoEntity.recordId == recordId
                    && StringUtil.equals(recordUrl, anchorInfoEntity.recordUrl);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Example: anchorId 1 and recordId 2 hash the strings "1" and "2" to 49 and 50, giving 49
        // * 31 + 50 = 1569. The recordUrl hash is then added without a further multiply.
        int hash = String.valueOf(anchorId).hashCode();
        hash = hash * 31 + String.valueOf(recordId).hashCode();
        hash = hash + recordUrl.hashCode();
        return hash;
    }
}
