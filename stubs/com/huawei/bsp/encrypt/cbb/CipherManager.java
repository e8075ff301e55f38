package com.huawei.bsp.encrypt.cbb;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform's cipher service: AES-GCM with the key whose Base64 text is in
 * &lt;oss.root&gt;/etc/cipher/&lt;keyType&gt;_&lt;alias&gt;.key. The cipher text is the Base64 of the
 * 12-byte IV followed by the encrypted bytes.
 */
public final class CipherManager {
    private static final CipherManager INSTANCE = new CipherManager();

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private final SecureRandom random = new SecureRandom();

    private CipherManager() {
    }

    public static CipherManager getInstance() throws CipherException {
        return INSTANCE;
    }

    public char[] encrypt(char[] plain, KeyType keyType, String alias) throws CipherException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        byte[] encrypted = run(Cipher.ENCRYPT_MODE, keyType, alias, iv,
            new String(plain).getBytes(StandardCharsets.UTF_8));
        byte[] data = ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array();
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public char[] decrypt(char[] data, KeyType keyType, String alias) throws CipherException {
        try {
            byte[] bytes = Base64.getDecoder().decode(new String(data));
            byte[] plain = run(Cipher.DECRYPT_MODE, keyType, alias, Arrays.copyOf(bytes, IV_LENGTH),
                Arrays.copyOfRange(bytes, IV_LENGTH, bytes.length));
            return new String(plain, StandardCharsets.UTF_8).toCharArray();
        } catch (IllegalArgumentException e) {
            throw new CipherException("cipher text is not the Base64 of an IV and data", e);
        }
    }

    private byte[] run(int mode, KeyType keyType, String alias, byte[] iv, byte[] input) throws CipherException {
        try {
            String keyText = new String(Files.readAllBytes(Paths.get(DefaultEnvUtil.getOssRoot(), "etc", "cipher",
                keyType + "_" + alias + ".key")), StandardCharsets.US_ASCII).trim();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(keyText), "AES"),
                new GCMParameterSpec(TAG_BITS, iv));
            return cipher.doFinal(input);
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            throw new CipherException("cipher with key " + keyType + "_" + alias + " failed", e);
        }
    }
}
