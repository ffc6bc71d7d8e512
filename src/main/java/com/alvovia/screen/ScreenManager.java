package com.alvovia.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.alvovia.game.BaseGame;
import com.alvovia.util.Dimens;
import com.alvovia.util.SafeList;
import com.alvovia.util.StateListener;
import com.alvovia.util.StateMachine;

import aurelienribon.tweenengine.TweenManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Screen manager is a wrapper of a stack of screens
 * that can be rendered, updated and receive input events
 */
public class ScreenManager implements GestureDetector.GestureListener, InputProcessor, StateListener<ScreenManager.ScreenState> {
    /**
     * The type of screen transition animation to use.
     */
    private TransitionType transition;

    /**
     * Listener used to report changes to the screen stack.
     */
    private ScreenChangeListener changeListener;

    /**
     * Reference to the parent game object.
     */
    private BaseGame game;

    /**
     * The tween manager, advanced by the fixed updates.
     */
    private TweenManager tweenManager;

    /**
     * The current state of the manager
     */
    private StateMachine<ScreenState> stateMachine;

    /**
     * The main stack of screens being iterated for updates/render
     */
    private LinkedList<StackEntry> stack;

    /**
     * A secondary stack of screens used during per-frame
     * transitions.  During framed transitions, the main stack
     * is swapped out and replaced with this stack, which is
     * run for a fixed amount of time equal to the transition
     * time (see below).  After the transition, the main stack
     * is deleted, and this becomes the new, primary stack.
     */
    private LinkedList<StackEntry> incoming;

    /**
     * Set while the stacks are being processed; commands issued meanwhile are deferred.
     */
    private boolean processing;

    /**
     * A list of commands deferred while the stacks are being processed.
     */
    private List<Runnable> deferred;

    /**
     * Duration of a screen transition.
     */
    private float transitionTime;

    /**
     * The multiplexor object for input into the screens
     */
    private InputRouter inputRouter;

    /**
     * Enum indicating the state of the Screen Manager.
     */
    public enum ScreenState {
        /**
         * The Screen Manager is ready for input.
         */
        IDLE,

        /**
         * The Screen Manager is animating a transition.
         */
        SWAPPING,
    }

    /**
     * Enum indicating the animation used when switching screens.
     */
    public enum TransitionType {
        /**
         * The new stack snaps into view.
         */
        SNAP,

        /**
         * The new stack cross-fades with old stack.
         */
        CROSS_FADE,

        /**
         * Old and new stacks slide sideways (left variant).
         */
        TRANSITION_LEFT,

        /**
         * Old and new stacks slide sideways (right variant).
         */
        TRANSITION_RIGHT,
    }

    /**
     * Enum indicating how to layer a new screen on the existing stack.
     */
    public enum ScreenLayer {
        /** Use this for normal screens. */
        REGULAR,

        /** Use this for screens layered in front of the normal screen. */
        OVERLAY,

        /** Use this for dialogs. */
        DIALOG,
    }

    /**
     * Class describing an active entry in the stack.
     */
    public static class StackEntry {
        /** The screen. */
        public StageScreen screen;

        /** The layer representing the screen ordering. */
        public ScreenLayer layer;

        /** The name of the screen. */
        public String name;

        /** Marked true when the screen is to be removed. */
        public boolean removed = false;

        /** Whether the screens below are revealed once this entry is removed. */
        public boolean retain = false;

        /**
         * Construct an entry from a screen object.
         *
         * @param pScreen the screen
         * @param pLayer  the layer
         * @param pName   of the screen
         */
        public StackEntry(StageScreen pScreen, ScreenLayer pLayer, String pName) {
            screen = pScreen;
            layer = pLayer;
            name = pName;
        }

        /**
         * Test equality by comparing the screen instances, or the unique names.
         *
         * @param pEntry entry to compare with
         * @return true if screen instances are equal, or the names are equal.
         */
        public boolean matches(StackEntry pEntry) {
            // A match is identity or equal names. name must not be null, since equals is called on
            // it.
            return screen == pEntry.screen ||
                    name.equals(pEntry.name);
        }
    }

