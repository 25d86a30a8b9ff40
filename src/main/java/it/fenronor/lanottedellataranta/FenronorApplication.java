package it.fenronor.lanottedellataranta;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import io.fabric.sdk.android.Fabric;

import it.fenronor.lanottedellataranta.cache.ImageCacheDiskManager;
import it.fenronor.lanottedellataranta.cache.ImageCacheMemoryManager;
import it.fenronor.lanottedellataranta.model.ParsePost;

public class FenronorApplication extends Application
{
   /**
    * Null until onCreate runs setAppCtx.
    */
   private static Context mAppCtx;

   private static FenronorApplication mInstance;


   /*
   * definisco quanto grandi devono essere le cache disco e memoria
   * Disk Cache
   */
   private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 250;
   private static int MEMORY_IMAGECACHE_SIZE = 1024 * 1024 * 50;
   private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
   private static int DISK_IMAGECACHE_QUALITY = 100;



   /*
    * enable Multidex support
    */
   @Override
   protected void attachBaseContext(Context base)
   {
      super.attachBaseContext(base);
      // MultiDex.install must run here, before any class held in a secondary dex file is loaded.
      MultiDex.install(this);
   }

   @Override
   public void onCreate()
   {
      super.onCreate();

      Fabric.with(this, new Crashlytics());

      // static application context init
      setAppCtx(getApplicationContext());
      mInstance = this;


      //// parse
      ParseObject.registerSubclass(ParsePost.class);
      // The Parse SDK requires the local datastore and subclass registration before
      // Parse.initialize.
      Parse.enableLocalDatastore(this);
      Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
      ParseInstallation.getCurrentInstallation().saveInBackground();



      //// image cache
      // la class relativa deve essere inizializzata una sola volta ed avviata nell'onCreate dell'applicazione
      // il nome della cache, il path di memorizzazione, la dimensione massima dell'ocupazione disco
      // il DISK_IMAGECACHE_COMPRESS_FORMAT definisce  formato di salvataggio della cache PNg JPEG o WEBP
      // DISK_IMAGECACHE_QUALITY define la qualità della compressione nel caso di formato JPEG ò WEBP
      createImageCache();
      // Registered after the caches are built. From here the first activity start turns location
      // updates on.
      registerActivityLifecycleCallbacks(new ApplicationLifecycleHandler());
   }


   /**
    * Gets the application singleton instance.
    *
    * @return Returns the application singleton instance.
    */
   public static FenronorApplication getInstance()
   {
      return mInstance;
   }

   public void setAppCtx(final Context applicationContext)
   {
      mAppCtx = applicationContext;
   }

   public static Context getAppCtx()
   {
      return mAppCtx;
   }

   private void createImageCache()
   {
      //controllo lo spazio disponibile
      long byteAvailable = Environment.getDataDirectory().getUsableSpace();
      int dimensionCache;
      Log.d("CACHE AVAILABLE", "spazio disponibile:" + byteAvailable);
      Log.d("IMAGECACHE", "nome packege: " + getPackageCodePath());


      // With at most 250 MiB usable, the cache takes half. For example, 200 MiB free gives a 100
      // MiB cache. The int cast cannot overflow because the value is at most 262,144,000 / 2.
      if (byteAvailable <= DISK_IMAGECACHE_SIZE)
      {
         dimensionCache = (int) (byteAvailable / 2);
         ImageCacheDiskManager.getInstance().init(this, getPackageCodePath(), dimensionCache, DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY);
      }
      else
      {
         //creo la cache
         ImageCacheDiskManager.getInstance().init(this, getPackageCodePath(), DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY);
      }


      ImageCacheMemoryManager.getInstance().init(MEMORY_IMAGECACHE_SIZE);


   }
}
