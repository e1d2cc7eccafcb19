/*
 * Holds shared message status and type codes, read and seen flags, and content URIs for SMS and
 * MMS as static constants, with no state.
 */
package com.caltetix.smsapplication.helper;

public class Constants {
    //Constants for SQL
    public static final String MESSAGE_STATUS_COMPLETED = "0";
    /**
     * Status and type codes are kept as strings, unlike the read and seen flags below, which are
     * ints.
     */
    public static final String MESSAGE_STATUS_PENDING = "64";
    public static final String MESSAGE_STATUS_FAILED = "128";
    public static final String MESSAGE_STATUS_NONE = "-1";

    public static final String MESSAGE_TYPE_ALL = "0";
    public static final String MESSAGE_TYPE_INBOX = "1";
    public static final String MESSAGE_TYPE_SENT = "2";
    public static final String MESSAGE_TYPE_DRAFT = "3";
    public static final String MESSAGE_TYPE_OUTBOX = "4";
    public static final String MESSAGE_TYPE_FAILED = "5"; // for failed outgoing messages
    public static final String MESSAGE_TYPE_QUEUED = "6"; // for sending messages

    public static final int MESSAGE_READ_TRUE = 1;
    public static final int MESSAGE_READ_FALSE = 0;

    public static final int MESSAGE_SEEN_TRUE = 1;
    public static final int MESSAGE_SEEN_FALSE = 0;



    //URI CONSTANTS
    public static final String SMS_MMS_CONVERSATION = "content://mms-sms/conversations?simple=true";

    public static final String SMS_ALL = "content://sms";
    public static final String SMS_INBOX = SMS_ALL + "/inbox";
    public static final String SMS_OUTBOX = SMS_ALL + "/outbox";
    public static final String SMS_SENT = SMS_ALL + "/sent";
    public static final String SMS_DRAFT = SMS_ALL + "/draft";

    public static final String MMS_ALL = "content://mms";
    public static final String MMS_PART = MMS_ALL + "/part";
}
