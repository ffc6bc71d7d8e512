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
    public void savedValuesAreReadBackByANewLoad() {
        GdxTestApp.run(() -> {
            Storage storage = new Storage();
            STOWrapper<CommonSTO> first = wrapper();
            assertTrue(storage.load(first));
            assertTrue("nothing stored gives the defaults", first.getSto().isSoundOn());
            int group = first.getSto().getGroupIdAdsOff();
            assertTrue(group >= 1 && group <= CommonSTO.ADS_OFF_GROUPS_COUNT);

            first.getSto().setSoundOn(false);
            first.getSto().setAdsOff(true);
            first.getSto().setLikeItRateItShownCount(2);
            first.getSto().incGamesCompleted();
            assertTrue(storage.save(first, true));

            STOWrapper<CommonSTO> second = wrapper();
            assertTrue(new Storage().load(second));
            assertFalse(second.getSto().isSoundOn());
            assertTrue(second.getSto().isAdsOff());
            assertEquals(2, second.getSto().getLikeItRateItShownCount());
            assertEquals(1, second.getSto().getGamesCompleted());
            assertEquals(group, second.getSto().getGroupIdAdsOff());
            Gdx.files.local(file).delete();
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
