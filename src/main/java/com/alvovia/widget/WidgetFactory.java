/*
 * Layout JSON is parsed once per name and cached. Trees are built from it on every call, using the
 * scale factors current at that moment, so setup must run before load or create, and changing it
 * affects only later builds. load builds a full-screen root whose top-level nodes are shifted to
 * stay centred or keep to edges, and records the layout's anchors in the shared Anchors. create
 * builds one template tree. Both go through build, which makes each node a Label, a Group-backed
 * Widget, an ImageWidget or an empty Widget and turns its top-down box into scene2d's bottom-up
 * bounds.
 */
package com.alvovia.widget;

import com.alvovia.util.Dimens;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds widget trees from the layout files data/layouts/NAME.json. A layout is authored top-down
 * in 1920x1080 units; each node has a name "n", a box "x","y","w","h" in its parent, and either
 * children "c", an image "img" (a region, or a list of regions: the frames set by setState), or a
 * text in font "font" with an optional string key "txt", alignment "al" (l, r, default centre) and
 * "wrap". "hide" starts it hidden; "edge" (letters l, r, t, b) keeps a top-level node at those
 * edges of a screen layout. A screen layout may carry named points "anchors" (see Anchors).
 */
public class WidgetFactory {

    /** What layouts are drawn with: atlas regions and fonts of the current resolution. */
    public interface Assets {
        TextureRegion getLayoutRegion(String name);

        BitmapFont getLayoutFont(String name);
    }

    /**
     * Null until setup runs; building a node with an image or font requires it.
     */
    private static Assets assets;
    /**
     * Shared by every loaded layout: its points accumulate across loads.
     */
    private static final Anchors anchors = new Anchors();
    private static final Map<String, JsonValue> layouts = new HashMap<String, JsonValue>();
    /**
     * Multipliers from layout units to stage units, applied to every size and position.
     */
    private static float sx = 1, sy = 1;

    private WidgetFactory() {
    }

    /** Sets what layouts are drawn with and the factors from layout units to stage units. */
    public static void setup(Assets layoutAssets, float scaleX, float scaleY) {
        assets = layoutAssets;
        sx = scaleX;
        sy = scaleY;
    }

    public static Anchors getAnchors() {
        return anchors;
    }

    /**
     * Builds a screen layout grown by the insets: its root covers the design size plus the insets,
     * or the world (Dimens) where that is larger, its nodes are centred in it, and the nodes marked
     * with "edge" keep to those edges.
     */
    public static Widget load(String name, float hInset, float vInset) {
        JsonValue json = read(name);
        // The design size in stage units: for example, 1920x1080 at sx = sy = 0.5 gives 960x540.
        float designWidth = json.getFloat("w") * sx, designHeight = json.getFloat("h") * sy;
        // Each side grows by its inset but never falls below the world size: 960 plus an inset of
        // 40 gives 1000, while a 700-wide design with an inset of 20 is raised to 800.
        float width = Math.max(designWidth + hInset, Dimens.width), height = Math.max(designHeight + vInset, Dimens.height);
        // The insets become the actual extra room, so in the second case hInset is 100 and centred
        // nodes move right by 50.
        hInset = width - designWidth;
        vInset = height - designHeight;
        Widget root = new Widget(name, new Group(), null, null, 0, 0);
        root.getActor().setSize(width, height);
        for (JsonValue node = json.getChild("c"); node != null; node = node.next) {
            String edge = node.getString("edge", "");
            // The first letter checked wins, so "lr" acts as l. Left-edge nodes stay put,
            // right-edge nodes move by the whole extra width and the rest by half, which centres
            // them; dy does the same downward for t, b and the rest.
            float dx = edge.contains("l") ? 0 : edge.contains("r") ? hInset : hInset / 2;
            float dy = edge.contains("t") ? 0 : edge.contains("b") ? vInset : vInset / 2;
            root.add(build(node, height, dx, dy));
        }
        // Anchors ignore edge: each point is scaled, shifted by half the insets like a centred
        // node, and stored top-down.
        for (JsonValue point = json.getChild("anchors"); point != null; point = point.next) {
            anchors.put(point.name, point.getFloat(0) * sx + hInset / 2, point.getFloat(1) * sy + vInset / 2);
        }
        return root;
    }

