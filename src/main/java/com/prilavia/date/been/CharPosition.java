/*
 * Pairs a string value with integer x and y coordinates; getX and getY read the xPos and yPos
 * fields, and nothing here validates any of them.
 */
package com.prilavia.date.been;

public final class CharPosition {
	private String charValue;
	private int xPos;
	private int yPos;

	public final String getCharValue() {
		return this.charValue;
	}

	public final int getX() {
		return this.xPos;
	}

	public final int getY() {
		return this.yPos;
	}

	public final void setCharValue(String charValue) {
		this.charValue = charValue;
	}

	public final void setX(int x) {
		this.xPos = x;
	}

	public final void setY(int y) {
		this.yPos = y;
	}
}
