/*
 * Checks a pool shared over TCP. A SocketResourcePoolServer holds the units, and a
 * SocketResourcePoolClient reserves and releases them with the same calls as the local pool. The
 * tests cover blocking until a unit comes back, the return of units when a client clears, and the
 * reclaim of forgotten reservations. They also cover resending a query after a dropped connection
 * and handing back a grant that arrives after the client stopped waiting. The server's view
 * changes asynchronously, so it is read through usage and polled.
 */
package com.garridor.util.resourcepool;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.garridor.util.TimeoutException;

import org.junit.Test;

public class SocketResourcePoolTest {

	/**
	 * Starts the server on a free loopback port and returns the address clients connect to.
	 */
	private static String listen(SocketResourcePoolServer server) throws Exception {
		// Port 0 lets the operating system pick a free port; the probe is closed so the server can
		// bind that port.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		server.startListening(port);
		return "localhost:" + port;
	}

	private static void waitFor(SocketResourcePoolServer server, String usage) throws Exception {
		long stop = System.currentTimeMillis() + 10000;
		// Polls every 50 ms for up to 10 s, then asserts, so a mismatch shows the last usage seen.
		while (!server.usage().equals(usage) && System.currentTimeMillis() < stop) {
			Thread.sleep(50);
		}
		assertEquals(usage, server.usage());
	}

	@Test
	public void sharesUnitsOverTcpAndGetsThemBackWhenClientCloses() throws Exception {
		SocketResourcePoolServer server = new SocketResourcePoolServer(2);
		final SocketResourcePoolClient client = new SocketResourcePoolClient(listen(server), 3600);

		assertEquals(1, client.reserveResource(1).getResourceId());
		client.reserveVoiceResource(2, false, 5);
		assertEquals(2, client.maxResources());
		assertEquals(0, client.availableResources());
		// The client's usage adds how many of the units in use this client holds.
		assertEquals("2/2 (2 local)", client.usage());

		final ResourceHandle[] got = new ResourceHandle[1];
		Thread waiter = new Thread(() -> {
			try { got[0] = client.reserveResource(3); } catch (Exception ex) { }
		});
		waiter.start();
		while (waiter.getState() != Thread.State.WAITING) Thread.sleep(10);
		Thread.sleep(300);
		assertTrue(waiter.isAlive());
		assertEquals("0 free out of 2, with 0 waiters.", server.usage());
		// Releasing id 1 lets the blocked reservation for id 3 through.
		client.releaseResource(1);
		waiter.join(10000);
		assertEquals(3, got[0].getResourceId());
		assertEquals(2, client.inUseResources().size());

		// clear drops local reservations at once; the server's count returns later, hence waitFor.
		client.clear();
		assertTrue(client.inUseResources().isEmpty());
		waitFor(server, "2 free out of 2, with 0 waiters.");
	}

	@Test
	public void releasesWithNothingHeldChangeNothing() throws Exception {
		SocketResourcePoolServer server = new SocketResourcePoolServer(1);
		// The second argument, 2, is the reclaim time in seconds.
		SocketResourcePoolClient client = new SocketResourcePoolClient(listen(server), 2);
		// Releasing an id that is not held, and closing one twice, change nothing; the single unit
		// ends up free.
		client.releaseResource(5);
		client.reserveResource(5);
		client.ensureResourceClosed(5);
		client.ensureResourceClosed(5);
		assertEquals(1, client.availableResources());

		// an unreleased reservation is released after ReclaimSeconds, by its own reclaim only: the
		// first reservation's falls due a second after this one is made
		Thread.sleep(1000);
		client.reserveResource(5);
		// Trace from the first reservation at 0 s: its reclaim is due at 2 s and the new one's at
		// 3 s. At 2.5 s the first timer has fired, but the unit is still held, so 0 is free until
		// the later reclaim.
		Thread.sleep(1500);
		assertEquals(0, client.availableResources());
		waitFor(server, "1 free out of 1, with 0 waiters.");
		assertTrue(client.inUseResources().isEmpty());
	}

	@Test
	public void queryLostWithItsConnectionIsSentAgain() throws Exception {
		// answers every request with 7, except that it drops the first connection at its first
		// GET_AVAILABLE
		final ServerSocket server = new ServerSocket(0);
		Thread serve = new Thread(() -> {
			try {
				// drop is true only for the first connection accepted.
				for (boolean drop = true; ; drop = false) {
					Socket sock = server.accept();
					DataInputStream in = new DataInputStream(sock.getInputStream());
					DataOutputStream out = new DataOutputStream(sock.getOutputStream());
					byte type;
					// Each request is answered with its own type byte and then 7; on the first
					// connection a GET_AVAILABLE leaves the loop and the socket is closed without
					// a reply.
					while ((type = in.readByte()) != SocketResourcePoolClient.GET_AVAILABLE || !drop) {
						out.writeByte(type);
						out.writeInt(7);
						out.flush();
					}
					sock.close();
				}
			} catch (IOException ex) { }
		});
		serve.setDaemon(true);
		serve.start();
		SocketResourcePoolClient client = new SocketResourcePoolClient("localhost:" + server.getLocalPort(), 3600);
		// The query runs on a daemon thread with a 5 s limit, so a client that never resends fails
		// the test instead of hanging it.
		FutureTask<Integer> query = new FutureTask<>(client::availableResources);
		Thread thread = new Thread(query);
		thread.setDaemon(true);
		thread.start();
		assertEquals(7, (int) query.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void timedOutRequestKeepsNoUnit() throws Exception {
		String address = listen(new SocketResourcePoolServer(1));
		SocketResourcePoolClient a = new SocketResourcePoolClient(address, 3600);
		SocketResourcePoolClient c = new SocketResourcePoolClient(address, 3600);
		// a holds the only unit, so c's request with a 1-second wait times out.
		a.reserveResource(1);
		try {
			c.reserveVoiceResource(2, false, 1);
			fail();
		} catch (TimeoutException ex) { }
		a.releaseResource(1);
		// the grant that answers the timed-out request goes back, so the one unit keeps moving
		assertEquals(3, c.reserveVoiceResource(3, false, 5).getResourceId());
		c.releaseResource(3);
		// a can reserve again only if c holds no unit after releasing id 3.
		assertEquals(4, a.reserveVoiceResource(4, false, 5).getResourceId());
	}

	@Test
	public void queryRightAfterClearIsAnswered() throws Exception {
		SocketResourcePoolServer server = new SocketResourcePoolServer(2);
		SocketResourcePoolClient client = new SocketResourcePoolClient(listen(server), 3600);
		// Forty rounds give the close and the next query many chances to overlap.
		for (int i = 0; i < 40; i++) {
			waitFor(server, "2 free out of 2, with 0 waiters.");
			client.reserveResource(1);
			client.clear();
			// The query is sent just after clear closes the connection, on a thread so that a
			// missing answer times out.
			FutureTask<Integer> query = new FutureTask<>(client::availableResources);
			Thread thread = new Thread(query);
			thread.setDaemon(true);
			thread.start();
			// the server may not yet have taken back the unit of the closed connection
			int available = query.get(5, TimeUnit.SECONDS);
			assertTrue(available == 1 || available == 2);
		}
	}
}
