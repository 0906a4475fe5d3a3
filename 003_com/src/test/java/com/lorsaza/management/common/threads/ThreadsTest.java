package com.lorsaza.management.common.threads;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ThreadsTest
{
	@Test
	void aFullQueueRefusesAnAddThatMayNotWait() throws Exception
	{
		ObjectFIFO fifo = new ObjectFIFO(2, false);
		assertTrue(fifo.add("a", 0));
		fifo.add("b");
		assertTrue(fifo.isFull());
		assertFalse(fifo.add("c", 0));
		assertFalse(fifo.add("c", 50));
		assertEquals("a", fifo.remove());
		assertTrue(fifo.add("c", 0));
		assertEquals("b", fifo.remove());
		assertEquals("c", fifo.remove());
		assertNull(fifo.remove());

		ObjectFIFO waiting = new ObjectFIFO(1, true);
		new Thread(() -> {
			try
			{
				Thread.sleep(100);
				waiting.add("late");
			}
			catch (InterruptedException e)
			{
			}
		}).start();
		assertEquals("late", waiting.remove());
	}

	@Test
	void theCountdownRunsItsTaskUnlessRestartedOrStopped() throws Exception
	{
		CountDownLatch fired = new CountDownLatch(1);
		long start = System.currentTimeMillis();
		CountdownTimer timer = new CountdownTimer(300, fired::countDown, "test");
		Thread.sleep(200);
		timer.restartCountdown();
		assertTrue(fired.await(2, TimeUnit.SECONDS));
		assertTrue(System.currentTimeMillis() - start >= 480);

		CountDownLatch never = new CountDownLatch(1);
		CountdownTimer stopped = new CountdownTimer(100, never::countDown, "stopped");
		stopped.requestStop();
		assertFalse(never.await(300, TimeUnit.MILLISECONDS));
	}

	@Test
	void theSequencerRunsTasksInOrderPastAFailingOne() throws Exception
	{
		StringBuffer order = new StringBuffer();
		CountDownLatch done = new CountDownLatch(1);
		ThreadSequencer sequencer = new ThreadSequencer(true);
		sequencer.addRunnable(() -> order.append('1'));
		sequencer.addRunnable(() -> { throw new IllegalStateException(); });
		sequencer.addRunnable(() -> order.append('2'));
		sequencer.addRunnable(done::countDown);
		assertTrue(done.await(2, TimeUnit.SECONDS));
		assertEquals("12", order.toString());
		sequencer.stopThreadSequencer();
	}
}
