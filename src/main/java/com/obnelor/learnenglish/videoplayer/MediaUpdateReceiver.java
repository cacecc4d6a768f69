/*
 * Drives a VideoView from broadcasts carrying a "cmd" extra and answers with an "ACTION_STATUS"
 * broadcast holding the current status. Video URLs go through the HttpProxyCacheServer from
 * MainApplication, so playback reads from the local caching proxy. Loading, stopping, completion
 * and failures also redraw lastRandom, so it changes at each of those events.
 */
package com.obnelor.learnenglish.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obnelor.learnenglish.MainApplication;
import com.obnelor.learnenglish.utils.Logger;
import com.danikula.videocache.HttpProxyCacheServer;

/**
 * Executes the media commands it receives by broadcast and reports the player status
 */

public class MediaUpdateReceiver extends BroadcastReceiver {
    HttpProxyCacheServer proxyServer;
    public VideoView videoView;
    // 4: playing, 5: paused, 6: stopped
    public int status= 6;
    public int lastRandom;
    Context context;
    String tag="MediaUpdateReceiver";
    public MediaUpdateReceiver(Context context, VideoView videoView)
    {
        this.context=context;
        proxyServer= MainApplication.getProxyServer(this.context);
        this.videoView=videoView;
    }
    /**
     * Suspends any current playback, installs a fresh MediaController and completion listener,
     * then starts the proxied URL.
     */
    private void playVideo(String url){
        this.pickNewRandom();
        if(this.videoView!=null)
            this.videoView.suspend();
        this.videoView.setMediaController( new MediaController(context));
        // On completion the status is broadcast unchanged (still 4 from the start); only
        // lastRandom differs.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                pickNewRandom();
                broadcastStatus();
            }
        });
        try {
            // getProxyUrl swaps the remote URL for the local proxy address so that the video data
            // passes through the cache.
            String proxyUrl =this.proxyServer.getProxyUrl(url);
            this.videoView.setVideoPath(proxyUrl);
            Logger.log(tag, "commandPlay");
            this.videoView.start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            this.pickNewRandom();
        }
        // Set after the try block, so the status is 4 whether or not the start threw.
        this.status=4;
    }
    public void broadcastStatus()
    {
        Intent statusIntent = new Intent("ACTION_STATUS");
        statusIntent.putExtra("status",this.status);
        context.sendBroadcast(statusIntent);
    }
    public void pickNewRandom()
    {
        // Draws an int from 0 to 29 and redraws while it equals the previous value, so two calls
        // in a row never give the same number. For example, with lastRandom 7 a draw of 7 is
        // repeated. Because lastRandom starts at 0, the first value is never 0.
        int range=30;
        int newRandom=(int)(Math.random()*range);
        while(newRandom==this.lastRandom)
            newRandom=(int)(Math.random()*range);
        lastRandom=newRandom;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String url;
        int cmd = intent.getIntExtra("cmd", -1);
        switch (cmd) {
            case 8: // start at the given position
                this.pickNewRandom();
                int current=intent.getIntExtra("current",0);
                url = intent.getStringExtra("path");
                // A position of 0 returns before anything is loaded and before the status
                // broadcast at the end, so no reply is sent; lastRandom has already changed.
                if (current==0)
                    return;
                if(this.videoView!=null) {
                    this.videoView.suspend();
                }
                this.videoView.setMediaController( new MediaController(context));
                this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        pickNewRandom();
                        broadcastStatus();

                    }
                });

                // A missing path also returns without a status reply, but only after the old
                // playback was suspended and the new listeners were set.
                if (url == null) {
                    return;
                }
                String proxyUrl=null;
                try {
                    // The flag defaults to true: unless the sender passes false, the video is
                    // loaded at the position and left paused with status 5.
                    boolean pause = intent.getBooleanExtra("flag", true);
                     proxyUrl = this.proxyServer.getProxyUrl(url);
                    this.videoView.setVideoPath(proxyUrl);
                    Logger.log(tag, "COMMAND_START");
                    this.videoView.start();
                    // The seek happens after start, in milliseconds, to the "current" extra.
                    this.videoView.seekTo(current);
                    this.status=4;
                    if(pause)
                    {
                        this.videoView.pause();
                        this.status=5;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    this.pickNewRandom();
                }

                break;
            case 0: // play
                url = intent.getStringExtra("path");
                // Without a path the current video resumes; status is set to 4 on both branches.
                if(url!=null)
                    this.playVideo(url);
                else {
                    Logger.log(tag, "COMMAND_PLAY");
                    this.videoView.start();
                }
                this.status=4;
                break;
            case 15: // stop
                this.pickNewRandom();
                this.status=6;
                if(this.videoView!=null)
                    this.videoView.suspend();
                break;
            case 1: // pause
                this.status=5;
                this.videoView.pause();
                break;
            case 3: // seek

                // Seeking leaves status unchanged, so the reply carries whatever status was
                // already set.
                current=intent.getIntExtra("current",0);
                Logger.log(tag,"onReceive: COMMAND_PROGRESS is exec, current is "+current);
                this.videoView.seekTo(current);
                break;
            default:
                break;
        }
        // Every command, including unknown or missing ones (-1), ends here with a status
        // broadcast; only the early returns in command 8 skip it.
        broadcastStatus();
    }
}
