/*
 * Holds the property key names that the socket layer looks up for the float IP, data ports,
 * certificate path and transfer format, along with defaults for the data port, certificate
 * directory and format.
 */
package com.syberel.cbb.caculator.odae.socket.util;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.File;

public final class ConstValue {
    /**
     * 浮动IP
     */
    public static final String ODAE_FLOAT_IP = "ODAE_FLOAT_IP";



    /**
     * 端口号
     */
    public static final String ODAE_DATA_PORT = "ODAE_DATA_PORT";

    /**
     * 默认端口
     */
    public static final int ODAE_DATA_PORT_DEFAULT = 27452;


    /**
     * TWAMP数据端口号
     */
    public static final String ODAE_TWAMP_DATA_PORT = "ODAE_TWAMP_DATA_PORT";


    /**
     * Ping数据端口号
     */
    public static final String ODAE_ICMP_DATA_PORT = "ODAE_ICMP_DATA_PORT";

    /**
     * Trace数据端口号
     */
    public static final String ODAE_TRACE_DATA_PORT = "ODAE_TRACE_DATA_PORT";
    /**
     * 证书路径
     */
    public static final String SSL_CERT_PATH = "SSL_CERT_PATH";

    /**
     * Computed once, when the class loads, from the OSS root that DefaultEnvUtil reports. It ends
     * with a separator, so a file name can be appended directly.
     */
    public static final String SSL_CERT_PATH_DEFAULT = DefaultEnvUtil.getOssRoot() + "/etc/ssl/internal" + File.separator;

    /**
     * 数据传输格式( 支持 json ，avro)
     */
    public static final String TRANSFER_FORMAT = "TRANSFER_FORMAT";
    /**
     * Used when TRANSFER_FORMAT is not configured; the key's comment lists json and avro as the
     * supported formats.
     */
    public static final String TRANSFER_FORMAT_DEFAULT = "json";

    private ConstValue() {}
}
