package com.bytedance.news.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.SharedPreferencesStorage;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Mocked settings values are kept as JSON in the settings storage of the started app and read
 * back with the setting's type; switching mocks off hides them.
 */
@RunWith(RobolectricTestRunner.class)
public class MockManagerTest {

    @Test
    public void mockValuesSurviveInStorageAndAreTypedOnRead() {
        SharedPreferences prefs = GlobalConfig.getContext().getSharedPreferences("settings_mock", Context.MODE_PRIVATE);
        MockManager mocks = MockManager.INSTANCE;
        mocks.setStorage(new SharedPreferencesStorage(prefs));
        mocks.enableMock(true);
        mocks.put("feed_tabs", List.of("home", "discover"));

        MockManager.mockSettings.clear(); // as after a restart: only the storage has it
        assertTrue(mocks.containsKey("feed_tabs"));
        List<String> tabs = (List<String>) mocks.get("feed_tabs", new TypeToken<List<String>>() {}.getType());
        assertEquals(List.of("home", "discover"), tabs);

        mocks.enableMock(false);
        assertFalse(mocks.containsKey("feed_tabs"));
        assertNull(mocks.get("feed_tabs", String.class));
    }
}
