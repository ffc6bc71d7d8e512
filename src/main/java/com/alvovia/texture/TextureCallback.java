/*
 * Receives a loaded texture, or null when none could be loaded.
 */
package com.alvovia.texture;

import com.badlogic.gdx.graphics.Texture;

public interface TextureCallback {
    void onTextureLoaded(Texture texture);
}
