/*
 * Stand-in for Unity's player activity (the host program, not rebuilt here): the launcher activity,
 * which makes itself UnityPlayer.currentActivity and shows a FrameLayout holding the render surface
 * with the id unitySurfaceView. A notification tap that arrives while it runs replaces its intent.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        FrameLayout player = new FrameLayout(this);
        SurfaceView surface = new SurfaceView(this);
        surface.setId(getResources().getIdentifier("unitySurfaceView", "id", getPackageName()));
        player.addView(surface);
        setContentView(player);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
