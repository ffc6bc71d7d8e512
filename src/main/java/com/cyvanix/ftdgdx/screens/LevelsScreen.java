/*
 * Lists level packs in a three-column scrolling grid and keeps each cell current as downloads
 * start, stop or finish. buildList asks the inherited adapter for a count, binds one widget per
 * index and records it under its pack id. The download callbacks then use that record to rebind a
 * single cell without rebuilding the grid. The callbacks and buildList share one lock, so a
 * callback cannot read the map while buildList is clearing and refilling it. Starting or resuming
 * a game shows a new GameScreen, and back shows the menu.
 */
package com.cyvanix.ftdgdx.screens;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.cyvanix.ftdgdx.GameConfig;
import com.cyvanix.ftdgdx.MainGame;
import com.cyvanix.ftdgdx.Resources;
import com.cyvanix.ftdgdx.ScreenMetrics;
import com.cyvanix.ftdgdx.GameConstants.GameEvent;
import com.alvovia.log.Logger;
import com.alvovia.screen.ScreenManager;
import com.alvovia.template.ProgressProvider;
import com.alvovia.template.levelpack.LevelDownloadInfo;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.ui.levels.LevelListScreen;
import com.alvovia.template.ui.levels.LevelsModel;
import com.alvovia.widget.Widget;
import com.alvovia.widget.WidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelsScreen<L extends ILevel, LSD extends ILevelSD> extends LevelListScreen<L, LSD, MainGame> {

	/**
	 * Maps a pack id to its grid index and widget; buildList refills it and the download callbacks
	 * read it.
	 */
	Map<String, LevelsScreen<L, LSD>.ListItem> itemsByPackId = new HashMap<String, LevelsScreen<L, LSD>.ListItem>();

	/**
	 * Guards itemsByPackId and levelTable across buildList and the three download callbacks.
	 */
	private Object lock = new Object();

	private com.badlogic.gdx.graphics.glutils.ShapeRenderer renderer;

	private Widget layout;
	private Table levelTable;
	/**
	 * Cells per row; buildList starts a new row after every third item.
	 */
	private static int columns = 3;

	@Override
	public LevelsModel getLevelsModel() {
		// Both models are the host's GameConfig, which serves as the levels model and the progress
		// provider at once.
		return getProgress();
	}

	@Override
	public ProgressProvider getProgressProvider() {
		return getProgress();
	}

    public LevelsScreen(final MainGame host) {
		super("id_levels_screen", host);

        Logger.getInstance().info("LevelsScreen");

		renderer  = new com.badlogic.gdx.graphics.glutils.ShapeRenderer();

		layout = WidgetFactory.load("levels_screen", getHorizontalInset(), getVerticalInset());

		layout.getLabel("stars_desc_txt").setText(host.getHost().getString("stars_desc"));

		layout.getWidget("star").setState(1);
		starsCountLabel = layout.getLabel("stars_count_txt");

		// Anchor points of two layout images that frame the scroll area; they set its bounds
		// below.
		Vector2 lu = Resources.getInstance().getAnchors().getAnchor("img_scroll_levels_lu.png");
		Vector2 rb = Resources.getInstance().getAnchors().getAnchor("img_scroll_levels_rb.png");

		Widget backButton = layout.getWidget("back_bttn");
		backButton.makeClickable();
		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				onBack();
			}
		});

		levelTable = new Table();
		levelTable.top().left();
		
		// Host state is refreshed before the list and the star count read it.
		host.refresh();
		buildList();
		updateStarsCount();

		// Bounds come from the anchors: with lu (20, 100), rb (300, 500) and a layout 600 high,
		// the pane sits at x 20, y 100 with size 280 × 400.
		com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(levelTable, Resources.getInstance().getSkin());
		scrollPane.setFadeScrollBars(true);
		scrollPane.setScrollingDisabled(true, false);

		// the scroll area lies between the two anchor images of the layout
		scrollPane.setBounds(lu.x, Math.abs(rb.y - layout.getHeight()), rb.x - lu.x, rb.y - lu.y);

		((com.badlogic.gdx.scenes.scene2d.Group)layout.getActor()).addActor(scrollPane);

		stage.addActor(layout.getActor());

		// Moved behind the layout's other children, so they are drawn over the list.
		scrollPane.toBack();
		
		// Slide helpers start hidden here and are moved into view by onShow.
		grassAnim = new MenuScreen.BottomHudSlider(layout.getWidget("grass"));
		buttonAnim = new MenuScreen.SideSlider(
                layout.getWidget("back_bttn"), layout.getWidget("cloud_top"), getHorizontalInset());
		starsAnim = new MenuScreen.PanelSlider(layout.getWidget("earned_stars"), getVerticalInset());
		
		grassAnim.hide();
		buttonAnim.hideOffscreen();
		starsAnim.hideBelow();
		
		host.getLocale().translate(layout);
		
		host.onStop();
	}

	@Override
	public void onBack() {
		Resources.playSound(GameEvent.CLICK_BUTTON);

		game.getScreenManager().showScreen(new MenuScreen(game), ScreenManager.ScreenLayer.REGULAR, ScreenManager.TransitionType.TRANSITION_RIGHT);
	}

	/**
	 * The host is unpaused on every resume call, whether or not isTop is true.
	 */
	@Override
	public void onResume(boolean isTop) {
		super.onResume(isTop);
		
		if(isTop) {
			// When on top, data reloads in order: host refresh, inherited reloadData, level
			// reload, then stars and grid, so the grid binds the reloaded values.
			getGame().refresh();
			
			reloadData();
			
			getProgress().reloadLevels();
			
			updateStarsCount();
			buildList();
			
			game.stopAll();
		}
		
		getGame().getHost().setPaused(false);
	}

	MenuScreen.BottomHudSlider grassAnim;
	MenuScreen.SideSlider buttonAnim;
	MenuScreen.PanelSlider starsAnim;
	
	@Override
	public void onShow() {
		super.onShow();

		// The action returns true, so game.stopAll() runs once and the action ends.
		grassAnim.slideIn(new Action() {
			@Override
			public boolean act(float delta) {
				game.stopAll();
				
				return true;
			}
		}, com.badlogic.gdx.math.Interpolation.swingOut, 1.5f);
		
		buttonAnim.slideOut(com.badlogic.gdx.math.Interpolation.swingOut, 1.5f);
		starsAnim.slideOut(com.badlogic.gdx.math.Interpolation.swingOut, 1.5f);
		
		getGame().getHost().setPaused(false);
	}

	public GameConfig getProgress() {
		return getGame().getHost();
	}

	@Override
	public void startGame() {
		game.getScreenManager().showScreen(new GameScreen(game), ScreenManager.ScreenLayer.REGULAR, ScreenManager.TransitionType.TRANSITION_LEFT);
	}

	@Override
	public void resumeGame() {
		// Resuming takes the same path as starting: a new GameScreen with a leftward transition.
		startGame();
	}
	
	@Override
	public void onDispose() {
		super.onDispose();
		renderer.dispose();
	}

	@Override
	public void render() {
		GameScreen.drawBackground(renderer, stage, getHorizontalInset());
		
		super.render();
	}
	
	@Override
	public void onLevelDownloaded(LevelDownloadInfo downloadInfo) {
		// Holding the lock keeps buildList from clearing the map during the lookup.
		synchronized (lock) {
			Logger.getInstance().info("levelDownloaded downloadInfo:" + downloadInfo + " -> undate list");

			// Only the matching cell is rebound, at its stored index; an unknown pack id is logged
			// and nothing else changes.
			ListItem levelItem = itemsByPackId.get(downloadInfo.levelPackId);
			if(levelItem != null) {
				getAdapter().bindItem(levelItem.index, levelItem.layout, getGame().getLocale());
			} else {
				Logger.getInstance().warn("cannot find listData for levelPackId:" + downloadInfo.levelPackId + " in levelPackIdToMovie:" + itemsByPackId);
			}
		}
	}

	@Override
	public void onDownloadStopped(LevelDownloadInfo downloadInfo) {
		synchronized (lock) {
			 Logger.getInstance().info("levelStopDownload downloadInfo:" + downloadInfo + " -> undate list");

			 ListItem levelItem = itemsByPackId.get(downloadInfo.levelPackId);
			 if(levelItem != null) {
				 getAdapter().bindItem(levelItem.index, levelItem.layout, getGame().getLocale());
			 } else {
				 Logger.getInstance().warn("cannot find listData for levelPackId:" + downloadInfo.levelPackId + " in levelPackIdToMovie:" + itemsByPackId);
			 }
		}
	}

	@Override
	public void onDownloadsStarted(List<LevelDownloadInfo> downloadInfo) {
		synchronized (lock) {
			// Each started download is looked up and rebound on its own; misses are logged and the
			// loop goes on.
			for (LevelDownloadInfo item : downloadInfo) {
				Logger.getInstance().info("levelStartDownload downloadInfo:" + item + " -> undate list");

				ListItem levelItem = itemsByPackId.get(item.levelPackId);
				if(levelItem != null) {
					getAdapter().bindItem(levelItem.index, levelItem.layout, getGame().getLocale());
				} else {
					Logger.getInstance().warn("cannot find listData for levelPackId:" + item.levelPackId + " in levelPackIdToMovie:" + itemsByPackId);
				}
			}
		}
	}

	@Override
	public void buildList() {
		synchronized (lock) {
			// The table and the map are both emptied first, so a rebuild leaves no map entries for
			// cells that are gone.
			levelTable.clearChildren();
			itemsByPackId.clear();

			int cnt = getAdapter().getCount();
			for (int i = 0; i < cnt; i++) {
				final Widget item = WidgetFactory.create("level_item", 0);
				// bindItem fills the widget for index i and returns its pack id; with a null id
				// the cell stays in the grid but out of the map, so no download callback can reach
				// it.
				String levelPackId = getAdapter().bindItem(i, item, getGame().getLocale());

				if(levelPackId != null) {
					itemsByPackId.put(levelPackId, new ListItem(i, item));
				}

				int pad = ScreenMetrics.getInstance().getPadding(false);
				// Each side gets half a pad horizontally, so neighbouring cells are one pad apart;
				// with int division a pad of 9 gives 4 per side.
				levelTable.add(item.getActor()).pad(pad, pad / 2, pad, pad / 2).center();
				item.makeClickable();

				// Copied into a final local so the listener can capture this cell's index.
				final int idx = i;
				item.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						Resources.playSound(GameEvent.CLICK_BUTTON);
						selectLevel(idx);
					}
				});

				// With 3 columns, rows break after i = 2, 5, 8 and so on, that is after every
				// third cell.
				if ((i + 1) % columns == 0) {
					levelTable.row();
				}
			}
		}
	}

	@Override
	public void onLevelLocked() {
		Resources.playSound(GameEvent.DENIE);
	}

	/**
	 * Position and widget of one grid cell, stored under its pack id in itemsByPackId.
	 */
	private class ListItem {
		int index;
		Widget layout;

		ListItem(int index, Widget layout) {
			this.index = index;
			this.layout = layout;
		}
	}

}
