/*
 * Two static helpers for scene2d tests: one flattens an actor tree into its label texts, and the
 * other fires a change event on the dialog button whose text matches.
 */
package com.alvovia.testutil;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import java.util.ArrayList;
import java.util.List;

/** What a user reads in a scene2d tree, and pressing a dialog's button by its text (GL thread). */
public final class Actors {
    private Actors() {
    }

    /**
     * Walks the tree depth first in child order, so a dialog's title, body and button texts come
     * out in that order. TextButton texts are found because each button holds its Label as a
     * child.
     */
    public static List<String> texts(Actor actor) {
        List<String> texts = new ArrayList<String>();
        if (actor instanceof Label) {
            texts.add(((Label) actor).getText().toString());
        } else if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    public static void click(Dialog dialog, String text) {
        for (Actor button : dialog.getButtonTable().getChildren()) {
            // Every child of the button table is cast to TextButton. Each one whose text equals
            // the given text is fired, so two buttons with the same text would both fire.
            if (((TextButton) button).getText().toString().equals(text)) {
                button.fire(new ChangeListener.ChangeEvent());
            }
        }
    }
}
