/*
 * Holds the key constant, which must be compile-time so SOTDService's header annotation can use
 * it.
 */
package com.priterex.sotd.servicecommunication;

public class SOTDServiceData {
    public static final String API_KEY = "YOUR_API_KEY";
}
