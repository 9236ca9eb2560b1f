/*
 * Holds the intent extra key under which the scanned QR text reaches PinActivity.
 */
package com.bravanex.irukey.lghausys;

public class Utils {
    public static final String RESULT_QRCODE_EXTRA = "RESULT_QRCODE_EXTRA";
}
