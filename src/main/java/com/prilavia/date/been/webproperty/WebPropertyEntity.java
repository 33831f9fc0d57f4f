/*
 * Holds a form tag (default -1) and a URL (default empty); the public fields can be written
 * without the setters.
 */
package com.prilavia.date.been.webproperty;

public class WebPropertyEntity {
	public int form_tag = -1;
	public String loadUrl = "";
	
	public int getForm_tag() {
		return this.form_tag;
	}
	
	public String getLoadUrl() {
		return this.loadUrl;
	}
	
	public void setForm_tag(int form_tag) {
		this.form_tag = form_tag;
	}
	
	public void setLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}
}
