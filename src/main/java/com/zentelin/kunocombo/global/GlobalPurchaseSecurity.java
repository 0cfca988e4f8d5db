package com.zentelin.kunocombo.global;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that the store signed a purchase's data with the key pair whose public half is given.
 */
public class GlobalPurchaseSecurity
{
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	///
	/// \brief verifyPurchase returns true only if signature is the store's signature of signedData
	/// \throws IOException if the Base64 encoded X.509 public key can't be read
	///
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException
	{
		if(TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
			return false;

		PublicKey key;
		try
		{
			byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
			key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
		}
		catch (IllegalArgumentException | GeneralSecurityException e)
		{
			throw new IOException("Invalid public key", e);
		}

		try
		{
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(key);
			verifier.update(signedData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (IllegalArgumentException | GeneralSecurityException e)
		{
			return false;
		}
	}
}
