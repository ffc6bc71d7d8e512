package com.alvovia.screen;

/**
 * A screen that the ScreenManager can hold on its stacks.
 */
public interface Screen {
}
