package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the billing helper's inventory: the items owned, by SKU. */
public class Inventory
{
	/**
	 * Keeps insertion order, unlike the library's HashMap.
	 */
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}

	public List<String> getAllOwnedSkus()
	{
		return new ArrayList<String>(purchases.keySet());
	}

	/** For tests only: the player owns this item */
	public void addPurchase(Purchase purchase)
	{
		purchases.put(purchase.getSku(), purchase);
	}

	boolean erasePurchase(String sku)
	{
		return purchases.remove(sku) != null;
	}
}
