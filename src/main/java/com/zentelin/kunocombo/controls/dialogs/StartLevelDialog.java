/*
 * Pre-level dialog that shows a level's number and conditions, lets the player buy at most one
 * booster through a SelectBoosterDialog, and then either starts the level through a StartCallback
 * or cancels. It registers itself as the picker's SelectionListener, so the purchase lands in
 * mSelectedBooster. Cancelling refunds that booster's crystals; starting passes the booster to the
 * callback and keeps the charge. initialize must run once before showDialog.
 */
package com.zentelin.kunocombo.controls.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.game.level.Booster;
import com.zentelin.kunocombo.game.level.LevelPattern;
import com.zentelin.kunocombo.global.GlobalUIResources;

public class StartLevelDialog extends BaseDialog implements SelectBoosterDialog.SelectionListener, View.OnClickListener
{
    /**
     * Receives the level and the booster that was bought, which is null when none was bought.
     */
    public interface StartCallback
    {
        void onStartConfirmed(LevelPattern levelPattern, Booster selectedBooster);
    }

    private TextView mHead;
    private TextView mConditions;
    private TextView mSelectBooster;
    private ImageView mSelectedBoosterButton;

    private SelectBoosterDialog mSelectBoosterDialog;

    private StartCallback mStartCallback;

    private LevelPattern mLevelPattern;
    /**
     * Null means no booster has been bought for the current showing; otherwise its crystals have
     * already been charged.
     */
    private Booster mSelectedBooster;

    public StartLevelDialog(Context context)
    {
        super(context);
    }

    public StartLevelDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StartLevelDialog(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void initialize(CrystalShopDialog crystalShopDialog, SelectBoosterDialog selectBoosterDialog, StartCallback startCallback)
    {
        mHead = findViewById(R.id.world_start_level_dialog_head);
        mConditions = findViewById(R.id.world_start_level_dialog_level_conditions);
        mSelectBooster = findViewById(R.id.world_start_level_dialog_text_select_booster);
        mSelectedBoosterButton = findViewById(R.id.world_start_level_dialog_image_selected_booster);
        mSelectedBoosterButton.setOnClickListener(this);

        findViewById(R.id.world_start_level_dialog_button_cancel).setOnClickListener(this);
        findViewById(R.id.world_start_level_dialog_button_start).setOnClickListener(this);

        mSelectBoosterDialog = selectBoosterDialog;
        // Connects the picker back to this dialog, so its purchases arrive in
        // onBoosterTypeSelected.
        mSelectBoosterDialog.initialize(this, crystalShopDialog);

        mStartCallback = startCallback;
    }

    public void showDialog(LevelPattern levelPattern)
    {
        mLevelPattern = levelPattern;

        Context context = getContext();

        mHead.setText(context.getString(R.string.world_start_level_dialog_head, mLevelPattern.mLevel));

        StringBuilder conditionsBuilder = new StringBuilder();

        // The matrix size is passed twice to fill both sides of the square board, for example 6
        // and 6 for a size of 6.
        conditionsBuilder.append(context.getString(R.string.level_condition_matrix, mLevelPattern.mLevelMatrixSize, mLevelPattern.mLevelMatrixSize));
        conditionsBuilder.append("\n");
        conditionsBuilder.append(context.getString(R.string.level_condition_combos, mLevelPattern.getNumberOfCombos()));
        // Each optional limit adds its own line, so a level limited by both moves and time has
        // four lines: matrix, combos, moves, time.
        if(mLevelPattern.isMovesRestricted())
        {
            conditionsBuilder.append("\n");
            conditionsBuilder.append(context.getString(R.string.level_condition_moves, mLevelPattern.mMoves));
        }
        if(mLevelPattern.isSecondsRestricted())
        {
            conditionsBuilder.append("\n");
            conditionsBuilder.append(context.getString(R.string.level_condition_time, GlobalUIResources.formatTime(mLevelPattern.mSeconds)));
        }

        mConditions.setText(conditionsBuilder.toString());

        // Hides the picker rows that do not fit this level before the player can open the picker.
        mSelectBoosterDialog.prepareForLevelPattern(mLevelPattern);
        // Clears the booster slot and its label for the new showing.
        onBoosterTypeSelected(null);

        setVisibility(VISIBLE);
    }

    @Override
    public void closeDialog()
    {
        // The refund is made only when a booster was bought, matching the single charge made in
        // SelectBoosterDialog.onClick.
        if(mSelectedBooster != null)
        {
            // refund the crystals paid for the selected booster
            GlobalGameState.getInstance().addCrystals(Booster.CRYSTAL_COSTS);
        }
        super.closeDialog();
    }

    @Override
    public void onBoosterTypeSelected(Booster type)
    {
        mSelectedBooster = type;

        if(mSelectedBooster == null)
        {
            mSelectedBoosterButton.setImageResource(R.drawable.booster_empty);
            mSelectBooster.setText(R.string.world_start_level_dialog_text_select_booster);
        }
        else
        {
            switch(mSelectedBooster)
            {
                case MOVES: mSelectedBoosterButton.setImageResource(R.drawable.booster_moves); break;
                case TIME: mSelectedBoosterButton.setImageResource(R.drawable.booster_time); break;
                case REFILL: mSelectedBoosterButton.setImageResource(R.drawable.booster_refill); break;
                case BLOCKS: mSelectedBoosterButton.setImageResource(R.drawable.booster_blocks); break;
            }
            mSelectBooster.setText(R.string.world_start_level_dialog_text_select_booster_done);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.world_start_level_dialog_button_cancel:
                closeDialog();
                break;
            case R.id.world_start_level_dialog_button_start:
                // Hides the dialog directly instead of calling closeDialog, so no refund happens
                // and the paid booster goes into the level.
                setVisibility(INVISIBLE);
                mStartCallback.onStartConfirmed(mLevelPattern, mSelectedBooster);
                break;
            case R.id.world_start_level_dialog_image_selected_booster:
                // The picker opens only while no booster is selected, so at most one booster is
                // charged per showing and a chosen booster cannot be swapped.
                if(mSelectedBooster == null)
                {
                    mSelectBoosterDialog.setVisibility(VISIBLE);
                }
                break;
        }
    }
}
