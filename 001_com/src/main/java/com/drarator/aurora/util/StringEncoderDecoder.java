package com.drarator.aurora.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the values Aurora keeps in its own files (encrypted config chunks, the
 * database connection settings, the viewer limitations file). The result of encrypt is one line of
 * Base64 text: a random IV followed by the AES/CBC cipher text of the UTF-8 string.
 */
public class StringEncoderDecoder {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final SecureRandom RANDOM = new SecureRandom();

	private StringEncoderDecoder() {
	}

	public static String encrypt(String plain) throws GeneralSecurityException, UnsupportedEncodingException {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV on each call makes the same text encrypt differently every time, so encrypted
		// values cannot be compared for equality.
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		// The layout is the 16 IV bytes followed by the cipher text. decrypt splits the value at
		// IV_LENGTH.
		byte[] all = Arrays.copyOf(iv, IV_LENGTH + body.length);
		System.arraycopy(body, 0, all, IV_LENGTH, body.length);
		return Base64.getEncoder().encodeToString(all);
	}

	public static String decrypt(String encrypted) throws GeneralSecurityException, IOException {
		byte[] all;
		try {
			// trim lets a value read with a trailing newline or spaces still decode.
			all = Base64.getDecoder().decode(encrypted.trim());
		} catch (IllegalArgumentException e) {
			throw new IOException("Not an encrypted value", e);
		}
		// Sixteen bytes or fewer are only the IV and hold no cipher text.
		if (all.length <= IV_LENGTH) {
			throw new IOException("Not an encrypted value");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, IV_LENGTH));
		// A wrong key or damaged text usually fails the padding check here, with a
		// GeneralSecurityException.
		return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(
				StringEncoderDecoder.class.getName().getBytes(StandardCharsets.UTF_8));
		// The key is the first 16 of the 32 digest bytes, an AES-128 key. It depends on the
		// class's full name, so renaming or moving the class makes stored values undecryptable.
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
