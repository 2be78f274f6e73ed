package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Stand-in for the game's activity from the engine's project template (stubs/, see README): the
 * plainest subclass of the engine's activity.
 */
public class AppActivity extends Cocos2dxActivity {
}
