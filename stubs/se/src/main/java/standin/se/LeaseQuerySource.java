package standin.se;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.AgentStarterBase;
import com.lorsaza.management.framework.agent.Configuration;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Stand-in for a login source on the box that answers the SmmAgent's external pull (a lease query
 * to the DHCP servers, which can't be had here). It registers its queue with the SmmAgent and
 * answers each operation it takes from it out of the leases file: the file of the entry
 * leasequery.file of the agent configuration (default "leases"), in the data folder, read again for
 * each operation so that it can be changed while the agent runs. A line is "address subscriber
 * [lease seconds [name=value ...]]"; '#' starts a comment. A pull request for a leased address logs
 * the subscriber in with the lease and the properties. An expired lease, which comes only when the
 * entry leasequery.autoLogout is true, logs the subscriber in again when its address is still
 * leased and out when it is not.
 */
public class LeaseQuerySource extends ExtendedMBean implements ExternalPullApi
{
	private static Logger logcat = Logger.getLogger(LeaseQuerySource.class);

	public static final String FILE_ENTRY = "leasequery.file";
	public static final String AUTO_LOGOUT_ENTRY = "leasequery.autoLogout";
	private static final int QUEUE_SIZE = 1000;

	private ObjectFIFO queue = new ObjectFIFO(QUEUE_SIZE, true);
	private Thread worker;

	public void postAllRegister()
	{
		super.postAllRegister();
		try
		{
			getMBeanServer().invoke(MBeanNames.SMM_AGENT, "registerExternalPull", new Object[] { queue, this },
					new String[] { ObjectFIFO.class.getName(), ExternalPullApi.class.getName() });
		}
		catch (Exception e)
		{
			logcat.error("could not register the external pull with the SmmAgent", e);
			return;
		}
		worker = new Thread("LeaseQuery")
		{
			public void run()
			{
				answer();
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	public void stopMBean()
	{
		if (worker != null)
			worker.interrupt();
		super.stopMBean();
	}

	public boolean isAutoLogoutEnabled()
	{
		return Boolean.valueOf(Configuration.getEntry(AUTO_LOGOUT_ENTRY, "false")).booleanValue();
	}

	private void answer()
	{
		while (true)
		{
			ExternalOperation op;
			try
			{
				op = (ExternalOperation) queue.remove();
			}
			catch (InterruptedException e)
			{
				return;
			}
			String address = op.getQueriedSubData().mappings[0].split("/")[0];
			try
			{
				SubscriberLoginData lease = findLease(address);
				if (lease != null)
					op.login(lease);
				else if ((op.getCapabilities() & ExternalOperation.TYPE_MASK) == ExternalOperation.TYPE_AUTO_LOGOUT)
					op.logout();
				else
					logcat.info("no lease for " + address);
			}
			catch (Exception e)
			{
				logcat.error("could not answer the external operation for " + address, e);
			}
		}
	}

	private SubscriberLoginData findLease(String address) throws IOException
	{
		InetAddress queried = InetAddress.getByName(address);
		BufferedReader in = new BufferedReader(new FileReader(AgentStarterBase.getRootFile(Configuration.getEntry(FILE_ENTRY, "leases"))));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				int comment = line.indexOf('#');
				String[] words = (comment >= 0 ? line.substring(0, comment) : line).trim().split("\\s+");
				if (words.length < 2 || !InetAddress.getByName(words[0]).equals(queried))
					continue;
				SubscriberLoginData lease = new SubscriberLoginData();
				lease.subscriberName = words[1];
				lease.mappings = new String[] { address };
				lease.mappingTypes = address.indexOf(':') >= 0 ? SubscriberMappings.ALL_IPV6_MAPPINGS : SubscriberMappings.ALL_IP_MAPPINGS;
				lease.isMappingAdditive = true;
				lease.autoLogoutTime = words.length > 2 ? Long.parseLong(words[2]) : 0;
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				for (int i = 3; i < words.length; i++)
				{
					int eq = words[i].indexOf('=');
					keys.add(words[i].substring(0, eq));
					values.add(words[i].substring(eq + 1));
				}
				lease.propertyKeys = keys.toArray(new String[keys.size()]);
				lease.propertyValues = values.toArray(new String[values.size()]);
				return lease;
			}
			return null;
		}
		finally
		{
			in.close();
		}
	}
}
