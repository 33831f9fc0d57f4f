package com.prilavia.date.been.common;

/**
 * The on-screen position of a view, in pixels.
 */
public class WindowLocation {
	private int x;
	private int y;

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
}
