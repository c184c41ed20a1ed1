// Stands in for the Unity engine's player activity (com.unity3d.player.UnityPlayerActivity),
// which can't be had here. The game's activity chain needs only a plain Activity as its base.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, unlike Unity's, which hosts the player view.
 */
public class UnityPlayerActivity extends Activity {
}
