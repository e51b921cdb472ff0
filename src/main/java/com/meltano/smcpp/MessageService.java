package com.meltano.smcpp;

/**
 * 接口方式
 * 
 *
 */
public interface MessageService {
	/**
	 * All destinations arrive in one String, not as an array.
	 */
	int sendMessage(String registerId, String content, String dstMobiles,
			String callback);
}
