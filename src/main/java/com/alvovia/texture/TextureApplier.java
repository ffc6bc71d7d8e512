/*
 * Applies a loaded texture to a scene2d Image by wrapping it in a Sprite drawable. A null texture
 * leaves the image unchanged. Errors while building or setting the drawable are logged instead of
 * thrown. TextureLoader delivers the texture through postRunnable, so this runs on the render
 * thread.
 */
package com.alvovia.texture;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.alvovia.log.Logger;

public class TextureApplier implements TextureCallback {
    private Image image;

    public TextureApplier(Image image) {
        this.image = image;
    }

    @Override
    public void onTextureLoaded(Texture texture) {
        if (texture != null) {
            try {
                image.setDrawable(new SpriteDrawable(new Sprite(texture)));
            } catch (Exception e) {
                Logger.getInstance().error("TextureApplier cannot textureLoaded texture:" + texture + " e:" + e, e);
            }
        }
    }
}
