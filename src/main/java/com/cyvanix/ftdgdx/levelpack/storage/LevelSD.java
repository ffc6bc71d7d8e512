/*
 * Tracks, for each difference in a level, whether it has been found, as a list of 0 or 1 values
 * whose size is fixed at construction. Progress, completion and counts are recomputed from that
 * list on every call.
 */
package com.cyvanix.ftdgdx.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.template.levelpack.storage.ILevelSD;

import java.util.ArrayList;
import java.util.List;

public class LevelSD implements IMarkerGsonSerializable, ILevelSD {
    public static final int DIFF_STATUS_NOT_FOUND = 0;
    public static final int DIFF_STATUS_FOUND = 1;

    private List<Integer> differenceStatus;

    /**
     * A zero or negative count makes an empty list, which isNotDownloaded reports as not
     * downloaded.
     */
    public LevelSD(int count){
        init(count);
    }

    private void init(int count) {
        differenceStatus = new ArrayList<>();
        for(int i=0;i<count;i++)
            differenceStatus.add(DIFF_STATUS_NOT_FOUND);
    }

    /**
     * An idx outside 0 to size minus 1 throws IndexOutOfBoundsException, here and in
     * isDifferenceFound.
     */
    public void setDifferenceFound(int idx){
        differenceStatus.set(idx, DIFF_STATUS_FOUND);
    }

    public boolean isDifferenceFound(int idx){
        return differenceStatus.get(idx) == DIFF_STATUS_FOUND;
    }

    public List<Integer> getDifferenceStatus() {
        return differenceStatus;
    }

    @Override
    public boolean isFinnished(){
        for(Integer i : differenceStatus){
            if (i == DIFF_STATUS_NOT_FOUND){
                return false;
            }
        }
        return true;
    }

    public int getFoundDiff(){
        int res = 0;
        for(Integer i : differenceStatus){
            if (i==DIFF_STATUS_FOUND){
                res++;
            }
        }

        return res;
    }

    public int getMaxDiff(){
        return differenceStatus.size();
    }

    @Override
    public float getProgress() {
        // Example: 3 found of 5 gives 0.6. An empty list returns 0 rather than dividing 0 by 0.
        return getMaxDiff() == 0 ? 0 : ((float)getFoundDiff()/(float)getMaxDiff());
    }

    @Override
    public void replay() {
        // Builds a new list of the same size, all not found. A list obtained earlier from
        // getDifferenceStatus keeps its old values.
        init(differenceStatus.size());
    }

    @Override
    public boolean isNotDownloaded() {
        return getMaxDiff() == 0;
    }
}
