/*
 * Checks under Robolectric that the application built from the manifest is the app's own class,
 * that two generated resource ids keep fixed values, and that the loading dialog layout inflates
 * with a TextView under the tip id.
 */
package com.prilavia.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void buildsTheAppFromItsManifestAndInflatesALayoutByItsGivenId() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PrilaviaDateApplication);
        assertEquals(0x7f030058, R.layout.dialog_loading);
        assertEquals(0x7f0c0184, R.id.tipTextView);
        // A null parent returns the layout's unattached root, so findViewById searches only this
        // tree.
        View layout = LayoutInflater.from(app).inflate(R.layout.dialog_loading, null);
        assertTrue(layout.findViewById(R.id.tipTextView) instanceof TextView);
    }
}
