/*
 * Builds and shows modal libGDX dialogs. There is one shared set of styles, made when the first
 * dialog opens, and one dialog at most is open at a time. show() closes any open dialog, creates a
 * Box with a wrapped label and one button per text, and shows it on the stage. A button click
 * reaches Box.result, which clears active and runs that button's action. close() clears active and
 * hides the dialog without running any action.
 */
package com.alvovia.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.function.Supplier;

/**
 * Modal scene2d dialogs on the current screen's stage: a title, a text and one or two buttons.
 * A button closes the dialog and runs its Runnable (a null one just closes).
 */
public class Dialogs {
    /**
     * Colors are RGBA from 0 to 1: a light tan panel, and green buttons that turn darker while
     * pressed.
     */
    private static final Color PANEL = new Color(0.93f, 0.86f, 0.72f, 1f);
    private static final Color BUTTON_UP = new Color(0.25f, 0.55f, 0.25f, 1f);
    private static final Color BUTTON_DOWN = new Color(0.15f, 0.35f, 0.15f, 1f);

    private final Supplier<Stage> stage;
    private final Supplier<BitmapFont> fontSource;
    /**
     * Stays null until the first dialog opens, because createStyles asks fontSource only then.
     */
    private BitmapFont font;
    private Window.WindowStyle windowStyle;
    private Label.LabelStyle labelStyle;
    private TextButton.TextButtonStyle buttonStyle;
    /**
     * Only one dialog may be open at a time; getActivePopup reads this field and Box clears it.
     */
    private Box active;

    /**
     * @param stage gives the stage of the screen the dialogs open on
     */
    public Dialogs(Supplier<Stage> stage, BitmapFont font) {
        // Wraps the fixed font in a supplier so that both constructors share the lazy path.
        this(stage, () -> font);
    }

    /**
     * @param font gives the font when the first dialog opens (a launcher wires the dialogs before
     *             the game's fonts load)
     */
    public Dialogs(Supplier<Stage> stage, Supplier<BitmapFont> font) {
        this.stage = stage;
        this.fontSource = font;
    }

    public void showConfirm(String title, String msg, Runnable yes, Runnable no, String yesTxt, String noTxt) {
        // Texts and actions are matched by index, so button i runs action i. Here yes is the first
        // button and no is the second.
        show(title, msg, new String[] {yesTxt, noTxt}, new Runnable[] {yes, no});
    }

    public void showMessage(String title, String msg, Runnable ok, String okTxt) {
        show(title, msg, new String[] {okTxt}, new Runnable[] {ok});
    }

    /**
     * The dialog that is open, or null.
     */
    public Popup getActivePopup() {
        return active;
    }

    private void show(String title, String msg, String[] texts, Runnable[] actions) {
        // Opening a new dialog closes the one already open without running any of its actions.
        if (active != null) {
            active.close();
        }
        // Styles are built once, on the first show, so the font supplier is first called here and
        // not in the constructor.
        if (windowStyle == null) {
            createStyles();
        }
        // The stage is asked again for every dialog, so a dialog opens on whichever screen is
        // current.
        Stage target = stage.get();
        active = new Box(title == null ? "" : title);
        Label text = new Label(msg == null ? "" : msg, labelStyle);
        text.setWrap(true);
        // The label is 60% of the stage width. For example, an 800-wide stage gives a 480-wide
        // text, which wraps within that width.
        active.getContentTable().add(text).width(target.getWidth() * 0.6f).pad(20);
        // defaults apply to the cells added after them
        active.getButtonTable().defaults().pad(10).minWidth(120);
        for (int i = 0; i < texts.length; i++) {
            // Dialog.button links the button to its object, and libGDX passes that object to
            // result() on click.
            active.button(new TextButton(texts[i], buttonStyle), actions[i]);
        }
        // Shows the dialog centered on the target stage.
        active.show(target);
    }

    private void createStyles() {
        font = fontSource.get();
        // A single 1×1 white texture is tinted to draw every panel, dimming and button background.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        TextureRegionDrawable white = new TextureRegionDrawable(new Texture(pixmap));
        // The pixmap can be disposed because the Texture has already taken its pixels.
        pixmap.dispose();
        windowStyle = new Window.WindowStyle(font, Color.BLACK, white.tint(PANEL));
        // Covers the rest of the stage with 50% black behind the modal dialog.
        windowStyle.stageBackground = white.tint(new Color(0, 0, 0, 0.5f));
        labelStyle = new Label.LabelStyle(font, Color.BLACK);
        Drawable up = white.tint(BUTTON_UP);
        // The up drawable is also used for the checked state, so a button never looks toggled.
        buttonStyle = new TextButton.TextButtonStyle(up, white.tint(BUTTON_DOWN), up, font);
        buttonStyle.fontColor = Color.WHITE;
    }

    /**
     * An open dialog; a button's object is the Runnable it runs.
     */
    private class Box extends Dialog implements Popup {
        Box(String title) {
            super(title, windowStyle);
            setModal(true);
            getTitleTable().padTop(10).padLeft(20);
            // Makes room above the content for the title row: one line of the font plus 20.
            padTop(font.getLineHeight() + 20);
        }

        @Override
        protected void result(Object object) {
            // Clears active only if it still points to this dialog, so an older dialog closing
            // late does not clear a newer one.
            if (active == this) {
                active = null;
            }
            // A null action just closes the dialog, which libGDX hides after result() returns.
            if (object != null) {
                ((Runnable) object).run();
            }
        }

        @Override
        public void close() {
            // Same check as in result(), for the same reason.
            if (active == this) {
                active = null;
            }
            // hide() closes the dialog without going through result(), so none of its actions run.
            hide();
        }
    }
}
