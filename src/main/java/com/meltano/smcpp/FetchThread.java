/*
 * Moves pending messages from storage into one device's send queue, once every 10 seconds. With a
 * null or empty apiCode it fetches without a filter; otherwise it fetches by apiCode. A non-empty
 * batch is put on the queue and then written back with status 11. Each pass starts by checking
 * SMSHelper's exit status, and the thread ends once that status equals THREAD_STATUS_EXIT.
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
public class FetchThread extends Thread {
	private Queue queue;
	private SMSHelper smsHelper = new SMSHelper();
	private Logger logger = Logger.getLogger(FetchThread.class);
	private String apiCode;
		
	public FetchThread(Queue queue) {
		this.queue = queue;
	}

	public FetchThread(Queue queue, String apiCode) {
		this.queue = queue;
		this.apiCode = apiCode;
	}
	
	
	public void run() {
		
		while (true) {
			List messages;
			
			
			if (this.getExit() == Constant.THREAD_STATUS_EXIT) {
				logger.debug("FetchThread is exiting,please wait.....");
				try {
					sleep(10 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return;
			}
			
			
			logger.info(new StringBuffer().append("apiCode====").append(apiCode).toString());
			// The one-argument constructor leaves apiCode null, so a thread built that way always
			// takes the unfiltered fetchMessages().
			if (apiCode == null || apiCode.equals("")) {
				messages = smsHelper.fetchMessages();
			} else {
			    messages = smsHelper.fetchMessages(apiCode);
			}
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

	private int getExit() {
		return smsHelper.getExit();
	}
	
}
