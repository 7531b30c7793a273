/*
 * Turns strings into Base64 AES/GCM cipher text and back with one shared key. encrypt wraps
 * encryptToString's result in a Text typed value. decryptFromString checks the length, takes the
 * first 12 bytes as the IV and decrypts the rest. Both call getKey, which loads the key from the
 * key file or creates it, then keeps it for the life of the instance.
 */
package com.torneno.healthcheck.encryption;

import com.torneno.kougar.driver.AeHome;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Encrypts the health check's own secrets (the forum password) with a key of its own, separate
 * from the platform's encryption service. AES/GCM; the cipher text is Base64 of the random IV
 * followed by the encrypted bytes. The key is kept in {@code <AE home>/conf/health-check.key} and
 * created on first use, so values stay readable across restarts.
 */
public class HealthCheckEncryptionService {
    private static final Logger LOG = Logger.getLogger(HealthCheckEncryptionService.class);

    static final String KEY_FILE = "conf/health-check.key";
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int KEY_BITS = 256;
    private static final int IV_BYTES = 12;
    /**
     * GCM appends a 16-byte tag to every cipher text, so a valid value is at least 12 + 16 = 28
     * bytes before Base64.
     */
    private static final int TAG_BITS = 128;

    private final SecureRandom random = new SecureRandom();
    private final File keyFile;
    private SecretKey key;

    public HealthCheckEncryptionService() {
        this.keyFile = new File(AeHome.getAeHome(), KEY_FILE);
    }

    /**
     * The typed value holds the cipher text as a Text value; a null input gives a null value.
     */
    public TypedValue encrypt(String plain) {
        return new TypedValue(AppianTypeLong.STRING, encryptToString(plain));
    }

    String encryptToString(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_BYTES];
            // A fresh random IV for each call, because GCM must never reuse an IV under one key;
            // it also makes two encryptions of the same text differ.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The IV comes first, then doFinal's output, which ends with the tag. For example, 5
            // input bytes give 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length)
                .put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to encrypt the health check value", e);
        }
    }

    /**
     * Inverse of {@link #encrypt(String)}. Text that was not produced with this key fails with an
     * IllegalArgumentException.
     */
    public String decryptFromString(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(cipherText.trim());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("The value is not a health check encrypted value", e);
        }
        // Input shorter than 28 bytes cannot hold an IV and a tag, so it is rejected here rather
        // than inside the cipher.
        if (bytes.length < IV_BYTES + TAG_BITS / 8) {
            throw new IllegalArgumentException("The value is not a health check encrypted value");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES));
            // doFinal checks the tag. With a wrong key or altered text it throws a
            // GeneralSecurityException, which is reported as an IllegalArgumentException.
            byte[] plain = cipher.doFinal(bytes, IV_BYTES, bytes.length - IV_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Unable to decrypt the health check value", e);
        }
    }

    /**
     * Synchronized so that calls racing on first use load or create the key only once per
     * instance. Another instance writing the file at the same time is handled by CREATE_NEW in
     * createKey.
     */
    private synchronized SecretKey getKey() throws GeneralSecurityException {
        if (key == null) {
            try {
                key = keyFile.isFile() ? readKey() : createKey();
            } catch (IOException e) {
                throw new UncheckedIOException("Unable to access the health check key " + keyFile, e);
            }
        }
        return key;
    }

    private SecretKey readKey() throws IOException {
        // The file holds the raw key bytes in Base64, and trailing whitespace is ignored. The key
        // length is not checked here, so a wrong length only shows when a cipher is initialised.
        byte[] encoded = Base64.getDecoder().decode(new String(Files.readAllBytes(keyFile.toPath()),
            StandardCharsets.US_ASCII).trim());
        return new SecretKeySpec(encoded, ALGORITHM);
    }

    private SecretKey createKey() throws IOException, GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
        generator.init(KEY_BITS, random);
        SecretKey newKey = generator.generateKey();
        File parent = keyFile.getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        // CREATE_NEW: if another instance wrote the key meanwhile, use that one instead.
        try {
            Files.write(keyFile.toPath(), Base64.getEncoder().encode(newKey.getEncoded()), StandardOpenOption.CREATE_NEW);
        } catch (FileAlreadyExistsException e) {
            return readKey();
        }
        // Read and write access is first removed for everyone, then granted back to the owner
        // only. Granting owner access alone would leave the other permission bits as they were.
        // The return values are not checked.
        keyFile.setReadable(false, false);
        keyFile.setReadable(true, true);
        keyFile.setWritable(false, false);
        keyFile.setWritable(true, true);
        LOG.info("Created the health check encryption key " + keyFile);
        return newKey;
    }
}
