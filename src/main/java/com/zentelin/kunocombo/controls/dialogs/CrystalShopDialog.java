/*
 * Shop dialog that sells four consumable crystal packs through GlobalPurchaseHandler. initialize
 * binds the buttons and the result panel and must run before openDialog. openDialog registers the
 * dialog as the purchase listener, fills the buttons from the cached price details and shows the
 * dialog; closeDialog unregisters it and hides the result panel. Buy clicks start an asynchronous
 * purchase. The handler answers through onPriceQueryFinished and onCrystalPackBuyRequestFinished,
 * which credits crystals, saves state, consumes the purchase and shows a success or error panel
 * over the buttons.
 */
package com.zentelin.kunocombo.controls.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.controls.CustomTextView;
import com.zentelin.kunocombo.controls.DialogButton;
import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.global.GlobalOptions;
import com.zentelin.kunocombo.global.GlobalPurchaseHandler;

import java.util.HashMap;

public class CrystalShopDialog extends BaseDialog implements GlobalPurchaseHandler.PurchaseListener, View.OnClickListener {
	private DialogButton mButtonBuyPackS;
	private DialogButton mButtonBuyPackM;
	private DialogButton mButtonBuyPackL;
	private DialogButton mButtonBuyPackXL;
	/**
	 * Result panel laid over the shop; while it is visible, onClick ignores the buy buttons.
	 */
	private ViewGroup mResultLayoutContainer;
	private CustomTextView mResultHead;
	private CustomTextView mResultBody;

	public CrystalShopDialog(Context context) {
		super(context);
	}

	public CrystalShopDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrystalShopDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Call once after the layout is inflated; the buy buttons, the result views and both close
	 * buttons all send clicks to onClick.
	 */
	public void initialize() {
		mButtonBuyPackS = findViewById(R.id.crystal_shop_button_buy_pack_s);
		mButtonBuyPackM = findViewById(R.id.crystal_shop_button_buy_pack_m);
		mButtonBuyPackL = findViewById(R.id.crystal_shop_button_buy_pack_l);
		mButtonBuyPackXL = findViewById(R.id.crystal_shop_button_buy_pack_xl);
		mButtonBuyPackS.setOnClickListener(this);
		mButtonBuyPackM.setOnClickListener(this);
		mButtonBuyPackL.setOnClickListener(this);
		mButtonBuyPackXL.setOnClickListener(this);
		findViewById(R.id.crystal_shop_button_close).setOnClickListener(this);

		mResultLayoutContainer = findViewById(R.id.crystal_shop_result);
		mResultHead = findViewById(R.id.crystal_shop_result_head);
		mResultBody = findViewById(R.id.crystal_shop_result_body);
		findViewById(R.id.crystal_shop_result_button_close).setOnClickListener(this);
	}

	@Override
	public void openDialog() {
		// The dialog registers before the price refresh, so a query that finishes while it is open
		// can update the buttons; the first refresh uses whatever details are already cached.
		GlobalPurchaseHandler.getInstance().setPurchaseListener(this);
		onPriceQueryFinished();
		super.openDialog();
	}

	@Override
	public void closeDialog() {
		// Clearing the listener detaches this dialog from the handler, and hiding the result panel
		// makes the next open start at the buy buttons.
		GlobalPurchaseHandler.getInstance().setPurchaseListener(null);
		mResultLayoutContainer.setVisibility(GONE);
		super.closeDialog();
	}

	@Override
	public void onClick(View v) {
		// While a result is shown, only its close button acts; other clicks are swallowed, so no
		// second purchase starts underneath.
		if (mResultLayoutContainer.getVisibility() == VISIBLE) {
			if (v.getId() == R.id.crystal_shop_result_button_close)
				mResultLayoutContainer.setVisibility(GONE);
			return;
		}

		// Each buy button passes its pack's product id, and the same ids are used for price lookup
		// and for crediting.
		switch (v.getId()) {
			case R.id.crystal_shop_button_buy_pack_s:
				GlobalPurchaseHandler.getInstance().buyCrystalPackAsync("crystal_pack_size_s");
				break;
			case R.id.crystal_shop_button_buy_pack_m:
				GlobalPurchaseHandler.getInstance().buyCrystalPackAsync("crystal_pack_size_m");
				break;
			case R.id.crystal_shop_button_buy_pack_l:
				GlobalPurchaseHandler.getInstance().buyCrystalPackAsync("crystal_pack_size_l");
				break;
			case R.id.crystal_shop_button_buy_pack_xl:
				GlobalPurchaseHandler.getInstance().buyCrystalPackAsync("crystal_pack_size_xl");
				break;
			case R.id.crystal_shop_button_close:
				closeDialog();
				break;
		}
	}

