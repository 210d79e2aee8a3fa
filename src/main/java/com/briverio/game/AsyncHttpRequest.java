/*
 * Runs one HTTP GET on the thread that executes it. It replaces every DEVUUID in the URL with the
 * device id and appends an MD5 hex digest of that URL as security_hash. It then fetches the
 * response body as text and hands it to native code through RequestEnded with the caller's id,
 * unless that id is -1.
 */
package com.briverio.game;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncHttpRequest implements Runnable
{

	/**
	 * Implemented in native code; it receives the response body, which is an empty string when the
	 * request failed, together with the id given to the constructor.
	 */
	public static native void RequestEnded(String reply, int id);

	private String url;
	private int id;

	public AsyncHttpRequest(String url, int id)
	{
		this.url = url;
		this.id = id;
	}

	@Override
	public void run()
	{
		try
		{
			// An interrupt before the request starts jumps to the outer catch, so neither the
			// request nor the callback happens.
			if (Thread.interrupted())
			{
				throw new InterruptedException();
			}

			String val = "";

			HttpClient httpclient = new DefaultHttpClient();

			// replaceAll treats DEVUUID as a regular expression and replaces every occurrence.
			String fixed_url = url.replaceAll("DEVUUID",
					"" + com.briverio.game.natives.Utils.Android_ID);

			byte[] defaultBytes = fixed_url.getBytes();
			try
			{
				MessageDigest algorithm = MessageDigest.getInstance("MD5");
				algorithm.reset();
				algorithm.update(defaultBytes);
				byte messageDigest[] = algorithm.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < messageDigest.length; i++)
				{
					// Masking with 0xFF maps the signed byte to 0..255, so %02x always gives two
					// digits; for example -1 becomes "ff" and 10 becomes "0a", and 16 digest bytes
					// give 32 characters.
					hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
				}

				// The hash covers the URL after the device id is substituted and before this
				// parameter is added.
				fixed_url = fixed_url + "&security_hash=" + hexString;
			}
			catch (NoSuchAlgorithmException nsae)
			{
			}

			HttpGet httpget = new HttpGet(fixed_url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			try
			{
				// On any failure val stays "", so the native callback still fires, with an empty
				// reply.
				val = httpclient.execute(httpget, responseHandler);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// A new client is built for every run, so its connection manager is shut down here
			// each time.
			httpclient.getConnectionManager().shutdown();

			if (id != -1)
				RequestEnded(val, id);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
