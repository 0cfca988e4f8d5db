/*
 * Settings dialog that ties two volume sliders and a privacy-policy checkbox to the GlobalOptions
 * singleton. openDialog copies the stored values into the widgets. The sliders send changes to the
 * AudioMixer while the user drags. closeDialog writes the widget values back to both the mixer and
 * GlobalOptions and then saves them. initialize must run before openDialog, because the widget
 * fields stay null until it looks them up.
 */
package com.zentelin.kunocombo.controls.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GlobalOptions;

public class OptionsDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
    private SeekBar mVolumeMusic;
    private SeekBar mVolumeEffects;
    private CheckBox mPrivacyPolicy;

    public OptionsDialog(Context context)
    {
        super(context);
    }

    public OptionsDialog(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OptionsDialog(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The checkbox gets no listener, so its state is only read when the dialog closes.
     */
    public void initialize()
    {
        mVolumeMusic = findViewById(R.id.menu_options_volume_music_value);
        mVolumeEffects = findViewById(R.id.menu_options_volume_effects_value);

        mPrivacyPolicy = findViewById(R.id.menu_options_privacy_policy_value);

        mVolumeMusic.setOnSeekBarChangeListener(this);
        mVolumeEffects.setOnSeekBarChangeListener(this);

        findViewById(R.id.menu_options_button_save).setOnClickListener(this);
    }

    @Override
    public void openDialog()
    {
        GlobalOptions globalOptions = GlobalOptions.getInstance();

        // setProgress calls the listener when the value changes, so loading the stored music
        // volume also applies it to the mixer.
        mVolumeMusic.setProgress(globalOptions.getVolumeMusic());
        mVolumeEffects.setProgress(globalOptions.getVolumeEffects());

        mPrivacyPolicy.setChecked(globalOptions.isPrivacyPolicyConfirmed());

        super.openDialog();
    }

    @Override
    public void closeDialog()
    {
        AudioMixer audioMixer = AudioMixer.getInstance();

        // Both volumes are set on the mixer again so that it matches exactly what is about to be
        // saved.
        audioMixer.setVolumeMusic(mVolumeMusic.getProgress());
        audioMixer.setVolumeEffects(mVolumeEffects.getProgress());

        GlobalOptions globalOptions = GlobalOptions.getInstance();

        globalOptions.setVolumeMusic(mVolumeMusic.getProgress());
        globalOptions.setVolumeEffects(mVolumeEffects.getProgress());

        globalOptions.setPrivacyPolicyConfirmed(mPrivacyPolicy.isChecked());

        globalOptions.saveData(getContext());

        super.closeDialog();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Music volume follows every slider step, so the change is heard live; the effects slider
        // is handled in onStopTrackingTouch instead.
        switch(seekBar.getId())
        {
            case R.id.menu_options_volume_music_value:
            {
                AudioMixer.getInstance().setVolumeMusic(progress);
                break;
            }
            default: break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar){ }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Effects volume is applied once, when the drag ends, and a drop sound then plays at the
        // new level as a sample.
        switch(seekBar.getId())
        {
            case R.id.menu_options_volume_effects_value:
            {
                AudioMixer audioMixer = AudioMixer.getInstance();

                audioMixer.setVolumeEffects(seekBar.getProgress());
                audioMixer.playDrop();
                break;
            }
            default: break;
        }
    }

    @Override
    public void onClick(View v) 
    {
        switch(v.getId())
        {
            case R.id.menu_options_button_save:
            {
                // Saving happens inside closeDialog, so this one button both stores the settings
                // and closes the dialog.
                closeDialog();
                break;
            }
            default: break;
        }
    }
}
