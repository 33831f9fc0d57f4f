/*
 * Holds one product ID as an int, which reads -1 until setProductID is called.
 */
package com.prilavia.date.been.physicalcard;

/**
 * 
 * 
 * 
 * 产品ID
 */
public class CardProduct {

	// 产品ID
	private int ProductID = -1;

	public int getProductID() {
		return ProductID;
	}

	public void setProductID(int productID) {
		ProductID = productID;
	}

}
