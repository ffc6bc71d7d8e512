/*
 * Keeps the single instance that callers hold, so filling it in place updates what every holder
 * sees.
 */
package com.alvovia.persistent;

/**
 * Holds the one live instance of a stored object; Storage fills it in place on load.
 */
public class STOWrapper<T extends IStorageObject> {
    private final T sto;

    public STOWrapper(T sto) {
        this.sto = sto;
    }

    public T getSto() {
        return sto;
    }

    @Override
    public String toString() {
        // The file#key form names the object in Storage's error lines.
        return sto.getFileName() + "#" + sto.getKey();
    }
}
