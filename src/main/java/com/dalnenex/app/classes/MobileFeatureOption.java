/*
 * Holds one menu entry's feature key, position, icon and title; options sort by ascending menu
 * index.
 */
package com.dalnenex.app.classes;

public class MobileFeatureOption implements Comparable<MobileFeatureOption>{
	
	private String mobileFeatureKey;
	private int menuIndex;
	private int menuIcon;
	private String menuName;
	
	public MobileFeatureOption(String key, int inindex, int inicon, String title) {
		this.mobileFeatureKey = key;
		this.menuIndex = inindex;
		this.menuIcon = inicon;
		this.menuName = title;
	}
	
	/**
	 * Subtraction gives the order: index 2 against index 5 yields -3, so this option sorts first.
	 */
	@Override
	public int compareTo(MobileFeatureOption option) {
		return this.menuIndex - option.menuIndex;
	}
	
	public String getMenuName(){
		return this.menuName;
	}
	
	public int getMenuIndex(){
		return this.menuIndex;
	}
	
	public int getMenuIcon(){
		return this.menuIcon;
	}
	
	public String getMobileFeatureKey(){
		return this.mobileFeatureKey;
	}

}
