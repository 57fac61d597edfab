/*
 * Checks that UnityPluginFacadeImpl keeps one processor per registered class, passes activity
 * results to it and reports whether it took them, and that the facade carries its processors, with
 * their state, through an Intent written to a Parcel.
 */
package com.jalnorix.tech.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginFacadeImplTest {
    /** A plugin's processor: takes the results of request code 7. */
    public static class SevenProcessor implements PluginActivityResultProcessor {
        /**
         * Counts the results taken; as a plain serializable field, its value travels with the
         * facade through the Parcel, which the second test checks.
         */
        int taken;

        @Override
        public boolean processResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (requestCode != 7) return false;
            taken++;
            return true;
        }
    }

    @Test
    public void oneProcessorPerClassTakesItsResults() {
        UnityPluginFacadeImpl facade = new UnityPluginFacadeImpl();
        // With no processor registered, the facade reports that no processor took the result.
        assertFalse(facade.processActivityResult(null, 7, Activity.RESULT_OK, null));

        SevenProcessor processor = facade.registerActivityResultProcessor(SevenProcessor.class);
        // Registering the same class again returns the first instance instead of creating another.
        assertSame(processor, facade.registerActivityResultProcessor(SevenProcessor.class));
        assertTrue(facade.processActivityResult(null, 7, Activity.RESULT_OK, null));
        assertFalse(facade.processActivityResult(null, 8, Activity.RESULT_OK, null));
        // Only the request-7 call was counted; the request-8 call was refused without touching the
        // count.
        assertEquals(1, processor.taken);
    }

    @Test
    public void facadeSurvivesAParcelInAnIntent() {
        UnityPluginFacadeImpl facade = new UnityPluginFacadeImpl();
        facade.registerActivityResultProcessor(SevenProcessor.class).taken = 3;
        Intent intent = new Intent().putExtra(UnityPluginFacadeImpl.PARCEL_ID, facade);

        // Writes the Intent to a Parcel and builds a new one from it; without rewinding the data
        // position to 0, the read would start at the end of what was written.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        UnityPluginFacadeImpl restored = received.getParcelableExtra(UnityPluginFacadeImpl.PARCEL_ID, UnityPluginFacadeImpl.class);
        // The restored facade already holds a SevenProcessor, so registering returns that
        // processor with the count of 3 set before the trip.
        assertEquals(3, restored.registerActivityResultProcessor(SevenProcessor.class).taken);
        assertTrue(restored.processActivityResult(null, 7, Activity.RESULT_OK, null));
    }
}
