/*
 * Computes the app's signing-certificate SHA-1 fingerprint as uppercase hex: the first signature
 * from PackageManager is parsed as an X.509 certificate, its encoded form is hashed, and
 * toHexString formats the digest. readStream separately reads a stream into one string.
 */
package com.solritor.inland.excitation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 签名工具
 */
public class CertificateUtil {

    char[] hexDigits = new char[16];

    public CertificateUtil() {

        // 48 and 0x41 are ASCII '0' and 'A', so the table holds 0-9 then A-F.
        for (int i = 0; i < 10; i++) {
            hexDigits[i] = (char) (i + 48);
        }

        for (int i = 10; i < 16; i++) {
            hexDigits[i] = (char) (i + 0x41 - 10);
        }

    }

    /**
     * 获取签名信息
     *
     * @param context
     * @return 签名证书的SHA1，失败时为null
     */
    public static String getSha1Fingerprint(Context context) {
        String strSha1 = null;
        try {

            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is used; any failure from the lookup through hashing is
            // printed and leaves the result null.
            Signature signature = signatures[0];
            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X.509");
            ByteArrayInputStream bais = new ByteArrayInputStream(signature
                    .toByteArray());
            X509Certificate cert = (X509Certificate) certificateFactory
                    .generateCertificate(bais);

            byte[] publicKey = MessageDigest.getInstance("SHA1").digest(
                    cert.getEncoded());
            strSha1 = toHexString(publicKey);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strSha1;
    }

    static String toHexString(byte[] block) {
        StringBuilder buf = new StringBuilder();
        for (byte b : block) {
            // Masking with 0xFF keeps negative bytes positive, so -1 becomes ff rather than
            // ffffffff; single digits are zero-padded, so 10 becomes 0a, and a 20-byte SHA-1
            // yields 40 characters.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            buf.append(hex);
        }
        Log.e("cs", buf.toString().toUpperCase());
        return buf.toString().toUpperCase();
    }

    public static String readStream(InputStream is) throws IOException {
        InputStreamReader in = new InputStreamReader(is);
        BufferedReader buffer = new BufferedReader(in);
        String line = "";
        StringWriter content = new StringWriter();
        // readLine drops line terminators, so the lines are joined with nothing between them: a,
        // newline, b gives "ab"; the reader uses the platform default charset.
        while ((line = buffer.readLine()) != null) {
            content.write(line);
        }
        buffer.close();
        content.close();
        return content.toString();
    }
}
