package com.alvovia.common.storage;

import com.alvovia.IMarkerGsonSerializable;

/**
 * An announced level pack that is not in the game yet (counted by the new-levels badge).
 */
public class MoreLevelsInfo implements IMarkerGsonSerializable {
}
