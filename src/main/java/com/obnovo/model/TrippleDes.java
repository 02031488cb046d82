/*
 * Encrypts and decrypts strings with Triple DES through the JCE, carrying the ciphertext as Base64
 * text. The constructor builds the SecretKey once from the UTF-8 bytes of a fixed key string and
 * obtains one Cipher. encrypt and decrypt each re-initialise that shared Cipher in their own mode
 * before use, so they can be called in any order on one instance. Both catch failures inside their
 * try, print the stack trace and return null.
 */
package com.obnovo.model;

import java.nio.charset.Charset;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;

public class TrippleDes {

    private static final String UNICODE_FORMAT = "UTF8";
    public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
    private String myEncryptionKey;
    private String myEncryptionScheme;
    private KeySpec ks;
    private SecretKeyFactory skf;
    private Cipher cipher;
    byte[] arrayBytes;
    SecretKey key;

    /**
     * DESedeKeySpec reads the first 24 key bytes, so a key string that encodes to fewer than 24
     * bytes makes this constructor throw InvalidKeyException.
     */
    public TrippleDes() throws Exception {
        myEncryptionKey = "YOUR_24_BYTE_DESEDE_KEY_";
        myEncryptionScheme = DESEDE_ENCRYPTION_SCHEME;
        arrayBytes = myEncryptionKey.getBytes(UNICODE_FORMAT);
        ks = new DESedeKeySpec(arrayBytes);
        skf = SecretKeyFactory.getInstance(myEncryptionScheme);
        cipher = Cipher.getInstance(myEncryptionScheme);
        key = skf.generateSecret(ks);

    }

    public String encrypt(String unencryptedString) {
        String encryptedString = null;
        try {


            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] plainText = unencryptedString.getBytes(UNICODE_FORMAT);
            byte[] encryptedText = cipher.doFinal(plainText);
            encryptedString = new String(Base64.encodeBase64(encryptedText));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }

    public String decrypt(String encryptedString) {
        String decryptedText = null;
        // The ASCII conversion runs outside the try, so a null argument throws
        // NullPointerException instead of returning null.
        byte[] encryptedText=encryptedString.getBytes(Charset.forName("ASCII"));
        try {

            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encryptedText1 = Base64.decodeBase64(encryptedText);
            byte[] plainText = cipher.doFinal(encryptedText1);
            decryptedText = new String(plainText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedText;
    }
}
