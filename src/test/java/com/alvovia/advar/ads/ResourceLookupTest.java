/*
 * Checks that ResourceLookup.getDrawableId turns a bundled drawable's file name into its generated
 * resource id. The name may be given with or without the .png extension. The lookup returns 0 when
 * no drawable matches or when the name is null.
 */
package com.alvovia.advar.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.alvovia.advar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceLookupTest {

    @Test
    public void findsBundledDrawableWithOrWithoutExtension() {
        Context ctx = RuntimeEnvironment.getApplication();
        String pkg = ctx.getPackageName();
        assertEquals(R.drawable.baner_alvovia_640_100, ResourceLookup.getDrawableId(ctx, "baner_alvovia_640_100.png", pkg, true));
        assertEquals(R.drawable.baner_thank_640_100_en, ResourceLookup.getDrawableId(ctx, "baner_thank_640_100_en", pkg, true));
        // A miss gives 0, a value Android never assigns to a real resource, so the test can use it
        // as the not-found result.
        assertEquals(0, ResourceLookup.getDrawableId(ctx, "no_such_banner.png", pkg, true));
        assertEquals(0, ResourceLookup.getDrawableId(ctx, null, pkg, true));
    }
}
