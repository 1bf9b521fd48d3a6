/*
 * Sets up process-wide services once when the application starts. It registers four Parse model
 * subclasses, enables the local datastore, initializes Parse, and configures the shared Universal
 * Image Loader. The loader and one set of display options are kept in static fields so loadImage
 * can be called from anywhere once onCreate has run.
 */
package com.pelnero.freerecharge;

import android.app.Application;
import android.widget.ImageView;

import com.pelnero.freerecharge.models.Login;
import com.pelnero.freerecharge.models.OfferWall;
import com.pelnero.freerecharge.models.Postback;
import com.pelnero.freerecharge.models.Redeem;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseObject;

public class BaseApp extends Application {
    static ImageLoader imageLoader;
    static DisplayImageOptions option;

    @Override
    public void onCreate() {
        super.onCreate();
        // Subclasses and the local datastore are set up before Parse.initialize, the order the
        // Parse SDK expects, so queries on these classes return the typed model objects.
        ParseObject.registerSubclass(OfferWall.class);
        ParseObject.registerSubclass(Login.class);
        ParseObject.registerSubclass(Postback.class);
        ParseObject.registerSubclass(Redeem.class);
        Parse.enableLocalDatastore(getApplicationContext());
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.MIN_PRIORITY + 2)
                .memoryCacheSize(1500000) // 1.5 Mb
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .enableLogging()
                .build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        // Shows the launcher icon while an image loads and when the URL is empty, and caches each
        // image both in memory and on disk.
        option = new DisplayImageOptions.Builder().showStubImage(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .cacheInMemory().cacheOnDisc().build();
    }

    /**
     * Relies on the static fields filled in onCreate; before the application is created
     * imageLoader is still null.
     */
    public static void loadImage(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView, option);
    }
}
