/*
 * Tracks player status broadcasts for captions. Status 4, 5 and 6 are stored in the static
 * currentStatus, shared by all instances. Status 7 sends the "current" and "duration" extras to
 * the LyricView while updateEnabled is true. A missing status (-1) or any other value is ignored.
 */
package com.obnelor.learnenglish.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CaptionUpdateReceiver extends BroadcastReceiver {
    LyricView lyricView;
    public boolean updateEnabled=true;
    // 4: playing, 5: paused, 6: stopped
    public static int currentStatus= 6;
    int lastPosition;
    private String tag ="CaptionUpdateReceiver";
    public CaptionUpdateReceiver(LyricView lyricView)
    {
        this.lyricView=lyricView;
        this.lastPosition=-1;
    }
    int duration=0;
    int current=0;

    @Override
    public void onReceive(Context context, Intent intent) {
        int status=intent.getIntExtra("status",-1);
        switch (status){
            case 6: // stopped
                currentStatus=status;
                break;
            case 5: // paused
            case 4: // playing
                currentStatus=status;
                break;
            case 7: // progress update
                // Clearing updateEnabled freezes caption progress without unregistering. Missing
                // extras arrive as 0 and are still passed to setProgress.
                if(updateEnabled) {
                    duration = intent.getIntExtra("duration", 0);
                    current = intent.getIntExtra("current", 0);
                    lyricView.setProgress(current, duration);
                }
                break;
        }



    }
}
