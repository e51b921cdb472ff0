/*
 * A checked exception that carries only a message and no wrapped cause.
 */
package com.meltano.smcpp.exception;

/**
 * 类描述：SMSHelper的异常
 */
public class SMSHelperException extends Exception {

    public SMSHelperException(String message) {
        super(message);
    }

}
