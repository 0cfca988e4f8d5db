/*
 * Checks the story dialog table built by StoryDialogLine.load: world and level keys never collide,
 * the dialogs cover the story_dialog string array in order with no gap, finishing a dialog raises
 * the story progress, and two finish operations top up crystals. Each test starts from new
 * singletons and a fresh load. Private state such as mLastStep and DIALOGS is read through
 * GameTest.getField.
 */
package com.zentelin.kunocombo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentelin.kunocombo.GameTest;
import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.controls.dialogs.OverlayStoryDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoryDialogTest {

    @Before
    public void newProcess() {
        GameTest.forgetSingletons();
        StoryDialogLine.load();
    }

    private static int last(StoryDialog dialog) {
        // The index in story_dialog of the dialog's last line; getStringResourceIndex gives its
        // first.
        return (int) GameTest.getField(StoryDialog.class, dialog, "mLastStep");
    }

    @Test
    public void worldAndLevelKeysStayApart() {
        HashSet<Integer> keys = new HashSet<>();
        // Four ids times six key forms give 24 keys; a set of that size means no two coincide,
        // across ids as well as across forms.
        for (int id : new int[] {1, 7, 162, 999}) {
            keys.add(StoryDialogLine.getKeyWorld(id));
            keys.add(StoryDialogLine.getKeyWorld(id, 1));
            keys.add(StoryDialogLine.getKeyWorld(id, 10));
            keys.add(StoryDialogLine.getKeyLevel(id, false, false));
            keys.add(StoryDialogLine.getKeyLevel(id, true, false));
            keys.add(StoryDialogLine.getKeyLevel(id, true, true));
        }
        assertEquals(24, keys.size());
    }

    @Test
    public void eachDialogsLinesLieInTheStoryAfterTheOnesBefore() {
        int lines = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.story_dialog).length;
        // DIALOGS is static, hence the null instance; its keys are not used here.
        Collection<StoryDialog> all = ((Map<Integer, StoryDialog>) GameTest.getField(StoryDialogLine.class, null, "DIALOGS")).values();
        List<StoryDialog> dialogs = new ArrayList<>(all);
        // Sorted by first line, the dialogs come in story order.
        dialogs.sort((a, b) -> a.getStringResourceIndex() - b.getStringResourceIndex());
        int previousLast = -1;
        for (StoryDialog dialog : dialogs) {
            assertEquals(previousLast + 1, dialog.getStringResourceIndex());
            assertTrue(last(dialog) >= dialog.getStringResourceIndex());
            previousLast = last(dialog);
        }
        // The last dialog must end on the array's last line, so every line belongs to some dialog.
        assertEquals(lines - 1, previousLast);
    }

    @Test
    public void aFinishedDialogIsHiddenByTheStoryProgress() {
        StoryDialog dialog = StoryDialogLine.get(StoryDialogLine.getKeyWorld(2));
        // At progress 10, world dialog 2 has not been seen yet.
        GlobalGameState.getInstance().updateStoryProgress(10);
        assertFalse(dialog.isBeforeCurrentStoryProgressState());
        // Three steps finish this dialog.
        dialog.nextStep();
        dialog.nextStep();
        dialog.nextStep();
        assertTrue(dialog.isFinished());
        // The finish operation raises the progress from 10 to 11, after which the dialog counts as
        // already seen.
        dialog.executeFinishOperation(new OverlayStoryDialog(RuntimeEnvironment.getApplication()));
        assertEquals(11, GlobalGameState.getInstance().getStoryProgress());
        assertTrue(dialog.isBeforeCurrentStoryProgressState());
    }

    @Test
    public void theLevelSevenLossAndWorldNineDialogsTopUpTooFewCrystals() {
        OverlayStoryDialog overlay = new OverlayStoryDialog(RuntimeEnvironment.getApplication());
        GlobalGameState state = GlobalGameState.getInstance();
        state.addCrystals(2);
        // From 2 crystals, the level 7 dialog built with (7, true, false) brings the count up to
        // 5.
        StoryDialogLine.get(StoryDialogLine.getKeyLevel(7, true, false)).executeFinishOperation(overlay);
        assertEquals(5, state.getCrystals());
        // At 5 crystals the world 9 dialog adds nothing.
        StoryDialogLine.get(StoryDialogLine.getKeyWorld(9)).executeFinishOperation(overlay);
        assertEquals(5, state.getCrystals());
        state.consumeCrystals(5);
        // From 0 crystals the world 9 dialog gives 3.
        StoryDialogLine.get(StoryDialogLine.getKeyWorld(9)).executeFinishOperation(overlay);
        assertEquals(3, state.getCrystals());
    }
}
