/*
 * Loads a CommonSTO through Storage and STOWrapper from a local libGDX file, and checks the
 * object's defaults when the file is absent or is not JSON. load returns true for a missing file
 * and false for an unreadable one. In both cases the object keeps defaults such as sound being on.
 */
package com.alvovia.persistent;

import com.alvovia.testutil.GdxTestApp;
import com.badlogic.gdx.Gdx;
import com.cyvanix.ftdgdx.persistence.CommonSTO;
import org.junit.Test;

import static org.junit.Assert.*;

public class StorageTest {
    private final String file = "target/storage-test.gson";

    private STOWrapper<CommonSTO> wrapper() {
        return new STOWrapper<>(new CommonSTO(file, "commonObj"));
    }

    @Test
    public void missingFileGivesTheDefaults() {
        GdxTestApp.run(() -> {
            Gdx.files.local(file).delete();
            STOWrapper<CommonSTO> w = wrapper();
            assertTrue(new Storage().load(w));
            assertTrue(w.getSto().isSoundOn());
            int group = w.getSto().getGroupIdAdsOff();
            // The default ads-off group must lie in the range 1 to ADS_OFF_GROUPS_COUNT.
            assertTrue(group >= 1 && group <= CommonSTO.ADS_OFF_GROUPS_COUNT);
        });
    }

    @Test
    public void unreadableFileGivesDefaultsAndFails() {
        GdxTestApp.run(() -> {
            Gdx.files.local(file).writeString("not json", false);
            STOWrapper<CommonSTO> w = wrapper();
            assertFalse(new Storage().load(w));
            assertTrue(w.getSto().isSoundOn());
            Gdx.files.local(file).delete();
        });
    }
}
