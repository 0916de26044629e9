/*
 * Loads an RSA key pair into one shared instance: the public key from an embedded Base64 string
 * and the private key from a PEM file on disk. init must run first; it creates the instance before
 * loading, so after a failure the instance exists with one or both keys unset and the error is
 * only printed. The loaders wrap each failure in a plain Exception with a message and rethrow it
 * unchecked.
 */
package com.lorsaria.common.crypto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaKeyManager {
    private static String publicKeyPath = "/MposApp/rsa_public_key.pem";
    private static String privateKeyPath = "/Users/devuser/Projects/workspace_web1/MposAppServer/config/pkcs8_rsa_private_key.pem";

    /**
     * X.509 public key body in Base64 with lines separated by '\r', which the decoder skips as
     * outside its alphabet.
     */
    private static String publicKeyPem = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYTVBwxetKkzYLjKiY3EpS3zV2\r" +
            "MWtak0s2kCmk5zvYmnG+oiOKht7XEJNretUp8TQlpOwAbAjFFGtfNlktOr0OXMr8\r" +
            "8LgNwlwna0WPW+NTYaSMDRzJ4LKR04bC6fJhZgdSqNEZo+QQ+H+57G4+bMqOFSCW\r" +
            "81oNYjMyyFr8n265kQIDAQAB\r";

    private RSAPrivateKey privateKey;
    private RSAPublicKey publicKey;

    private static RsaKeyManager instance;

    public static void init() {
        try{
            instance = new RsaKeyManager();
            // The public key loads before the file is opened, so a missing private key file still
            // leaves the public key set.
            instance.loadPublicKey(publicKeyPem);
            InputStream inputStream = new FileInputStream(new File(privateKeyPath));
            instance.readPrivateKey(inputStream);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从输入流中加载私钥
     *
     * @param in
     *            私钥输入流
     * @throws Exception
     *             加载私钥时产生的异常
     */
    public void readPrivateKey(InputStream in) {

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String readLine = null;
            StringBuilder sb = new StringBuilder();
            // Keeps every line except those starting with '-', which drops the PEM BEGIN and END
            // lines and joins the Base64 body.
            while ((readLine = br.readLine()) != null) {
                if (readLine.charAt(0) == '-') {

                } else {
                    sb.append(readLine);
                    sb.append('\r');
                }
            }
            loadPrivateKey(sb.toString());
        } catch (IOException e) {
            throw sneakyThrow(new Exception("私钥数据读取错误"));
        } catch (NullPointerException e) {
            // A null stream makes the InputStreamReader constructor throw NullPointerException,
            // caught here and rethrown as a checked Exception.
            throw sneakyThrow(new Exception("私钥输入流为空"));
        }

    }

    /**
     * 从字符串中加载公钥
     *
     * @param publicKeyStr
     *            公钥数据字符串
     * @throws Exception
     *             加载公钥时产生的异常
     */
    public void loadPublicKey(String publicKeyStr) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Decodes the text to the DER bytes of an X.509 SubjectPublicKeyInfo structure, which
            // X509EncodedKeySpec expects.
            byte[] buffer = Base64Utils.decode(publicKeyStr);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(new Exception("无此算法"));
        } catch (InvalidKeySpecException e) {
            throw sneakyThrow(new Exception("公钥非法"));
        } catch (NullPointerException e) {
            throw sneakyThrow(new Exception("公钥数据为空"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed by Java, but getBytes declares this checked exception,
            // so it passes through unchanged.
            throw sneakyThrow(e);
        }
    }

    /**
     * 从字符串中加载私钥<br>
     * 加载时使用的是PKCS8EncodedKeySpec（PKCS#8编码的Key指令）。
     *
     * @param privateKeyStr
     *            私钥数据字符串
     * @throws Exception
     *             加载私钥时产生的异常
     */
    public void loadPrivateKey(String privateKeyStr) {
        try {
            byte[] buffer = Base64Utils.decode(privateKeyStr);
            // The decoded bytes must be a PKCS#8 PrivateKeyInfo; a bare PKCS#1 RSA key fails with
            // InvalidKeySpecException.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            privateKey = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(new Exception("无此算法"));
        } catch (InvalidKeySpecException e) {
            throw sneakyThrow(new Exception("私钥非法"));
        } catch (NullPointerException e) {
            throw sneakyThrow(new Exception("私钥数据为空"));
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so a checked exception escapes
        // without a throws clause; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...), as this never returns.
        throw (T) thrown;
    }
}
