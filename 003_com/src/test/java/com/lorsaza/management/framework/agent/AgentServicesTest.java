/*
 * Registers the statistics, scheduler and event-manager MBeans in a fresh MBeanServer and drives
 * each one as the other MBeans do. Counters are read and reset through server.invoke, and tasks
 * are added through the scheduler API. Events are fired through the event-manager API to listeners
 * that record what they receive.
 */
package com.lorsaza.management.framework.agent;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.events.EventManagerApi;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The agent services that the MBeans call: statistics, the scheduler and the event manager.
 */
class AgentServicesTest
{
	/**
	 * This MBean's tick operation is what the scheduled tasks invoke. The count is atomic because
	 * the scheduler calls it from its own thread while the test reads it.
	 */
	public static class Counter extends ExtendedMBean
	{
		AtomicInteger ticks = new AtomicInteger();

		public void tick()
		{
			ticks.incrementAndGet();
		}
	}

	/**
	 * Each event is recorded as the method name followed by the event code. fireEvent is given
	 * "changed", so this method is the one that receives it.
	 */
	public static class Listener
	{
		List<String> got = new ArrayList<String>();

		public void changed(MBeanEvent e)
		{
			got.add("changed " + e.eventCode);
		}
	}

	private MBeanServer server;

	@BeforeEach
	void register() throws Exception
	{
		// Each test gets its own server, so tasks and listeners do not carry over from earlier
		// tests.
		server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(new StatisticsMBean(), MBeanNames.STATISTICS);
		server.registerMBean(new SchedulerMBean(), MBeanNames.SCHEDULER);
		server.registerMBean(new EventManagerMBean(), MBeanNames.EVENT_MANAGER);
	}

	@Test
	void countersAreReadAndResetByNameOrPrefix() throws Exception
	{
		// The counters are made outside the server, yet the Statistics MBean reports them by name.
		// The synchronized and plain kinds are read the same way.
		StatsVar login = new SyncStatsVar("Leg.loginMessages");
		StatsVar logout = new StatsVar("Leg.logoutMessages");
		StatsVar other = new StatsVar("Other.count");
		login.increaseCount();
		login.increaseCount();
		logout.increaseCount();
		other.increaseCount();

		// Asked for a list of names, getCounters returns an array of Arguments. The first holds
		// each known count as a Long and leaves out unknown names. The second holds a Double for
		// the same counter.
		Arguments[] byName = (Arguments[]) server.invoke(MBeanNames.STATISTICS, "getCounters",
				new Object[] { new String[] { "Leg.loginMessages", "Leg.missing" } }, new String[] { "java.lang.String[]" });
		assertEquals(Long.valueOf(2), byName[0].get("Leg.loginMessages"));
		assertTrue(byName[1].get("Leg.loginMessages") instanceof Double);
		assertNull(byName[0].get("Leg.missing"));

		// A reset by prefix zeroes only the "Leg." counters. Other.count keeps its 1.
		server.invoke(MBeanNames.STATISTICS, "resetCounters", new Object[] { "Leg." }, new String[] { "java.lang.String" });
		Arguments[] byPrefix = (Arguments[]) server.invoke(MBeanNames.STATISTICS, "getCounters", new Object[] { "Leg." },
				new String[] { "java.lang.String" });
		assertEquals(Long.valueOf(0), byPrefix[0].get("Leg.loginMessages"));
		assertEquals(Long.valueOf(0), byPrefix[0].get("Leg.logoutMessages"));
		assertNull(byPrefix[0].get("Other.count"));
		assertEquals(1, other.getCounter());

		// A closed counter is no longer reported.
		logout.close();
		byPrefix = (Arguments[]) server.invoke(MBeanNames.STATISTICS, "getCounters", new Object[] { "Leg." }, new String[] { "java.lang.String" });
		assertNull(byPrefix[0].get("Leg.logoutMessages"));
		login.close();
		other.close();
	}

	@Test
	void aTaskRunsItsOperationEveryPeriodUntilRemovedOrCounted() throws Exception
	{
		Counter counter = new Counter();
		ObjectName name = new ObjectName("Test:name=Counter");
		server.registerMBean(counter, name);
		SchedulerApi scheduler = SchedulerApiFactory.createSchedulerApi(server);

		// This task is limited to 2 runs, 20 ms apart. After 300 ms exactly 2 ticks must have
		// happened, so the limit stopped it.
		scheduler.addTask("twice", name.toString(), "tick", new Object[0], new String[0], 2, new Date(), 20, SchedulerMBean.UNIT_MILLISECONDS, true, true);
		Thread.sleep(300);
		assertEquals(2, counter.ticks.get());

		// A count of 0 means the task repeats until removed. About 300 ms at a 20 ms period gives
		// well over five ticks, counting the two from before. Once removed, no tick may follow in
		// the next 100 ms.
		scheduler.addTask("always", name.toString(), "tick", new Object[0], new String[0], 0, new Date(), 20, SchedulerMBean.UNIT_MILLISECONDS, false, false);
		Thread.sleep(300);
		scheduler.removeTask("always");
		int ticks = counter.ticks.get();
		assertTrue(ticks > 5, String.valueOf(ticks));
		Thread.sleep(100);
		assertEquals(ticks, counter.ticks.get());
	}

	@Test
	void listenersGetTheEventsOfTheirSourceCodeRangeAndFilter() throws Exception
	{
		ObjectName source = new ObjectName("Test:name=Source");
		EventManagerApi events = EventManagerApiFactory.createEventManagerApi(server);
		Listener all = new Listener();
		Listener filtered = new Listener();
		// This listener is registered first and always throws. all must still get its events, so
		// one listener's failure does not stop delivery to the next.
		Listener failing = new Listener()
		{
			public void changed(MBeanEvent e)
			{
				throw new IllegalStateException();
			}
		};
		// A listener is registered for one source, a range of event codes and an optional filter.
		// all takes codes 0 to 2. filtered takes 0 to 6 but its filter drops code 1.
		events.addEventListener(source, 0, 2, failing, null);
		events.addEventListener(source, 0, 2, all, null);
		events.addEventListener(source, 0, 6, filtered, e -> e.eventCode != 1);

		// Code 1 reaches all only. Code 5 is outside all's range, so only filtered gets it. The
		// event from Test:name=Other reaches neither listener. Code 2 comes after all is removed,
		// so only filtered gets it.
		events.fireEvent(source, "changed", new MBeanEvent(1));
		events.fireEvent(source, "changed", new MBeanEvent(5));
		events.fireEvent(new ObjectName("Test:name=Other"), "changed", new MBeanEvent(1));
		// Removal takes the same source, code range and listener that were registered.
		events.removeEventListener(source, 0, 2, all);
		events.fireEvent(source, "changed", new MBeanEvent(2));

		assertEquals(List.of("changed 1"), all.got);
		assertEquals(List.of("changed 5", "changed 2"), filtered.got);
	}
}
