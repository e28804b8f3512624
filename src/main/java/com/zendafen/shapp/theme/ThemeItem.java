/*
 * Mutable holder for one theme entry: an id, a display name, a skin package name and whether the
 * entry is selected, each with a plain getter and setter.
 */
package com.zendafen.shapp.theme;

public class ThemeItem {

	private int id;
	private String name;
	private boolean selected;
	private String apkName;
	
	public String getName() {
		return name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getApkName() {
		return apkName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public boolean isSelected() {
		return selected;
	}
	public int getId() {
		return id;
	}
}
