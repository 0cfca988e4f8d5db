/*
 * Small prompt with two buttons. One only closes it; the other closes it and opens the crystal
 * shop dialog that was passed to initialize, which must run before any click.
 */
package com.zentelin.kunocombo.controls.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zentelin.kunocombo.R;

public class RemoveAdsDialog extends BaseDialog implements View.OnClickListener
{
    private CrystalShopDialog mCrystalShopDialog;

    public RemoveAdsDialog(Context context)
    {
        super(context);
    }

    public RemoveAdsDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RemoveAdsDialog(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void initialize(CrystalShopDialog crystalShopDialog)
    {
        mCrystalShopDialog = crystalShopDialog;

        findViewById(R.id.dialog_remove_ads_button_later).setOnClickListener(this);
        findViewById(R.id.dialog_remove_ads_button_shop).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.dialog_remove_ads_button_later)
        {
            closeDialog();
        }
        else if(view.getId() == R.id.dialog_remove_ads_button_shop)
        {
            // Closes this prompt the same way the later button does, then hands over to the shop
            // dialog.
            closeDialog();
            mCrystalShopDialog.openDialog();
        }
    }
}
