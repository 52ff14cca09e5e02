package com.veltaria.mo.results;

import com.veltaria.mo.dto.RecommendDTO;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:推荐应用接口
 */
public class RecommendResult extends BaseResult {

	private List<RecommendDTO> recommendDTOs;

	@Override
	protected void fullModel(JSONArray mJSONArray) {
		recommendDTOs = new ArrayList<RecommendDTO>();
		for (int i = 0; i < mJSONArray.length(); i++) {
			RecommendDTO dto = new RecommendDTO();
			dto.ObjectToModel(mJSONArray.optJSONObject(i));
			recommendDTOs.add(dto);
		}
	}

	public List<RecommendDTO> getRecommendDTOs() {
		return recommendDTOs;
	}
}
