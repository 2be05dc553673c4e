package org.cocos2dx.wordsoup;

import static org.junit.Assert.assertEquals;

import com.telsaro.base.localpushes.LocalPushesPlugin;
import com.telsaro.base.plugins.AppActivityPlugin;
import com.telsaro.base.plugins.AudioPlugin;
import com.telsaro.base.plugins.DeviceInfoPlugin;
import com.telsaro.base.plugins.LocalStoragePlugin;
import com.telsaro.plugins.AdMobPlugin;
import com.telsaro.plugins.AdjustPlugin;
import com.telsaro.plugins.AdverstingPlugin;
import com.telsaro.plugins.AndroidSocialPlugin;
import com.telsaro.plugins.FacebookPlugin;
import com.telsaro.plugins.FirebasePlugin;
import com.telsaro.plugins.MessagesPlugin;
import com.telsaro.plugins.ReviewPlugin;
import com.telsaro.purchases.PurchasesPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordsoupAppActivityTest {
    @Test
    public void startLoadsThePageAndRegistersEveryObject() {
        Host host = new Host();
        assertEquals("file:///android_asset/index.html", host.webView.getLastLoadedUrl());
        Class<?>[] classes = {LocalStoragePlugin.class, DeviceInfoPlugin.class, LocalPushesPlugin.class,
                AppActivityPlugin.class, AudioPlugin.class, AdMobPlugin.class, AdjustPlugin.class,
                AdverstingPlugin.class, MessagesPlugin.class, ReviewPlugin.class, PurchasesPlugin.class,
                FacebookPlugin.class, FirebasePlugin.class, AndroidSocialPlugin.class};
        for (Class<?> type : classes) {
            assertEquals(type, host.plugin(type.getSimpleName()).getClass());
        }
    }
}
