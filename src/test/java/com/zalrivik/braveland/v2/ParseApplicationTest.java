/*
 * Checks that starting the app creates the manifest's ParseApplication and that it initialized
 * Parse with the configured application id, client key and server.
 */
package com.zalrivik.braveland.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ParseApplicationTest {
    @Test
    public void appStartInitialisesParse() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ParseApplication);

        // The ParsePlugins singleton, and the configuration it keeps from initialize, are reached
        // by reflection rather than through the SDK's calls.
        Object plugins = ReflectionHelpers.callStaticMethod(Class.forName("com.parse.ParsePlugins"), "get");
        Object configuration = ReflectionHelpers.getField(plugins, "configuration");
        assertEquals("YOUR_PARSE_APPLICATION_ID", ReflectionHelpers.getField(configuration, "applicationId"));
        assertEquals("YOUR_PARSE_CLIENT_KEY", ReflectionHelpers.getField(configuration, "clientKey"));
        assertEquals("http://localhost:1337/parse/", ReflectionHelpers.getField(configuration, "server"));
    }
}
