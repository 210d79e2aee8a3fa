package com.android.vending.billing.util;

/** Stand-in for the billing helper's record of an owned item. */
public class Purchase
{
	private final String sku;

	public Purchase(String sku)
	{
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}
}
