/*
 * Tracks how many activities are started and not yet stopped, so it can tell when the app comes to
 * the foreground or goes to the background. Location updates begin when that count rises to one
 * and end when it drops to zero.
 */
package it.fenronor.lanottedellataranta;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import it.fenronor.lanottedellataranta.manager.FusedLocationManagerSingleton;

public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks
{
   /**
    * Equals onActivityStarted calls minus onActivityStopped calls, starting at zero.
    */
   private int mNumberOfActivities;

   @Override
   public void onActivityCreated(final Activity activity, final Bundle savedInstanceState)
   {
   }

   @Override
   public void onActivityStarted(final Activity activity)
   {
      mNumberOfActivities++;

      // When one activity hands over to another, the new one starts before the old one stops
      // (count 1 → 2 → 1). Updates are therefore not restarted.
      if (mNumberOfActivities == 1)
      {
         Log.d("myDebug", "first access");
         FusedLocationManagerSingleton.getInstance().startLocationUpdates();
      }
   }

   @Override
   public void onActivityResumed(final Activity activity)
   {
   }

   @Override
   public void onActivityPaused(final Activity activity)
   {
   }

   @Override
   public void onActivityStopped(final Activity activity)
   {
      mNumberOfActivities--;

      // Zero means no activity is visible, so location updates stop.
      if (mNumberOfActivities == 0)
      {
         Log.d("myDebug", "background");

         FusedLocationManagerSingleton.getInstance().stopLocationUpdates();
      }
      else
      {
         Log.d("myDebug", "foreground with " + mNumberOfActivities);
      }
   }

   @Override
   public void onActivitySaveInstanceState(final Activity activity, final Bundle outState)
   {
   }

   @Override
   public void onActivityDestroyed(final Activity activity)
   {
   }
}
