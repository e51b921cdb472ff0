/*
 * Entry point that sets up one IM device and its threads for each of the deviceNum configured
 * accounts (default 1). For index i it reads apiCode, loginName and password keys suffixed with i,
 * with the defaults "0", "sms" and "sms". It then calls init on the device and starts four
 * threads. A FetchThread fills that device's own sending queue. A SendThread gets that queue, the
 * shared notifyQueue and the device. A DaemonThread watches notifyQueue, and a ReceiveThread gets
 * the device.
 */
package com.meltano.smcpp;

import com.meltano.smcpp.util.ConfigBundle;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class IMCPP {
	private static Logger logger = Logger.getLogger(IMCPP.class);
	
	
	public static void main(String[] args) {
		
		ConfigBundle config = new ConfigBundle();
		
		int apiNum = Integer.parseInt(StringUtils.defaultString(config.getString("deviceNum"), "1"));
		Queue[] sendingQueues = new Queue[apiNum];// 每个设备的发送队列
		Queue pendingQueue = new Queue();
		Queue notifyQueue = new Queue();

		// The array is typed as Device but created as IM[], so storing any other Device type in it
		// throws ArrayStoreException.
		Device[] iM = new IM[apiNum];
		
		for (int i = 0; i < apiNum; i++) {
			String apiCode = StringUtils.defaultString(config.getString(new StringBuffer().append("apiCode").append(i).toString()), "0");
			String loginName = StringUtils.defaultString(config.getString(new StringBuffer().append("loginName").append(i).toString()), "sms");
			String password = StringUtils.defaultString(config.getString(new StringBuffer().append("password").append(i).toString()), "sms");
			
			iM[i] = new IM(loginName, password, apiCode);
			iM[i].init();
			
			sendingQueues[i] = new Queue();
			// Built before the threads start, as it resets the exit status they read.
			DaemonThread daemonThread = new DaemonThread(notifyQueue);
			FetchThread fetchThread = new FetchThread(sendingQueues[i], apiCode);
			fetchThread.start();
			logger.debug("create fetchThread completed.");
			SendThread sendThread = new SendThread(sendingQueues[i], notifyQueue, iM[i]);
			sendThread.start();
			logger.debug(new StringBuffer().append("create sendThread ").append(i).append("completed.").toString());

			daemonThread.start();
			logger.debug("create daemonThread completed.");
			
			ReceiveThread receiveThread = new ReceiveThread(iM[i]);
			receiveThread.start();
			logger.debug(new StringBuffer().append("create receiveThread ").append(i).append("completed.").toString());
		}
	    
	}
}