	@Override
	public void onPriceQueryFinished() {
		GlobalPurchaseHandler globalPurchaseHandler = GlobalPurchaseHandler.getInstance();
		HashMap<String, SkuDetails> crystalPackDetails = globalPurchaseHandler.mCrystalPackDetails;
		SkuDetails skuDetails;

		// A pack with no details or no price shows placeholder text and is disabled, which also
		// switches its background.
		skuDetails = crystalPackDetails.get("crystal_pack_size_s");
		if (skuDetails == null || skuDetails.getPrice() == null) {
			mButtonBuyPackS.setText(R.string.crystal_shop_button_buy_empty);
			mButtonBuyPackS.setEnabled(false);
		} else {
			mButtonBuyPackS.setText(skuDetails.getPrice());
			mButtonBuyPackS.setEnabled(true);
		}

		skuDetails = crystalPackDetails.get("crystal_pack_size_m");
		if (skuDetails == null || skuDetails.getPrice() == null) {
			mButtonBuyPackM.setText(R.string.crystal_shop_button_buy_empty);
			mButtonBuyPackM.setEnabled(false);
		} else {
			mButtonBuyPackM.setText(skuDetails.getPrice());
			mButtonBuyPackM.setEnabled(true);
		}

		skuDetails = crystalPackDetails.get("crystal_pack_size_l");
		if (skuDetails == null || skuDetails.getPrice() == null) {
			mButtonBuyPackL.setText(R.string.crystal_shop_button_buy_empty);
			mButtonBuyPackL.setEnabled(false);
		} else {
			mButtonBuyPackL.setText(skuDetails.getPrice());
			mButtonBuyPackL.setEnabled(true);
		}

		skuDetails = crystalPackDetails.get("crystal_pack_size_xl");
		if (skuDetails == null || skuDetails.getPrice() == null) {
			mButtonBuyPackXL.setText(R.string.crystal_shop_button_buy_empty);
			mButtonBuyPackXL.setEnabled(false);
		} else {
			mButtonBuyPackXL.setText(skuDetails.getPrice());
			mButtonBuyPackXL.setEnabled(true);
		}
	}

	@Override
	public void onCrystalPackBuyRequestFinished(boolean success, Purchase purchase) {
		// Stays 0 on failure or for an unlisted product id, and 0 leads to the error panel.
		int crystalsAdd = 0;

		if (success) {
			// purchase is read only on success.
			switch (purchase.getSku()) {
				case "crystal_pack_size_s":
					crystalsAdd = 25;
					break;
				case "crystal_pack_size_m":
					crystalsAdd = 50;
					break;
				case "crystal_pack_size_l":
					crystalsAdd = 100;
					break;
				case "crystal_pack_size_xl":
					crystalsAdd = 500;
					break;
			}
			if (crystalsAdd > 0) {
				// Crystals are added and saved before the purchase is consumed, so the credit is
				// stored ahead of the consume request.
				GlobalGameState globalGameState = GlobalGameState.getInstance();
				globalGameState.addCrystals(crystalsAdd);
				globalGameState.saveData(getContext());

				// Any successful pack purchase also turns ads off and saves that option.
				GlobalOptions globalOptions = GlobalOptions.getInstance();
				globalOptions.setAdsRemoved(true);
				globalOptions.saveData(getContext());

				// Consuming the token lets the same pack be bought again under Play Billing.
				GlobalPurchaseHandler.getInstance().consumeCrystalPackAsync(purchase.getPurchaseToken());

				mResultHead.setText(R.string.crystal_shop_result_success_head);
				mResultBody.setText(getContext().getString(R.string.crystal_shop_result_success_body, crystalsAdd));
				mResultLayoutContainer.setVisibility(VISIBLE);
			}
		}

		// Covers both a failed purchase and a success with an unknown product id.
		if (!success || crystalsAdd <= 0) {
			mResultHead.setText(R.string.crystal_shop_result_error_head);
			mResultBody.setText(R.string.crystal_shop_result_error_body);
			mResultLayoutContainer.setVisibility(VISIBLE);
		}
	}
}
