/*
 * A widget keeps two parallel structures in step: its own children list, used for lookups by name
 * and index, and the scene2d actor tree that draws those children. It starts out taking touches
 * only through its children. makeClickable makes it take touches and turn each click into a
 * ChangeEvent, and clearClickable undoes that. setState swaps the frame its image shows, and the
 * left, top, width and height getters report the layout box in stage units.
 */
package com.alvovia.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * One named node of a layout built by WidgetFactory: a scene2d actor (a Group when the node has
 * children), its child widgets, and the frames its image shows by state. Positions and sizes are
 * read in the layout's top-down units (stage units, y measured from the parent's top).
 */
public class Widget {

    private final String name;
    private final Actor actor;
    /**
     * The Image whose drawable setState changes, or null for a widget without frames. For an
     * ImageWidget it is the actor itself; for a Group widget it is the background child.
     */
    private final Image image;
    private final Drawable[] frames;
    private final List<Widget> children = new ArrayList<Widget>();
    /**
     * The top-down position from the layout, rounded, and not updated if the actor moves later.
     */
    private final int left, top;
    /**
     * The touchability that clearClickable restores.
     */
    private final Touchable idleTouchable;

    /** Fires a ChangeEvent on the actor when it is clicked, as scene2d buttons do. */
    private final ClickListener clicker = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The event is taken from scene2d's pool and returned right after fire, so listeners
            // must not keep a reference to it.
            ChangeListener.ChangeEvent change = Pools.obtain(ChangeListener.ChangeEvent.class);
            actor.fire(change);
            Pools.free(change);
        }
    };

    Widget(String name, Actor actor, Image image, Drawable[] frames, int left, int top) {
        this.name = name;
        this.actor = actor;
        this.image = image;
        this.frames = frames;
        this.left = left;
        this.top = top;
        // A Group takes no touches on its own area but lets its children receive them, while any
        // other actor takes none.
        idleTouchable = actor instanceof Group ? Touchable.childrenOnly : Touchable.disabled;
        actor.setTouchable(idleTouchable);
        actor.setName(name);
    }

    public Actor getActor() {
        return actor;
    }

    void add(Widget child) {
        // Requires a Group actor, since the cast fails for an image or label widget; the children
        // list and the scene graph get the same order.
        children.add(child);
        ((Group) actor).addActor(child.actor);
    }

    public int getChildCount() {
        return children.size();
    }

    public Widget getChild(int index) {
        return children.get(index);
    }

    /** Finds a descendant by name, nearest levels first; null when there is none. */
    public Widget getWidget(String name) {
        // All direct children are checked before searching inside any of them, and the inner
        // search then goes child by child. So a deep match under the first child wins over a
        // shallower one under the second.
        for (Widget child : children) {
            if (name.equals(child.name)) {
                return child;
            }
        }
        for (Widget child : children) {
            Widget found = child.getWidget(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Finds a descendant Label by name; null when there is none. */
    public Label getLabel(String name) {
        Widget w = getWidget(name);
        // Only the first widget of that name counts: if it is not a Label, the result is null even
        // when a Label of the same name sits deeper.
        return w instanceof Label ? (Label) w : null;
    }

    public void setVisible(boolean visible) {
        actor.setVisible(visible);
    }

    /** Shows frame state of this widget's image (frames past the last show the last). */
    public void setState(int state) {
        if (image != null && frames != null && frames.length > 0) {
            // The state is clamped to the frame range, so with 3 frames a state of 5 shows frame 2
            // and -1 shows frame 0.
            image.setDrawable(frames[Math.min(Math.max(state, 0), frames.length - 1)]);
        }
    }

    /** Makes the widget take touches and fire a ChangeEvent on each click. */
    public void makeClickable() {
        actor.setTouchable(Touchable.enabled);
        // The identity check stops repeated calls from adding the listener twice, which would fire
        // two ChangeEvents per click.
        if (!actor.getListeners().contains(clicker, true)) {
            actor.addListener(clicker);
        }
    }

    /** Undoes makeClickable: no touches, no ChangeEvents. */
    public void clearClickable() {
        actor.removeListener(clicker);
        // Resets the listener's pressed state, so a touch that was down cannot complete a click if
        // makeClickable adds the listener again.
        clicker.cancel();
        actor.setTouchable(idleTouchable);
    }

    public void addListener(EventListener listener) {
        actor.addListener(listener);
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        // The rounded current size of the actor, which can differ from the layout box after a
        // resize.
        return Math.round(actor.getWidth());
    }

    public int getHeight() {
        return Math.round(actor.getHeight());
    }
}
