/*
 * Builds and holds the game's shared assets as one static instance made by init: the UI skin,
 * bitmap fonts with per-resolution variants, sounds, localized string tables, and the splash and
 * screen texture atlases. The constructor loads the skin atlas, fonts and sounds at once, picking
 * 1920 or 800 files by screen resolution, while the splash and screen atlases load later through
 * their own AssetManagers. loadSplash must run before getSplashAtlas, and updateScreenAssets must
 * have returned true before getScreenAtlas, createSprite, getLayoutRegion or loadScreens. Sound
 * requests pass from playSound through queueSound and enqueueSound into a queue that
 * playQueuedSounds drains. dispose releases everything and clears the instance.
 */
package com.cyvanix.ftdgdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvanix.ftdgdx.persistence.CommonSTO;
import com.alvovia.common.strings.StringProvider;
import com.alvovia.engine.EngineContext;
import com.alvovia.game.BaseGame;
import com.alvovia.engine.ScreenLoader;
import com.alvovia.lang.Languages.Language;
import com.alvovia.loading.ProgressListener;
import com.alvovia.locale.LocaleProvider;
import com.alvovia.locale.StringResources;
import com.alvovia.locale.StringResourcesAdapter;
import com.alvovia.log.Logger;
import com.alvovia.persistent.IStorageObject;
import com.alvovia.persistent.STOWrapper;
import com.alvovia.persistent.Storage;
import com.alvovia.ui.FontManager;
import com.alvovia.ui.FontProvider;
import com.alvovia.ui.FontRegistry;
import com.alvovia.ui.Pair;
import com.alvovia.widget.Anchors;
import com.alvovia.widget.WidgetFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves engine code as its source of strings, fonts, locale support and layout assets through the
 * four interfaces it implements.
 */
public class Resources implements StringProvider, FontProvider, LocaleProvider, WidgetFactory.Assets {

    /**
     * Static, so it exists before init; enqueueSound reads its isSoundOn flag whenever a request
     * asks for the sound setting to be checked.
     */
    public static STOWrapper<CommonSTO> commonStorage =
            new STOWrapper<CommonSTO>(new CommonSTO("com.cyvanix.ftdgdx_preferences_cmn.gson", "commonObj"));

    /**
     * Created only by updateScreenAssets and set back to null by disposeScreens; while null,
     * getScreenAtlas fails for any name not yet cached.
     */
    private AssetManager screenAssets;

    /**
     * Created and fully loaded by loadSplash, and set back to null by disposeSplash.
     */
    private AssetManager splashAssets;

    /**
     * Filled on the first getSplashAtlas call and cleared by disposeSplash together with its
     * manager.
     */
    private TextureAtlas splashAtlas;

    /**
     * Loaded once by loadStringResources and kept as the fallback for getString; currentStrings
     * points at this same object whenever the default locale is chosen.
     */
    private StringResources defaultStrings;
    private StringResources currentStrings;
    private String characters;

    /**
     * Time in milliseconds of the last played sound; starting at 0 lets the first queued request
     * play at once.
     */
    long lastSoundTime = 0;

    /**
     * Every access runs inside a block synchronized on this list, so enqueueSound and
     * playQueuedSounds may be called from different threads; it never holds more than two
     * requests.
     */
    private LinkedList<SoundRequest> soundQueue = new LinkedList<SoundRequest>();

    private GameConstants.ScreenResolution screenSize;

    /**
     * Maps each supported language to an index from 0 to 5; _localeIndices below is set to this
     * same map object, so both names see the same entries.
     */
    public Map<Language, Integer> localeIndex;

    public Map<Language, Integer> _localeIndices;

    /**
     * Languages with their own string file, checked by isLocaleSupported for TEXT.
     */
    public Set<Language> textLocales;

    /**
     * Checked by isLocaleSupported for RESOURCE; it holds the same six languages as the text set.
     */
    public Set<Language> resourceLocales;

    /**
     * Only EN and RU, so a PROMO check for any other language is false.
     */
    public Set<Language> promoLocales;

