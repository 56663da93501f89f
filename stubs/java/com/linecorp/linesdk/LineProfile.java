/* Stand-in for the LINE SDK for Android 4.x (not served): LineProfile, the signed-in user's profile.
   The app reads it under the obfuscated names a (userId), b (displayName), c (pictureUrl), d (statusMessage)
   and under the real names displayName and pictureUrl. */
package com.linecorp.linesdk;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class LineProfile implements Parcelable {
    public final String a;
    public final String b;
    public final Uri c;
    public final String d;
    public final String displayName;
    public final Uri pictureUrl;

    public LineProfile(String userId, String displayName, Uri pictureUrl, String statusMessage) {
        this.a = userId;
        this.b = displayName;
        this.c = pictureUrl;
        this.d = statusMessage;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
    }

    private LineProfile(Parcel in) {
        this(in.readString(), in.readString(), (Uri) in.readParcelable(Uri.class.getClassLoader()), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeString(b);
        dest.writeParcelable(c, flags);
        dest.writeString(d);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LineProfile> CREATOR = new Creator<LineProfile>() {
        @Override
        public LineProfile createFromParcel(Parcel in) {
            return new LineProfile(in);
        }

        @Override
        public LineProfile[] newArray(int size) {
            return new LineProfile[size];
        }
    };

    @Override
    public String toString() {
        return "LineProfile{displayName='" + b + "', userId='" + a + "', pictureUrl='" + c + "', statusMessage='" + d + "'}";
    }
}
