package com.android.vending.billing.util;

/** Stand-in for the billing helper's result: a Google Play response code. */
public class IabResult
{
	static final int OK = 0;
	static final int USER_CANCELED = 1;
	static final int ITEM_ALREADY_OWNED = 7;
	static final int ITEM_NOT_OWNED = 8;

	private final int response;

	IabResult(int response)
	{
		this.response = response;
	}

	public int getResponse()
	{
		return response;
	}

	public boolean isSuccess()
	{
		return response == OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}
}
