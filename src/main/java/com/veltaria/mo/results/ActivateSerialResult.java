/*
 * Turns a response's data object into an ActivateSerialDTO: BaseResult.parseJsonObject calls
 * fullModel with that object, which builds a fresh DTO and fills it.
 */
package com.veltaria.mo.results;

import com.veltaria.mo.dto.ActivateSerialDTO;

import org.json.JSONObject;

/**
 * @Description:激活码接口
 */
public class ActivateSerialResult extends BaseResult{

	private ActivateSerialDTO activateSerialDTO;

	@Override
	protected void fullModel(JSONObject mJSONObject) {
		super.fullModel(mJSONObject);
		try{
			activateSerialDTO=new ActivateSerialDTO();
			// The DTO is assigned before filling, so a failure here is printed and leaves a partly
			// filled DTO rather than null.
			activateSerialDTO.ObjectToModel(mJSONObject);
		}catch(Exception mE){
			mE.printStackTrace();
		}
	}

	public ActivateSerialDTO getActivateSerialDTO() {
		return activateSerialDTO;
	}

	public void setActivateSerialDTO(ActivateSerialDTO activateSerialDTO) {
		this.activateSerialDTO = activateSerialDTO;
	}
	
	
}
