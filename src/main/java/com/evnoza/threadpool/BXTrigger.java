package com.evnoza.threadpool;

import java.util.Date;

/**
 * A task for BXScheduleCenter: it runs once mStartTime is due. A trigger that is not done after
 * running moves its own mStartTime and is queued again by that time.
 */
public abstract class BXTrigger {
    public Date mStartTime;

    protected BXTrigger(Date startTime) {
        mStartTime = startTime;
    }

    public abstract void trigger();

    public abstract boolean isTriggerDone();
}
