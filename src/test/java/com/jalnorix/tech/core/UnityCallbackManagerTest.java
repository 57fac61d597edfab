/*
 * Checks how UnityCallbackManager sends messages to Unity objects and keeps data under string ids,
 * reading what was sent from the log lines that Unity messages leave under the tag "Unity" in this
 * environment.
 */
package com.jalnorix.tech.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityCallbackManagerTest {
    private final UnityCallbackManager manager = UnityCallbackManager.getInstance();

    private static List<String> sent() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void dataGoesUnderAnIdThatIsReused() {
        Object data = new Object();
        String id = manager.notifyUnityObject("Game", "_OnData", data);
        assertEquals(List.of("Game._OnData(" + id + ")"), sent());
        assertEquals(data, manager.recoverData(id));
        assertNull(manager.recoverData(id));

        // Once released, the id is the next one acquireNewId hands out, so ids are reused rather
        // than always new.
        manager.releaseId(id);
        assertEquals(id, manager.acquireNewId());
    }

    @Test
    public void withoutDataOrMessageEmptyTextIsSent() {
        // Null data gets no id, and both null data and a null message are sent with an empty
        // argument.
        assertNull(manager.notifyUnityObject("Game", "_OnData", (Object) null));
        manager.notifyUnityObject("Game", "_OnMessage", (String) null);
        assertEquals(List.of("Game._OnData()", "Game._OnMessage()"), sent());
    }
}
