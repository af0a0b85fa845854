/*
 * Pre-play settings (a duration, a loop flag, a time unit and a stop strategy) held in public
 * fields and carried through Android Parcels. Constructors leave timeUnit at Milliseconds (0) and
 * stopStrategy at ALL (0) unless the three-argument form sets the strategy. writeToParcel and the
 * Parcel constructor use one fixed field order.
 */
package com.ss.android.vesdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VEPrePlayParams implements Parcelable {
    //时间单位
    public interface TimeUnit {
        int Milliseconds = 0; //毫秒
        int Microsecond = 1;  //微秒
    }
    //截止准则
    public interface StopStrategy {
        int ALL = 0;
        int ONLY_SHOT_WINDOW = 1;
        int ONLY_MULTI_TRACK = 2;
    }
    /**
     * Read in the unit named by timeUnit.
     */
    public int duration;
    public boolean isLoop;
    public int timeUnit = TimeUnit.Milliseconds; //默认 ms， 时间毫秒
    public int stopStrategy = StopStrategy.ALL;

    public VEPrePlayParams(){

    }

    /**
     * Leaves the stop strategy and time unit at their defaults.
     */
    public VEPrePlayParams(int duration, boolean isLoop){
        this.duration = duration;
        this.isLoop = isLoop;
    }

    public VEPrePlayParams(int duration, boolean isLoop, int stopStrategy){
        this.duration = duration;
        this.isLoop = isLoop;
        this.stopStrategy = stopStrategy;
    }

    /**
     * Reads must follow the write order: duration, then the loop flag as one byte, then the stop
     * strategy, then the time unit.
     */
    protected VEPrePlayParams(Parcel in) {
        duration = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        isLoop = in.readByte() != 0;
        stopStrategy = in.readInt();
        timeUnit = in.readInt();
    }

    public static final Creator<VEPrePlayParams> CREATOR = new Creator<VEPrePlayParams>() {
        @Override
        public VEPrePlayParams createFromParcel(Parcel in) {
            return new VEPrePlayParams(in);
        }

        @Override
        public VEPrePlayParams[] newArray(int size) {
            return new VEPrePlayParams[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because none of the fields are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing the Parcel constructor would swap fields on read,
        // for example a time unit read back as the stop strategy.
        dest.writeInt(duration);
        dest.writeByte((byte) (isLoop ? 1 : 0));
        dest.writeInt(stopStrategy);
        dest.writeInt(timeUnit);
    }
}
