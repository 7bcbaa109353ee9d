// Stand-in for the VK SDK's VKUtil (the VK SDK is not served here):
// the SHA-1 fingerprints of a package's signing certificates.
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class VKUtil {
    /** Fingerprints (hex) of the package's signatures, or null when they cannot be read. */
    public static String[] getCertificateFingerprint(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            String[] out = new String[signatures.length];
            for (int i = 0; i < out.length; i++) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[i].toByteArray())) {
                    hex.append(String.format("%02X", b));
                }
                out[i] = hex.toString();
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
