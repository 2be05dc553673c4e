/*
 * Binds the generic local-push receiver to this app by returning WordsoupAppActivity as its
 * activity class.
 */
package org.cocos2dx.wordsoup;

import com.telsaro.AppActivity;
import com.telsaro.base.localpushes.LocalPushesReceiver;

public class WordsoupLocalPushesReceiver extends LocalPushesReceiver {
    @Override
    protected Class<? extends AppActivity> getAppActivityClass() {
        return WordsoupAppActivity.class;
    }
}