    /** Builds an item template (a list row, a mark...) at its own size, showing frame state. */
    public static Widget create(String name, int state) {
        JsonValue json = read(name);
        // The item is its own parent, so its bounds come out at y = -top, and a template whose x
        // and y are 0 sits at the origin of whatever it is added to.
        Widget item = build(json, json.getFloat("h") * sy, 0, 0);
        // Applied after the build, so state picks among the root's img frames, and a root without
        // img ignores it.
        item.setState(state);
        return item;
    }

    private static JsonValue read(String name) {
        JsonValue json = layouts.get(name);
        if (json == null) {
            // A missing or malformed file throws here, and nothing is cached for that name.
            json = new JsonReader().parse(Gdx.files.internal("data/layouts/" + name + ".json"));
            layouts.put(name, json);
        }
        return json;
    }

    /** Builds one node placed in a parent of the given height (stage units), shifted by dx, dy. */
    private static Widget build(JsonValue node, float parentHeight, float dx, float dy) {
        String name = node.getString("n", null);
        float w = node.getFloat("w", 0) * sx, h = node.getFloat("h", 0) * sy;
        float left = node.getFloat("x", 0) * sx + dx, top = node.getFloat("y", 0) * sy + dy;
        // The rounded copies only feed getLeft and getTop, while the actor bounds use the
        // unrounded values.
        int l = Math.round(left), t = Math.round(top);
        Drawable[] frames = null;
        JsonValue img = node.get("img");
        if (img != null) {
            // A single region becomes one frame, and a list gives frames in order for setState to
            // index.
            String[] regions = img.isArray() ? img.asStringArray() : new String[]{img.asString()};
            frames = new Drawable[regions.length];
            for (int i = 0; i < regions.length; i++) {
                frames[i] = drawable(regions[i]);
            }
        }
        Widget widget;
        // font is tested first, so a node with a font becomes a Label even if it also has c or
        // img, and those are not shown.
        if (node.has("font")) {
            widget = new Label(name, node.getString("txt", null),
                    new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(assets.getLayoutFont(node.getString("font")), Color.WHITE),
                    align(node.getString("al", "c")), l, t, w, h);
            ((com.badlogic.gdx.scenes.scene2d.ui.Label) widget.getActor()).setWrap(node.getBoolean("wrap", false));
        } else if (node.has("c")) {
            Group group = new Group();
            Image image = null;
            if (frames != null) {
                // The first frame becomes a background added before the children, so it is drawn
                // beneath them; it takes no touches, so touches reach the children.
                image = new Image(frames[0]);
                image.setSize(w, h);
                image.setTouchable(Touchable.disabled);
                group.addActor(image);
            }
            widget = new Widget(name, group, image, frames, l, t);
            for (JsonValue child = node.getChild("c"); child != null; child = child.next) {
                // Children are laid out inside this node's height with no shift, because edge
                // applies only to top-level nodes in load.
                widget.add(build(child, h, 0, 0));
            }
        } else if (frames != null) {
            widget = new ImageWidget(name, new Image(frames[0]), frames, l, t);
        } else {
            widget = new Widget(name, new Group(), null, null, l, t);
        }
        Actor actor = widget.getActor();
        // Flips top-down to bottom-up: in a parent 540 high, a top of 40 and a height of 100 give
        // y = 400.
        actor.setBounds(left, parentHeight - top - h, w, h);
        actor.setVisible(!node.getBoolean("hide", false));
        return widget;
    }

    private static Drawable drawable(String region) {
        TextureRegion r = assets.getLayoutRegion(region);
        if (r == null) {
            throw new IllegalArgumentException("no region " + region);
        }
        return new TextureRegionDrawable(r);
    }

    private static int align(String al) {
        // Any value other than l or r, including the default c, centres the text.
        return "l".equals(al) ? Align.left : "r".equals(al) ? Align.right : Align.center;
    }
}
