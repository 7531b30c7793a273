// Stand-in for the host platform, not the host: the host's encryption of stored values. AES-GCM
// (javax.crypto) with a 128-bit key kept in a file under the AE home (setting
// standin.encryption.keyFile, default <AE home>/conf/host-encryption.key; made on first use).
// A cipher text is Base64 of the 12-byte IV followed by the encrypted bytes and tag.
package com.torneno.suiteapi.encryption;

import com.torneno.kougar.driver.AeHome;
import com.torneno.suite.cfg.ConfigurationFactory;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

public class EncryptionService {
    public static final String KEY_FILE_KEY = "standin.encryption.keyFile";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    private final SecureRandom random = new SecureRandom();

    /** Encrypts the text; decryptFromString gives it back. */
    public String encryptToString(String plainText) {
        try {
            byte[] iv = new byte[IV_BYTES];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /** The text that encryptToString turned into this cipher text. */
    public String decryptFromString(String cipherText) {
        try {
            byte[] all = Base64.getDecoder().decode(cipherText.trim());
            if (all.length <= IV_BYTES) {
                throw new IllegalArgumentException("Not an encrypted value");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, all, 0, IV_BYTES));
            return new String(cipher.doFinal(all, IV_BYTES, all.length - IV_BYTES), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Not a value encrypted with this site's key", e);
        }
    }

    private static File keyFile() {
        return new File(ConfigurationFactory.getSetting(KEY_FILE_KEY,
                new File(AeHome.getAeHome(), "conf/host-encryption.key").getPath()));
    }

    private static synchronized SecretKey key() throws GeneralSecurityException {
        File file = keyFile();
        try {
            if (!file.isFile()) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                file.getAbsoluteFile().getParentFile().mkdirs();
                Files.write(file.toPath(), Base64.getEncoder().encode(generator.generateKey().getEncoded()));
            }
            byte[] encoded = Base64.getDecoder().decode(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim());
            return new SecretKeySpec(encoded, "AES");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
