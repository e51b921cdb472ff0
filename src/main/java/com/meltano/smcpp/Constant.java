/*
 * Holds the integer result codes of the device API calls, grouped by the call that returns them,
 * plus codes for failures while storing messages and two thread status values. The groups reuse
 * numbers, so a value only has meaning next to the call it came from. DaemonThread and FetchThread
 * read the SEND and THREAD_STATUS values.
 */
package com.meltano.smcpp;

public class Constant {
	
	// SMSInit.返回值
	public static int SMSINIT_SUCCESS = 0;
	/**
	 * Success is 0 and every failure in this group is positive, which matches the rule in
	 * Device.init that errors are above zero.
	 */
	public static int SMSINIT_NET = 1;
	public static int SMSINIT_PORT = 2;
	public static int SMSINIT_BUSY = 3;
	public static int SMSINIT_CONNECTED = 4;
	public static int SMSINIT_ALREADYLOGIN = 4102;
	public static int SMSINIT_RESOURCEFULL = 4103;
	public static int SMSINIT_VERSION = 4104;
	
	//SMSCleanUp.返回值
	public static int SMSCLEANUP_SUCCESS = 0;
	
	//SMSGetModule.返回值
	public static int GETMODULE_SUCCESS = 0;
	/**
	 * Codes repeat across groups: 8196 is GETMODULE_MODULETYPE here and SEND_MODULE_NOEXIST below.
	 * A result must be compared only within the group of the call that produced it.
	 */
	public static int GETMODULE_NET = 1;
	public static int GETMODULE_BUSY = 3;
	public static int GETMODULE_WORKTYPE = 8195;
	public static int GETMODULE_MODULETYPE = 8196;
	public static int GETMODULE_MODULE_EXCEPTION = 8197;
	public static int GETMODULE_MODULE_OCCUPIED = 8198;
	public static int GETMODULE_DEVICE_INVALID = 8199;
	public static int GETMODULE_MODULE_INVALID = 8200;
	public static int GETMODULE_DEVICE_NOTCONNECTED = 8201;
	public static int GETMODULE_MODULE_UNSATISFIED = 8202;
	public static int GETMODULE_OTHER = 255;
	
	//SMSReleaseModule.返回值
	public static int RELEASEMODULE_SUCCESS = 0;
	public static int RELEASEMODULE_NET = 1;
	public static int RELEASEMODULE_BUSY = 3;
	public static int RELEASEMODULE_RELEASE_FAILED = 12291;
	public static int RELEASEMODULE_COMMAND_FAILED = 12292;
	public static int RELEASEMODULE_MODULE_EXCEPTION = 255;
	
	//SMSSendSMS.返回值
	public static int SEND_SUCCESS = 0;
	/**
	 * DaemonThread requeues a message whose status is SEND_NET, SEND_BUSY or SEND_MODULE_NOEXIST.
	 * Any other non-zero status is left unchanged.
	 */
	public static int SEND_NET = 1;
	public static int SEND_BUSY = 3;
	public static int SEND_OTHER = 255;
	public static int SEND_MODULE_NOEXIST = 8196;
	public static int SEND_ENCODING_INVALID = 8197;
	public static int SEND_DESTINATION_INVALID = 8198;
	public static int SEND_CONTENT_EMPTY = 8199;
	public static int SEND_ROUTE_INVALID = 8200;
	public static int SEND_SRCMOBILE_INVALID = 8201;
	//入库过程错误
	public static int SEND_CONN_ERR = -11;
	/**
	 * These are negative, so they never collide with the zero or positive device results in this
	 * group.
	 */
	public static int SEND_CONN_CLOSE_ERR = -12;
	public static int SEND_INS_ERR = -13;
	public static int SEND_DEL_ERR = -14;
	public static int SEND_QUERY_ERR = -15;
	public static int SEND_DATA_ERR = -16;
	public static int SEND_API_ERR = -17;
	public static int SEND_DATA_TOOLONG = -18;
	
	//初始化错误
	public static int SEND_INIT_ERROR = -19;
	
	public static int SENDMULTI_PARAM_INVALID = -1;
	
	//SMSGetRcvMTCount.返回值
	public static int RCVCOUNT_MESSAGE_NO = 0;
	/**
	 * Unlike the other groups, the failures here are negative and zero is the no-message result.
	 */
	public static int RCVCOUNT_NET = -1;
	public static int RCVCOUNT_BUSY = -2;
	
	//SMSReceiveSMS.返回值
	public static int RECEIVE_SUCCESS = 0;
	public static int RECEIVE_NET = 1;
	public static int RECEIVE_BUSY = 3;
	
	//SMSSendResp.返回值
	public static int SENDRESP_SUCCESS = 0;
	public static int SENDRESP_NET = 1;
	public static int SENDRESP_BUSY = 3;
	
	//Thread exit status
	public static int THREAD_STATUS_EXIT = 1;
	/**
	 * DaemonThread's constructor writes START through SMSHelper.setExit. FetchThread.run compares
	 * SMSHelper.getExit with EXIT and returns after a 10 second pause once they match.
	 */
	public static int THREAD_STATUS_START = 0;
	
}
