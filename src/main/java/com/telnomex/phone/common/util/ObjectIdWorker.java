/*
 * Builds 64-bit ids with a millisecond offset from twepoch above bit 22, a 10-bit worker id in
 * bits 12 to 21 and a 12-bit counter in the low bits, and reads the time and worker back out of an
 * id. The nextId methods are synchronized, so threads sharing one instance take counter values in
 * turn.
 */
package com.telnomex.phone.common.util;

import java.text.SimpleDateFormat;
import java.util.Random;

public class ObjectIdWorker{
	
	//起始的时间戳
	private final static long twepoch = 1288834974657L;
	 /**
     * 计数，12位
     */
    private long sequence = 0L;
	 /**
     * 机器标识位数
     */
    private final static long workerIdBits = 10L;
	 /**
     * 机器ID(0~1023)
     */
    private final long workerId;
	/**
	*支持的最大机器ID，结果是1023
	*/
	public final static long  maxWorkerId = -1L ^ (-1L << workerIdBits);
	private final static long sequenceBits = 12L;
	/**
	*机器ID偏左移12位
	 */
	private final static long workerIdShift = sequenceBits;
	/**
	*时间毫秒左移22位
	 */
	private final static long timestampLeftShift = sequenceBits + workerIdBits;

	public final static long  sequenceMask = -1L ^ (-1L << sequenceBits);

	private long lastTimestamp = -1L;

	/**
	 * Worker ids must lie in 0 to 1023; anything else throws IllegalArgumentException.
	 */
	public ObjectIdWorker(final long workerId) {
		super();
		if (workerId > maxWorkerId || workerId < 0) {
			throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", maxWorkerId));
			}
			this.workerId = workerId;
	};
	
	

	/**
	 * 通过id获得时间
	 * @param objectid
	 * @return long
	 */
	public static long GetTime(long objectid )
	{
		long newtime = 0;
		// Ids below 10^17 are shifted by 14 bits; all others use the 22-bit layout that nextId
		// writes.
		if(objectid<100000000000000000l){
			newtime=((objectid&(0x7FFFFFFFFFC00000l))>>14)+twepoch;
		}
		else
			newtime = ((objectid&(0x7FFFFFFFFFC00000l))>>timestampLeftShift)+twepoch;
		return newtime;
	}
	
	/**
	 * 根据id获得workerid
	 */
	public static long getWorkerId(long objectid){
		// The mask 1023 << 12 keeps bits 12 to 21; an id whose low 22 bits are 8193 gives worker
		// 2.
		return (objectid&(maxWorkerId<<workerIdShift))>>workerIdShift;
		
	}

	public synchronized long nextId() {
		return nextId(System.currentTimeMillis());
	}

	public synchronized long nextId(long sptimestamp ) {
		// The counter runs 1 to 4095 and then restarts at 1, whatever the timestamp, so a fresh
		// worker's first id has sequence 1.
		sequence = sequence + 1;
		if( sequence > sequenceMask ){
			sequence = 1;
		}
		long timestamp = sptimestamp;

		// When the timestamp falls on a whole second, a random 0 to 998 ms is added to it.
		if( sptimestamp % 1000 == 0 ){
			Random rand = new Random();
			timestamp = sptimestamp + rand.nextInt(999);
		}

		// Subtraction binds tighter than shift, so this is (timestamp - twepoch) << 22; worker 2
		// with sequence 1 gives low 22 bits of 2 << 12 | 1 = 8193.
		return (timestamp - twepoch << timestampLeftShift) | (workerId << workerIdShift) | sequence;
	}

	private long tilNextMillis(long lastTimestamp) {
		long timestamp = timeGen();
		while (timestamp <= lastTimestamp) {
			timestamp = timeGen();
		}
		return timestamp;
	}

	private long timeGen() {
		return System.currentTimeMillis();
	}

	/**
	 * Prints the current time, decodes a sample id, then generates one id and prints the time read
	 * back from it.
	 */
	public static void main(String[] args) {
		ObjectIdWorker worker2 = new ObjectIdWorker(2);

		System.out.println( System.currentTimeMillis());



		long time =GetTime(1339353243976791092l);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String ddd=sdf.format(time);
		System.out.println(ddd);

		long tt = System.currentTimeMillis( );
		int fcount = 0;
		long getV = 0;
		System.out.println(getV = worker2.nextId(tt));
		long times =GetTime(getV);
		String ddd2=sdf.format(times);
		System.out.println(ddd2);
		System.out.println("total error:" + fcount);
	}

}
