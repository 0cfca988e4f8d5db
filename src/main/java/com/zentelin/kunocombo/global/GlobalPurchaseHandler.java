package com.zentelin.kunocombo.global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zentelin.kunocombo.MainActivity;
import com.zentelin.kunocombo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlobalPurchaseHandler implements PurchasesUpdatedListener
{
	private static final String TAG = "GlobalPurchaseHandler";
	private static final String BASE_64_ENCODED_PUBLIC_LICENSE_KEY_PART_B = "YOUR_BASE64_PUBLIC_LICENSE_KEY_PART_B";

	private Activity mParentActivity;
	private BillingClient mBillingClient;
	private static GlobalPurchaseHandler INSTANCE = null;

	private boolean mConnected;

	private Set<String> mConsumedPurchaseTokens;
	private Set<String> mUnconsumedPurchaseTokens;

	// in-app purchase identifiers
	public final static String SKU_CRYSTAL_PACK_S = "crystal_pack_size_s";
	public final static String SKU_CRYSTAL_PACK_M = "crystal_pack_size_m";
	public final static String SKU_CRYSTAL_PACK_L = "crystal_pack_size_l";
	public final static String SKU_CRYSTAL_PACK_XL = "crystal_pack_size_xl";

	/**
	 * Keyed by SKU and filled by the price query. Empty until the first successful connection.
	 */
	public final HashMap<String, SkuDetails> mCrystalPackDetails;

	private PurchaseListener mPurchaseListener;

	public interface PurchaseListener
	{
		void onPriceQueryFinished();
		void onCrystalPackBuyRequestFinished(boolean successful, Purchase purchaseDetails);
	}

	private GlobalPurchaseHandler()
	{
		Log.d(TAG, "Start creating GlobalPurchaseHandler instance.");

		mConnected = false;
		mCrystalPackDetails = new HashMap<>(4);

		Log.d(TAG, "Finished creating GlobalPurchaseHandler instance.");
	}

	public static GlobalPurchaseHandler getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new GlobalPurchaseHandler();

		return INSTANCE;
	}

	/// Sets listener that retrieves signals if crystal prices are retrieved
	/// or buy request has been finished
	///
	public void setPurchaseListener(PurchaseListener purchaseListener) { mPurchaseListener = purchaseListener; }

	///
	/// \brief initialize sets up the billing client and restores stored purchase tokens
	///
	public void initialize(Activity parentActivity)
	{
		mParentActivity = parentActivity;
		mBillingClient = BillingClient.newBuilder(parentActivity).setListener(this).build();
		startServiceConnection(null);

		mConsumedPurchaseTokens = new HashSet<>();
		mUnconsumedPurchaseTokens = new HashSet<>();
		// restore tokens from shared preferences
		final SharedPreferences prefs = mParentActivity.getSharedPreferences(
				mParentActivity.getString(R.string.purchase_tokens_file_id), Context.MODE_PRIVATE);
		// consumed purchase tokens
		final Set<String> consumed_tokens = prefs.getStringSet(
				mParentActivity.getString(R.string.purchase_tokens_key_consumed_tokens), new HashSet<String>());
		Log.d(TAG, "Loaded " + consumed_tokens.size() + " consumed tokens.");
		// Copied into our own sets, since a set returned by getStringSet must not be modified.
		for(final String token : consumed_tokens)
			mConsumedPurchaseTokens.add(token);
		// unconsumed purchase tokens
		final Set<String> unconsumed_tokens = prefs.getStringSet(
				mParentActivity.getString(R.string.purchase_tokens_key_unconsumed_tokens), new HashSet<String>());
		Log.d(TAG, "Loaded " + unconsumed_tokens.size() + " unconsumed tokens.");
		for (final String token : unconsumed_tokens)
			mUnconsumedPurchaseTokens.add(token);
	}

	///
	/// \brief destroy ends the connection of the billing client
	///
	public void destroy()
	{
		Log.d(TAG, "Destroying GlobalPurchaseHandler instance.");

		if(mBillingClient != null && mBillingClient.isReady())
			mBillingClient.endConnection();
		// After destroy, a new client is built only by calling initialize again.
		mBillingClient = null;

		Log.d(TAG, "GlobalPurchaseHandler instance destroyed.");
	}

	///
	/// \brief queryPriceListAsync sends query to server to retrieve price list
	///
	private void queryPriceListAsync()
	{
		Log.d(TAG, "Creating query for price list.");
		queryCrystalPackDetailsAsync(new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(int result, List<SkuDetails> skuDetailsList) {
				// On any other result the price map stays unchanged and the listener is not
				// called.
				if (result == BillingClient.BillingResponse.OK && skuDetailsList != null) {
					for (SkuDetails skuDetails : skuDetailsList) {
						Log.d(TAG, "Found price for " + skuDetails.getSku() + ": " + skuDetails.getPrice());
						mCrystalPackDetails.put(skuDetails.getSku(), skuDetails);
					}

					if(mPurchaseListener != null)
						mPurchaseListener.onPriceQueryFinished();
				}
			}
		});
	}

	///
	/// \brief queryCrystalPackDetailsAsync sends query to server to retrieve price of all crystal packs
	/// and forwards the result to the given responseListener instance
	///
	private void queryCrystalPackDetailsAsync(final SkuDetailsResponseListener skuDetailsResponseListener)
	{
		Log.d(TAG, "Creating query for crystal packs details.");
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				// These four ids must match the products configured in the store, or they are
				// missing from the result.
				final ArrayList<String> skuList = new ArrayList<>(4);
				skuList.add(SKU_CRYSTAL_PACK_S);
				skuList.add(SKU_CRYSTAL_PACK_M);
				skuList.add(SKU_CRYSTAL_PACK_L);
				skuList.add(SKU_CRYSTAL_PACK_XL);

				final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				params.setType(BillingClient.SkuType.INAPP).setSkusList(skuList);

				mBillingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
			}
		});
	}

	///
	/// \brief buyCrystalPackAsync starts buy request for given crystal pack
	///
	public void buyCrystalPackAsync(final String sku)
	{
		Log.d(TAG, "Try to buy " + sku);

		SkuDetails skuInfo = mCrystalPackDetails.get(sku);
		// Does nothing for an SKU whose price has not been received yet, so prices must be queried
		// first.
		if(skuInfo != null)
		{
			Log.d(TAG, "Start billings workflow for " + sku);
			final BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
			params.setSkuDetails(skuInfo);
			mBillingClient.launchBillingFlow(mParentActivity, params.build());
			Log.d(TAG, "Finished billings request for " + sku);
		}
	}

	// Implementation of PurchasesUpdatedListener interface method
	@Override
	public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases)
	{
		Log.d(TAG, "onPurchasesUpdated with response code (0 = OK): " + responseCode + (purchases == null ? " (purchases==null)" : ""));

		// failure is reported once if no purchase with a valid signature was found
		boolean failed = true;
		if(responseCode == BillingClient.BillingResponse.OK && purchases != null)
		{
			for (Purchase purchase : purchases)
			{
				// Purchases with an invalid signature are neither reported nor consumed here.
				if(verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()))
				{
					Log.d(TAG, "Signature valid");
					if(mPurchaseListener != null)
						mPurchaseListener.onCrystalPackBuyRequestFinished(true, purchase);
					failed = false;
				}
				else
				{
					Log.d(TAG, "Signature invalid");
				}
			}
		}

		if (mPurchaseListener != null && failed)
		{
			mPurchaseListener.onCrystalPackBuyRequestFinished(false, null);
		}
	}

	///
	/// \brief consumeCrystalPackAsync
	///	sends query to server to consume the purchase with the given token
	///
	public void consumeCrystalPackAsync(final String purchaseToken)
	{
		Log.d(TAG, "Start consumption of purchase " + purchaseToken);

		mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener()
		{
			@Override
			public void onConsumeResponse(int responseCode, String purchaseToken)
			{
				if(responseCode == BillingClient.BillingResponse.OK)
				{
					Log.d(TAG, "Consumption of purchase " + purchaseToken + " successful.");
					mConsumedPurchaseTokens.add(purchaseToken);
				}
				else
				{
					Log.d(TAG, "Consumption of purchase " + purchaseToken + " failed.");
					// A failed consume keeps the token, so it is retried on the next successful
					// connection.
					mUnconsumedPurchaseTokens.add(purchaseToken);
				}

				// Both sets are written after every response, success or failure.
				savePurchaseTokens();
			}
		});
	}

	private void savePurchaseTokens()
	{
		// save tokens to shared preferences
		SharedPreferences.Editor editor = mParentActivity.getSharedPreferences(
				mParentActivity.getString(R.string.purchase_tokens_file_id), Context.MODE_PRIVATE).edit();
		editor.putStringSet(mParentActivity.getString(R.string.purchase_tokens_key_consumed_tokens), mConsumedPurchaseTokens);
		editor.putStringSet(mParentActivity.getString(R.string.purchase_tokens_key_unconsumed_tokens), mUnconsumedPurchaseTokens);
		editor.apply();
	}

	private void consumeStoredUnconsumedPurchaseTokensAsync()
	{
		// Iterates over a copy because the set is modified inside the loop. Each token is removed
		// before consuming, and a failed consume adds it back.
		final String[] tokensCopy = mUnconsumedPurchaseTokens.toArray(new String[mUnconsumedPurchaseTokens.size()]);
		for (final String token : tokensCopy)
		{
			mUnconsumedPurchaseTokens.remove(token);
			consumeCrystalPackAsync(token);
		}
	}

	// on a new connection the price list is queried and stored unconsumed purchases are consumed
	private void setConnected(boolean connected)
	{
		Log.d(TAG, "Set connected = " + connected + " (was " + mConnected + ")");

		// Only a false -> true change queries prices and retries stored consumes. A repeated OK
		// setup does nothing, and a disconnect re-arms this.
		if(!mConnected && connected)
		{
			mConnected = true;

			queryPriceListAsync();
			consumeStoredUnconsumedPurchaseTokensAsync();
		}
		else if(!connected)
		{
			mConnected = false;
		}
	}

	///
	/// \brief startServiceConnection tries to build connection to google play and alter the state of mConnected flag
	///	if connection attempt has been successful, the given executeOnSuccess request is executed
	///
	private void startServiceConnection(final Runnable executeOnSuccess)
	{
		Log.d(TAG, "Try to connect" + (executeOnSuccess == null ? "" : " and execute request."));

		mBillingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(int billingResponseCode)
			{
				Log.d(TAG, "Billing setup finished. Response code (0 = OK): " + billingResponseCode);
				if (billingResponseCode == BillingClient.BillingResponse.OK)
				{
					// Connection state is updated before the pending request runs, so nested
					// requests see mConnected = true.
					setConnected(true);
					if(executeOnSuccess != null)
						executeOnSuccess.run();
				}
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				setConnected(false);
			}
		});
	}

	///
	/// \brief executeServiceRequest executes given request.
	/// If no connection to client exists, it tries to be build up and
	///	if this attempt was successful, the request is executed
	///
	private void executeServiceRequest(final Runnable runnable)
	{
		Log.d(TAG, "Try to execute request.");

		// When not connected, the request runs only if the new setup reports OK. Otherwise it is
		// dropped.
		if(mConnected)
			runnable.run();
		else
			startServiceConnection(runnable);
	}

	///
	/// \brief verifyValidSignature returns whether purchase was signed by valid entity or not
	///
	private boolean verifyValidSignature(String signedData, String signature) {
		String base64key = MainActivity.BASE_64_ENCODED_PUBLIC_LICENSE_KEY_PART_A + BASE_64_ENCODED_PUBLIC_LICENSE_KEY_PART_B;

		try
		{
			return GlobalPurchaseSecurity.verifyPurchase(base64key, signedData, signature);
		}
		catch (IOException e)
		{
			// A verification error counts as an invalid signature.
			return false;
		}
	}
}
