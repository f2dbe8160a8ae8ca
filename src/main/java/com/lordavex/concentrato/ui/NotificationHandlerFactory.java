/*
 * Hands out the shared DefaultNotificationHandler, choosing the overload by whether preferences
 * were passed. It is Parcelable but has no fields, so writing stores nothing and reading builds a
 * fresh factory, which lets it travel inside a Parcel.
 */
package com.lordavex.concentrato.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordavex.concentrato.preferences.PreferenceHelper;
import com.lordavex.concentrato.service.PomodoroBinder;

/**
 * Creates the NotificationHandler used by the service
 */
public class NotificationHandlerFactory implements Parcelable {
    /**
     * Passing null preferences makes the handler get a PreferenceHelper for the given context
     */
    public NotificationHandler getInstance(PomodoroBinder service, Context context, PreferenceHelper prefs) {
        // Both paths return the same instance once it exists, so prefs only matter on the very
        // first call.
        return prefs == null? DefaultNotificationHandler.getInstance(service,context) :
                DefaultNotificationHandler.getInstance(service, context, prefs);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

    }

    /**
     * Reads nothing from the parcel, matching writeToParcel, which writes nothing.
     */
    public static final Parcelable.Creator<NotificationHandlerFactory> CREATOR =
            new Parcelable.Creator<NotificationHandlerFactory>() {
        @Override
        public NotificationHandlerFactory createFromParcel(Parcel in) {
            return new NotificationHandlerFactory();
        }

        @Override
        public NotificationHandlerFactory[] newArray(int size) {
            return new NotificationHandlerFactory[size];
        }
    };


}