    /**
     * IT, DE, FR and ES fall back to EN; EN and RU have no entry.
     */
    public Map<Language, Language> fallbackLocales;

    /**
     * Has StringResourcesAdapter registered, so loadStringResources can parse the string JSON
     * files into StringResources.
     */
    private Gson gson;

    /**
     * One pending play request: the event whose sound to play and the volume queueSound chose for
     * it.
     */
    public static class SoundRequest {
        GameConstants.GameEvent sound;
        float volume;

        public SoundRequest(GameConstants.GameEvent sound, float volume) {
            this.sound = sound;
            this.volume = volume;
        }
    }

    /**
     * Atlas cache keyed by pack name, filled by getScreenAtlas and cleared by disposeScreens
     * because its atlases belong to screenAssets.
     */
    private Map<String, TextureAtlas> screenTextures;

    /**
     * Holds the skin atlas loaded in the constructor; dispose releases it after the skin.
     */
    private AssetManager uiAssets;

    private Skin skin;

    private ProgressListener progressListener;

    private ScreenLoader screenLoader;

    /**
     * Filled by the constructor with one sound per listed event; an event without an entry makes
     * getSound return null.
     */
    private Map<GameConstants.GameEvent, Sound> sounds;

    private AssetDescriptor<TextureAtlas> splashDescriptor;
    /**
     * Pairs of pack name and atlas descriptor; the constructor puts one pair in it, and every
     * lookup loop walks the pairs in order.
     */
    private List<Pair<String, AssetDescriptor<TextureAtlas>>> screenDescriptors;

    private FontManager fontManager;

    /**
     * Set by init, null before that and after dispose; the static sound methods test it before
     * use.
     */
    private static Resources instance;

    @Override
    public Language getDefaultLocale(LocaleProvider.ContentType type) {
        return Language.EN;
    }

    @Override
    public boolean isLocaleSupported(LocaleProvider.ContentType type, Language locale) {
        boolean supported = false;

        switch (type) {

            case COMMON:
                supported=getLocaleIndex().containsKey(locale);
                break;
            case RESOURCE:
                supported=getResourceLocales().contains(locale);
                break;
            case TEXT:
                supported=getTextLocales().contains(locale);
                break;
            case PROMO:
                supported=getPromoLocales().contains(locale);
                break;
            case MOVIE:
                supported=getLocaleIndicesMap().containsKey(locale);
                break;
        }

        return supported;
    }

    /**
     * Always consults the stored sound setting, so nothing is queued while sound is off.
     */
    public static  void playSound(GameConstants.GameEvent gameEvent){
        playSoundIfEnabled(gameEvent, true);
    }

    /**
     * withSettings is passed on to queueSound, so true means the stored sound setting is
     * consulted and false means it is bypassed. This is a no-op when init has not run or dispose
     * has cleared the instance. Errors are logged and never rethrown to the caller.
     */
    public static  void playSoundIfEnabled(GameConstants.GameEvent gameEvent, boolean withSettings){
        try {
            if (instance != null)
                instance.queueSound(gameEvent, withSettings);
        } catch (Exception e){
            // Catching here keeps a sound failure from breaking the caller's game logic.
            Logger.getInstance().error("Resources playSoundS instance: " + instance + " e:" + e, e);
        }
    }

    @Override
    public Map<Language, Integer> getLocaleIndices() {
        return _localeIndices;
    }

    public Set<Language> getTextLocales() {
        return textLocales;
    }

    public Set<Language> getResourceLocales() {
        return resourceLocales;
    }

    public Set<Language> getPromoLocales() {
        return promoLocales;
    }

