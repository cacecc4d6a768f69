/*
 * Sets up xUtils and the server base URL in PlayerConfig at startup, and lazily builds one shared
 * video caching proxy that any component reaches through getProxyServer.
 */
package com.obnelor.learnenglish;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import org.xutils.x;

public class MainApplication extends Application{

    private HttpProxyCacheServer proxyServer;

    private HttpProxyCacheServer createProxyServer(){
        // Caps the cache at 1000 files and 1024*1024*1024 = 1,073,741,824 bytes (1 GiB), which
        // still fits in an int.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheFilesCount(1000)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
    }

    /**
     * The cast requires the manifest to name MainApplication as the application class; the first
     * call builds the proxy, and later calls return the same one.
     */
    public static HttpProxyCacheServer getProxyServer(Context context){
        MainApplication app = (MainApplication) context.getApplicationContext();
        if(app.proxyServer == null){
            app.proxyServer = app.createProxyServer();
        }

        return app.proxyServer;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        PlayerConfig.serverUrl = getString(R.string.server_url);
    }
}
