/*
 * Checks the HTTP request path and the online check against a one-shot server on a loopback port
 * that the system picks. answerOnce serves a single request on its own thread and hands back its
 * request line. closedPort leaves a port where nothing listens, to make requests fail.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.game.natives.Utils;

import engine.Engine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
	private ServerSocket server;
	private String host;

	@Before
	public void loopback() throws Exception
	{
		Engine.calls.clear();
		// Port 0 lets the system choose a free port; the backlog of 1 is enough for one request at
		// a time.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		host = server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
	}

	/** Answers one request with the reply; gives the request line */
	private FutureTask<String> answerOnce(String reply)
	{
		FutureTask<String> request = new FutureTask<String>(() -> {
			try (Socket client = server.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				String line = in.readLine();
				// Skips the headers up to the blank line that ends them, so the reply is only
				// written after the whole request has come in.
				while (!in.readLine().isEmpty())
					;
				client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n"
						+ "Content-Length: " + reply.length() + "\r\n\r\n" + reply).getBytes());
				return line;
			}
		});
		new Thread(request).start();
		return request;
	}

	private int closedPort() throws Exception
	{
		// Once the socket is closed nothing listens on its port, so a request to it fails.
		server.close();
		return server.getLocalPort();
	}

	@Test
	public void requestReachesServerAndReplyReachesEngine() throws Exception
	{
		String uid, hash;
		int n = 0;
		do // a device id whose URL's digest has a byte below 0x10
		{
			uid = "dev" + n++;
			hash = String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(("http://" + host + "/save?uid=" + uid).getBytes())));
		} while (!hash.matches("(..)*0.*"));
		Utils.Android_ID = uid;
		FutureTask<String> request = answerOnce("score=9");
		// The URL holds DEVUUID; the request line is expected with the device id in its place and
		// a security_hash of the finished URL appended.
		Utils.StartAsyncHttpRequest("http://" + host + "/save?uid=DEVUUID", 5);

		assertEquals("GET /save?uid=" + uid + "&security_hash=" + hash + " HTTP/1.1", request.get(10, TimeUnit.SECONDS));
		// The reply comes back on another thread, so this waits up to 100 × 100 ms = 10 s for it.
		for (int i = 0; i < 100 && Engine.calls.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(Collections.singletonList("RequestEnded(score=9, 5)"), Engine.calls);
	}

	@Test
	public void noReplyForIdMinusOneAndEmptyReplyOnFailure() throws Exception
	{
		FutureTask<String> request = answerOnce("ok");
		// run() is called directly, so each request ends before the next line; id -1 is expected
		// to report nothing, and a failed request an empty reply.
		new AsyncHttpRequest("http://" + host + "/ping", -1).run();
		request.get(10, TimeUnit.SECONDS);
		new AsyncHttpRequest("http://" + host.replaceAll(":.*", ":" + closedPort()) + "/ping", 3).run();
		assertEquals(Collections.singletonList("RequestEnded(, 3)"), Engine.calls);
	}

	@Test
	public void onlineCheckThroughProxy() throws Exception
	{
		System.setProperty("http.proxyHost", server.getInetAddress().getHostAddress());
		System.setProperty("http.proxyPort", "" + server.getLocalPort());
		try
		{
			FutureTask<String> request = answerOnce("ok");
			assertEquals(NDKJavaLink.ONLINESTATUS_TRUE, NDKJavaLink.GetOnlineStatus());
			assertTrue(request.get().startsWith("GET http://"));
			System.setProperty("http.proxyPort", "" + closedPort());
			assertEquals(NDKJavaLink.ONLINESTATUS_FALSE, NDKJavaLink.GetOnlineStatus());
		}
		finally
		{
			// Cleared in finally, since system properties would otherwise reach later tests.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
