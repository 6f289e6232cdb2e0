/*
 * Dialog click handler that records a Google Play launch analytics event with the given tracking
 * parameters, then opens the store details page for the package name reported by
 * Core.getInstance().
 */
package net.talveren.asdk.core.balance;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.TreeMap;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.analytics.Analytics;

final class GooglePlayLaunchListener implements DialogInterface.OnClickListener
{
    final TreeMap trackingParams;
    final Context context;

    GooglePlayLaunchListener(TreeMap trackingParams, Context context)
    {
    this.trackingParams = trackingParams;
    this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
    // Logged before the launch attempt, so the event is recorded even when no store app opens.
    Analytics.logEvent("evt", "launch_googleplay", "purchase_coin", this.trackingParams);
    // With no installed app that can open this market URI, the click only closes the dialog.
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + 
      Core.getInstance().getGreeAppPackageName()));
    try {
    this.context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
    // Swallowed after logging, so a missing store app cannot crash the click handler.
    GreeLogger.printStackTrace("GooglePlayLaunchListener", e);
    }
    }
}
