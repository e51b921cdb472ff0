package com.meltano.smcpp;

import java.util.List;

/**
 *
 * 
 * Device是Adapter基类,描述Device的默认行为,其他适配器Adapter类必须继承它. 本类中的方法以供参考. 适配器类也可以提供其他相关的方法. 
 * 比如华为的初始化init()方法中，需要调用一些其他的API完成初始化，我们可以将这些额外的API封装在本类。
 */
public interface Device {
	
	/**
	 * 设备初始化连接短信中心 
	 * <b>无参数</b>
	 * @return 初始化成功时返回0。
	 * <pre>失败时根据不同的设备供应商。提供需要的错误代码，返回值必须大于0</pre>
	 * 根据编程经验来说，我们需要知道调用底层设备API的错误代码。
	 */
	int init();
    
	/**
	 * 销毁设备中心. <b>无参数</b>
	 * @return 为了调用顺利完成，必须按照约定规则，当销毁成功返回0，其他错误返回其他值。同上。
	 */
    int destroy();
    
    /**
     * 单条短信的发送
     * <b>参数说明: </b> ShortMessage 是具体设备供应商的短信实现，它规定了短信格式.
     * 这里的参数ShortMessage通常只是内容不同于sendMultiMessages. 
     * @param ShortMessage object
     * @return  返回值为：0， 表示执行成功
     * <pre>
     * 其他值时根据不同的设备供应商。提供需要的错误代码，返回值必须大于0
     * 根据编程经验来说，我们需要知道调用底层设备API的错误代码。
     * </pre>
     */
	int sendMessage(Message message);
	/**
	 * 短信群发接口.<b>参数说明:与单条短信类似.</b>
	 * 这里的参数ShortMessage通常只是内容不同于sendMultiMessages,目的是提供一种优化，即单次调用将相同消息内容一次发送给多个接收者.<b>参数说明: </b> ShortMessage 是具体设备供应商的短信实现，它规定了短信格式.
	 * @param ShortMessage object
	 * @return  返回值为：0， 表示执行成功
     * <pre>
     * 其他值时根据不同的设备供应商。提供需要的错误代码，返回值必须大于0
     * 根据编程经验来说，我们需要知道调用底层设备API的错误代码。
     * </pre>
	 */
	int sendMultiMessages(Message message);
	
	/**
	 * 得到本设备后面的手机号码,一些运营商提供下载对应的SIM卡手机号，知道后主要用于.
	 *<pre>
	 * 1.短信接收表中标识  <code>ShortMessage.setSrcMobile</code>
	 * 获取手机号   <code>ShortMessage.getSrcMobile</code>
	 * </pre>
	 *<b>无参数</b>
	 *@return 字符串表示手机号,不能返回null
	 */
	String getMobile();

	/**
	 * 接收短信：在调用本方法前，设备应首先获取接收短信的个数
	 * 本方法在得到查询返回的结果数后，接收短信，并返回短信字符串列表给短信接收程序。<br/>
	 * 用java.util.List List中存放接收的短信,ShortMessage<br/>
	 * <b>无参数</b>
	 * @return java.util.List
	 */
	List receiveMessages();
	
	/**
	 * 接收发送响应:在调用本方法前，设备应首先选择接收短信的个数
	 * 本方法在得到查询返回的结果数后，接收短信，并返回短信字符串列表给短信接收程序。<br/>
	 * 用java.util.List List中存放接收的短信,ShortMessage<br/>
	 * * <b>无参数</b>
	 * @return java.util.List
	 */
	List receiveSendResponseMessages();
	
}
