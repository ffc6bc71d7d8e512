/*
 * Overlay of help texts that dims whatever lies beneath it and closes on any touch or on its close
 * button. The constructor fills six labels from host strings, applies the locale, adds the layout
 * and loads a small white texture. render draws one translucent rectangle with that texture before
 * the stage, using drawRect to build the four vertices by hand.
 */
package com.cyvanix.ftdgdx.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.GameConstants.GameEvent;
import com.alvovia.screen.StageScreen;
import com.alvovia.util.Dimens;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;

public class HelpScreen extends StageScreen<MainGame> {

	/**
	 * Shared by every drawRect call: 4 corners of 5 floats each (x, y, color, u, v); each call
	 * overwrites it.
	 */
	private static float[] vertices = new float[20];

	/**
	 * Black at 25% alpha; it is passed as both colors, so the dim has no gradient.
	 */
	private Color dimColor = new Color(0, 0, 0, 0.25f);
	
	private Widget layout;
	private ShapeRenderer renderer;
	private Texture whiteTexture;
	private com.badlogic.gdx.graphics.g2d.TextureRegion whiteRegion;

	public HelpScreen(MainGame host) {
		super("id_help_screen", host, true, true, false);
		
		layout = WidgetFactory.load("help_overlay", getHorizontalInset(), getVerticalInset());

		Widget closeButton = layout.getWidget("close_bttn");
        closeButton.makeClickable();
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onBack();
            }
        });
		
		layout.getLabel("about_progress_txt").setText(getGame().getHost().getString("help_about_progress"));
		layout.getLabel("about_power_txt").setText(getGame().getHost().getString("help_about_power"));
		layout.getLabel("about_todo_txt").setText(getGame().getHost().getString("help_about_todo"));
		
		layout.getLabel("about_zoom_txt").setText(getGame().getHost().getString("help_about_zoom"));
		layout.getLabel("about_hint_txt").setText(getGame().getHost().getString("help_about_hint"));
        layout.getLabel("about_skip_txt").setText(getGame().getHost().getString("help_about_skip"));
		
		host.getLocale().translate(layout);
		
		stage.addActor(layout.getActor());

		renderer = new ShapeRenderer();
		
		whiteTexture =  new Texture("data/white_square_10x10.png");
		// A 1×1 region at pixel (1,1) of the texture, so the quad samples one white pixel that the
		// vertex colors tint.
		whiteRegion =  new com.badlogic.gdx.graphics.g2d.TextureRegion(whiteTexture, 1, 1, 1, 1);
	}

	
    @Override
    public boolean onTouchDown(int x, int y, int pointer, int button) {
    	// Any touch closes the overlay, and returning true marks the event as handled.
    	onBack();
    	
    	return true;
    }
	
	@Override
	public void render() {
		// The dim rect starts half an inset before the origin and is two insets wider and taller;
		// with a horizontal inset of 40 it runs from x = -20 to Dimens.width + 60.
		batch.begin();

		// dims everything behind the overlay
		drawRect(batch, whiteRegion, -getHorizontalInset() / 2.0f, -getVerticalInset() / 2.0f,
				Dimens.width + getHorizontalInset() * 2, Dimens.height + getVerticalInset() * 2,
				dimColor, dimColor, true);
		
		batch.end();
		
		// The stage renders after the dim, so the help widgets sit on top of it.
		super.render();
	}
	
    /**
     * Each vertex takes x, y, the packed color, then two values from region. Corners go (x,y),
     * (x,y+h), (x+w,y+h), (x+w,y). When horizontal is true, color is on the left edge and color2 on the
     * right. When it is false, color is on top and color2 at the bottom.
     */
    public static void drawRect(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, com.badlogic.gdx.graphics.g2d.TextureRegion region, float x, float y, float width, float height, Color color, Color color2, boolean horizontal) {
        float colorBits = color.toFloatBits();
        float colorBits2 = color2.toFloatBits();
        vertices[0] = x;
        vertices[1] = y;
        vertices[2] = horizontal ? colorBits : colorBits2;
        vertices[3] = region.getU();
        vertices[4] = region.getV2();

        vertices[5] = x;
        vertices[6] = y + height;
        vertices[7] = colorBits;
        vertices[8] = region.getU();
        vertices[9] = region.getV();

        vertices[10] = x + width;
        vertices[11] = y + height;
        vertices[12] = horizontal ? colorBits2 : colorBits;
        vertices[13] = region.getU2();
        vertices[14] = region.getV();

        vertices[15] = x + width;
        vertices[16] = y;
        vertices[17] = colorBits2;
        vertices[18] = region.getU2();
        vertices[19] = region.getV2();
        // The whole array is passed: 20 floats make one quad.
        batch.draw(region.getTexture(), vertices, 0, vertices.length);
    }
	
	@Override
	public void onDispose() {
		super.onDispose();
		renderer.dispose();
		// The texture was created in the constructor, so this screen disposes it.
		whiteTexture.dispose();
	}

	@Override
	public void onBack() {
		Resources.playSound(GameEvent.CLICK_BUTTON);
		
		// Removes only this overlay and shows no other screen.
		game.getScreenManager().removeScreen(this);
	}

}
