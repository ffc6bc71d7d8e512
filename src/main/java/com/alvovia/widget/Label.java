/*
 * The text starts empty and changes only through setText, and this class stores the key without
 * ever displaying it.
 */
package com.alvovia.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;

/**
 * A text widget. Its actor is a scene2d Label; key is the string key the layout gives it (null for
 * a label whose text the code sets), which localization turns into text.
 */
public class Label extends Widget {

    private final String key;

    Label(String name, String key, LabelStyle style, int align, int left, int top, float width, float height) {
        // With no image or frames, setState does nothing here. The fully qualified name is needed
        // because this class is also called Label.
        super(name, new com.badlogic.gdx.scenes.scene2d.ui.Label("", style), null, null, left, top);
        this.key = key;
        textActor().setAlignment(align);
        // WidgetFactory.build sets the bounds afterwards, with the same width and height.
        textActor().setSize(width, height);
    }

    private com.badlogic.gdx.scenes.scene2d.ui.Label textActor() {
        return (com.badlogic.gdx.scenes.scene2d.ui.Label) getActor();
    }

    public String getKey() {
        return key;
    }

    public void setText(String text) {
        textActor().setText(text);
    }
}
