/*
 * Exercises Dialogs on a scene2d Stage inside GdxTestApp, where each show call adds a Dialog as
 * the stage's last actor and makes it the active popup. The helpers in Actors read a dialog's
 * labels and press a button by its text, and yes counts how often the given action ran. After a
 * close, the test lets the stage act before checking that the dialog has left it.
 */
package com.alvovia.game;

import com.alvovia.testutil.GdxTestApp;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.Test;


import static com.alvovia.testutil.Actors.click;
import static com.alvovia.testutil.Actors.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DialogsTest {

    @Test
    public void dialogsShowTheirTextsAndRunTheChosenButtonsAction() {
        GdxTestApp.run(() -> {
            Stage stage = new Stage();
            // A one-element array, so the lambdas can increment it.
            int[] yes = new int[1];
            Dialogs dialogs = new Dialogs(() -> stage, new BitmapFont());

            dialogs.showConfirm("Rate us", "If you like it", () -> yes[0]++, null, "Rate", "Cancel");
            Dialog dialog = (Dialog) stage.getActors().peek();
            assertSame(dialog, dialogs.getActivePopup());
            assertEquals("[Rate us, If you like it, Rate, Cancel]", texts(dialog).toString());

            // The cancel action is null, so nothing runs and the count stays 0. The active popup
            // is cleared at once, while the dialog leaves the stage only after settle.
            click(dialog, "Cancel");
            assertEquals(0, yes[0]);
            assertNull(dialogs.getActivePopup());
            settle(stage);
            assertFalse(stage.getActors().contains(dialog, true));

            dialogs.showConfirm("Rate us", "If you like it", () -> yes[0]++, null, "Rate", "Cancel");
            click((Dialog) stage.getActors().peek(), "Rate");
            assertEquals(1, yes[0]);

            dialogs.showMessage("Bad clicks", "Penalty", () -> yes[0]++, "OK");
            Dialog message = (Dialog) stage.getActors().peek();
            assertEquals("[Bad clicks, Penalty, OK]", texts(message).toString());
            // Closing the message directly does not run its OK action, so yes stays at 1.
            dialogs.getActivePopup().close();
            assertEquals(1, yes[0]);
            settle(stage);
            assertTrue(stage.getActors().isEmpty());
            stage.dispose();
        });
    }

    /**
     * Acts the stage five times with a one-second delta, so any hide action has finished before
     * the stage is inspected.
     */
    private static void settle(Stage stage) {
        for (int i = 0; i < 5; i++) {
            stage.act(1f);
        }
    }
}
