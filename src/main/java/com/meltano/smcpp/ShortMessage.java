package com.meltano.smcpp;

/**
 * Adds addressing, format and caller fields to Message. The meaning of the two numbers depends on
 * direction: for outgoing mail srcMobile is the module and dstMobile the recipients, while for
 * received mail Modem stores the module in srcMobile and the remote sender in dstMobile.
 */
public class ShortMessage extends Message {

    /**
     * 成员变量描述：(source mobile):发送方手机号码
     */
    private String srcMobile;

    /**
     * 成员变量描述：(destination mobile):用户手机号
     */
    private String dstMobile;
    /**
     * Set by SMSService from the caller's registerId, which also becomes srcMobile when it is
     * non-empty.
     */
    private String registerId;
    /**
     * 消息格式
     */
    private int messageFormat;
    /**
     * Passed through unchanged from SMSService.sendMessage to the stored record.
     */
    private String meetingID;

    public String getDstMobile() {
        return dstMobile;
    }

    public void setDstMobile(String dstMobile) {
        this.dstMobile = dstMobile;
    }

    public String getSrcMobile() {
        return srcMobile;
    }

    public void setSrcMobile(String srcMobile) {
        this.srcMobile = srcMobile;
    }

    public int getMessageFormat() {
        return messageFormat;
    }

    public void setMessageFormat(int messageFormat) {
        this.messageFormat = messageFormat;
    }

	public String getRegisterId() {
		return registerId;
	}

	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}
	public String getMeetingID() {
		return meetingID;
	}

	public void setMeetingID(String meetingID) {
		this.meetingID = meetingID;
	}

} //end of class declaration