    /**
     * Main Screen Manager constructor.
     *
     * @param game             the game
     * @param transitionTime   duration of animated transitions
     * @param tapCountInterval the gesture detector's tap count interval
     */
    public ScreenManager(BaseGame game,
                         float transitionTime,
                         float tapCountInterval) {
        this.game = game;
        tweenManager = new TweenManager();
        stateMachine = new StateMachine<ScreenState>(this, ScreenState.IDLE);
        stack = null;
        incoming = null;
        processing = false;
        deferred = new CopyOnWriteArrayList<Runnable>();
        this.transitionTime = transitionTime;
        // The manager is passed as both the gesture listener and the fallback input processor.
        inputRouter = new InputRouter(this, this, tapCountInterval);
    }

    /**
     * All input from attached input devices is routed through this
     * before it reaches the screen manager.
     *
     * @return the input router.
     */
    public InputRouter getInputRouter() {
        return inputRouter;
    }

    /**
     * Respond to a resume event by resuming the main screens.
     */
    public void resume() {
        resumeStack(stack);
    }

    /**
     * Respond to a pause event by pausing the main screens.
     */
    public void pause() {
        pauseStack(stack);
    }

    /**
     * Remove and deallocate all screens.
     */
    public void disposeAll() {
        disposeStack(stack);
        disposeStack(incoming);
    }

    /**
     * Hide all screens.
     */
    public void hideAll() {
        hideStack(stack);
        hideStack(incoming);
    }

    /**
     * Test if the supplied screen is at the top of the main stack.
     *
     * @param pScreen screen to test if it's top-most
     * @return true if the screen is top of the main stack.
     */
    public boolean isTop(Screen pScreen) {
        // Requires a main stack to exist.
        StackEntry top = stack.peekLast();
        return top != null ? top.screen == pScreen : false;
    }

    /** The top entry of the main stack; null before the first screen shows. */
    public StackEntry getTop() {
        return stack == null ? null : stack.peekLast();
    }

    /**
     * Draw the screens of the main stack and of the incoming stack, passing the font on.
     *
     * @param font the font to pass on.
     * @param fps the frame rate drawn with the font.
     */
    public void render(BitmapFont font, int fps) {
        // Each stack is drawn from its bottom screen up, so overlays draw over the screens below.
        // During a transition both stacks are drawn, the outgoing one first.
        renderStack(stack, font, fps);
        renderStack(incoming, font, fps);
    }

    private void renderStack(LinkedList<StackEntry> pStack, BitmapFont font, int fps) {
        if (pStack != null) {
            for (StackEntry entry : pStack) {
                entry.screen.render(font, fps);
            }
        }
    }

    /**
     * Update all screens on the manager's stacks.
     *
     * @param dt the duration of time between this frame and the last frame.
     */
    public void update(float dt) {
        // The state machine advances before the tween manager.
        advance(dt);
        tweenManager.update(dt);
    }

    /**
     * Display a screen.
     *
     * @param pScreen the screen to show.
     * @param pLayer  the layer to place the screen.
     * @param pTransition the transition effect to use.
     * @return true if the screen was scheduled to be added.
     */
    public boolean showScreen(StageScreen pScreen, ScreenLayer pLayer, TransitionType pTransition) {
        return showScreen(pScreen, pLayer, pScreen.getName(), pTransition);
    }

