/*
 * Declares an empty public class with no fields or methods.
 */
package com.caltetix.smsapplication.helper;

public class DefaultSmsHelper {
}
