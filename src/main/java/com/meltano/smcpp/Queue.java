package com.meltano.smcpp;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 类描述：(queue)
 * 
 */
public class Queue {

    /**
     * 成员变量描述：日志记录对象的引用
     */
    private Logger logger = Logger.getLogger(Queue.class);

    /**
     * 成员变量描述：队列对象实例
     */
    private List queue;

    /**
     * 构造函数描述：class constructor
     */
    public Queue() {
        queue = new LinkedList();
    }

    /**
     * 方法描述：(get next message from queue, waiting while it is empty)
     * 
     * @return 返回值描述：队首的Message,等待被中断时返回null
     */
    public synchronized Message getMessage() {
        // The loop rechecks after waking because notifyAll wakes every waiter and another one may
        // take the message first.
        while (queue.size() == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                logger.debug(new StringBuffer("getMessage Error:").append(
                        e.getMessage()).toString());
                // An interrupted wait returns null instead of a message, so callers must check for
                // null.
                return null;
            }
        }
        return (Message) queue.remove(0);
    } //end of getMessage()

    /**
     * 方法描述：(add next message to queue)
     * 
     * @param message
     *            要加入队列的Message
     */
    public synchronized void putMessage(Message message) {
        queue.add(message);
        // Wakes all threads blocked in getMessage; only as many as there are messages get one.
        notifyAll();
    } //end of putMessage()

    /**
     * 方法描述：(add next messages to queue)
     * 
     * @param messages
     *            要加入队列的Message列表
     */
    public synchronized void putMessages(List messages) {
        System.out.println(new StringBuffer("********").append(messages.size())
                .toString());
        queue.addAll(messages);
        notifyAll();
    } //end of putMessages()

    /**
     * Reads without the lock, so the count can change before the caller acts on it.
     */
    public int size() {
        return queue.size();
    } //end of size()

} //end of class declaration
