/*
 * Builds and runs the main menu screen, whose root widget tree is loaded from the "menu_screen"
 * layout and populated with click listeners for play, info, share, rate, settings, ads, power,
 * download, new-version, back and language buttons. On show, a spinning lens reveals the hidden
 * buttons one by one, then slides the bottom HUD and the side buttons into place. The nested
 * slider and layout classes move widgets by stored distances or to stored positions, so each must
 * record its positions before the widgets are first moved. The update methods rebuild the promo
 * notice, download badge, new-version button and progress text from host data. They run from the
 * constructor, from onVersionLoaded, and partly from the refresh hooks onMovedToTop and
 * setInputEnabled.
 */
package com.cyvanix.ftdgdx.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.cyvanix.ftdgdx.GameConfig;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ads.Resettable;
import com.cyvanix.ftdgdx.levelpack.storage.GameData;
import com.cyvanix.ftdgdx.levelpack.storage.LevelSD;
import com.cyvanix.ftdgdx.GameConstants.GameEvent;
import com.alvovia.coins.RewardData;
import com.alvovia.coins.RewardService;
import com.alvovia.common.AdModels;
import com.alvovia.common.VersionListener;
import com.alvovia.common.ads.storage.v2.AdPartLoc;
import com.alvovia.common.storage.GameVersion;
import com.alvovia.common.storage.PromoMessage;
import com.alvovia.game.BaseGame;
import com.alvovia.lang.Languages.Language;
import com.alvovia.locale.LocaleProvider;
import com.alvovia.log.Logger;
import com.alvovia.screen.ScreenManager;
import com.alvovia.screen.StageScreen;
import com.alvovia.template.levelpack.storage.LevelPackSD;
import com.alvovia.widget.Label;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;
import com.alvovia.util.Dimens;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MenuScreen extends StageScreen<MainGame> implements VersionListener
{


	/**
	 * Static, so the count is shared by every menu instance and outlives any one screen; the power
	 * container's click listener increments it.
	 */
	public static int cheatClicks = 0;

	public static boolean isCheatUnlocked()
	{
		// Strictly greater than 25, so the 26th click is the first that makes this return true.
		return cheatClicks > 25;
	}

	private Widget root;
	Label messageLabel;
	private Random random;
	Label infoLabel;
	final Widget infoButton;
	final Widget shareButton;
	final Widget rateButton;
	final Widget settingsButton;
	final Widget adsButton;
	final Widget powerButton;
	final Widget downloadButton;
	final Widget newButton;
	Widget backButton;

	Widget powerContainer;
	Label powerLabel;
	LenseSpinner lense;
	SideSlider sideSlider;
	BottomHudSlider bottomHud;


	Widget languageButton, languagesGroup;
	private Widget languageList;
	LanguageLayout languageLayout;
	Color downloadColor, newColor;
	private ShapeRenderer renderer;

	/**
	 * Handed to buildLanguageButtons so that, after a language change, the promo notice is rebuilt
	 * with text for the new locale.
	 */
	public class RefreshListener implements Resettable
	{
		@Override
		public void reset()
		{
			updateNotice();
		}
	}

	/**
	 * Keeps a widget's starting y and a vertical offset computed by hideBelow; slideOut animates
	 * back by that same offset, so hideBelow must run first or the offset is zero and slideOut
	 * does not move the widget.
	 */
	public static class PanelSlider
	{

		/**
		 * Placeholder action that never finishes; it fills the sequence's end slot when no end
		 * action is given.
		 */
		Action noopAction;
		float height;
		Widget button;
		float originalY;
		float slideDistance;

		public PanelSlider(final Widget bttn, final float height)
		{
			this.button = bttn;
			this.height = height;
			noopAction = new Action()
			{

				@Override
				public boolean act(final float delta)
				{
					return false;
				}
			};

			// Read once here, so reset returns the widget to where it was when the slider was
			// built.
			this.originalY = bttn.getActor().getY();
		}

		public void hideBelow()
		{
			// Offset that puts the actor's y at Dimens.height + height/2, e.g. Dimens.height 800,
			// height 100, y 300 gives 550 and a new y of 850.
			slideDistance = Dimens.height + height/2f  - button.getActor().getY();
			button.getActor().clearActions();
			// Moves instantly; clearActions above stops any running slide so the jump is not
			// overwritten.
			button.getActor().moveBy(0, slideDistance);
			button.setVisible(false);
		}

		public void slideOut(Interpolation interp, float timing)
		{
			slideOut(noopAction, interp, timing);
		}

		public void slideOut()
		{
			slideOut(noopAction, Interpolation.bounceOut, 1f);
		}

		public void slideOut(Action endAction, Interpolation interp, float timing)
		{
			button.setVisible(true);
			// The move lasts timing * 0.5 seconds, so the default timing of 1 gives a half-second
			// bounce back to the starting y.
			button.getActor().addAction(Actions.sequence(
					Actions.moveBy(0, -slideDistance, timing * 0.5f, interp),
					endAction == null ? noopAction : endAction));
		}

		public void reset()
		{
			button.setVisible(true);
			button.getActor().clearActions();
			button.getActor().setY(originalY);
		}

	}

	/**
	 * Records the widget's y at construction; hide drops it by its own height and slideIn returns
	 * it to that recorded y with an absolute moveTo, so repeated hides followed by slideIn still
	 * end at the same place.
	 */
	public static class BottomHudSlider
	{

		Widget button;
		float originalY;
		Action noopAction;

		public BottomHudSlider(final Widget button)
		{
			this.button = button;
			this.originalY = button.getActor().getY();

			noopAction = new Action()
			{

				@Override
				public boolean act(final float delta)
				{
					return false;
				}
			};
		}

		public void hide()
		{
			// moving down
			button.setVisible(false);
			button.getActor().clearActions();
			// Relative to the current y, so calling hide twice in a row lowers the widget by two
			// heights; slideIn or show still restore it.
			button.getActor().setY(button.getActor().getY() - button.getActor().getHeight());
		}

		public void slideIn(Action endAction)
		{
			slideIn(endAction, Interpolation.swingOut, 1f);
		}

		public void slideIn(Action endAction, Interpolation interp, float timing)
		{
			// moving up
			button.setVisible(true);
			// The duration is timing * 0.5, so the menu's 1.2 becomes 0.6 seconds; the end action
			// runs only after the move completes.
			button.getActor().addAction(Actions.sequence(
					Actions.moveTo(button.getActor().getX(), originalY, timing * 0.5f, interp),
					endAction == null ? noopAction : endAction));
		}

		public void show()
		{
			button.setVisible(true);
			button.getActor().clearActions();
			button.getActor().setY(originalY);
		}
	}


	/**
	 * Moves a set of widgets horizontally off screen and back using per-widget distances; slideOut
	 * brings them on screen and slideIn sends them away again, both by relative moves.
	 */
	public static class SideSlider
	{

		Set<Widget> buttons;
		Map<Widget, Float> startX;
		float panelWidth;

		Map<Widget, Float> slideDistances;

		/**
		 * Only the call that starts a motion changes this value; finishing an animation does not,
		 * so 1 or 2 means the last motion requested, not that it is still running.
		 */
		int state;// 0-initial, 1-slideoutbusy, 2-slideinbusy, 3-onscreen, 4-hiddenoffscreen

		public int getState()
		{
			return state;
		}

		public SideSlider(float panelWidth)
		{
			this.panelWidth = panelWidth;
			this.state = 0;
			this.buttons = new HashSet<Widget>();
			startX = new HashMap<Widget, Float>();
			slideDistances = new HashMap<Widget, Float>();
		}

		public SideSlider(Widget leftButton, Widget rightButton, float panelWidth)
		{
			this(panelWidth);
			addButton(true, leftButton);
			addButton(false, rightButton);
		}

		public void addButton(boolean onLeft, Widget button)
		{
			buttons.add(button);
			// Stored before any move so resetPosition can snap back to the layout position.
			startX.put(button, button.getActor().getX());

			// Left buttons move left past x = 0 and right buttons move right past Dimens.width.
			// Example left: x 20, panelWidth 40, width 100 gives -(20+20)-100 = -140, landing the
			// actor at x -120. Example right: Dimens.width 480, x 400, panelWidth 40, width 80
			// gives 480-380+80 = 180, landing at x 580.
			float slideDistance = onLeft ? -(button.getActor().getX() + panelWidth/2.0f) - button.getActor().getWidth() :
					Dimens.width - (button.getActor().getX() - panelWidth/2.0f) + button.getActor().getWidth();
			slideDistances.put(button, slideDistance);
		}

		public void hideOffscreen()
		{
			state = 4;
			for (Widget button : buttons)
			{
				button.setVisible(false);
				button.getActor().clearActions();
				// Relative move by the stored distance, so this is meant to run once while the
				// buttons sit at their start x.
				button.getActor().moveBy( slideDistances.get(button), 0);
			}
		}

		public void slideOut(Interpolation interp, float speed)
		{
			slideOut(null, interp, speed);
		}

		public void slideOut()
		{
			slideOut(null, Interpolation.swingOut, 1f);
		}

		public void slideOut(Action endAction)
		{
			slideOut(endAction, Interpolation.swingOut, 1f);
		}

		/**
		 * Moves each button back by its stored distance over speed * 0.5 seconds, so the parameter
		 * scales duration rather than speed.
		 */
		public void slideOut(Action endAction, Interpolation interp, float speed)
		{
			state = 1;
			boolean first = true;
			for (Widget button : buttons)
			{
				button.setVisible(true);
				float slideDistance = slideDistances.get(button);
				// The end action is attached only to the first button the hash set yields; all
				// buttons share one duration, so it fires when the whole group arrives.
				if (endAction!=null && first)
				{
					button.getActor().addAction(Actions.sequence(
							Actions.moveBy(-slideDistance, 0, speed * 0.5f, interp),
							endAction));
					first = false;
				} else
				{
					button.getActor().addAction(
							Actions.moveBy(-slideDistance, 0, speed * 0.5f, interp));
				}
			}
		}

		public void slideIn()
		{
			slideIn(null, Interpolation.linear, 0.5f);
		}

		/**
		 * Relative moves away from the screen; each call should be matched by one slideOut,
		 * otherwise the buttons drift further by another full distance.
		 */
		public void slideIn(Action endAction, Interpolation interp, float speed)
		{
			state = 2;
			boolean first = true;
			for (Widget button : buttons)
			{
				button.setVisible(true);
				float slideDistance = slideDistances.get(button);
				if (endAction != null && first)
				{
					button.getActor().addAction(Actions.sequence(
							Actions.moveBy(slideDistance, 0, speed * 0.5f, interp),
							endAction));
					first = false;
				} else
				{
					button.getActor().addAction(
							Actions.moveBy(slideDistance, 0, speed * 0.5f, interp));
				}
			}
		}

		/**
		 * Snaps every button to its recorded start x and cancels any running motion, independent
		 * of the current state.
		 */
		public void resetPosition()
		{
			state = 3;
			for (Widget button : buttons)
			{
				button.setVisible(true);
				button.getActor().clearActions();
				button.getActor().setX(startX.get(button));
			}
		}

	}


	/**
	 * Keeps, for each language button, the position read from the layout when added and a target
	 * position; snapToTarget and animateToTarget collapse the buttons onto their target,
	 * animateToStart fans them back out.
	 */
	public static class LanguageLayout
	{

		Set<Widget> buttons;
		Map<Widget, Vector2> startPositions;
		Map<Widget, Vector2> targetPositions;
		float offset;

		public LanguageLayout(float offsetX)
		{
			this.offset = offsetX;
			this.buttons = new HashSet<Widget>();
			this.startPositions = new HashMap<Widget, Vector2>();
			this.targetPositions = new HashMap<Widget, Vector2>();
		}

		public void addButton(Widget bttn, Vector2 targetPos)
		{
			buttons.add(bttn);
			// Captures the button's current position, so buttons must be added before snapToTarget
			// moves them.
			startPositions.put(bttn, new Vector2(bttn.getActor().getX(), bttn.getActor().getY()));
			// buildLanguageButtons passes the same Vector2 for every button, so all of them
			// collapse onto a single point.
			targetPositions.put(bttn, targetPos);
		}

		public void snapToTarget()
		{
			for (Widget button : buttons)
			{
				button.getActor().clearActions();
				button.getActor().setPosition(targetPositions.get(button).x, targetPositions.get(button).y);
			}
		}

		public void animateToStart()
		{
			animateToStart(null, Interpolation.linear, 0.5f);
		}

		/**
		 * Absolute moves over speed * 0.5 seconds; visibility is switched on so the buttons are
		 * seen while they travel.
		 */
		public void animateToStart(Action endAction, Interpolation interp, float speed)
		{
			boolean first = true;
			Vector2 startPos;
			for (Widget button : buttons)
			{
				button.setVisible(true);
				startPos = startPositions.get(button);
				if (endAction!=null && first)
				{
					button.getActor().addAction(Actions.sequence(
							Actions.moveTo(startPos.x, startPos.y, speed*0.5f, interp),
							endAction));
					first = false;
				} else
				{
					button.getActor().addAction(
							Actions.moveTo(startPos.x, startPos.y, speed*0.5f, interp));
				}
			}
		}

		public void animateToTarget(Action endAction)
		{
			animateToTarget(endAction, Interpolation.linear, 0.5f);
		}

		/**
		 * Moves the buttons onto their targets; the end action rides on the first button, and
		 * hideLanguages uses it to hide the list once the collapse ends.
		 */
		public void animateToTarget(Action endAction, Interpolation interp, float speed)
		{
			boolean first = true;
			Vector2 targetPos;
			for (Widget button : buttons)
			{
				button.setVisible(true);
				targetPos = targetPositions.get(button);
				if (endAction!=null && first)
				{
					button.getActor().addAction(Actions.sequence(
							Actions.moveTo(targetPos.x, targetPos.y, speed*0.5f, interp),
							endAction));
					first = false;
				} else
				{
					button.getActor().addAction(
							Actions.moveTo(targetPos.x, targetPos.y, speed*0.5f, interp));
				}
			}
		}

	}

	/**
	 * Inner class because its spin action reaches the menu's buttons, bottomHud, sideSlider and
	 * game.
	 */
	public class LenseSpinner
	{
		public void startSpin()
		{

			// Each step rotates 360 / 12 = 30 degrees over 0.72 / 12 = 0.06 seconds, then runs
			// spinAction; forever restarts the sequence, giving twelve steps and one full turn in
			// 0.72 seconds.
			lenseButton.getActor().addAction(Actions.forever(
					Actions.sequence(
							Actions.rotateBy(
									totalAngle / frameCount,
									spinRate / frameCount),
							spinAction)

					)
			);

		}

		/**
		 * Counts completed steps; the constructor does not reset it and nothing else here does
		 * either.
		 */
		float spinCount = 0;
		float spinRate = 0.72f;
		final int frameCount = 12;
		float totalAngle = 360f;
		Action spinAction;
		Widget lenseButton;

		public LenseSpinner(Widget lenseButton)
		{

			// Runs after each 30-degree step and returns true so the forever loop continues; at
			// counts 3 to 8, 10 and 11 it reveals one hidden menu button each.
			spinAction = new Action()
			{

				@Override
				public boolean act(final float d)
				{
					boolean result = true;

					spinCount++;
					// On the twelfth step the lens has made a full turn: rotation is set back to 0
					// and clearActions ends the forever loop, then the HUD and side buttons move
					// in.
					if (spinCount == frameCount)
					{
						lenseButton.getActor().setRotation(0);
						lenseButton.getActor().clearActions();

						bottomHud.slideIn(new Action()
						{

							@Override
							public boolean act(final float d)
							{
								// Called only after the bottom HUD has finished sliding up.
								game.stopAll();
								return true;
							}
						}, Interpolation.swingOut, 1.2f);

						sideSlider.slideOut(new Action()
						{

							@Override
							public boolean act(final float d)
							{
								// A short pulse: scale up by 0.12 over 0.2 s, then down by the
								// same amount, so the lens ends at its starting scale.
								lenseButton.getActor().addAction(Actions.sequence(
										Actions.scaleBy(0.12f, 0.12f, 0.2f, Interpolation.exp5Out),
										Actions.scaleBy(-0.12f, -0.12f, 0.2f, Interpolation.exp5In)));
								return true;
							}
						}, Interpolation.swingOut, 1.2f);
						result = false;

					} else if (spinCount == 3)
					{
						infoButton.setVisible(true);
					} else if (spinCount == 4)
					{
						shareButton.setVisible(true);
					} else if (spinCount == 5)
					{
						rateButton.setVisible(true);
					} else if (spinCount == 6)
					{
						settingsButton.setVisible(true);
					} else if (spinCount == 7)
					{
						adsButton.setVisible(true);
					} else if (spinCount == 8)
					{
						powerButton.setVisible(true);
					} else if (spinCount == 10)
					{
						downloadButton.setVisible(true);
					} else if (spinCount == 11)
					{
						newButton.setVisible(true);
					}

					return result;

				}
			};

			this.lenseButton = lenseButton;
			Actor actor = lenseButton.getActor();
			Widget bttn = lenseButton.getWidget("play_bttn");
			// The rotation origin is the center of the play button inside the lens widget;
			// subtracting from the widget height turns the top-based offset into the bottom-based
			// one the actor origin uses.
			float originX = bttn.getLeft() + bttn.getWidth() / 2;
			int rootHeight = lenseButton.getHeight();
			int originY = rootHeight - (bttn.getTop() + bttn.getHeight() / 2);
			actor.setOrigin(originX, originY);

		}

	}

	public BaseGame getBaseGame()
	{
		return this.getGame();
	}

	public MenuScreen(final MainGame game)
	{
		super("id_menu_screen", game, true, true, false);
		Logger.getInstance().log("MenuScreen: ");
		// The layout is loaded with the screen insets, and everything below looks up child widgets
		// by their layout names in this tree.
		root = WidgetFactory.load("menu_screen", getHorizontalInset(), getVerticalInset());
		messageLabel = root.getLabel("mm_message_txt");
		messageLabel.setVisible(false);
		random = new Random(System.currentTimeMillis());
		// Paired with removeVersionListener in onDispose so the host stops calling back into a
		// disposed screen.
		game.getHost().addVersionListener(this);

		powerContainer = root.getWidget("power_container");
		powerLabel = powerContainer.getLabel("mm_power_txt");
		backButton = root.getWidget("back_bttn");
		backButton.makeClickable();
		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onBack();
			}
		});

		// Brought to the front so these two are drawn above the rest of the root and receive
		// clicks first.
		powerContainer.getActor().toFront();
		backButton.getActor().toFront();

		powerContainer.makeClickable();
		powerContainer.addListener(new ChangeListener()
		{
			public void changed(final ChangeEvent event, final Actor actor)
			{
				Logger.getInstance().log("___cheat_click_count:" + cheatClicks);
				cheatClicks++;
			}
		});
		Widget play_bttn = root.getWidget("play_bttn");

		play_bttn.makeClickable();
		play_bttn.addListener(new ChangeListener()
		{
			@Override
			public void changed(final ChangeEvent event, final Actor actor)
			{
				Resources.playSound(GameEvent.CLICK_BUTTON);
				game.getScreenManager().showScreen(
						new LevelsScreen(game), ScreenManager.ScreenLayer.REGULAR, ScreenManager.TransitionType.TRANSITION_LEFT);
			}
		});

		infoLabel = play_bttn.getLabel("info_txt");

		infoButton = root.getWidget("info_bttn");
		shareButton = root.getWidget("share_bttn");
		rateButton = root.getWidget("rate_bttn");
		settingsButton = root.getWidget("settings_bttn");
		adsButton = root.getWidget("ads_bttn");
		powerButton = root.getWidget("power_bttn");
		downloadButton = root.getWidget("download_bttn");
		newButton = root.getWidget("new_bttn");
		// The actor's own color objects; the update methods later change only their alpha, so the
		// r, g, b read back stay the same on every call.
		downloadColor = downloadButton.getActor().getColor();
		newColor = newButton.getActor().getColor();

		infoButton.makeClickable();
		shareButton.makeClickable();
		rateButton.makeClickable();
		settingsButton.makeClickable();
		adsButton.makeClickable();
		powerButton.makeClickable();

		infoButton.addListener(new ChangeListener()
		{
			@Override
			public void changed(final ChangeEvent event, final Actor actor)
			{
				Resources.playSound(GameEvent.CLICK_BUTTON);
				getGame().getHost().getDialogs().showConfirm(
						localize("cc_license_dlg_title"),
						localize("cc_license_dlg_message"),
						new Runnable() {

							@Override
							public void run() {
								getGame().getPrefs().openUrl("http://creativecommons.org/licenses/by-sa/4.0/");
							}
						},
						null, localize("yes"), localize("no"));


			}
		});

		shareButton
				.addListener(
						new ChangeListener()
						{
							@Override
							public void changed(final ChangeEvent event, final Actor actor)
							{
								Resources.playSound(GameEvent.CLICK_BUTTON);
								getGame().getPrefs().share( localize("tell"), localize("share_play_game")+"\n"+getGame().getPrefs().getStoreLink());
							}
						});
		rateButton.addListener(new ChangeListener()
		{
			@Override
			public void changed(final ChangeEvent event, final Actor actor)
			{
				Resources.playSound(GameEvent.CLICK_BUTTON);
				getGame().showRateDialog(false);
			}
		});
		settingsButton
				.addListener(
						new ChangeListener()
						{
							@Override
							public void changed(final ChangeEvent event, final Actor actor)
							{
								Resources.playSound(GameEvent.CLICK_BUTTON);
								game.getScreenManager().pushScreen(new SettingsScreen(game), ScreenManager.ScreenLayer.OVERLAY, true);
							}
						});

		adsButton.addListener(new ChangeListener()
		{
			@Override
			public void changed(final ChangeEvent event, final Actor actor)
			{
				Resources.playSound(GameEvent.CLICK_BUTTON);
				game.getScreenManager().pushScreen(new AdsOffScreen(game), ScreenManager.ScreenLayer.OVERLAY, true);
			}
		});

		powerButton.addListener( new ChangeListener()
		{
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				Resources.playSound(GameEvent.CLICK_BUTTON);
				getGame().getHost().showPromo();

			}
		});


		// Hidden until the lens spin reveals them one by one in onShow.
		infoButton.setVisible(false);
		shareButton.setVisible(false);
		rateButton.setVisible(false);
		settingsButton.setVisible(false);
		adsButton.setVisible(false);
		powerButton.setVisible(false);

		downloadButton.setVisible(false);
		newButton.setVisible(false);



		lense = new LenseSpinner(root.getWidget("lense"));
		// Built before hide so the recorded y is the visible layout position that slideIn returns
		// to.
		bottomHud = new BottomHudSlider(root.getWidget("bottom_hud_bg"));
		bottomHud.hide();

		// The back button goes on the left and the "power" widget on the right; their start x
		// values are recorded before hideOffscreen moves them away.
		sideSlider = new SideSlider(root.getWidget("back_bttn"), root.getWidget("power"), getHorizontalInset());
		sideSlider.hideOffscreen();

		renderer = new ShapeRenderer();

		stage.addActor(root.getActor());

		languagesGroup = root.getWidget("languages");
		languageButton = languagesGroup.getWidget("mm_language");
		Widget current_language = languageButton.getWidget("loc_current_language");
		languageList = languagesGroup.getWidget("langs");
		languageButton.makeClickable();
		languageButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Resources.playSound(GameEvent.CLICK_BUTTON);
				languageButton.setVisible(false);
				languageList.setVisible(true);

				// the list closes itself after this many frames
				delayFrames = 4 * 60;
				languageLayout.animateToStart();


				Vector2 startPoint = new Vector2(0, 0);
				// The list's two opposite corners, converted to stage coordinates below so they
				// can be compared with the side buttons' positions.
				Vector2 endPoint = new Vector2(languageList.getActor().getWidth(), languageList.getActor().getHeight());
				languageList.getActor().localToStageCoordinates(startPoint);
				languageList.getActor().localToStageCoordinates(endPoint);

				// move the side buttons away when the list overlaps them (stage coordinates)
				float backX = backButton.getActor().localToStageCoordinates(new Vector2()).x;
				float powerX = powerContainer.getActor().localToStageCoordinates(new Vector2()).x;
				// The list fits only if it starts right of the back button plus a fifth of its
				// width and ends left of the power container minus a tenth of its width. Example:
				// back x 10, width 100 gives 130; power x 450, width 100 gives 440; a list from
				// 150 to 400 fits, one from 120 does not.
				if (!(backX + backButton.getActor().getWidth()*1.2f < startPoint.x &&
						powerX - powerContainer.getActor().getWidth()*0.1f > endPoint.x))
				{
					sideSlider.slideIn();
				}

			}
		});

		// The current-language marker's position inside the language button is converted to stage
		// coordinates and then into the list's own coordinates, giving the point the language
		// buttons collapse onto.
		Vector2 startPos = new Vector2(current_language.getActor().getX(), current_language.getActor().getY());
		languageButton.getActor().localToStageCoordinates(startPos);
		languageList.getActor().stageToLocalCoordinates(startPos);

		languageLayout = new LanguageLayout(getHorizontalInset());
		// The click callback refreshes the pointer marks and collapses the list after
		// buildLanguageButtons has handled any locale change.
		buildLanguageButtons(game, root, languageList, new RefreshListener(), new Runnable()
		{
			@Override
			public void run() {
				selectLanguageButton(languageList, getGame().getLocale().getLocale(LocaleProvider.ContentType.COMMON));
				hideLanguages();
			}
		}, languageLayout, startPos);

		languageList.setVisible(false);
		// Runs after buildLanguageButtons has recorded every start position, so the list is
		// collapsed onto the marker while hidden.
		languageLayout.snapToTarget();
		selectLanguageButton(languageList, getGame().getLocale().getLocale(LocaleProvider.ContentType.COMMON));

		game.refresh();
		updatePower();
		updateNotice();

		updateProgress();
		updateDownload();

		updateNewButton();



		game.getLocale().translate(root);

		// Called last, after every widget is built and translated.
		game.onStop();
	}

	public MainGame getGame()
	{
		return game;
	}

	public void updatePower()
	{
		// Converted to text by concatenating with an empty string.
		powerLabel.setText("" + getGame().getHost().getPowerCount());
	}

	public String localize(String key)
	{
		return getGame().getLocale().get(key);
	}

	@Override
	public void onShow()
	{
		super.onShow();
		// Starts the reveal sequence that shows the hidden buttons and moves the HUD and side
		// buttons in.
		lense.startSpin();
		if ( getGame().getHost().getActivePopup() != null)
		{
			getGame().getHost().getActivePopup().close();
		}
		getGame().getHost().setGameActive(false);
	}

	@Override
	public void onBack()
	{
		Resources.playSound(GameEvent.CLICK_BUTTON);
		// Only the confirm choice has an action, a call to the game's onFocus; the second choice
		// passes null.
		game.getHost().getDialogs().showConfirm(localize("exit_game_dlg_title"),
				localize("exit_game_dlg_body"), new Runnable()
				{
					@Override
					public void run()
					{
						game.onFocus();
					}
				},
				null, localize("yes"), localize("no"));

	}

	@Override
	public void onMovedToTop()
	{
		super.onMovedToTop();
		game.refresh();
		updatePower();
		updateNotice();
		// Re-marks the current language in case it was changed on another screen.
		selectLanguageButton(languageList, getGame().getLocale().getLocale(LocaleProvider.ContentType.COMMON));


		game.stopAll();
		game.getLocale().translate(root);
	}

	@Override
	public void setInputEnabled(final boolean switchOn)
	{
		super.setInputEnabled(switchOn);
		// Data refresh and translation happen only when input is turned on; the game-active flag
		// and the ad reload run in both cases.
		if (switchOn)
		{
			game.refresh();
			updatePower();
			updateNotice();

			game.stopAll();
			game.getLocale().translate(root);
		}
		getGame().getHost().setGameActive(false);
		getGame().getAdManager().reload();
	}

	@Override
	public void onDispose()
	{
		super.onDispose();
		// The ShapeRenderer was created in the constructor and is owned by this screen, so it is
		// disposed here.
		renderer.dispose();
		game.getHost().removeVersionListener(this);
		if (getGame().getHost().getActivePopup() != null)
		{
			getGame().getHost().getActivePopup().close();
		}
	}


	public static void buildLanguageButtons(final MainGame game, final Widget root, final Widget languageList, final Resettable refreshListener, final Runnable onLangButtonClicked, final LanguageLayout languageLayout, final Vector2 startPos)
	{
		// Each locale index maps to a button named "lang_" plus index + 1, so index 0 is "lang_1";
		// every listed locale needs such a button in the list.
		for (final Map.Entry<Language, Integer> entry : Resources.getInstance().getLocaleIndex().entrySet())
		{
			String langButtonStyle = "lang_" + (entry.getValue()+1);
			Widget langBttn = languageList.getWidget(langButtonStyle);
			if (languageLayout!=null)
				languageLayout.addButton(langBttn, startPos);

			langBttn.makeClickable();
			langBttn.addListener(new ChangeListener()
			{
				@Override
				public void changed(ChangeEvent event, Actor actor)
				{
					// Choosing the language already in use skips the reload; the callback below
					// still runs, so the list still collapses.
					if (game.getLocale().getLocale(LocaleProvider.ContentType.COMMON) != entry.getKey())
					{
						Logger.getInstance().log("MenuScreen: new locale: " + entry.getKey());
						Resources.playSound(GameEvent.CLICK_BUTTON);
						game.getLocale().setLocale(entry.getKey());
						// Text strings are reloaded for the TEXT content type, which may resolve
						// to a different locale than the COMMON one just set.
						Resources.getInstance().loadStringResources(game.getLocale().getLocale(LocaleProvider.ContentType.TEXT));
						game.getLocale().translate(root);
						if (refreshListener != null)
							refreshListener.reset();
					}

					if (onLangButtonClicked!=null)
					{
						onLangButtonClicked.run();
					}
				}
			});
		}
	}

	/**
	 * Sets each language button's state to its locale index and shows its pointer only for the
	 * current language; buttons without a pointer are left unchanged.
	 */
	public static void selectLanguageButton(final Widget languageList, final Language curLang)
	{
		for (final Map.Entry<Language, Integer> entry : Resources.getInstance().getLocaleIndex().entrySet())
		{
			int locIndex = entry.getValue();
			String langButtonStyle = "lang_" + (locIndex + 1);
			Widget langBttn = languageList.getWidget(langButtonStyle);
			langBttn.setState(locIndex);
			Widget pointer = langBttn.getWidget("lang_pointer");
			if (pointer!=null)
			{
				pointer.setVisible(false);
				if (curLang == entry.getKey())
				{
					pointer.setVisible(true);
				}
			}
		}
	}



	@Override
	public void onVersionLoaded()
	{
		Logger.getInstance().log("MenuScreen: versionLoaded");
		// The notice, progress, download badge and new-version button all read data that arrives
		// with the version.
		updateNotice();

		updateProgress();
		updateDownload();
		updateNewButton();
	}


	protected void updateNotice()
	{
		// Resets the label and removes earlier listeners first, so repeated calls do not stack
		// click handlers or leave an old link active.
		messageLabel.setVisible(false);
		messageLabel.clearClickable();
		messageLabel.getActor().getListeners().clear();

		GameVersion<GameData> gameVersion = game.getHost().getVersion();
		if (gameVersion != null)
		{
			// Uses the PROMO locale, falling back to the provider's PROMO default, for filtering
			// the messages.
			Language promoLocale = game.getLocale().getLocaleOrDefault(LocaleProvider.ContentType.PROMO, game.getLocale().getLocaleProvider().getDefaultLocale(LocaleProvider.ContentType.PROMO));
			final PromoMessage message = pickPromoMessage( gameVersion.getPromoMessages(), AdModels.AdFetchMode.DEVIDE, promoLocale);

			if (message != null)
			{

				messageLabel.setVisible(true);

				Map<Language, String> textMap = message.getText();
				if (textMap != null)
				{
					try
					{
						// A text map that cannot be resolved is logged, and the label stays
						// visible with whatever text it had.
						messageLabel.setText(game.getLocale().pickText(textMap));
					}
					catch (Exception e)
					{
						Logger.getInstance()
								.error("MenuScreen: manageNotice bad text:" + textMap	+ " e:" + e, e);
					}
				}
				final String link = message.getLink();
				// A link takes priority; a package id is used only when there is no link.
				if (link != null)
				{
					messageLabel.makeClickable();
					messageLabel.addListener(new ChangeListener()
					{
						@Override
						public void changed(final ChangeEvent event, final Actor actor)
						{
							try
							{
								game.getPrefs().openUrl(link);
							}
							catch (Exception e)
							{
								Logger.getInstance()
										.error("MenuScreen: manageNotice bad link:"	+ link + " e:" + e, e);

							}
						}
					});
				} else if (message.getPackageId() != null)
				{
					messageLabel.makeClickable();
					messageLabel.addListener(new ChangeListener()
					{
						@Override
						public void changed(final ChangeEvent event, final Actor actor)
						{
							try
							{
								if (message.getPackageId() != null)
								{
									// Offering the reward and opening the package sit in separate
									// try blocks, so a failure in the first still lets the package
									// open.
									getGame().getCoinsManager().offerReward( message.getPackageId(), 0, null, AdModels.AdPlacement.MAIN_MENU_NOTICE.getLocation(), RewardService.RewardType.NOTHING);
								}
							}
							catch (Exception e)
							{
								Logger.getInstance()
										.error("MenuScreen: manageNotice bad packageId:" + message.getPackageId() + " e:" + e, e);
							}

							try
							{
								game.getPrefs().openPackage( message.getPackageId());
							}
							catch (Exception e)
							{
								Logger.getInstance()
										.error("MenuScreen: manageNotice bad packageId:" + message.getPackageId() + " e:" + e, e);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Weighted random choice: returns null for a null list or when all weights are zero. Example:
	 * weights 30, 0, 10 give a total of 40; a draw of 0 to 29 picks the first, 30 to 39 the third,
	 * and a zero weight is never picked. Both loops call promoWeight, so the weights must be the
	 * same in both passes or the bands shift.
	 */
	private PromoMessage pickPromoMessage(final List<PromoMessage> promoMessages, final AdModels.AdFetchMode fetchMode, final Language locale)
	{
		PromoMessage result = null;

		if (promoMessages == null)
		{
			return null;
		}
		// calc total weight
		int totalWeight = 0;
		for (PromoMessage message : promoMessages)
		{
			totalWeight += promoWeight(message, fetchMode, locale);
		}

		// get one message with respect to weights
		if (totalWeight > 0)
		{
			// Produces a value in 0 to totalWeight - 1, which the loop below maps to a message by
			// running sums.
			int selectedWeight = Math.abs(random.nextInt()) % totalWeight;
			int curWeight = 0;
			for (PromoMessage message : promoMessages)
			{
				curWeight += promoWeight(message, fetchMode, locale);
				if (selectedWeight < curWeight)
				{
					result = message;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns 0 for messages filtered out by locale or for packages already installed. A promo
	 * that isNewPromo reports as not new is scaled by the fetch mode: SKIP gives 0, USE_AS_IS the
	 * full weight, and DEVIDE or any other mode weight / 6 in integer division, e.g. 20 becomes 3
	 * and 5 becomes 0. Every other case gets the full weight.
	 */
	private int promoWeight(final PromoMessage promoMessage, final AdModels.AdFetchMode fetchMode, final Language curLocale)
	{
		if (promoMessage == null)
			return 0;
		// checking locs
		AdPartLoc loc = promoMessage.getLoc();
		if (loc != null)
		{
			try
			{

				// An "in" list lets the message through only for listed locale codes; an "out"
				// list blocks listed codes; codes are compared in lower case. An exception here is
				// logged and the message falls through unfiltered.
				if (loc.getLocType().equalsIgnoreCase("in"))
				{
					if (!loc.getLocs().contains((curLocale).getCode().toLowerCase()))
						return 0;
				} else if (loc.getLocType().equalsIgnoreCase("out"))
				{
					if (loc.getLocs().contains((curLocale).getCode().toLowerCase()))
						return 0;
				}
			}
			catch (Exception e)
			{
				Logger.getInstance().warn("MenuScreen: while getWeight promoMessage:"
						+ promoMessage + "locale:" + curLocale + " e:" + e);
			}
		}

		String packageId = promoMessage.getPackageId();
		if (packageId != null && !packageId.isEmpty())
		{
			// if package already installed then message is useless
			if (getGame().getHost().isPackageInstalled(packageId))
				return 0;

			try
			{
				if (!game.getCoinsManager().isNewPromo( packageId))
				{
					switch (fetchMode)
					{
						case SKIP:
							return 0;
						case USE_AS_IS:
							return promoMessage.getWeight();
						case DEVIDE:
							return promoMessage.getWeight() / 6;
						default:
							return promoMessage.getWeight() / 6;
					}
				}
			}
			catch (Exception e)
			{
				Logger.getInstance().warn("MenuScreen: getWeight promoMessage:"
						+ promoMessage + " e:" + e);
			}
		}

		return promoMessage.getWeight();
	}


	@Override
	public boolean keyTyped(final char character) {
		boolean result = true;
		// Off desktop the key is reported as not handled.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop)
			return false;

		// On desktop, this one character marks the first waiting reward package as installed,
		// taken in the map's iteration order, then refreshes the power count.
		if (character == 105)
		{
			Map<String, RewardData.RewardAppData> waiting = game.getCoinsManager().getRewardData().getWaiting();
			if (!waiting.isEmpty())
			{
				game.getScene().markInstalled(waiting.keySet().iterator().next());
				updatePower();
			}
		}

		Logger.getInstance().log("MenuScreen: keyTypedImpl keycode:" + character);
		return result;
	}

	/**
	 * Frames left before the language list collapses; 0 means no countdown is running.
	 */
	int delayFrames;


	@Override
	public void onAct(final float delta)
	{
		super.onAct(delta);

		if (delayFrames > 0)
		{
			delayFrames--;
			// Fires once, on the frame the counter reaches zero; later frames skip the block
			// because the counter is no longer positive.
			if (delayFrames <= 0)
			{
				hideLanguages();
			}

		}

	}

	private void hideLanguages()
	{
		// Cleared first so a hide triggered by a click also cancels a pending timed hide.
		delayFrames = 0;

		languageLayout.animateToTarget( new Action()
		{

			@Override
			public boolean act(final float delta)
			{

				// The list is hidden and the language button shown only after the collapse
				// animation ends.
				languageButton.setVisible(true);
				languageList.setVisible(false);

				return true;
			}
		});

		// State 2 means the side buttons were last sent away by the language click, so they are
		// brought back; other states are left alone.
		if (sideSlider.getState() == 2)
		{
			sideSlider.slideOut();
		}

	}

	@Override
	public void render()
	{

		// Drawn before the stage so the menu widgets render over the background.
		GameScreen.drawBackground(renderer, stage, getHorizontalInset());

		super.render();

	}

	public int getProgressPercent() {
		int result = 0;

		GameConfig gameConfig = getGame().getHost();

		int foundDiff = 0;
		int maxDiff = 0;
		for (int i=0; i<gameConfig.getAvailablePackCount(); i++)
		{
			// Pack numbers are 1-based, so loop index i maps to pack i + 1 for the current game
			// mode.
			final LevelPackSD<LevelSD> pack = gameConfig.getLevelPackData(gameConfig.getPackId(gameConfig.getGameMode(), i + 1));
			if (pack.getLevelsSavedData().size() == 0)
			{
				maxDiff += 100; // for rate we should scale every category to 100
				// An empty pack still adds 100 to the maximum, counting as zero progress. Example:
				// one pack with 8 of 20 found and one empty pack give 100 * 8 / 120 = 6.
				continue;
			}
			for (LevelSD level : pack.getLevelsSavedData())
			{
				foundDiff += level.getFoundDiff();
				maxDiff += level.getMaxDiff();
			}
		}


		if (maxDiff != 0)
		{
			// Multiplying before dividing keeps integer precision; the result is truncated, not
			// rounded.
			result = 100*foundDiff/maxDiff;
		}
		return result;
	}

	/**
	 * Starts from a dimmed, non-clickable state 0 each call, then enables the button for a pending
	 * new version, or else for a not-installed, new promo version id, which also sets state 1.
	 */
	protected void updateNewButton()
	{
		newButton.clearClickable();
		newButton.getActor().getListeners().clear();
		newButton.getActor().setColor(newColor.r, newColor.g, newColor.b, 0.6f);
		newButton.setState(0);
		final GameConfig config = getGame().getHost();
		if (config.hasNewVersion())
		{
			newButton.getActor().setColor(newColor.r, newColor.g, newColor.b, 1f);
			newButton.makeClickable();
			newButton.addListener(new ChangeListener()
			{
				@Override
				public void changed(final ChangeEvent event, final Actor actor)
				{
					Resources.playSound(GameEvent.CLICK_BUTTON);
					// Prefers the version's new package id and falls back to the store page when
					// it is null or empty.
					if (config.getVersion() != null && config.getVersion().getNewPackageId() != null && !config.getVersion().getNewPackageId().isEmpty())
					{
						getGame().getPrefs().openPackage(config.getVersion().getNewPackageId());
					} else
					{
						getGame().getPrefs().openStore();
					}
				}
			});

		} else
		{
			if (getGame().getGameData() != null && getGame().getGameData().getNewVerId() != null && !config.isPackageInstalled(getGame().getGameData().getNewVerId()))
			{

				if (getGame().getCoinsManager().isNewPromo(getGame().getGameData().getNewVerId()))
				{

					newButton.getActor().setColor(newColor.r, newColor.g, newColor.b, 1f);
					newButton.makeClickable();
					newButton.setState(1);

					newButton.addListener(new ChangeListener()
					{
						@Override
						public void changed(final ChangeEvent event, final Actor actor)
						{
							Resources.playSound(GameEvent.CLICK_BUTTON);
							if (config.getVersion() != null && config.getVersion().getNewPackageId() != null && !config.getVersion().getNewPackageId().isEmpty())
							{
								getGame().getPrefs().openPackage(config.getVersion().getNewPackageId());
							} else
							{
								// Falls back to the game data's new version id, which the
								// enclosing check has already found to be non-null.
								getGame().getPrefs().openPackage(getGame().getGameData().getNewVerId());
							}

						}
					});
				}

			}
		}
	}

	/**
	 * Rebuilt from scratch each call: dimmed with the badge hidden, and enabled with a "+N" badge
	 * only when the host reports more levels.
	 */
	protected void updateDownload()
	{
		final Widget circle = downloadButton.getWidget("circle");
		final Label countLabel = downloadButton.getLabel("mm_count_txt");
		downloadButton.clearClickable();
		downloadButton.getActor().getListeners().clear();
		downloadButton.getActor().setColor(downloadColor.r, downloadColor.g, downloadColor.b, 0.6f);
		circle.setVisible(false);
		countLabel.setVisible(false);
		int newCount = getGame().getHost().getMoreLevelsCount();
		if (newCount > 0)
		{
			downloadButton.getActor().setColor(downloadColor.r, downloadColor.g, downloadColor.b,  1f);
			circle.setVisible(true);
			countLabel.setVisible(true);
			// Shows the count with a plus sign, e.g. 3 new levels become "+3".
			countLabel.setText("+" + newCount);

			downloadButton.makeClickable();
			downloadButton.addListener(new ChangeListener()
			{
				@Override
				public void changed(final ChangeEvent event, final Actor actor)
				{
					Resources.playSound(GameEvent.CLICK_BUTTON);
					game.getScreenManager().showScreen(
							new LevelsScreen(game),
							ScreenManager.ScreenLayer.REGULAR,
							ScreenManager.TransitionType.TRANSITION_LEFT);
				}
			});
		}
	}

	public void updateProgress()
	{
		// Shows the overall percentage from getProgressPercent on the play button's info label.
		infoLabel.setText(this.getProgressPercent() + "%");
	}




}
