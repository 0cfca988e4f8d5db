/*
 * Shows a combo win condition on screen as a group holding a pattern image and a progress text.
 * The constructor looks the three views up by id inside the given layout. initialize then hides
 * the group when there is no condition, or shows it with the image for its pattern and white text
 * before handing off to updateText, which is called again whenever the counter changes.
 */
package com.zentelin.kunocombo.game.level;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.global.GlobalUIResources;

/**
 * View which indicates the combo win condition
 */
public class ComboWinViewGroup {
    private final ViewGroup mGroup;
    private final ImageView mImage;
    private final TextView mText;

    public ComboWinViewGroup(ViewGroup layout, int group, int image, int text) {
        mGroup = layout.findViewById(group);
        mImage = layout.findViewById(image);
        mText = layout.findViewById(text);
    }

    public void initialize(ComboWinCondition winCondition) {
        if (winCondition != null) {
            mGroup.setVisibility(View.VISIBLE);

            // Patterns are matched by reference against the shared constants; a pattern matching
            // none of them leaves the image as it was.
            if (winCondition.getComboPattern() == ComboPattern.BLOCK) {
                mImage.setImageResource(R.drawable.combo_pattern_block);
            } else if (winCondition.getComboPattern() == ComboPattern.LINE) {
                mImage.setImageResource(R.drawable.combo_pattern_line);
            } else if (winCondition.getComboPattern() == ComboPattern.T_REGULAR) {
                mImage.setImageResource(R.drawable.combo_pattern_t_reg);
            } else if (winCondition.getComboPattern() == ComboPattern.Z_REGULAR) {
                mImage.setImageResource(R.drawable.combo_pattern_z_reg);
            } else if (winCondition.getComboPattern() == ComboPattern.Z_INVERTED) {
                mImage.setImageResource(R.drawable.combo_pattern_z_inv);
            } else if (winCondition.getComboPattern() == ComboPattern.L_REGULAR) {
                mImage.setImageResource(R.drawable.combo_pattern_l_reg);
            } else if (winCondition.getComboPattern() == ComboPattern.L_INVERTED) {
                mImage.setImageResource(R.drawable.combo_pattern_l_inv);
            }

            // The text colour is reset here because updateText only ever switches it to green or
            // orange and never back.
            mText.setTextColor(Color.WHITE);
            updateText(winCondition);
        } else {
            mGroup.setVisibility(View.GONE);
        }
    }

    public void updateText(ComboWinCondition winCondition) {
        // winCondition must not be null here, unlike in initialize.
        mText.setText(mGroup.getContext().getString(R.string.level_win_combo_text,
                                                             winCondition.getCounter(),
                                                             winCondition.getNumberOfCombos()));

        // Set text and image if the player reached or exceeded the required combos
        if (winCondition.getCounter() == winCondition.getNumberOfCombos()) {
            // Example: with 3 required, a counter of 3 shows green text with the check image, 4
            // shows orange with the warning image, and 2 keeps whatever colour and image were set
            // before.
            mText.setTextColor(GlobalUIResources.COLOR_GREEN_LIGHT);
            mImage.setImageResource(R.drawable.checked);
        } else if (winCondition.getCounter() > winCondition.getNumberOfCombos()) {
            mText.setTextColor(GlobalUIResources.COLOR_ORANGE);
            mImage.setImageResource(R.drawable.warning);
        }
    }
}
