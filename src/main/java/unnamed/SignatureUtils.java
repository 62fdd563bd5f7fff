/*
 * Builds an identity string for the running app and reads a metadata API key. getAppSignature
 * takes the first signing certificate from PackageManager and parses it as X.509. It hashes the
 * encoded certificate with SHA-1 through getCertificateFingerprint and sha1Digest, turns the hash
 * into uppercase hex with HexUtils, and splits it into colon-separated pairs. The package name
 * follows after ";". getBaiduApiKey reads an application meta-data string and strips '&' and '='
 * from it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 生成appkey的签名
 **/
public class SignatureUtils {
    /**
     * 生成appkey的签名
     *
     * @param context
     * @return 冒号分隔的SHA1签名指纹 + ";" + 包名
     */
    public static String getAppSignature(Context context) {
        String mainPkg = context.getPackageName();
        String signatureSha1 = computeSignatureHash(context, mainPkg);
        // If the package lookup or certificate parsing fails, the fingerprint part is empty and
        // the result begins with ";".
        return signatureSha1 + ";" + mainPkg;
    }

    private static String computeSignatureHash(Context context, String packageName) {
        String signatureSha1 = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is used; any further signers are ignored.
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory
                    .getInstance("X.509");
            X509Certificate c = (X509Certificate) cf
                    .generateCertificate(input);
            signatureSha1 = getCertificateFingerprint(c);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (CertificateException e) {
        }
        StringBuffer signatureSha1Sb = new StringBuffer();
        for (int i = 0; i < signatureSha1.length(); i++) {
            signatureSha1Sb.append(signatureSha1.charAt(i));
            // A colon follows each odd index except the last character, so "A1B2C3" becomes
            // "A1:B2:C3". A 20-byte SHA-1 gives 40 hex characters with 19 colons.
            if (i > 0 && (i % 2 == 1) && i < signatureSha1.length() - 1) {
                signatureSha1Sb.append(":");
            }
        }
        return signatureSha1Sb.toString();
    }

    static String getCertificateFingerprint(X509Certificate cert) {
        try {
            return HexUtils.toHexString(sha1Digest(cert.getEncoded()));
        } catch (CertificateEncodingException e) {
            return null;
        }
    }

    static byte[] sha1Digest(byte[] data) {
        try {
            // Returns the 20-byte SHA-1 digest of the whole DER-encoded certificate.
            MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
            return msgDigest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    static class HexUtils {
        private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        public static String toHexString(byte[] data) {
            int l = data.length;
            // Each byte becomes two hex characters, so the output length is twice the input
            // length.
            char[] out = new char[l << 1];
            // two characters form the hex value.
            for (int i = 0, j = 0; i < l; i++) {
                // The mask drops the sign-extended bits before shifting: byte 0xAB (-85) gives
                // 0xA0 >> 4 = 10 ('A') here and 0x0B ('B') on the next line.
                out[j++] = DIGITS[(0xF0 & data[i]) >> 4];
                out[j++] = DIGITS[0x0F & data[i]];
            }
            StringBuilder sb = new StringBuilder(out.length);
            for (char c : out) {
                sb.append(c);
            }
            return sb.toString();
        }
    }

    /***
     * 获取百度key
     *
     * @param context
     * @return
     */
    public static String getBaiduApiKey(Context context) {
        String mainPkg = context.getPackageName();

        String key = null;

        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(mainPkg,
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                // key stays null when the app has no meta-data or lacks this entry.
                key = metaData.getString("com.baidu.lbsapi.API_KEY");
            }

            if (!TextUtils.isEmpty(key)) {
                // Every '&' and '=' is removed, so "ab=c&d" becomes "abcd"; null or empty keys
                // skip this step.
                String regEx = "[&=]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(key);
                key = m.replaceAll("");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Returns null when the package cannot be found or the key is absent.
        return key;
    }
}
