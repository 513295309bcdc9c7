package no.garteto.dashboard.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based encryption with PBEWithMD5AndDES. The key comes from the pass phrase, with a
 * fixed salt and iteration count, so text encrypted with a pass phrase decrypts only with the same
 * one. Encrypted text is Base64.
 */
public class Md5AndDesEncryptor {

	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final byte[] SALT = { (byte) 0x3c, (byte) 0x91, (byte) 0x5e, (byte) 0x07,
			(byte) 0xd2, (byte) 0x68, (byte) 0xa4, (byte) 0x1b };
	private static final int ITERATION_COUNT = 20;

	private final String mPassPhrase;

	public Md5AndDesEncryptor(String passPhrase) {
		mPassPhrase = passPhrase;
	}

	/**
	 * Returns null when the text is null or encryption fails.
	 */
	public String encrypt(String text) {
		try {
			Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null when the text is null, not Base64, or was encrypted with another pass phrase.
	 */
	public String decrypt(String text) {
		try {
			Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
			byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher createCipher(int mode) throws Exception {
		PBEKeySpec keySpec = new PBEKeySpec(mPassPhrase.toCharArray(), SALT, ITERATION_COUNT);
		SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key, new PBEParameterSpec(SALT, ITERATION_COUNT));
		return cipher;
	}
}
