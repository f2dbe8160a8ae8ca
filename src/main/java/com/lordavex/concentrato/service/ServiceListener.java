/*
 * Receives the service's period events, per-tick updates and destruction notice.
 */
package com.lordavex.concentrato.service;

public interface ServiceListener {
   void onPeriodStarted();
   void onPeriodEnded();
   void onPeriodStopped();
   void onUpdate();
   void onServiceBeingDestroyed();
}
