/*
 * Callbacks for attaching a plugin to an activity, detaching it, and reattaching it across
 * configuration changes.
 */
package flutter.activity;

public interface ActivityAware {
   void onAttachedToActivity(ActivityPluginBinding binding);

   void onDetachedFromActivityForConfigChanges();

   void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

   void onDetachedFromActivity();
}
