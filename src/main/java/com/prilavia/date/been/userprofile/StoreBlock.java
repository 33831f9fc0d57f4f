/*
 * Groups a title TextView with two separate lists of TextViews, one for names and one for values;
 * the class only stores them and keeps no link between a name and its value.
 */
package com.prilavia.date.been.userprofile;

import android.widget.TextView;

import java.util.ArrayList;

public class StoreBlock {
	private TextView title;
	private ArrayList<TextView> namelist=new ArrayList<TextView>();
	private ArrayList<TextView> valuelist=new ArrayList<TextView>();
	public ArrayList<TextView> getNamelist() {
		return namelist;
	}
	public TextView getTitle() {
		return title;
	}
	public ArrayList<TextView> getValuelist() {
		return valuelist;
	}
	public void setNamelist(ArrayList<TextView> namelist) {
		this.namelist = namelist;
	}
	public void setTitle(TextView title) {
		this.title = title;
	}
	public void setValuelist(ArrayList<TextView> valuelist) {
		this.valuelist = valuelist;
	}
	
	

}
