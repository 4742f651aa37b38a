/*
 * Measures the wall-clock time between pairs of dispatcher messages and prints it in seconds to
 * standard output. addBenchmark maps an end message name to its start name and subscribes the
 * shared start and end subscribers. The start subscriber records the arrival time under the
 * message name. The end subscriber finds the paired start time and prints the elapsed span.
 */
package com.drarator.aurora.util;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class BenchmarkTracker {
	private Dispatcher dispatcher;
	private final Map<String,Long> startTimeMap=new HashMap<String,Long>();
	/**
	 * Keyed by end name; calling addBenchmark again with the same end name replaces its start
	 * name.
	 */
	private final Map<String,String> endMessageMap=new HashMap<String,String>();
	private StartMessageSubscriber startMessageSubscriber;
	private EndMessageSubscriber endMessageSubscriber;
	private NumberFormat secondsFormat;
	
	public BenchmarkTracker(Dispatcher dispatcher) {
		this.dispatcher=dispatcher;
		startMessageSubscriber=new StartMessageSubscriber();
		endMessageSubscriber=new EndMessageSubscriber();
		secondsFormat=NumberFormat.getInstance();
		secondsFormat.setMinimumFractionDigits(3);
		secondsFormat.setMaximumFractionDigits(3);
	}
	
	public void addBenchmark(String startMessage, String endMessage) {
		endMessageMap.put(endMessage,startMessage);
		dispatcher.subscribe(startMessageSubscriber,startMessage);
		dispatcher.subscribe(endMessageSubscriber,endMessage);
	}
	
	private class StartMessageSubscriber implements Subscriber {
		public boolean receiveMsg(AuroraMessage msg) {
			// A repeated start overwrites the earlier time, so the latest start is the one
			// measured.
			startTimeMap.put(msg.getMsgName(),System.currentTimeMillis());
			return true;
		}
	}
	private class EndMessageSubscriber implements Subscriber {
		public boolean receiveMsg(AuroraMessage msg) {
			long endTime=System.currentTimeMillis();
			String endMessage=msg.getMsgName();
			String startMessage=endMessageMap.get(endMessage);
			Long startTime=startTimeMap.get(startMessage);
			if (startTime!=null) { // start message may not have been received
				long ms=endTime-startTime;
				// For example, 1234 ms gives 1.234, printed with exactly three decimals in the
				// default locale.
				double secs=ms/1000.0;
				System.out.println("BenchmarkTracker: "+startMessage+"->"+endMessage+": "+secondsFormat.format(secs)+" s");
			}
			return true;
		}
	}
}
