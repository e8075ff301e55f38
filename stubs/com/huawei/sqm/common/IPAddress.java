package com.huawei.sqm.common;

/**
 * Stand-in for the platform's IP address helper.
 */
public final class IPAddress {
    private static final int MAX_OCTET = 255;

    private IPAddress() {
    }

    /**
     * True for four dot-separated decimal octets, each 0 to 255.
     */
    public static boolean isIPv4Address(String address) {
        if (address == null || !address.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String octet : address.split("\\.")) {
            if (Integer.parseInt(octet) > MAX_OCTET) {
                return false;
            }
        }
        return true;
    }
}
