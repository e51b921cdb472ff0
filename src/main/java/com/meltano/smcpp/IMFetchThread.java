/*
 * Variant of FetchThread whose loop always fetches by its own apiCode, with no blank check and no
 * exit-status check. Every 10 seconds it puts a non-empty batch on its queue and writes the batch
 * back with status 11.
 */
package com.meltano.smcpp;

import com.meltano.smcpp.util.SMSHelper;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 获取待发短信线程
 * 方法调用为从数据库获取待发的短信，批量放入过程通道过程和发送线程.
 * 放入队列后，把消息的状态从等待状态改为发送中
 *
 */
public class IMFetchThread extends FetchThread {
	private Queue queue;
	private SMSHelper smsHelper = new SMSHelper();
	private Logger logger = Logger.getLogger(FetchThread.class);
	private String apiCode;
	
	public IMFetchThread(Queue queue) {
		super(queue);
		this.queue = queue;
	}

	public IMFetchThread(Queue queue, String apiCode) {
		// Only the queue goes to super, so the parent's apiCode stays null. run is overridden here
		// and reads this class's copy.
		super(queue);
		this.queue = queue;
		this.apiCode = apiCode;
	}
	
	
	public void run() {
		while (true) {
			List messages = smsHelper.fetchMessages(apiCode);
			logger.debug(new StringBuffer().append("messages size = ").append(messages.size()).toString());
		    if (messages != null && messages.size() > 0) {
			    queue.putMessages(messages);
			    smsHelper.updateMessages(messages, 11);
		    }
    	    try {
				Thread.sleep(10 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
		
	}
	
}
