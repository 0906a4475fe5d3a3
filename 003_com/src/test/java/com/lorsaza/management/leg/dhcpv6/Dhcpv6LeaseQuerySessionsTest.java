package com.lorsaza.management.leg.dhcpv6;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The lease query sessions: the pool that the queries take their sessions from, and the watcher
 * that times them out.
 */
class Dhcpv6LeaseQuerySessionsTest
{
	@Test
	void releasedIdleSessionGoesBackToThePool()
	{
		Dhcpv6SessionRepository repository = new Dhcpv6SessionRepository(2);
		Dhcpv6LeaseQuerySession unsent = repository.createSession();
		repository.releaseSession(unsent.getId());
		assertEquals(0, repository.getCurrentSessions());
		// both sessions of the pool are there again (a missing one would block the second)
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			assertNotNull(repository.createSession());
			assertNotNull(repository.createSession());
		});
		assertEquals(2, repository.getCurrentSessions());
	}

	@Test
	void restartedWatcherEndsItsOldThread() throws Exception
	{
		Dhcpv6LeaseQuerySessionWatcherThread watcher = new Dhcpv6LeaseQuerySessionWatcherThread(1, false, null);
		watcher.start();
		Thread old = watcher.watcherThread;
		watcher.setDelayBetweenBatches(2);
		Thread restarted = watcher.watcherThread;
		try
		{
			assertNotSame(old, restarted);
			old.join(3000);
			assertFalse(old.isAlive());
			assertTrue(restarted.isAlive());
		}
		finally
		{
			watcher.terminate();
		}
	}
}
