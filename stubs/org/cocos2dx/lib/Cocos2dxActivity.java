package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the game engine's activity. The native game and its GL view are not rebuilt here;
 * this is a plain activity that the client's activity sits on.
 */
public class Cocos2dxActivity extends Activity {
}
