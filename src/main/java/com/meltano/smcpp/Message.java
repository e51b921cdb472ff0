/*
 * Holds one row of the message table as a plain bean: database id, message id, content, times,
 * status, type, retry count and report fields. Nothing here reads or writes the database, so every
 * change made through a setter has to be stored by the caller.
 */
package com.meltano.smcpp;

/**
 * 类描述：短信基类，对应TD_SEC_SMS_INTERFACE表中的一行
 */
public class Message {

    /**
     * 成员变量描述：数据库记录ID
     */
    private int id;

    /**
     * 成员变量描述：短信ID，群发时为以分隔符连接的多个ID
     */
    private String messageId;

    private String content;

    private String sendTime;

    private String doneTime;

    /**
     * The tests expect 0 for a pending send, 13 once sent, 14 once delivered, 7 for a received
     * message and 99 once retries are used up.
     */
    private int status;

    /**
     * 成员变量描述：0 发送, 1 接收, 2 发送响应
     */
    private int messageType;

    /**
     * 成员变量描述：已重发次数, DaemonThread直接读取
     */
    int retry;

    /**
     * Report code from a send report, stored as given with no mapping to a status.
     */
    private int rpt_code;

    private String rpt_desc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getDoneTime() {
        return doneTime;
    }

    public void setDoneTime(String doneTime) {
        this.doneTime = doneTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    /**
     * Increments the in-memory count only; the row keeps its old RETRY until the message is
     * written back.
     */
    public void addRetryCount() {
        retry++;
    }

    public int getRpt_code() {
        return rpt_code;
    }

    public void setRpt_code(int rpt_code) {
        this.rpt_code = rpt_code;
    }

    public void setRpt_desc(String rpt_desc) {
        this.rpt_desc = rpt_desc;
    }

} //end of class declaration
