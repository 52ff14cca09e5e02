/*
 * Holds one app entry (an action string, a display name, an icon and an integer id), each with a
 * plain getter and setter and no validation.
 */
package com.veltaria.mo;

import android.graphics.drawable.Drawable;

public class IntentAppInfo {
	private String action;
	private String name;// use to display
	private Drawable icon;// icon of the app
	private int id;
	

	public String getAction() {
		return action;
	}

	public Drawable getIcon() {
		return icon;
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
