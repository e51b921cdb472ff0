/*
 * Retry loop over the results in the notify queue: a failed message with a retryable status goes
 * back to the store as STATUS_NOT_SEND with a higher retry count. Once retryMax is reached, the
 * message is closed with status 99 and a done time instead. Each pass first calls
 * smsHelper.resetMessages with recoveryDuration; the no-argument form also runs on the very first
 * pass only. The pass then takes one message from notifyQueue, and a null or SEND_SUCCESS message
 * is skipped.
 */
package com.meltano.smcpp;

import com.meltano.smcpp.util.ConfigBundle;
import com.meltano.smcpp.util.SMSHelper;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 守护进程，用于扫描出错的短信，并对短信进行重发
 */
public class DaemonThread extends Thread {
	private Logger logger = Logger.getLogger(DaemonThread.class);
	private Queue notifyQueue;
	private SMSHelper smsHelper = new SMSHelper();
	private ConfigBundle config = new ConfigBundle();
	private boolean started = false;
	
	/**
	 * The recoveryDuration config key overrides this value, and 300 applies when the key is
	 * missing. A non-numeric value makes the constructor throw NumberFormatException.
	 */
	private int recoveryDuration = 300; //default recovery duration
	
	public DaemonThread(Queue notifyQueue) {
		this.notifyQueue = notifyQueue;
		this.started = true;
		this.setExit(Constant.THREAD_STATUS_START);
		this.recoveryDuration = Integer.parseInt(StringUtils.defaultString(config.getString("recoveryDuration"), "300"));
		
	}
	
	public void run() {
		while (true) {
			if (started) {
				started = false;
			    smsHelper.resetMessages();
			}
			smsHelper.resetMessages(recoveryDuration);
			
			logger.debug("DaemonThread getErrorMessage to start.");
			//short message
			ShortMessage message = (ShortMessage)notifyQueue.getMessage();
			if (message == null) {
				continue;
			}
			int status = message.getStatus();
			if (status == Constant.SEND_SUCCESS) {
				continue;
			}
			
			if (status == Constant.SEND_BUSY || status == Constant.SEND_NET || status == Constant.SEND_MODULE_NOEXIST) {
				//if device busy or net error, try resend the message
				//if not reach up to max-retry times, do retry.

				int retry = message.getRetry();
				// Take the default retryMax of 1 as an example. A message with retry 0 passes the
				// check and is requeued after addRetryCount. If that raises retry to 1, the next
				// failure ends at status 99.
				int maxRetry = Integer.parseInt(StringUtils.defaultString(config.getString("retryMax"), "1"));
				if (retry >= maxRetry) {
					logger.debug("Max retry count reached.");
					message.setStatus(99);
					message.setDoneTime(String.valueOf(new Date().getTime()));
					smsHelper.updateMessage(message);
					continue;
				}
				message.addRetryCount();
				message.setStatus(SMSHelper.STATUS_NOT_SEND);
				smsHelper.updateMessage(message, message.retry);
			}
		}
		
	}
	
	private void setExit(int exit) {
		smsHelper.setExit(exit);
	}
	
}
