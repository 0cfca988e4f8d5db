/*
 * Tests of purchase signature checks. The first signs a fixed purchase JSON with a freshly
 * generated RSA key and checks GlobalPurchaseSecurity.verifyPurchase against changed data, empty
 * or malformed input and unreadable keys. The second connects GlobalPurchaseHandler through the
 * billing stub, feeds it purchases with no valid signature and a cancelled buy, and records what
 * its listener is told.
 */
package com.zentelin.kunocombo.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zentelin.kunocombo.GameTest;
import com.zentelin.kunocombo.MainActivity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalPurchaseTest {
    private static final String DATA = "{\"productId\":\"crystal_pack_size_s\",\"purchaseToken\":\"t1\"}";

    @Test
    public void onlyTheStoresSignatureOfTheDataVerifies() throws GeneralSecurityException, IOException {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The X.509 encoding of the public key in unwrapped Base64, the key form verifyPurchase
        // reads.
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // Must match the algorithm verifyPurchase checks with, or even the genuine signature would
        // fail.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(DATA.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(GlobalPurchaseSecurity.verifyPurchase(publicKey, DATA, signature));
        // A changed token in the data, an empty signature, empty data and a signature that is not
        // Base64 all give false rather than an exception.
        assertFalse(GlobalPurchaseSecurity.verifyPurchase(publicKey, DATA.replace("t1", "t2"), signature));
        assertFalse(GlobalPurchaseSecurity.verifyPurchase(publicKey, DATA, ""));
        assertFalse(GlobalPurchaseSecurity.verifyPurchase(publicKey, "", signature));
        assertFalse(GlobalPurchaseSecurity.verifyPurchase(publicKey, DATA, "not*base64"));
        // Each unreadable key, including that key part on its own, must throw IOException; any
        // other exception escapes and fails the test.
        for (String unreadableKey : new String[] {"not*base64", "AAAA", MainActivity.BASE_64_ENCODED_PUBLIC_LICENSE_KEY_PART_A}) {
            try {
                GlobalPurchaseSecurity.verifyPurchase(unreadableKey, DATA, signature);
                throw new AssertionError("read a key from " + unreadableKey);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void aPurchaseWithoutAVerifiedSignatureFailsOnceAndIsNotReported() throws JSONException {
        GameTest.forgetSingletons();
        GlobalPurchaseHandler handler = GlobalPurchaseHandler.getInstance();
        handler.initialize(Robolectric.buildActivity(MainActivity.class).get());
        // Idling runs the stub's posted connection and price query, which prices all four crystal
        // packs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, handler.mCrystalPackDetails.size());
        List<Object[]> told = new ArrayList<>();
        handler.setPurchaseListener(new GlobalPurchaseHandler.PurchaseListener() {
            @Override
            public void onPriceQueryFinished() {
            }

            @Override
            public void onCrystalPackBuyRequestFinished(boolean successful, Purchase purchaseDetails) {
                told.add(new Object[] {successful, purchaseDetails});
            }
        });

        // Two purchases without a verifiable signature, one of them with an empty signature,
        // produce a single failed report with no purchase.
        handler.onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Arrays.asList(new Purchase(DATA, "c2lnbmF0dXJl"), new Purchase(DATA, "")));
        assertEquals(1, told.size());
        assertEquals(false, told.get(0)[0]);
        assertNull(told.get(0)[1]);

        // The stub cancels every purchase flow, so this buy is reported as failed.
        handler.buyCrystalPackAsync(GlobalPurchaseHandler.SKU_CRYSTAL_PACK_L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, told.size());
        assertEquals(false, told.get(1)[0]);
        // An SKU the handler does not know is never reported to the listener.
        handler.buyCrystalPackAsync("crystal_pack_unknown");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, told.size());
    }
}
