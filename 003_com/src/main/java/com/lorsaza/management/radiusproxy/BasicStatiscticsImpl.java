package com.lorsaza.management.radiusproxy;

/**
 * Statistics of a measured value, such as the time the packet engine takes over a packet;
 * RadiusProxyStat shows them as their text.
 */
public class BasicStatiscticsImpl
{
}
