/*
 * Carries a TTS text and an anchor type (default 1) for Gson and Java serialization. Equality
 * covers both fields, and a null text only matches another null text.
 */
package com.iflytek.musicsearching.componet.model.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;

public class TtsInfoEntity implements Serializable{
	private static final long serialVersionUID = -429758784584236087L;
	
	/**
	 * TTS文本内容
	 */
	@Expose
    @SerializedName("ttscontent")
	public String ttsContent;
	
	/**
	 * 主播类型
	 */
	@Expose
    @SerializedName("anchortype")
	public int anchorType = 1;
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (this == o) {
			result = true;
		} else if (o instanceof TtsInfoEntity) {
			TtsInfoEntity ttsInfoEntity = (TtsInfoEntity) o;
			result = anchorType == ttsInfoEntity.anchorType && (ttsContent == null ? ttsInfoEntity.ttsContent == null : StringUtil.equals(ttsContent, ttsInfoEntity.ttsContent));
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Example: anchorType 1 hashes "1" to 49, and 49 * 31 gives 1519. A null ttsContent adds
		// 0, so the hash is 1519.
		int hash = String.valueOf(anchorType).hashCode();
		hash = hash * 31 + (ttsContent == null ? 0 : ttsContent.hashCode());
		return hash;
	}
}
