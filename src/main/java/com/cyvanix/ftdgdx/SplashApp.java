package com.cyvanix.ftdgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.b_2;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.j;

public class SplashApp  extends b_2{

    j batch;
    Texture texture;

    @Override
    public void a() {
        this.batch = new j();
        this.texture = new Texture("badlogic.jpg");
    }

    @Override
    public void b() {
        // Arguments are red, green, blue and alpha, so the color buffer below is cleared to opaque
        // red.
        Gdx.g.glClearColor(1, 0, 0, 1);
        // GL_COLOR_BUFFER_BIT
        Gdx.g.glClear(16384);

        this.batch.a();
        this.batch.a(this.texture, 0, 0);
        this.batch.b();
    }
}