    /**
     * Display a screen.
     *
     * @param pScreen the screen to show.
     * @param pLayer  the layer to place the screen.
     * @param pName   a unique name to apply to the screen instance.
     * @param pTransition the transition effect to use.
     * @return true if the screen was scheduled to be added.
     */
    public boolean showScreen(final StageScreen pScreen,
                              final ScreenLayer pLayer,
                              final String pName,
                              final TransitionType pTransition) {
        boolean result = false;
        // Only accepted while IDLE; during a framed transition this returns false and nothing is
        // queued.
        if (isIdle()) {
            // When called from inside a stack update or commit, the request is queued and replayed
            // once that pass ends.
            if (processing) {
                deferred.add(new Runnable() {
                    @Override
                    public void run() {
                        showScreen(pScreen, pLayer, pName, pTransition);
                    }
                });
                result = true;
            } else {
                if (changeListener != null) {
                    changeListener.onStackChange();
                }
                transition = pTransition;
                // The new screen starts a fresh stack of its own and is not shown until
                // commitStack activates it.
                incoming = new LinkedList<StackEntry>();
                incoming.add(new StackEntry(pScreen, pLayer, pName));
                // Old screens lose input before the swap starts and the new ones gain it, so input
                // is never enabled on both.
                setStackEnabled(stack, false);
                setStackEnabled(incoming, true);
                switch (pTransition) {
                    case SNAP:
                        // SNAP commits immediately, disposing every screen of the old stack.
                        commitStack(incoming);
                        break;
                    case CROSS_FADE:
                    case TRANSITION_LEFT:
                    case TRANSITION_RIGHT:
                        // Animated transitions only switch state; the old stack is disposed when
                        // the state returns to IDLE.
                        setState(ScreenState.SWAPPING);
                        break;
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Displays a screen on top of the current stack of screens.  If the system
     * detects that the new screen matches the current screen and the push is
     * not pre-emptive, the event is ignored.
     *
     * @param pScreen   the screen to display.
     * @param pLayer    the layer to add the screen.
     * @param pPreemptive true if the screen should pre-empt a matching top screen.
     * @return true if the screen was scheduled to be added.
     */
    public boolean pushScreen(StageScreen pScreen, ScreenLayer pLayer, boolean pPreemptive) {
        return pushScreen(pScreen, pLayer, pScreen.getName(), pPreemptive);
    }

    /**
     * Pushes the screen onto the current stack (the incoming one while swapping).
     *
     * @param pScreen       the screen to add to the stack of screens to display.
     * @param pLayer        the layer to use.
     * @param pName         the Name of the screen.
     * @param pPreemptive   true if the screen should replace a matching top screen.
     * @return true if the the screen was scheduled to be added.
     */
    public boolean pushScreen(final StageScreen pScreen,
                              final ScreenLayer pLayer,
                              final String pName,
                              final boolean pPreemptive) {
        boolean result;
        if (pScreen == null) {
            result = false;
        } else if (processing) {
            deferred.add(new Runnable() {
                @Override
                public void run() {
                    pushScreen(pScreen, pLayer, pName, pPreemptive);
                }
            });
            result = true;
        } else {
            // The listener is told before the change is attempted, so it also fires when a
            // matching top screen makes this return false.
            if (changeListener != null) {
                changeListener.onStackChange();
            }
            // During a transition, pushes go to the incoming stack, so they land on the stack that
            // survives it. The chosen stack must already exist.
            LinkedList<StackEntry> target = !isSwapping() ? stack : incoming;
            StackEntry entry = target.peekLast();
            StackEntry newEntry = new StackEntry(pScreen, pLayer, pName);
            if (entry == null) {
                target.add(newEntry);
            } else {
                if (entry.matches(newEntry)) {
                    if (pPreemptive) {
                        // Pre-emptive replacement disposes the matching top screen at once rather
                        // than marking it removed.
                        entry.screen.dispose();
                        target.pollLast();
                        target.add(newEntry);
                    } else {
                        return false;
                    }
                } else {
                    // The previous top is told it is covered only when a different screen goes on
                    // top.
                    entry.screen.onCovered();
                    target.add(newEntry);
                }
            }
            // Pushed screens are shown immediately, unlike showScreen, whose screen waits for the
            // commit.
            newEntry.screen.show();
            result = true;
        }
        return result;
    }

    /**
     * Remove the top-most screen of the current stack.  If there is no top-most
     * (ie stack is empty), then no change.
     *
     * @param pScreen   the screen to remove.
     * @return true if the screen is to be removed.
     */
    public boolean removeScreen(Screen pScreen) {
        return removeScreen(pScreen, false);
    }


    /**
     * Remove the top-most screen of the current stack.  If there is no top-most
     * (ie stack is empty), then no change.
     *
     * @param pScreen   the screen to remove.
     * @param pRetain   true to reveal the screens below once the screen is removed
     * @return true if the screen is to be removed.
     */
    public boolean removeScreen(final Screen pScreen, final boolean pRetain){
        boolean result;
        if (processing) {
            deferred.add(new Runnable() {
                @Override
                public void run() {
                    removeScreen(pScreen, pRetain);
                }
            });
            result = true;
        } else  {
            if (changeListener != null) {
                changeListener.onStackChange();
            }
            LinkedList<StackEntry> target = !isSwapping() ? stack : incoming;
            StackEntry entry = target.peekLast();
            // Only the top entry can be removed, and only by passing its exact instance. The entry
            // is just marked here and is disposed by the next updateStack.
            if (entry != null && entry.screen == pScreen) {
                entry.removed = true;
                entry.retain = pRetain;
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Remove an existing stack of screens and replace with another
     * set of screens.
     *
     * @param pStack the set of screens to use on main stack.
     */
    private void commitStack(LinkedList<StackEntry> pStack) {
        // The old stack's screens are disposed before the new stack is adopted; clearing incoming
        // ends the two-stack state.
        disposeStack(stack);
        stack = pStack;
        incoming = null;
        activateStack(stack);
    }

    /**
     * Indicates whether or not screens are being swapped out
     * or whether the stack contains a stable set of screens.
     *
     * @return true if screens are swapping.
     */
    public boolean isSwapping() {
        return getState() == ScreenState.SWAPPING;
    }

    /**
     * Indicates whether the screen manager is idle.
     *
     * @return true if idle.
     */
    public boolean isIdle() {
        return getState() == ScreenState.IDLE;
    }

    /**
     * Indicates whether or not the screen manager
     * is responding to input events.
     *
     * @return true if accepting input, false otherwise.
     */
    public boolean isAcceptingInput() {
        return getState() == ScreenState.IDLE;
    }

    @Override
    public void handleState(ScreenState pState) {
        switch (pState) {
            case IDLE:
                // Complete the swap
                processing = true;
                commitStack(incoming);
                processing = false;
                // Deferred commands replay in the order they were queued. Swapping is already
                // cleared, so they act directly. The list is copy-on-write, so the loop walks a
                // snapshot and is not disturbed by what the commands do.
                for (Runnable command : deferred) {
                    command.run();
                }
                // Clearing after the loop drops every queued command, including any added while
                // the loop ran.
                deferred.clear();
                break;
            case SWAPPING:
                if (transition == TransitionType.CROSS_FADE) {
                    // Sets the starting alpha or offsets for the chosen transition. SNAP needs
                    // nothing here because showScreen commits it at once.
                    resetLayers(stack, incoming);
                } else if (transition == TransitionType.TRANSITION_LEFT ||
                           transition == TransitionType.TRANSITION_RIGHT) {
                    slideIn(stack, incoming);
                }
                break;
        }
    }

    @Override
    public void onStateExit(ScreenState pState) {
    }

    @Override
    public void updateState(ScreenState pState, float pElapsedTime) {
        switch (pState) {
            case IDLE:
                // Screens updated here may call push, show or remove. With the flag set, those
                // calls are queued, which keeps the stack from changing while updateStack walks
                // it.
                processing = true;
                updateStack(stack, pElapsedTime);
                processing = false;
                for (Runnable command : deferred) {
                    command.run();
                }
                deferred.clear();
                break;
            case SWAPPING:
                if (transition == TransitionType.CROSS_FADE) {
                    // A transition time of zero or less ends the transition on the first update,
                    // before any division by it.
                    if (stateMachine.getElapsed() >= transitionTime) {
                        setState(ScreenState.IDLE);
                    } else {
                        // Example: transitionTime 0.5 and elapsed 0.2 give alpha 0.4, so the old
                        // stack draws at 0.6 and the incoming one at 0.4.
                        float alpha = Math.min(stateMachine.getElapsed() / transitionTime, 1f);
                        setStackAlpha(stack, 1f - alpha);
                        setStackAlpha(incoming, alpha);
                    }
                } else if (transition == TransitionType.TRANSITION_LEFT ||
                           transition == TransitionType.TRANSITION_RIGHT) {
                    if (stateMachine.getElapsed() >= transitionTime) {
                        setState(ScreenState.IDLE);
                    } else {
                        // While the first incoming screen has counted at most one frame, the timer
                        // is reset, so pos stays 0 and the slide only starts once that screen has
                        // been updated. getFirst requires incoming to hold at least one entry.
                        if ((incoming.getFirst().screen).getFrameCount() <= 1) {
                            stateMachine.resetElapsed(); // restart the timer until the incoming screen has run more than one frame
                        }
                        // pos runs from 0 to 1 over transitionTime. With dir 1 (left), pos 0.25
                        // and width plus gap 100, the old stack sits at +25 and the incoming stack
                        // at -75. At pos 1 they reach +100 and 0.
                        float pos = Math.min(stateMachine.getElapsed() / transitionTime, 1f);
                        int dir = (transition == TransitionType.TRANSITION_LEFT ? 1 : -1);
                        slideStack(stack, pos * dir);
                        slideStack(incoming, (pos - 1f) * dir);
                    }
                }
                // Both stacks keep updating throughout the transition, and removals marked on
                // either are processed here. As in IDLE, commands issued meanwhile are queued and
                // replayed once both stacks have been walked.
                processing = true;
                updateStack(stack, pElapsedTime);
                updateStack(incoming, pElapsedTime);
                processing = false;
                for (Runnable command : deferred) {
                    command.run();
                }
                deferred.clear();
                break;
        }
    }

    /**
     * Prepare both stacks for a cross-fade.
     *
     * @param pStackA the main stack that was active
     * @param pStackB the side stack to become active
     */
    private void resetLayers(LinkedList<StackEntry> pStackA, LinkedList<StackEntry> pStackB) {
        if (pStackA != null) {
            for (StackEntry entry : pStackA) {
                entry.screen.setSettled(false);
                entry.screen.setAlpha(1f);
            }
        }
        if (pStackB != null) {
            for (StackEntry entry : pStackB) {
                entry.screen.setSettled(false);
                entry.screen.setAlpha(0f);
            }
        }
    }

    /**
     * Reset all the screen positions for sliding in.
     *
     * @param pStackA the main stack that is partially visible
     * @param pStackB the side stack that is partially visible
     */
    private void slideIn(LinkedList<StackEntry> pStackA, LinkedList<StackEntry> pStackB) {
        if (pStackA != null) {
            for (StackEntry entry : pStackA) {
                entry.screen.setSettled(false);
            }
        }
        if (pStackB != null) {
            for (StackEntry entry : pStackB) {
                entry.screen.setSettled(false);
                // The starting offset matches slideStack at pos 0: one width plus gap to the left
                // for TRANSITION_LEFT, to the right otherwise.
                entry.screen.setOffsetX((transition == TransitionType.TRANSITION_LEFT ? -1 : 1) *
                        (entry.screen.getWidth() + Dimens.gap));
                entry.screen.applyOffset();
            }
        }
    }

    /**
     * Iterate all the screens in the stack and update.
     *
     * @param pStack    the stack of screens to update.
     * @param pElapsed  the amount of time since the last update.
     */
    private void updateStack(LinkedList<StackEntry> pStack, float pElapsed) {
        if (pStack != null) {
            for (StackEntry entry : pStack) {
                // Entries already marked removed are neither counted nor updated; they wait for
                // the removal pass below.
                if (!entry.removed) {
                    entry.screen.countFrame();
                    if (entry.screen.isRunning()) {
                        entry.screen.update(pElapsed);
                    }
                }
            }

            // Second pass: entries marked removed are disposed and dropped through the iterator's
            // remove. A removal marked retain reveals the following non-removed entries until it
            // reaches an opaque one, which is also revealed and ends the reveal. For example,
            // iterating [A removed and retained, B translucent, C opaque, D] disposes A, reveals B
            // and C, and leaves D untouched.
            Iterator<StackEntry> iter = iterateStack(pStack);
            boolean foundNonRemoved = false;
            boolean retain = false;
            while (iter.hasNext()) {
                StackEntry e = iter.next();
                if (e.removed) {
                    if (e.retain) {
                        retain = true;
                    }
                    e.screen.dispose();
                    iter.remove();
                } else if (retain && !foundNonRemoved) {
                    // Once an opaque entry has been revealed, foundNonRemoved stays true, so no
                    // later entry in this pass is revealed, even after another retained removal.
                    foundNonRemoved = e.screen.isOpaque();
                    retain = !foundNonRemoved;
                    e.screen.onMovedToTop();
                }
            }
        }
    }

    /**
     * Iterate all the screens in the stack and hide.
     *
     * @param pStack the stack of screens to update.
     */
    private void hideStack(LinkedList<StackEntry> pStack) {
        if (pStack != null) {
            for (StackEntry entry : pStack) {
                entry.screen.hide();
            }
        }
    }

    /**
     * Iterate all the screens in the stack and resume, flagging the first one.
     *
     * @param pStack the stack of screens to update.
     */
    private void resumeStack(LinkedList<StackEntry> pStack) {
        if (pStack != null) {
            Iterator<StackEntry> iter = iterateStack(pStack);
            // Only the first entry in iteration order is told it is first.
            boolean first = true;
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                entry.screen.resume(first);
                first = false;
            }
        }
    }

    /**
     * Iterate all the screens in the stack and pause, flagging the first one.
     *
     * @param pStack the stack of screens to update.
     */
    private void pauseStack(LinkedList<StackEntry> pStack) {
        if (pStack != null) {
            Iterator<StackEntry> iter = iterateStack(pStack);
            boolean first = true;
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                entry.screen.pause(first);
                first = false;
            }
        }
    }

    /**
     * Iterate all the screens in the stack and dispose.
     *
     * @param pStack the stack of screens to update.
     */
    private void disposeStack(LinkedList<StackEntry> pStack) {
        if (pStack != null) {
            Iterator<StackEntry> iter = iterateStack(pStack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                entry.screen.dispose();
            }
            // The list is emptied but kept, so the field stays non-null after disposal.
            pStack.clear();
        }
    }

    /**
     * Iterate all the screens in the stack and activate them.
     *
     * @param pStack the stack of screens to update.
     */
    private void activateStack(LinkedList<StackEntry> pStack) {
        if (pStack != null) {
            for (StackEntry entry : pStack) {
                // The slide's last offset is cleared first, so onShow measures the stage unshifted.
                entry.screen.setOffsetX(0f);
                entry.screen.applyOffset();
                entry.screen.show();
                // Activation resets what transitions changed: settled, fully opaque and with no
                // horizontal offset.
                entry.screen.setSettled(true);
                entry.screen.setAlpha(1f);
                entry.screen.setOffsetX(0f);
            }
        }
    }

    /**
     * Iterate all the screens in the stack and enable/disable input state.
     *
     * @param pStack the stack of screens to update.
     * @param pEnabled enable/disable the stack state.
     */
    private void setStackEnabled(LinkedList<StackEntry> pStack, boolean pEnabled) {
        if (pStack != null) {
            Iterator<StackEntry> iter = iterateStack(pStack);
            while (iter.hasNext()) {
                iter.next().screen.setInputEnabled(pEnabled);
            }
        }
    }

    /**
     * Set stack alpha
     * @param pStack the entire stack to set alpha on
     * @param pAlpha the opacity level (0-1)
     */
    private void setStackAlpha(LinkedList<StackEntry> pStack, float pAlpha) {
        if (pStack != null) {

            for (StackEntry entry : pStack ) {
                entry.screen.setAlpha(pAlpha);
            }
        }
    }

    /**
     * Position the stack horizontally during a slide.
     *
     * @param pStack    the stack of screens to move.
     * @param pProgress the offset as a fraction of the screen width plus gap.
     */
    private void slideStack(LinkedList<StackEntry> pStack, float pProgress) {
        if (pStack != null) {
            for (StackEntry entry : pStack) {
                // A pProgress of 1 moves a screen by exactly its width plus Dimens.gap.
                entry.screen.setOffsetX(pProgress * (Dimens.gap + entry.screen.getWidth()));
            }
        }
    }

    /**
     * Advance the state machine.
     *
     * @param pElapsed the amount of time to advance on the state machine
     */
    public void advance(float pElapsed) {
        stateMachine.update(pElapsed);
    }

    /**
     * Set the current state on the state machine.
     *
     * @param pState the state to transition to.
     */
    public void setState(ScreenState pState) {
        stateMachine.setState(pState);
    }

    /**
     * Return the state of the machine.
     *
     * @return the current state the machine is in.
     */
    public ScreenState getState() {
        return stateMachine.getState();
    }

    @Override
    public boolean keyDown(int keycode) {
        // Input reaches only the main stack and only while IDLE. The first screen in iteration
        // order that consumes the event stops the dispatch.
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.keyDown(keycode)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.keyUp(keycode)) {
                    return true;
                }
            }
        } else {
            // Outside IDLE, key-ups are dropped, except that these keys unlock a disabled game.
            if (!game.isEnabled()) {
                // back or escape key
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    game.unlock();
                }
            }
        }

        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.keyTyped(character)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.touchDown(screenX, screenY, pointer, button)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.touchUp(screenX, screenY, pointer, button)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.touchDragged(screenX, screenY, pointer)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.mouseMoved(screenX, screenY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.scrolled(amountX, amountY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean touchDown(float pX, float pY, int pPointer, int pButton) {
        // Returning false leaves the raw touchDown to reach the manager's own touchDown through
        // the router.
        return false;
    }

    @Override
    public boolean tap(float pX, float pY, int pCount, int pButton) {
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.tap(pX, pY, pCount, pButton)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean longPress(float pX, float pY) {
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.longPress(pX, pY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean fling(float pVelocityX, float pVelocityY, int pButton) {
        return false;
    }

    @Override
    public boolean pan(float pX, float pY, float pDeltaX, float pDeltaY) {
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.pan(pX, pY, pDeltaX, pDeltaY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean panStop(float pX, float pY, int pPointer, int pButton) {
        return false;
    }

    @Override
    public boolean zoom(float pInitialDistance, float pDistance) {
        if (isAcceptingInput()) {
            Iterator<StackEntry> iter = iterateStack(stack);
            while (iter.hasNext()) {
                StackEntry entry = iter.next();
                if (entry.screen.zoom(pInitialDistance, pDistance)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean pinch(Vector2 pInitialPointer1, Vector2 pInitialPointer2,
                         Vector2 pPointer1, Vector2 pPointer2) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    /**
     * Construct an iterator that allows removing iterated elements.
     *
     * @param pStack the stack to iterate.
     * @return the iterator.
     */
    public Iterator<StackEntry> iterateStack(LinkedList<StackEntry> pStack) {
        // updateStack relies on this iterator's remove to drop entries.
        return new SafeList<>(pStack).iterator();
    }

    /**
     * This input router runs gesture detection on incoming input and
     * forwards whatever it does not handle to the screen manager.
     */
    public class InputRouter
            extends GestureDetector {
        InputProcessor parent;

        public InputRouter(GestureDetector.GestureListener pProcessor,
                           InputProcessor pParent, float pTapCountInterval) {
            super(pProcessor);
            setTapCountInterval(pTapCountInterval);
            parent = pParent;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // Touch events go to gesture detection first and reach the parent only when it does
            // not consume them.
            return super.touchDown(screenX, screenY, pointer, button) ?
                    true :
                    parent.touchDown(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            return super.touchUp(screenX, screenY, pointer, button) ?
                    true :
                    parent.touchUp(screenX, screenY, pointer, button);
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            return super.touchDragged(screenX, screenY, pointer) ?
                    true :
                    parent.touchDragged(screenX, screenY, pointer);
        }

        @Override
        public boolean keyDown(int keycode) {
            // Key, typing, mouse-move and scroll events skip gesture detection.
            return parent.keyDown(keycode);
        }

        @Override
        public boolean keyUp(int keycode) {
            return parent.keyUp(keycode);
        }

        @Override
        public boolean keyTyped(char character) {
            return parent.keyTyped(character);
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            return parent.mouseMoved(screenX, screenY);
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            return parent.scrolled(amountX, amountY);
        }
    }
}
