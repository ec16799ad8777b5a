/*
 * Signs a string with an RSA private key using SHA1withRSA and returns the signature as Base64
 * text. The key is passed as Base64 text of a PKCS#8 encoding, and the content is signed as its
 * UTF-8 bytes.
 */
package com.welvavan.sdk.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils
{

	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

	public static String sign(String content, String privateKey)
	{
		try
		{
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey));

			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);

			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);

			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));

			byte[] signed = signature.sign();

			return Base64.encode(signed);
		}
		catch (Exception e)
		{
			// Any failure, such as a malformed key or null content, is printed here and sign
			// returns null, so callers must check for null.
			e.printStackTrace();
		}

		return null;
	}
}
