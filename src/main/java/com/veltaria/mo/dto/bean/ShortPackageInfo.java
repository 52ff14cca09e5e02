/*
 * Plain data holder for an app entry: id, package and class name, state, position and invoke type,
 * each with a getter and a setter that store values without checks.
 */
package com.veltaria.mo.dto.bean;

/**
 * No constructor is declared, so a new instance holds null names and zero ints until its setters
 * run.
 */
public class ShortPackageInfo {
	private int id;
	private String packageName;
	private String className;
	private int state;
	private int position;
	private int invoke_type;

	public String getClassName() {
		return className;
	}

	public int getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getPosition() {
		return position;
	}

	public int getState() {
		return state;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getInvoke_type() {
		return invoke_type;
	}

	public void setInvoke_type(int invoke_type) {
		this.invoke_type = invoke_type;
	}
}
