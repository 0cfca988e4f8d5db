/*
 * Tests the crystal shop, the offer to remove the ads and the interstitial ads, driven from the
 * world map and from levels. Purchases are built from JSON and passed either to the purchase
 * handler's update callback or straight to the shop dialog, and the test checks the result dialog,
 * the crystals and the stored tokens. The ad handler's private counter and timestamp are read and
 * set by reflection, to make an interstitial due or to check how many were shown.
 */
package com.zentelin.kunocombo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zentelin.kunocombo.controls.dialogs.CrystalShopDialog;
import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.global.GlobalAdHandler;
import com.zentelin.kunocombo.global.GlobalOptions;
import com.zentelin.kunocombo.global.GlobalPurchaseHandler;

import org.json.JSONException;
import org.junit.Test;

import java.util.Collections;

/**
 * The crystal shop with the store's stand-in, the remove-ads offer and the interstitial ads.
 */
public class ShopAndAdsTest extends GameTest {

    /**
     * Builds a purchase whose token is "token-" followed by the product id, so the test can find
     * it later among the consumed tokens.
     */
    private static Purchase purchase(String sku) throws JSONException {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}", "c2lnbmF0dXJl");
    }

    private static GlobalAdHandler ads() {
        return GlobalAdHandler.getInstance();
    }

    /**
     * How many interstitials the ad handler has counted since it last started counting.
     */
    private static int interstitialsShown() {
        return (int) getField(GlobalAdHandler.class, ads(), "mInterstitialAdsCounter");
    }

    /** The last interstitial was shown this long ago. */
    private static void lastInterstitialSecondsAgo(int seconds) {
        // Moves the timestamp back in milliseconds; the 1000L makes the product a long, so large
        // second counts cannot overflow an int.
        setField(GlobalAdHandler.class, ads(), "mInterstitialAdTimestamp", System.currentTimeMillis() - seconds * 1000L);
    }

    /**
     * The pack buttons show the prices held in the purchase handler's pack details. Buying pack S
     * ends in the error result.
     */
    @Test
    public void theShopShowsTheStoresPricesAndCountsOnlyVerifiedPurchases() throws JSONException {
        savedGame(3, 0, 95);
        launchToMenu();
        enterWorld();
        tap(R.id.world_info_crystals);
        assertTrue(shown(R.id.crystal_shop));
        assertEquals("€0.99", text(R.id.crystal_shop_button_buy_pack_s));
        assertEquals("€9.99", text(R.id.crystal_shop_button_buy_pack_xl));
        assertTrue(view(R.id.crystal_shop_button_buy_pack_xl).isEnabled());

        tap(R.id.crystal_shop_button_buy_pack_s);
        assertTrue(shown(R.id.crystal_shop_result));
        assertEquals(activity.getString(R.string.crystal_shop_result_error_head), text(R.id.crystal_shop_result_head));
        tap(R.id.crystal_shop_result_button_close);
        assertFalse(shown(R.id.crystal_shop_result));

        // A purchase passed to the handler's update callback ends in the error result and adds no
        // crystals.
        GlobalPurchaseHandler.getInstance().onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(purchase("crystal_pack_size_m")));
        assertTrue(shown(R.id.crystal_shop_result));
        assertEquals(activity.getString(R.string.crystal_shop_result_error_head), text(R.id.crystal_shop_result_head));
        assertEquals(0, GlobalGameState.getInstance().getCrystals());
        tap(R.id.crystal_shop_result_button_close);

        ((CrystalShopDialog) view(R.id.crystal_shop)).onCrystalPackBuyRequestFinished(true, purchase("crystal_pack_size_m"));
        idle();
        assertEquals(activity.getString(R.string.crystal_shop_result_success_head), text(R.id.crystal_shop_result_head));
        assertEquals(50, GlobalGameState.getInstance().getCrystals());
        assertEquals("50", text(R.id.world_info_crystals_text));
        assertTrue(GlobalOptions.getInstance().isAdsRemoved());
        assertTrue(prefs(R.string.purchase_tokens_file_id).getStringSet(
                key(R.string.purchase_tokens_key_consumed_tokens), null).contains("token-crystal_pack_size_m"));
        tap(R.id.crystal_shop_result_button_close);

        // Without details for pack XL, its button reads as empty and is disabled the next time the
        // shop opens.
        GlobalPurchaseHandler.getInstance().mCrystalPackDetails.remove("crystal_pack_size_xl");
        tap(R.id.crystal_shop_button_close);
        assertFalse(shown(R.id.crystal_shop));
        tap(R.id.world_info_crystals);
        assertEquals(activity.getString(R.string.crystal_shop_button_buy_empty), text(R.id.crystal_shop_button_buy_pack_xl));
        assertFalse(view(R.id.crystal_shop_button_buy_pack_xl).isEnabled());
        back();
        assertFalse(shown(R.id.crystal_shop));

        tapLevel(3);
        tap(R.id.world_start_level_dialog_button_start);
        surfaceReady(R.id.level_surface);
        back();
        // From a paused level the crystal display also opens the shop. Back closes only the shop,
        // and the pause dialog stays up.
        tap(R.id.level_info_crystals);
        assertTrue(shown(R.id.crystal_shop));
        back();
        assertFalse(shown(R.id.crystal_shop));
        assertTrue(shown(R.id.level_pause_dialog));
        tap(R.id.level_pause_dialog_button_exit);
        assertTrue(shown(R.id.world_surface));
    }

    /**
     * Entering the world with the counter at 5 offers to remove the ads. Later closes the offer,
     * and the next entry does not show it again. Its shop button opens the crystal shop.
     */
    @Test
    public void afterEnoughInterstitialsTheWorldOffersToRemoveAds() {
        savedGame(3, 0, 95);
        launchToMenu();
        setField(GlobalAdHandler.class, ads(), "mInterstitialAdsCounter", 5);
        enterWorld();
        assertTrue(shown(R.id.dialog_remove_ads));
        tap(R.id.dialog_remove_ads_button_later);
        assertFalse(shown(R.id.dialog_remove_ads));
        back();
        enterWorld();
        assertFalse(shown(R.id.dialog_remove_ads));

        back();
        setField(GlobalAdHandler.class, ads(), "mInterstitialAdsCounter", 5);
        enterWorld();
        tap(R.id.dialog_remove_ads_button_shop);
        assertFalse(shown(R.id.dialog_remove_ads));
        assertTrue(shown(R.id.crystal_shop));
    }

    @Test
    public void aDueInterstitialPlaysBeforeTheScreenGoesOn() {
        savedGame(2, 0, 95);
        launchToMenu();
        playLevel(2);
        winLevel();
        tap(R.id.level_won_dialog_button_continue);
        // The count stands at 3 once the first win's continue has led back to the world map.
        assertEquals(3, interstitialsShown());
        assertTrue(shown(R.id.world_surface));

        tapLevel(2);
        tap(R.id.world_start_level_dialog_button_start);
        loseByMoves();
        // With the last interstitial 250 seconds back, one is due, so repeat plays it first and
        // the count becomes 4.
        lastInterstitialSecondsAgo(250);
        tap(R.id.level_lost_dialog_button_repeat);
        assertEquals(4, interstitialsShown());
        assertFalse(shown(R.id.level_lost_dialog));
        assertEquals(30, levelLogic().getMoves());

        loseByMoves();
        lastInterstitialSecondsAgo(250);
        tap(R.id.level_lost_dialog_button_back);
        assertTrue(shown(R.id.world_surface));
        // The fifth interstitial: the world offers to remove the ads, and counts anew.
        assertTrue(shown(R.id.dialog_remove_ads));
        assertEquals(0, interstitialsShown());
        tap(R.id.dialog_remove_ads_button_later);

        tapLevel(2);
        tap(R.id.world_start_level_dialog_button_start);
        winLevel();
        lastInterstitialSecondsAgo(250);
        // Once the ads are removed, no interstitial plays even when one is due, and the count
        // stays at 0.
        GlobalOptions.getInstance().setAdsRemoved(true);
        tap(R.id.level_won_dialog_button_continue);
        assertEquals(0, interstitialsShown());
        assertTrue(shown(R.id.world_surface));
    }
}
