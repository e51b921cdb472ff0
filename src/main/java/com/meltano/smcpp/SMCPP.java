/*
 * Starts the SMS service. It creates the sending and notify queues and starts DaemonThread on the
 * notify queue. It then initialises one Modem per configured module and starts a SendThread for
 * each one, with all of them sharing the sending queue. FetchThread then feeds that queue, and
 * ReceiveThread polls only the first modem for inbound messages and send results.
 */
package com.meltano.smcpp;

import com.meltano.smcpp.util.ConfigBundle;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 类描述：(main程序: 手机直联发送短消息)
 * 
 */
public class SMCPP {

    /**
     * 成员变量描述：日志记录对象的引用
     */
    private static Logger logger = Logger.getLogger(SMCPP.class);

    /**
     * 方法描述：(main)
     * 
     * @param args
     *            传入参数java.lang.String()[]
     */
    public static void main(String args[]) {

        //read config file.
        ConfigBundle config = new ConfigBundle();

        //发送短线
        int i;
        Queue sendingQueue = new Queue();
        //收取短线
        Queue receiveQueue = new Queue();
        //消息队列:通知另外的系统
        Queue notifyQueue = new Queue();
        // The daemon thread is started before any modem, so it is already waiting on notifyQueue
        // when send threads begin putting messages there.
        DaemonThread daemonThread = new DaemonThread(notifyQueue);

        daemonThread.start();
        logger.debug("create daemonThread completed.");
        //模块数目
        int deviceNum = Integer.parseInt(StringUtils.defaultString(config
                .getString("deviceNum"), "1"));

        // A negative deviceNum is only logged, and startup continues.
        if (deviceNum < 0) {
            logger.debug("deviceNum not set. configure file config.properties");
        }

        int moduleNum = Integer.parseInt(StringUtils.defaultString(config
                .getString("moduleNum"), "1"));

        SendThread[] sendThreads = new SendThread[moduleNum];

        Device[] modems = new Modem[moduleNum];

        String[] srcMobiles = null;

        // With moduleNum 0 the arrays are empty, and this branch ends the process with exit code
        // 0.
        if (moduleNum > 0) {

            srcMobiles = new String[moduleNum];

        } else {

            logger.debug("moduleNum not set. configure file config.properties");
            System.exit(0);

        }

        //modem初始化,并为每个模块启动发送线程
        for (i = 0; i < moduleNum; i++) {

            // The config keys are one-based (srcMobile1, srcMobile2, ...) while Modem gets the
            // zero-based index, so i=0 reads "srcMobile1" and uses gateway user id 1000.
            String srcMobile = new StringBuffer("srcMobile").append(i + 1)
                    .toString();

            srcMobiles[i] = config.getString(srcMobile);

            modems[i] = new Modem(i, srcMobiles[i]);

            int initValue = modems[i].init();

            // A failed init is only logged; a SendThread is still started for that modem.
            if (initValue != Constant.SMSINIT_SUCCESS) {
                logger.debug(new StringBuffer("Module[").append(i).append(
                        "] initialize failed.").toString());
            } else {

                logger.debug(new StringBuffer("Module[").append(i).append(
                        "] initialize succeed.").toString());

            }

            // All send threads take from one sendingQueue, so each queued message is sent by
            // whichever thread removes it first.
            sendThreads[i] = new SendThread(sendingQueue, notifyQueue,
                    modems[i]);
            sendThreads[i].start();

        }
        logger.debug("create sendThread completed.");

        //        创建获取短线的线程
        FetchThread fetchThread = new FetchThread(sendingQueue);

        fetchThread.start();

        logger.debug("create fetchThread completed.");

        //        创建收取短信线程
        ReceiveThread receiveThread = new ReceiveThread(modems[0]);

        // Only modems[0] is polled for inbound messages and send results, so those from other
        // modules are not collected here.
        receiveThread.start();

        logger.debug("create receiveThread completed.");

    } //end of main

} //end of class declaration
