package grc.srtek.com.smartgrc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstStartRegistersAndLogsIn() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        SmartGRCApplication lApp = (SmartGRCApplication) mApp;
        assertEquals("101", lApp.getUserID());
        assertEquals("Auditor", lApp.getUserType());
        System.out.println(mServer.log());
    }
}
