/*
 * Wraps one CipherManager to encrypt and decrypt strings and char arrays with the shared key type
 * under the "common_shared" key name. The manager is fetched once in the static initializer, so a
 * failure there leaves the class unusable. String entry points convert to char arrays and
 * delegate. The char-array encrypt wipes its input afterwards, and decrypt wipes the decrypted
 * buffer after building the result string. Cipher failures are logged and turned into null or an
 * empty array rather than thrown to callers.
 */
package com.syberel.cbb.caculator.odae.socket;

import com.huawei.bsp.encrypt.cbb.CipherException;
import com.huawei.bsp.encrypt.cbb.CipherManager;
import com.huawei.bsp.encrypt.cbb.KeyType;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 工具类
 *
 */
public final class CipherUtil {
    private CipherUtil() {}

    private static final CipherManager CIPHER;

    private static final OssLog LOGGER = OssLogFactory.getLog(CipherUtil.class);

    static {
        try {
            CIPHER = CipherManager.getInstance();
        } catch (CipherException ex) {
            // An error is needed because CIPHER is final and must be assigned on every path; class
            // initialization then fails.
            throw new IllegalAccessError("init cipher failed.");
        }
    }

    public static String encrypt(final String enStr) {
        if (enStr == null) {
            LOGGER.error("encrypt is null");
            return null;
        }
        final char[] result = encrypt(enStr.toCharArray());
        // An empty array from the char path signals a null input or a cipher failure, and it
        // becomes null here.
        return ArrayUtils.isNotEmpty(result) ? new String(result) : null;
    }

    public static char[] encrypt(char[] plain) {
        try {
            return encryptWithoutClean(plain);
        } finally {
            // The caller's array is zeroed even when encryption fails, so it cannot be reused
            // afterwards.
            if (plain != null) {
                Arrays.fill(plain, (char) 0);
            }
        }
    }

    /**
     * Leaves the input array untouched, unlike encrypt(char[]).
     */
    public static char[] encryptWithoutClean(char[] plain) {
        char[] empty = new char[0];
        if (plain == null) {
            LOGGER.error("plain is null");
            return empty;
        }
        try {
            return CIPHER.encrypt(plain, KeyType.SHARE, "common_shared");
        } catch (CipherException e) {
            LOGGER.error("plain is null");
            return empty;

        }
    }


    public static String decrypt(final String deStr) {
        if (deStr == null || deStr.isEmpty()) {
            LOGGER.error("deStr is null");
            return null;
        }
        // Declared outside the try so the finally block can zero it once the String copy has been
        // made.
        char[] plainNew = null;
        try {
            plainNew = decryptWrapper(deStr.toCharArray());
            return plainNew == null ? null : new String(plainNew);
        } catch (CipherException ex) {
            return null;
        } finally {
            if (plainNew != null) {
                Arrays.fill(plainNew, (char) 0);
            }
        }
    }

    private static char[] decryptWrapper(char[] data) throws CipherException {
        try {
            return CIPHER.decrypt(data, KeyType.SHARE, "common_shared");
        } catch (CipherException ex) {
            LOGGER.error("cipher error");
            throw ex;
        }
    }

}
