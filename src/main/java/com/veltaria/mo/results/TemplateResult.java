/*
 * Fills a TemplateDTO from the response's data object when BaseResult.parseJsonObject calls
 * fullModel; getTemplateDTO stays null if no data object came.
 */
package com.veltaria.mo.results;

import com.veltaria.mo.dto.TemplateDTO;

import org.json.JSONObject;

public class TemplateResult extends BaseResult{
	private TemplateDTO templateDTO;

	public TemplateDTO getTemplateDTO() {
		return templateDTO;
	}

	@Override
	protected void fullModel(JSONObject mJSONObject) {
		super.fullModel(mJSONObject);
		try{
			
			templateDTO=new TemplateDTO();
			templateDTO.ObjectToModel(mJSONObject);
		}catch(Exception mE){
			mE.printStackTrace();
		}
	}
}