    /**
     * Runs entirely synchronously: skin, fonts and sounds are all loaded before it returns, and
     * every choice of file uses screenSize.
     */
    private Resources(GameConstants.ScreenResolution screenSize, BaseGame game) {
        this.screenSize = screenSize;

        localeIndex = new HashMap<Language, Integer>();
        localeIndex.put(Language.EN, 0);
        localeIndex.put(Language.RU, 1);
        localeIndex.put(Language.IT, 2);
        localeIndex.put(Language.DE, 3);
        localeIndex.put(Language.FR, 4);
        localeIndex.put(Language.ES, 5);

        _localeIndices=localeIndex;

        textLocales = new HashSet<Language>();
        textLocales.add(Language.EN);
        textLocales.add(Language.RU);
        textLocales.add(Language.IT);
        textLocales.add(Language.DE);
        textLocales.add(Language.FR);
        textLocales.add(Language.ES);

        resourceLocales = new HashSet<Language>();
        resourceLocales.add(Language.EN);
        resourceLocales.add(Language.RU);
        resourceLocales.add(Language.IT);
        resourceLocales.add(Language.DE);
        resourceLocales.add(Language.FR);
        resourceLocales.add(Language.ES);

        promoLocales = new HashSet<Language>();
        promoLocales.add(Language.EN);
        promoLocales.add(Language.RU);

        fallbackLocales = new HashMap<Language, Language>();
        fallbackLocales.put(Language.IT, Language.EN);
        fallbackLocales.put(Language.DE, Language.EN);
        fallbackLocales.put(Language.FR, Language.EN);
        fallbackLocales.put(Language.ES, Language.EN);

        GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(StringResources.class, new StringResourcesAdapter());
        gson = gb.create();

        screenTextures = new HashMap<String, TextureAtlas>();

        String uiskinName;
        // Only FHD_1920x1080 gets the 1920 skin; every other resolution falls to the 800 one, and
        // the same rule picks the splash and screen packs below.
        switch (screenSize) {
            case FHD_1920x1080:
                uiskinName = "uiskin1920";
                break;
            default:
                uiskinName = "uiskin800";
                break;
        }

        uiAssets = new AssetManager();
        uiAssets.load(
                "data/ui/" +
                        uiskinName
                        + ".atlas",
                TextureAtlas.class);

        // Blocks until the atlas is loaded, because uiAssets.get below throws for an asset that
        // has not finished loading.
        uiAssets.finishLoading();

        // The skin JSON is read against the atlas just loaded, so both files must share the same
        // base name.
        skin = new Skin(
                Gdx.files.internal(
                        "data/ui/" +
                                uiskinName
                                + ".json"
                ),

                uiAssets.get(
                        "data/ui/" +
                                uiskinName
                                + ".atlas",
                        TextureAtlas.class
                )
        );

        progressListener = new ProgressListener();

        screenLoader = new ScreenLoader();

        // An EnumMap keyed by the event type, matching the lookups in getSound.
        sounds = new EnumMap<GameConstants.GameEvent, Sound>(GameConstants.GameEvent.class);

        String splashPackFileName;
        switch (screenSize) {
            case FHD_1920x1080:
                splashPackFileName="data/textures/splash1920.atlas";
                break;
            default:
                splashPackFileName="data/textures/splash800.atlas";
                break;
        }

        // Only the descriptor is built here; the splash atlas is loaded later by loadSplash.
        splashDescriptor = new AssetDescriptor<TextureAtlas>((splashPackFileName), TextureAtlas.class);

        String screenPackFileName;
        String screenPackName;

        switch (screenSize) {
            case FHD_1920x1080:
                screenPackName="ftdgdxScreens1920";
                break;
            default:
                screenPackName="ftdgdxScreens800";
                break;
        }
        screenPackFileName = "data/textures/"
                + screenPackName + ".atlas";
        // The pack name stored here is the key getScreenAtlas matches, so it must equal the names
        // loadDefaultScreens passes for the same resolution.
        screenDescriptors = Arrays.asList(
                new Pair<String, AssetDescriptor<TextureAtlas>>(screenPackName,
                        new AssetDescriptor<TextureAtlas>((screenPackFileName), TextureAtlas.class))
        );

        fontManager = new FontManager(null);

        FontManager.FontEntry font;
        FontManager.FontEntry font800;

        // Each font is used as is on FHD and replaced by its downscaled copy on WVGA.
        font = fontManager.addFont(
                "black_40",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/black_40.fnt"),
                        false),
                0,
                0);

