/*
 * Booster picker shown from the level-start dialog. For a given level pattern it shows one row
 * (image, buy button, description) for each booster type that fits the level. On a buy click it
 * charges crystals and reports the chosen type to its SelectionListener; if the charge fails, it
 * opens the crystal shop instead. initialize must run before prepareForLevelPattern or any click,
 * since it fills the view fields. prepareForLevelPattern should run for each level, because the
 * rows keep whatever visibility the last call gave them.
 */
package com.zentelin.kunocombo.controls.dialogs;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.controls.CrystalButton;
import com.zentelin.kunocombo.controls.CustomTextView;
import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.game.level.Booster;
import com.zentelin.kunocombo.game.level.LevelPattern;

/**
 * Booster picker. Each booster costs Booster.CRYSTAL_COSTS crystals, and only the boosters that
 * apply to the level pattern are shown.
 */
public class SelectBoosterDialog extends ConstraintLayout implements View.OnClickListener
{
    /**
     * Receives the type that was just paid for; in StartLevelDialog the listener also holds the
     * selection and refunds it if the level is cancelled.
     */
    public interface SelectionListener
    {
        void onBoosterTypeSelected(Booster type);
    }

    private SelectionListener mSelectionListener;

    private CrystalShopDialog mCrystalShopDialog;

    private ImageView mImageMoves;
    private CrystalButton mButtonMoves;
    private CustomTextView mTextMoves;

    private ImageView mImageTime;
    private CrystalButton mButtonTime;
    private CustomTextView mTextTime;

    private ImageView mImageRefill;
    private CrystalButton mButtonRefill;
    private CustomTextView mTextRefill;

    private ImageView mImageBlocks;
    private CrystalButton mButtonBlocks;
    private CustomTextView mTextBlocks;

    public SelectBoosterDialog(Context context)
    {
        super(context);
        customize();
    }

    public SelectBoosterDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        customize();
    }

    public SelectBoosterDialog(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        customize();
    }

    /**
     * Called from every constructor, so the background is set however the view is created.
     */
    private void customize()
    {
        this.setBackgroundResource(R.drawable.dialog_inside_bg);
    }

    public void initialize(SelectionListener selectionListener, CrystalShopDialog crystalShopDialog)
    {
        mSelectionListener = selectionListener;

        mCrystalShopDialog = crystalShopDialog;

        // Used only to format the price into the four button labels.
        Context context = getContext();

        mImageMoves = findViewById(R.id.world_select_booster_dialog_image_moves);
        mButtonMoves = findViewById(R.id.world_select_booster_dialog_button_moves);
        // The price on these labels is the one consumed in onClick and refunded in
        // StartLevelDialog.
        mButtonMoves.setText(context.getString(R.string.world_select_booster_dialog_button_select, Booster.CRYSTAL_COSTS));
        mButtonMoves.setOnClickListener(this);
        mTextMoves = findViewById(R.id.world_select_booster_dialog_text_moves);

        mImageTime = findViewById(R.id.world_select_booster_dialog_image_time);
        mButtonTime = findViewById(R.id.world_select_booster_dialog_button_time);
        mButtonTime.setText(context.getString(R.string.world_select_booster_dialog_button_select, Booster.CRYSTAL_COSTS));
        mButtonTime.setOnClickListener(this);
        mTextTime = findViewById(R.id.world_select_booster_dialog_text_time);

        mImageRefill = findViewById(R.id.world_select_booster_dialog_image_refill);
        mButtonRefill = findViewById(R.id.world_select_booster_dialog_button_refill);
        mButtonRefill.setText(context.getString(R.string.world_select_booster_dialog_button_select, Booster.CRYSTAL_COSTS));
        mButtonRefill.setOnClickListener(this);
        mTextRefill = findViewById(R.id.world_select_booster_dialog_text_refill);

        mImageBlocks = findViewById(R.id.world_select_booster_dialog_image_blocks);
        mButtonBlocks = findViewById(R.id.world_select_booster_dialog_button_blocks);
        mButtonBlocks.setText(context.getString(R.string.world_select_booster_dialog_button_select, Booster.CRYSTAL_COSTS));
        mButtonBlocks.setOnClickListener(this);
        mTextBlocks = findViewById(R.id.world_select_booster_dialog_text_blocks);

        findViewById(R.id.world_select_booster_dialog_button_close).setOnClickListener(this);
    }

    public void prepareForLevelPattern(LevelPattern levelPattern)
    {
        // Each row is shown or hidden as a whole, so a booster's image, button and text always
        // have the same visibility; the moves and time rows appear only when the level limits
        // moves or seconds.
        if(levelPattern.isMovesRestricted())
        {
            mImageMoves.setVisibility(VISIBLE);
            mButtonMoves.setVisibility(VISIBLE);
            mTextMoves.setVisibility(VISIBLE);
        }
        else
        {
            mImageMoves.setVisibility(GONE);
            mButtonMoves.setVisibility(GONE);
            mTextMoves.setVisibility(GONE);
        }

        if(levelPattern.isSecondsRestricted())
        {
            mImageTime.setVisibility(VISIBLE);
            mButtonTime.setVisibility(VISIBLE);
            mTextTime.setVisibility(VISIBLE);
        }
        else
        {
            mImageTime.setVisibility(GONE);
            mButtonTime.setVisibility(GONE);
            mTextTime.setVisibility(GONE);
        }

        // Refill is hidden when the level has a single win condition and shown otherwise.
        if(levelPattern.isSingleWinCondition())
        {
            mImageRefill.setVisibility(GONE);
            mButtonRefill.setVisibility(GONE);
            mTextRefill.setVisibility(GONE);
        }
        else
        {
            mImageRefill.setVisibility(VISIBLE);
            mButtonRefill.setVisibility(VISIBLE);
            mTextRefill.setVisibility(VISIBLE);
        }

        // Example: a level with a moves limit, no time limit and one win condition that is not
        // blocks-only shows the moves and blocks rows and hides time and refill.
        if(levelPattern.isWinConditionBlocksOnly())
        {
            mImageBlocks.setVisibility(GONE);
            mButtonBlocks.setVisibility(GONE);
            mTextBlocks.setVisibility(GONE);
        }
        else
        {
            mImageBlocks.setVisibility(VISIBLE);
            mButtonBlocks.setVisibility(VISIBLE);
            mTextBlocks.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Closing never charges crystals.
        if(view.getId() == R.id.world_select_booster_dialog_button_close)
        {
            setVisibility(GONE);
        }
        else if(GlobalGameState.getInstance().consumeCrystals(Booster.CRYSTAL_COSTS))
        {
            switch (view.getId())
            {
                case R.id.world_select_booster_dialog_button_moves:
                    mSelectionListener.onBoosterTypeSelected(Booster.MOVES);
                    break;
                case R.id.world_select_booster_dialog_button_time:
                    mSelectionListener.onBoosterTypeSelected(Booster.TIME);
                    break;
                case R.id.world_select_booster_dialog_button_refill:
                    mSelectionListener.onBoosterTypeSelected(Booster.REFILL);
                    break;
                case R.id.world_select_booster_dialog_button_blocks:
                    mSelectionListener.onBoosterTypeSelected(Booster.BLOCKS);
                    break;
            }
            // After a successful purchase the picker hides itself, and the listener shows the
            // choice.
            setVisibility(GONE);
        }
        else
        {
            // When the charge fails, nothing is selected, the picker stays visible, and the
            // crystal shop dialog opens.
            mCrystalShopDialog.openDialog();
        }
    }
}
