/*
 * Carries a result code and three optional strings between components, either through an Android
 * Parcel or through Java serialization.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NaviParcel implements Parcelable, Serializable {
    private static final long serialVersionUID = -5903931452283918575L;

    /**
     * Android uses this creator to rebuild instances from a Parcel; it delegates to the private
     * constructor, which reads the fields back.
     */
    public static final Creator<NaviParcel> CREATOR =
            new Parcelable.Creator<NaviParcel>() {

                @Override
                public NaviParcel createFromParcel(Parcel in) {
                    return createFrom(in);
                }

                @Override
                public NaviParcel[] newArray(int size) {
                    return createArray(size);
                }

                public NaviParcel createFrom(Parcel in) {
                    return new NaviParcel(in);
                }

                public NaviParcel[] createArray(int size) {
                    return new NaviParcel[size];
                }
            };

    public int code = 0;

    public String title = null;

    public String text = null;

    public String extra = null;

    private NaviParcel(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Leaves the defaults: code 0 and all three strings null.
     */
    public NaviParcel() {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (int, then title, text, extra) must match readFromParcel exactly, or the
        // fields are read back shifted.
        dest.writeInt(code);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(extra);
    }

    public void readFromParcel(Parcel source) {
        code = source.readInt();
        title = source.readString();
        text = source.readString();
        extra = source.readString();
    }
}
