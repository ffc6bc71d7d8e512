/*
 * A minimal libGDX application that loads one image texture on create. On every frame it clears
 * the screen to red and draws that texture at the bottom-left origin with a sprite batch.
 */
package com.cyvanix.ftdgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class SplashApp  extends ApplicationAdapter{

    SpriteBatch batch;
    Texture texture;

    @Override
    public void create() {
        this.batch = new SpriteBatch();
        this.texture = new Texture("badlogic.jpg");
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(1, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        this.batch.begin();
        this.batch.draw(this.texture, 0, 0);
        this.batch.end();
    }
}
