// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here): an
// Activity whose onCreate hands itself to Cocos2dxHelper. No GL view, no script engine.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}
