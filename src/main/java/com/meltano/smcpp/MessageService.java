/*
 * Declares one send call that takes content, a mobile and two ids, and returns an int.
 */
package com.meltano.smcpp;

/**
 * 接口方式
 * 
 *
 */
public interface MessageService {
	int sendMessage(String content, String dstMobile, String registerId,
			String meetingID);
}
