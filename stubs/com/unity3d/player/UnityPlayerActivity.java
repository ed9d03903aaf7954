// Stand-in for the Unity engine's UnityPlayerActivity, the game's launcher Activity. The engine
// itself is not rebuilt: this is a plain Activity that lets the app's own code start and run.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
