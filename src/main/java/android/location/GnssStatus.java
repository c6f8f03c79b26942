package android.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the current state of the GNSS receiver.
 */
public final class GnssStatus implements Parcelable {
    // Stub class: loading it always fails.
    static {
        // Java rejects a static initializer that cannot complete normally, so the throw sits
        // behind a constant condition to keep the class compilable.
        if (true) {
            // Thrown on first initialization, so none of the native methods below can run.
            throw new NoClassDefFoundError();
        }
    }

    /**
     * Returns the number of satellites in the satellite list.
     */
    public native int getSatelliteCount();

    /**
     * Retrieves the constellation type of the satellite at the provided index {@code satIndex}.
     */
    public native int getConstellationType(int satIndex);

    /**
     * Retrieves the space vehicle ID of the satellite at the provided index {@code satIndex}.
     */
    public native int getSvid(int satIndex);

    /**
     * Retrieves the carrier-to-noise density in dB-Hz of the satellite at the provided index {@code satIndex}.
     */
    public native float getCn0DbHz(int satIndex);

    /**
     * Returns whether the satellite at the provided index {@code satIndex} was used in the position fix.
     */
    public native boolean usedInFix(int satIndex);

    @Override
    public native int describeContents();

    /**
     * Writes this status to a parcel.
     */
    @Override
    public native void writeToParcel(Parcel parcel, int flag);

    @Override
    public native int hashCode();

    /**
     * Keep consistent with hashCode: equal statuses must hash alike.
     */
    @Override
    public native boolean equals(Object otherObj);
}
