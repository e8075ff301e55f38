/*
 * Reads a manifest JSON file from a caller-given path, takes the encrypted keyPass of the
 * "server.p12" entry under "filelist", and returns it decrypted through CipherUtil.
 * loadManifestConfig checks that the path is an existing regular file no larger than 10 MiB, reads
 * it in one call and parses it with fastjson. Any failure there yields null, which getServerKey
 * passes on as null.
 */
package com.syberel.cbb.caculator.odae.socket;

import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.deploy.util.FileUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * manifest配置读取类
 *
 */
public final class ManiFestConfigData {

    private static final OssLog LOGGER = OssLogFactory.getLog(ManiFestConfigData.class);

    private ManiFestConfigData() {

    }

    /**
     * 获取证书密码
     *
     * @return 解密后的证书密码，无法获取时为null
     */
    public static String getServerKey(String manifestJsonPath) {
        JSONObject certInfo = loadManifestConfig(manifestJsonPath);
        if (certInfo != null) {
            // Expects "filelist" and its "server.p12" entry to exist; only the presence of keyPass
            // is checked.
            JSONObject keyConfig = certInfo.getJSONObject("filelist");
            JSONObject serverkeyConfig = keyConfig.getJSONObject("server.p12");
            if (serverkeyConfig.containsKey("keyPass")) {
                String keyPwdStr = serverkeyConfig.getString("keyPass");
                return keyPwdStr == null ? null : CipherUtil.decrypt(keyPwdStr);
            }
        }
        return null;
    }

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; this cap also keeps the later (int) cast of the file
     * length in range.
     */
    private static final long MAX_MANIFEST_SIZE = 10 * 1024 * 1024;

    /**
     * 加载manifest配置文件
     *
     * @return JSONObject
     */
    private static JSONObject loadManifestConfig(String manifestJsonPath) {
        File file = FileUtil.getFile(manifestJsonPath);
        if (!file.exists() || !file.isFile()) {
            LOGGER.error("file not exist for manifest.json");
            return null;
        }
        long len = file.length();
        if (len > MAX_MANIFEST_SIZE) {
            LOGGER.error("manifest file size is too large:{}", len);
            return null;
        }
        try (FileInputStream input = FileUtil.getFileInputStream(file);
             BufferedInputStream bufferInput = new BufferedInputStream(input)) {
            byte[] result = new byte[(int) len];
            // A single read must fill the whole buffer; a short read is treated as an error and is
            // not retried.
            int count = bufferInput.read(result, 0, result.length);
            if (count != len) {
                LOGGER.error("IO error for read count:{}", count);
                return null;
            }
            String jsonStr = new String(result, StandardCharsets.UTF_8).trim();
            return JSONObject.parseObject(jsonStr);
        } catch (IOException e) {
            LOGGER.error("read manifest file exception");
            return null;
        }
    }

}
