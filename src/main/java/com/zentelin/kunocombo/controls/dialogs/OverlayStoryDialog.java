/*
 * Story overlay that shows one StoryDialog at a time as a speaker portrait with a line of text,
 * and moves it forward on each tap. initialize loads the story data and the text array once.
 * openDialog picks a dialog by index and shows the overlay only if that dialog still has steps
 * left at the current story progress. Each click advances the dialog and either refreshes the text
 * or passes this overlay to the dialog's finish operation.
 */
package com.zentelin.kunocombo.controls.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.game.StoryDialog;
import com.zentelin.kunocombo.game.StoryDialogLine;
import com.zentelin.kunocombo.global.AudioMixer;

import java.util.HashMap;

public class OverlayStoryDialog extends ConstraintLayout implements View.OnClickListener
{
    /**
     * Maps each speaker to its portrait drawable; only these three speakers have an entry.
     */
    private static final HashMap<StoryDialog.Speaker, Integer> SPEAKER_IMAGE_RESOURCE_IDS = new HashMap<>();

    static
    {
        SPEAKER_IMAGE_RESOURCE_IDS.put(StoryDialog.Speaker.PROFESSOR, R.drawable.person_professor);
        SPEAKER_IMAGE_RESOURCE_IDS.put(StoryDialog.Speaker.ASSISTANT, R.drawable.person_assistant);
        SPEAKER_IMAGE_RESOURCE_IDS.put(StoryDialog.Speaker.WIFE, R.drawable.person_wife);
    }

    private String[] mDialogText;
    private ImageView mImage;
    private TextView mText;

    private StoryDialog mStoryDialog;

    public OverlayStoryDialog(Context context)
    {
        super(context);
    }

    public OverlayStoryDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OverlayStoryDialog(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void initialize()
    {
        // Must run before openDialog, since StoryDialogLine.get and updateText rely on the loaded
        // lines and on the string array.
        StoryDialogLine.load();

        mDialogText = getResources().getStringArray(R.array.story_dialog);

        mStoryDialog = null;

        mImage = findViewById(R.id.overlay_story_image);
        mText = findViewById(R.id.overlay_story_text);

        this.setOnClickListener(this);
    }

    public void openDialog(@NonNull Integer index)
    {
        mStoryDialog = StoryDialogLine.get(index);
        // If the lookup returns null, the dialog is already finished, or it belongs to an earlier
        // progress state, the overlay keeps its current visibility.
        if (mStoryDialog != null && !mStoryDialog.isFinished() && !mStoryDialog.isBeforeCurrentStoryProgressState())
        {
            mImage.setImageResource(SPEAKER_IMAGE_RESOURCE_IDS.get(mStoryDialog.mSpeaker));
            updateText();

            this.setVisibility(VISIBLE);
        }
    }

    public void closeDialog()
    {
        this.setVisibility(GONE);
    }

    private void updateText()
    {
        // The dialog's current step supplies the index into the story_dialog string array.
        mText.setText(mDialogText[mStoryDialog.getStringResourceIndex()]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener is set on the overlay itself, so this case matches the overlay's own id
            // and a tap anywhere on it moves the dialog forward.
            case R.id.overlay_story:
                AudioMixer.getInstance().playClick();
                mStoryDialog.nextStep();
                if (mStoryDialog.isFinished())
                {
                    mStoryDialog.executeFinishOperation(this);
                }
                else
                {
                    updateText();
                }
                break;
        }
    }
}