        font800 = fontManager.addFont(
                "black_40_to_16",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/black_40_to_16.fnt"),
                        false),
                0,
                0);

        font.setVariant(GameConstants.ScreenResolution.FHD_1920x1080,font);
        font.setVariant(GameConstants.ScreenResolution.WVGA_800x480,font800);

        font = fontManager.addFont(
                "black_90",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/black_90.fnt"),
                        false),
                0,
                0);

        font800 = fontManager.addFont(
                "black_90_to_37",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/black_90_to_37.fnt"),
                        false),
                0,
                0);

        font.setVariant(GameConstants.ScreenResolution.FHD_1920x1080,font);
        font.setVariant(GameConstants.ScreenResolution.WVGA_800x480,font800);

        font = fontManager.addFont(
                "yellow_num_90",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/yellow_num_90.fnt"),false),
                0,
                0);

        font800 = fontManager.addFont(
                "yellow_num_90_to_37",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/yellow_num_90_to_37.fnt"),
                        false),
                0,
                0);

        font.setVariant(GameConstants.ScreenResolution.FHD_1920x1080,font);
        font.setVariant(GameConstants.ScreenResolution.WVGA_800x480,font800);

        font = fontManager.addFont(
                "yellow_num_52",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/yellow_num_52.fnt"),
                        false),
                0,
                0);

        font800 = fontManager.addFont(
                "yellow_num_52_to_21",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/yellow_num_52_to_21.fnt"),
                        false),
                0,
                0);

        font.setVariant(GameConstants.ScreenResolution.FHD_1920x1080,font);
        font.setVariant(GameConstants.ScreenResolution.WVGA_800x480,font800);

        font = fontManager.addFont(
                "yellow_num_40",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/yellow_num_40.fnt"),
                        false),
                0,
                0);

        font800 = fontManager.addFont(
                "yellow_num_40_to_16",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/yellow_num_40_to_16.fnt"),
                        false),
                0,
                0);

        font.setVariant(GameConstants.ScreenResolution.FHD_1920x1080,font);
        font.setVariant(GameConstants.ScreenResolution.WVGA_800x480,font800);

        font = fontManager.addFont(
                "yellow_40",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/yellow_40.fnt"),
                        false),
                0,
                0);

        font800 = fontManager.addFont(
                "yellow_40_to_16",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/yellow_40_to_16.fnt"),
                        false),
                0,
                0);

        font.setVariant(GameConstants.ScreenResolution.FHD_1920x1080,font);
        font.setVariant(GameConstants.ScreenResolution.WVGA_800x480,font800);

        // The font getArialFont looks up; one size for every resolution.
        fontManager.addFont(
                "arial_black_60",
                new BitmapFont(
                        Gdx.files.internal("data/fonts/arial_black_60.fnt"),
                        false),
                0,
                0);

        // Registered with the engine context so code outside this class can reach the same font
        // manager.
        EngineContext.getInstance().setFontManager(fontManager);

        // Each file is loaded at once; CLICK_WRONG, REWARD and HINT have no case in queueSound and
        // so play at full volume.
        loadSound(GameConstants.GameEvent.CLICK_BUTTON, "data/sounds/bttn_click_63531__sam-carter__click1.mp3");
        loadSound(GameConstants.GameEvent.ITEM_FOUND, "data/sounds/item_found_160420__bluefox7__icespell.mp3");
        loadSound(GameConstants.GameEvent.CLICK_WRONG, "data/sounds/bad_click_188013__greenowl42__error.mp3");
        loadSound(GameConstants.GameEvent.CLICK_PENALTY, "data/sounds/penalty_146733__tidewave__energy.mp3");
        loadSound(GameConstants.GameEvent.LEVEL_COMPLETE, "data/sounds/level_complete_171671__tidewave__success-1.mp3");
        loadSound(GameConstants.GameEvent.PACK_COMPLETE, "data/sounds/pack_complete_133284__tidewave__level-completed.mp3");
        loadSound(GameConstants.GameEvent.REWARD, "data/sounds/reward_214455__redkite99__magic-burst.mp3");
        loadSound(GameConstants.GameEvent.HINT, "data/sounds/hint_195932__1plum1__princess-sound.mp3");
        loadSound(GameConstants.GameEvent.DENIE, "data/sounds/denie_249300__moonhall__access-denied.mp3");
        loadSound(GameConstants.GameEvent.LEVEL_START, "data/sounds/133429__tidewave__energy-3.mp3");
    }

    @Override
    public String getString(String id) {

        // Requires loadStringResources to have run, since both currentStrings and defaultStrings
        // are null before that.
        String string = currentStrings.getString(id);

        if (string == null) {
            Logger.getInstance().error(
                    "missed getString id:" + id +
                            " in currentStringResources.locale:" + currentStrings.getLocale()
            );
        }

        // A missing id is logged and then looked up in the default table; if that table lacks it
        // too, null is returned.
        return string == null ? defaultStrings.getString(id) : string;
    }

    /**
     * Keeps the default table loaded once and switches currentStrings in one of three ways. Asking
     * for EN points it at the default table; asking again for the locale already loaded, say DE
     * after DE, changes nothing; any other locale, such as RU after DE, reads strings-<code>.json
     * and replaces the previous table.
     */
    public void loadStringResources(Language locale) {

        Logger.getInstance().info("loadStringResources locale:"+locale+" defaultLocale:"+getDefaultLocale(LocaleProvider.ContentType.TEXT));

        if (defaultStrings == null) {
            Logger.getInstance().info("loadStringResources defaultStringResources");
            defaultStrings = gson.fromJson(Gdx.files.internal("data/xml/locale/strings-default.json").readString("UTF-8"), StringResources.class);
            defaultStrings.setLocale(getDefaultLocale(LocaleProvider.ContentType.TEXT));
        }

        // Enum values are compared by identity, which is correct for Language constants.
        if (locale == getDefaultLocale(LocaleProvider.ContentType.TEXT)) {
            Logger.getInstance().info("loadStringResources currentStringResources = defaultStringResources");
            currentStrings = defaultStrings;
        } else if (currentStrings != null && currentStrings.getLocale() == locale) {
            Logger.getInstance().info("loadStringResources currentStringResources is same");
        } else {
            Logger.getInstance().info("loadStringResources currentStringResources do load");
            currentStrings = gson.fromJson(Gdx.files.internal("data/xml/locale/strings-" + locale.getCode()
                    + ".json").readString("UTF-8"), StringResources.class);
            currentStrings.setLocale(locale);
        }
    }

    /**
     * Keeps the characters the texts may use (Localizer.getCharacters). The bitmap fonts are
     * prebuilt to cover the string files, so nothing is generated from them.
     */
    public void setCharacters(String characters) {
        this.characters = characters;
    }

    public Skin getSkin() {
        return skin;
    }

    @Override
    public Map<Language, Language> getFallbackLocales() {
        return fallbackLocales;
    }

    public Map<Language, Integer> getLocaleIndicesMap() {
        return _localeIndices;
    }

    public Map<Language, Integer> getLocaleIndex() {
        return localeIndex;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    private void disposeSounds() {

        // Releases every loaded sound; the map keeps its now disposed entries.
        for (Sound sound : sounds.values()) {
            sound.dispose();
        }
    }

    private void loadSound(GameConstants.GameEvent type, String file) {

        Sound sound = Gdx.audio.newSound(Gdx.files.internal(file));

        putSound(type, sound);
    }

    private void putSound(GameConstants.GameEvent type, Sound sound) {

        sounds.put(type, sound);
    }

    private Sound getSound(GameConstants.GameEvent type) {

        return sounds.get(type);
    }

    /**
     * Picks a fixed volume per event and passes it on; for example ITEM_FOUND gets 0.2 and any
     * event without its own case gets 1.
     */
    public void queueSound(GameConstants.GameEvent sound_, boolean withSettings) {

        if (sound_ == GameConstants.GameEvent.CLICK_BUTTON) {
            enqueueSound(sound_, 0.6f, withSettings);
        } else if (sound_ == GameConstants.GameEvent.ITEM_FOUND) {
            enqueueSound(sound_, 0.2f, withSettings);
        } else if (sound_ == GameConstants.GameEvent.CLICK_PENALTY) {
            enqueueSound(sound_, 0.3f, withSettings);
        } else if (sound_ == GameConstants.GameEvent.DENIE) {
            enqueueSound(sound_, 0.1f, withSettings);
        } else if (sound_ == GameConstants.GameEvent.LEVEL_COMPLETE) {
            enqueueSound(sound_, 0.1f, withSettings);
        } else if (sound_ == GameConstants.GameEvent.PACK_COMPLETE) {
            enqueueSound(sound_, 0.4f, withSettings);
        } else if (sound_ == GameConstants.GameEvent.LEVEL_START) {
            enqueueSound(sound_, 0.1f, withSettings);
        } else {
            enqueueSound(sound_, 1f, withSettings);
        }
    }

    /**
     * With checkSettings false the request is queued whatever the sound setting is.
     */
    public void enqueueSound(final GameConstants.GameEvent event, final float volume, boolean checkSettings) {

        if (!checkSettings || commonStorage.getSto().isSoundOn()) {
            try {
                synchronized (soundQueue) {
                    // at most two sounds wait at a time, further requests are dropped
                    if (soundQueue.size() < 2) {
                        soundQueue.offer(new SoundRequest(event, volume));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // Plays queued sounds, keeping at least 100 ms between two of them.
    public void playQueuedSounds() {

        synchronized (soundQueue) {
            SoundRequest sr;
            do {
                sr = soundQueue.peekFirst();
                if (sr != null) {
                    try {
                        // The entry is removed only after its play call returns (or throws), so a
                        // request that is still too close to the previous one stays at the head for
                        // the next call.
                        if (System.currentTimeMillis() - lastSoundTime > 100) {
                            getSound(sr.sound).play(sr.volume);
                            soundQueue.pollFirst();
                            lastSoundTime = System.currentTimeMillis();
                        } else {
                            break;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // a request that cannot play is dropped, so the next one gets its turn
                        soundQueue.pollFirst();
                    }
                } // if
            } while (sr != null);
        }
    }

    @Override
    public FontManager.FontEntry getArialFont() {

        return FontRegistry.getInstance().getFont("arial_black_60");
    }

    @Override
    public FontManager.FontEntry getFont(String name) {

        return fontManager.getFont(name);
    }

    /**
     * Gives the bitmap font inside the arial entry, for callers that need a plain BitmapFont.
     */
    public BitmapFont getDefaultBitmapFont() {

        return getArialFont().font;
    }


    /**
     * Builds all fonts, sounds and the skin at once, so it must run where Gdx.files, Gdx.audio and
     * texture loading are already usable.
     */
    public static void init(GameConstants.ScreenResolution screenResolution, BaseGame game) {

        instance = new Resources(screenResolution, game);
    }


    /**
     * Returns null before init and after dispose.
     */
    public static Resources getInstance() {

        return instance;
    }

    /**
     * Requires loadSplash to have run; otherwise splashAssets is null and the first call fails.
     */
    public TextureAtlas getSplashAtlas() {

        if (splashAtlas == null) {

            splashAtlas = splashAssets.get(splashDescriptor.fileName, splashDescriptor.type);
        }
        return splashAtlas;
    }

    /**
     * Searches the screen packs in their listed order and returns a new sprite from the first pack
     * holding the name, or null if none does.
     */
    public Sprite createSprite(String name) {

        Sprite region = null;
        for (Pair<String, AssetDescriptor<TextureAtlas>> p:screenDescriptors) {

            region = getScreenAtlas(p.first).createSprite(name);
            if (region != null) {
                break;
            }
        } // for

        return region;
    }

    /**
     * Like createSprite, but gives the atlas region itself for layouts to draw.
     */
    @Override
    public TextureRegion getLayoutRegion(String name) {

        TextureRegion region = null;
        for (Pair<String, AssetDescriptor<TextureAtlas>> p:screenDescriptors) {

            region = getScreenAtlas(p.first).findRegion(name);
            if (region != null) {
                break;
            }
        }
        return region;
    }

    @Override
    public BitmapFont getLayoutFont(String name) {

        return getFont(name).font;
    }

    /**
     * The named points of the layouts loaded so far, such as the corners of the scroll areas.
     */
    public Anchors getAnchors() {

        return WidgetFactory.getAnchors();
    }

    /**
     * On a cache miss it finds the matching descriptor and takes the atlas from screenAssets,
     * which must already be fully loaded. A name matching no descriptor caches nothing and gives
     * null.
     */
    public TextureAtlas getScreenAtlas(String name) {

        if (! screenTextures.containsKey(name)) {

            for (Pair<String, AssetDescriptor<TextureAtlas>> p:screenDescriptors) {

                if (p.first.equals(name)) {
                    screenTextures.put(name, screenAssets.get(p.second.fileName,p.second.type));
                    break;
                }
            }
        }

        return screenTextures.get(name);
    }

    /**
     * Returns whatever storage.load reports and logs the wrapper only on success.
     */
    public boolean loadStorage(Storage storage, STOWrapper<? extends IStorageObject> s) {

        if (! storage.load(s)) {

            return false;
        } else {

            Logger.getInstance().info("Resources: loadStorage: "+s);
            return true;
        }
    }

    /**
     * These names match the pack names built into screenDescriptors for the same resolution, so
     * getScreenAtlas finds them.
     */
    public boolean loadDefaultScreens() {

        List<String> screenPackNames;

        switch (screenSize) {
            case FHD_1920x1080:
                screenPackNames=Arrays.asList("ftdgdxScreens1920");
                break;
            default:
                screenPackNames=Arrays.asList("ftdgdxScreens800");
                break;
        }

        return loadScreens(screenPackNames);
    }

    /**
     * Resolves each name to its atlas first, then hands the pairs to the screen loader, which
     * reports through the shared progress listener; its result is returned.
     */
    public boolean loadScreens(List<String> names) {

        List<Pair<String, TextureAtlas>> packs = new ArrayList<Pair<String, TextureAtlas>>();
        for (String s:names) {

            packs.add(new Pair<String, TextureAtlas>(s, getScreenAtlas(s) ) );
        }

        return screenLoader.load(packs, progressListener);
    }

    /**
     * The first call creates the manager and queues every screen pack; each call, including the
     * first, advances loading one step and returns true once all packs are loaded. After
     * disposeScreens the next call starts the loading again.
     */
    public boolean updateScreenAssets() {

        if (screenAssets == null) {

            screenAssets = new AssetManager();
            for (Pair<String, AssetDescriptor<TextureAtlas>> p:screenDescriptors) {

                screenAssets.load(p.second);
            }
        }

        return screenAssets.update();
    }

    /**
     * Loads the splash atlas synchronously, only once until disposeSplash clears the manager.
     */
    public void loadSplash() {

        if (splashAssets == null) {
            splashAssets = new AssetManager();
            splashAssets.load(splashDescriptor);
            splashAssets.finishLoading();
        }
    }

    /**
     * The cache is cleared with the manager because its atlases are disposed along with it.
     */
    public void disposeScreens() {

        if (screenAssets != null) {
            screenAssets.dispose();
            screenAssets = null;
            screenTextures.clear();
        }
    }

    public void disposeSplash() {

        if (splashAssets != null) {
            splashAssets.dispose();
            splashAssets = null;
            splashAtlas = null;
        }
    }

    /**
     * Releases splash, screens, fonts, sounds, skin and skin atlas, then clears the static
     * instance so the static sound methods become no-ops.
     */
    public void dispose() {

        disposeSplash();
        disposeScreens();
        if (fontManager != null) {
            fontManager.dispose();
        }

        disposeSounds();
        skin.dispose();
        uiAssets.dispose();

        instance = null;
    }
}
