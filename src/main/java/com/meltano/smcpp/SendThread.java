package com.meltano.smcpp;

import com.meltano.smcpp.util.ConfigBundle;
import com.meltano.smcpp.util.SMSHelper;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 类描述：take msgs from the sending queue and send them through the device.
 * 
 */
public class SendThread extends Thread {

    /**
     * 成员变量描述：queue used save sending msgs
     */
    private Queue queue;

    /**
     * 成员变量描述：modem 设备对象实例
     */
    private Device device;

    /**
     * 成员变量描述：日志记录对象的引用
     */
    private Logger logger = Logger.getLogger(SendThread.class);

    /**
     * 成员变量描述：工具类
     */
    private SMSHelper smsHelper = null;

    /**
     * 成员变量描述：配置文件
     */
    private ConfigBundle config = null;

    /**
     * 成员变量描述：消息队列:通知另外的系统
     */
    private Queue notifyQueue;

    /**
     * 构造函数描述：class constructor
     * 
     * @param queue
     *            待发送短信队列
     * @param notifyQueue
     *            通知其它系统的消息队列
     * @param device
     *            发送短信的设备
     */
    public SendThread(Queue queue, Queue notifyQueue, Device device) {

        smsHelper = new SMSHelper();
        config = new ConfigBundle();

        this.queue = queue;
        this.notifyQueue = notifyQueue;
        this.device = device;

    } //end of constructor()

    /**
     * 方法描述：(run)
     * 
     */
    public void run() {

        while (true) {

            //        	中途退出

            if (getExit() == Constant.THREAD_STATUS_EXIT) {
                // On exit the device is destroyed, then the thread waits 10 seconds before
                // returning.
                logger.debug("SendThread is exiting,please wait.....");

                this.device.destroy();
                try {
                    sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } //系统停止,时间足够,以便所有数据都处理完毕

                return;
            } //end of if

            if (this.queue != null) {

                int status;

                // Checking size first keeps getMessage from blocking in most cases. With several
                // send threads on one queue, another thread can still take the message first, and
                // then getMessage waits for the next put.
                if (this.queue.size() > 0) {

                    logger.debug(new StringBuffer("queue.size = ").append(
                            this.queue.size()).toString());

                    ShortMessage message = (ShortMessage) this.queue
                            .getMessage();

                    // null means the wait in getMessage was interrupted.
                    if (message != null) {

                        logger.debug(new StringBuffer("message content = ")
                                .append(message.getContent()).toString());

                        // Constant.SEND_SUCCESS becomes status 13 with a done time; any other return
                        // code is stored as the status itself.
                        status = this.device.sendMessage(message);

                        logger.debug(new StringBuffer("sendMessage messageId = ")
                        .append(message.getId()).toString());
                        
                        // Overwrites any srcMobile set earlier, such as the registerId set by
                        // SMSService, with the sending modem's number.
                        message.setSrcMobile(this.device.getMobile());
                        //如果硬件接收到

                        if (status == Constant.SEND_SUCCESS) {

                            // 标记为发送成功
                            message
                                    .setStatus(13);
                            message.setDoneTime(new Timestamp(new Date()
                                    .getTime()).toString());

                        } else {

                            message.setStatus(status);
                        }

                        // The stored record is updated before the message is put on the notify
                        // queue.
                        this.smsHelper.updateMessage(message);

                        //放到消息队列中,通知其它系统
                        this.notifyQueue.putMessage(message);

                    } //end of if

                } //end of if;

            } //end of if

            //系统设置发送调用函数的间隔

            try {
                // Each send thread sends at most one message per timeout interval.
                long timeout = Long.parseLong(StringUtils.defaultString(StringUtils.trimToNull(this.config
                        .getString("timeout")), "5000"));
                //暂停timeout毫秒
                Thread.sleep(timeout);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } //系统设置发送调用函数的间隔

        } //end while;

    } //end of run()

    private int getExit() {
        return this.smsHelper.getExit();
    }

} //end of the class declaration
