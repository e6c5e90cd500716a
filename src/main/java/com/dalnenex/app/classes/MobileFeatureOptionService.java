/*
 * Looks up a menu option by feature key in a list supplied by the caller.
 */
package com.dalnenex.app.classes;

import java.util.ArrayList;
import java.util.List;

public class MobileFeatureOptionService {
	
	private List<MobileFeatureOption> mobileFeatureOptionList = new ArrayList<MobileFeatureOption>();
	
	public MobileFeatureOptionService(List<MobileFeatureOption> mobileFeatureOptionList) {
		this.mobileFeatureOptionList = mobileFeatureOptionList;
	}
	
	/**
	 * Compares keys ignoring case and surrounding spaces, so " Reports" matches "reports"; returns
	 * the first match in list order, or null when none matches.
	 */
	public MobileFeatureOption findByKey(String key){
		
		for (MobileFeatureOption mobileFeatureOption : this.mobileFeatureOptionList) {
			if(mobileFeatureOption.getMobileFeatureKey().trim().toLowerCase().equals(key.trim().toLowerCase()))
				return mobileFeatureOption;
		}
		return null;
	}

}
