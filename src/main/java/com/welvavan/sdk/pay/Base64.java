package com.welvavan.sdk.pay;

/**
 * Standard Base64 for the pay signer: keys in, signatures out.
 */
public class Base64 {

    /** Decodes Base64 text; line breaks and other whitespace (as in PEM-like keys) are skipped. */
    public static byte[] decode(String data) {
        // java.util.Base64's basic decoder rejects whitespace, hence the stripping. Any other
        // non-alphabet character throws IllegalArgumentException.
        return java.util.Base64.getDecoder().decode(data.replaceAll("\\s", ""));
    }

    public static String encode(byte[] data) {
        // Single line, with no line breaks.
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
