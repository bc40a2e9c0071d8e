package com.melvovio.app.utils.localization;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizationUpdaterTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** The texts the server holds for the device's language (getApplocalizations) are the app's texts after a sync. */
    @Test
    public void syncedTextsAreShown() {
        LocalizationUpdater.syncLocalizations(context, null);

        assertEquals("Please check your connection.", Localization.translate("general_alert_message_please_check_your_connection"));
    }
}
