/*
 * The Image is passed as both the actor and the frame target, so setState changes what this actor
 * itself draws.
 */
package com.alvovia.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** A widget without children whose actor is a scene2d Image showing its current frame. */
public class ImageWidget extends Widget {

    ImageWidget(String name, Image image, Drawable[] frames, int left, int top) {
        super(name, image, image, frames, left, top);
    }
}
