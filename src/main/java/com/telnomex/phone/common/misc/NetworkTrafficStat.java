/*
 * Counts inbound and outbound bytes in two LongAdder totals that many threads can add to at once;
 * NetMsgBase reads the sums through getInBoundBytes and getOutBoundBytes.
 */
package com.telnomex.phone.common.misc;

import java.util.concurrent.atomic.LongAdder;

/**
 * 网络流量统计
 */
public class NetworkTrafficStat
{
    /** 入站流量字节数 */
    public LongAdder inBoundBytes = new LongAdder();
    /** 出站流量字节数 */
    public LongAdder outBoundBytes = new LongAdder();

    public void inBound(int length)
    {
        inBoundBytes.add(length);
    }

    public void outBound(int length)
    {
        outBoundBytes.add(length);
    }
}
