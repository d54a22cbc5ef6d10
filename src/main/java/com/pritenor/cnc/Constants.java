/*
 * Holds a transaction endpoint, passed through Config.host, and the & and = strings for joining
 * name=value parameters.
 */
package com.pritenor.cnc;

public class Constants
{
    public static final String TRANS_URL = Config.host("https://secure.ccavenue.com/transaction/initTrans");

    public static final String PARAMETER_SEP = "&";

    public static final String PARAMETER_EQUALS = "=";
}
