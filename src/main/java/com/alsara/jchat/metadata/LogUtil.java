package com.alsara.jchat.metadata;

/**
 * Put into the message-log template's context as "logUtil", for the template's own use.
 */
public class LogUtil {
}
