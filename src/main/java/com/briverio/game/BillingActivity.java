/*
 * Connects the game's native code to an in-app billing helper. Initialize creates the helper and
 * starts its asynchronous setup. MakeRequestPurchase launches a purchase flow, and
 * restorePurchases queries the owned items synchronously. Results go back through
 * Utils.PurchaseResponse, PurchasesRestored and PurchasesRestoredFailed, each given
 * GameRenderer.cbMarketPtr. SKUs listed in consumables are consumed after a purchase or a restore,
 * and lastSku carries the requested product into the "already owned" handling.
 */
package com.briverio.game;

import android.content.Context;
import android.util.Log;

import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.briverio.game.natives.Utils;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity
{

	static final String TAG = "BILLING_ACTIVITY";
	/**
	 * Request code passed to launchPurchaseFlow so the purchase result can be matched when it
	 * comes back to the activity.
	 */
	static final int RC_REQUEST = 10001; 
	static final boolean DEBUG = false;
	IabHelper mHelper;
	/**
	 * SKUs to consume right after they are bought or restored; filled by initConsumables.
	 */
	private String[] consumables;

	/**
	 * Static; MakeRequestPurchase writes it and the purchase listener reads it when the result is
	 * "already owned".
	 */
	static String lastSku = null;
	private GameActivity gameActivity;

	private void initConsumables(Context context)
	{
		// With this single entry, isConsumable returns true only for the sku "none" and false for
		// every other sku.
		consumables = new String[1];

		consumables[0] = "none";

	}

	/**
	 * Linear scan using equals, so a null sku gives false; consumables must already be set, which
	 * means Initialize has to run before any purchase or restore.
	 */
	private boolean isConsumable(String sku)
	{
		boolean resp = false;

		for (int i = 0; i < consumables.length; i++)
		{
			if (consumables[i].equals(sku))
			{
				resp = true;
				break;
			}
		}

		return resp;

	}

	public void Initialize(GameActivity activity)
	{
		gameActivity = activity;

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(activity, base64EncodedPublicKey);

		initConsumables(activity);

		// Setup finishes later on its own callback; purchase and restore report failure while the
		// helper's mSetupDone is false.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess())
				{
					return;
				}

				if (mHelper == null)
					return;

			}
		});

	}

	IabHelper.QueryInventoryFinishedListener mRestoreInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory)
		{
		}

	};

	
	
	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		// A failed consumption is not reported to native code; only a successful one is logged.
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			if (result.isSuccess())
			{
				String sku = purchase.getSku();

				Log.d(TAG, "Consume successful for sku: " + sku);
			}

		}
	};

	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	{
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results)
		{
			// res stays true only if every result succeeds; for example, with three results and
			// one failure, PurchasesRestoredFailed is sent even though two items were consumed.
			// Purchases and results are paired by index.
			boolean res = true;

			for (int i = 0; i < results.size(); i++)
			{
				if (results.get(i).isSuccess())
				{
					String sku = purchases.get(i).getSku();

					Log.d(TAG, "Consume successful for sku: " + sku);

				}
				else
					res = false;
			}

			if (res)
				com.briverio.game.natives.Utils
						.PurchasesRestored(GameRenderer.cbMarketPtr);
			else
				com.briverio.game.natives.Utils
						.PurchasesRestoredFailed(GameRenderer.cbMarketPtr);

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (mHelper == null)
				return;
			
			if (result.isFailure())
			{
				int resp = result.getResponse();
				
				if (resp == 7) // item already owned
				{
					// Copied into a final local because the inventory callback runs later, when
					// lastSku may already hold another product.
					final String ownedSku = lastSku;
					try
					{
						mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
						{
							@Override
							public void onQueryInventoryFinished(IabResult invResult,
									Inventory inventory)
							{
								// Success is reported only if the inventory holds the sku that was
								// requested; otherwise a failure with an empty sku is sent.
								if (invResult.isSuccess() && inventory != null
										&& ownedSku != null
										&& inventory.getPurchase(ownedSku) != null)
									Utils.PurchaseResponse(GameRenderer.cbMarketPtr, ownedSku,
											NDKJavaLink.CBPURCHASE_PURCHASED, 1);
								else
									Utils.PurchaseResponse(GameRenderer.cbMarketPtr, "",
											NDKJavaLink.CBPURCHASE_FAILED, 1);
							}
						});
					}
					catch (Exception ex)
					{
						// If the inventory query cannot be started, native code still gets a
						// failure response.
						Utils.PurchaseResponse(GameRenderer.cbMarketPtr, "",
								NDKJavaLink.CBPURCHASE_FAILED, 1);
					}
				}
				else
					Utils.PurchaseResponse(GameRenderer.cbMarketPtr, "",
							NDKJavaLink.CBPURCHASE_FAILED, 1);
			}
			else
			{
				Log.d(TAG, "Purchase successful.");
				String sku = purchase.getSku();

				Utils.PurchaseResponse(GameRenderer.cbMarketPtr, sku,
						NDKJavaLink.CBPURCHASE_PURCHASED, 1);

				// The purchase is reported before consumption; the outcome of the consumption is
				// only logged.
				if (isConsumable(sku))
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

		}
	};

	// The developer payload is not checked; every purchase is accepted.
	boolean verifyDeveloperPayload(Purchase p)
	{
		return true;
	}

	public void MakeRequestPurchase(String productId, String payload,
			int cbMarketPtr)
	{
		// The purchase flow is given this empty payload; the payload argument is not passed on.
		String payLoad = "";

		lastSku = productId;


		if (mHelper.mSetupDone)
		{
			try
			{
				// Started from the current GameActivity instance; the result arrives in
				// mPurchaseFinishedListener.
				mHelper.launchPurchaseFlow(GameActivity.selfreference, productId,
						RC_REQUEST, mPurchaseFinishedListener, payLoad);
			}
			catch (Exception ex)
			{
				// rescue call
				Utils.PurchaseResponse(GameRenderer.cbMarketPtr, "",
						NDKJavaLink.CBPURCHASE_FAILED, 1);
			}
		}
		else
		{
			// Setup has not completed, so the request fails at once.
			Utils.PurchaseResponse(GameRenderer.cbMarketPtr, "",
					NDKJavaLink.CBPURCHASE_FAILED, 1);
		}
	}

	public void restorePurchases()
	{
		try
		{
			if (mHelper.mSetupDone)
			{
				// A synchronous query that blocks the calling thread; GameRenderer calls this
				// method from its render loop.
				Inventory inv = mHelper.queryInventory(false, null);

				boolean success = false;
				List<String> consummedPurchases = inv.getAllOwnedSkus();

				List<Purchase> toConsume = new ArrayList<Purchase>();
				
				if(consummedPurchases.size()!=0)
				{
				for (String p : consummedPurchases)
				{
					success = true;
	
					// Every owned sku is reported as purchased, whether or not it is consumable.
					Utils.PurchaseResponse(GameRenderer.cbMarketPtr, p,
							NDKJavaLink.CBPURCHASE_PURCHASED, 1);
	
					if (isConsumable(p))
					{
						Purchase sku = inv.getPurchase(p);
						if (sku != null)
						{
							toConsume.add(sku);
						}
					}
	
				}
				
				if (!success)
					Utils.PurchasesRestoredFailed(GameRenderer.cbMarketPtr);
	
				if (toConsume.size() > 0)
				{	
					// consumeAsync is posted to the UI thread; in that case the final restore
					// status comes from mConsumeMultiFinishedListener, not from this method.
					gameActivity.runOnUiThread(new Runnable()
					{
						public void run()
						{
		
							mHelper.consumeAsync(toConsume,
									mConsumeMultiFinishedListener);
		
						}
					});
				}
				else 
					com.briverio.game.natives.Utils.PurchasesRestored(GameRenderer.cbMarketPtr);
				
				}
				else com.briverio.game.natives.Utils.PurchasesRestored(GameRenderer.cbMarketPtr);
				
			
			}
			else
				com.briverio.game.natives.Utils
						.PurchasesRestoredFailed(GameRenderer.cbMarketPtr);

		}
		catch (IabException ie)
		{
			// A failed inventory query reports that the restore failed; other exceptions propagate
			// to the caller.
			Utils.PurchasesRestoredFailed(GameRenderer.cbMarketPtr);

		}
	}

}
