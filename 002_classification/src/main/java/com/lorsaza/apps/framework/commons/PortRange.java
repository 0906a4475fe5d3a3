package com.lorsaza.apps.framework.commons;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A range of ports, from the minimum to the maximum port, both included.
 */
public class PortRange implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long minPort;
    private long maxPort;

    public PortRange(long port)
    {
        this(port, port);
    }

    public PortRange(long minPort, long maxPort)
    {
        this.minPort = minPort;
        this.maxPort = maxPort;
    }

    public long getMinPort()
    {
        return minPort;
    }

    public long getMaxPort()
    {
        return maxPort;
    }

    /**
     * The distance from the minimum to the maximum port: 0 for a single port.
     */
    public long getRangeSize()
    {
        return maxPort - minPort;
    }

    public boolean isIntersect(PortRange other)
    {
        return minPort <= other.maxPort && other.minPort <= maxPort;
    }

    /**
     * Splits the range into blocks whose size is a power of two and whose start is a multiple of
     * their size, as IPRanges whose minimum and maximum addresses are the first and last port.
     * 1000-1100 gives 1000/29, 1008/28, 1024/26, 1088/29, 1096/30 and 1100/32.
     */
    public List toIPRanges()
    {
        List ranges = new ArrayList();
        long start = minPort;
        while (start <= maxPort)
        {
            long size = 1;
            while ((start & (size * 2 - 1)) == 0 && start + size * 2 - 1 <= maxPort)
            {
                size *= 2;
            }
            ranges.add(IPRange.createFromMask(start, ~(size - 1)));
            start += size;
        }
        return ranges;
    }

    public String toString()
    {
        return minPort == maxPort ? Long.toString(minPort) : minPort + "-" + maxPort;
    }
}
