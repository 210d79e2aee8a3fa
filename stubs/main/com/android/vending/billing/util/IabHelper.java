package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play's in-app billing helper: no store is reached and nothing is ever paid
 * for. Setup succeeds; a purchase fails, as cancelled by the user (1), or as already owned (7) for
 * an item in the inventory. The inventory is empty unless a test adds to it through inventory.
 */
public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public boolean mSetupDone = false;
	public final Inventory inventory = new Inventory();

	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	/**
	 * Calls back at once, unlike the library, which binds to the store first.
	 */
	public void startSetup(OnIabSetupFinishedListener listener)
	{
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(IabResult.OK));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
	{
		int response = inventory.getPurchase(sku) != null ? IabResult.ITEM_ALREADY_OWNED : IabResult.USER_CANCELED;
		listener.onIabPurchaseFinished(new IabResult(response), null);
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException
	{
		return inventory;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK), inventory);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		listener.onConsumeFinished(purchase, consume(purchase));
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
	{
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase p : purchases)
			results.add(consume(p));
		listener.onConsumeMultiFinished(purchases, results);
	}

	private IabResult consume(Purchase purchase)
	{
		return new IabResult(inventory.erasePurchase(purchase.getSku()) ? IabResult.OK : IabResult.ITEM_NOT_OWNED);
	}
}
