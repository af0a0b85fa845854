/*
 * Runs one scheduling loop that releases BXTrigger objects when their start time comes within 10
 * ms, and runs each one on a shared scheduled thread pool. Waiting triggers sit in a list sorted
 * by start time and guarded by mLock. The loop also waits on mLock, and schedule, start and halt
 * notify it so it re-checks at once. The loop starts paused, so nothing fires until start() is
 * called, and halt() ends it; a trigger that is not done after running goes back into the list.
 */
package com.evnoza.threadpool;

import com.evnoza.tools.BXLogUtils;
import com.bytedance.bpea.transmit.hook.ExecutorsHook;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class BXScheduleCenter {
	
	private static final String TAG ="BXScheduleCenter";
	
	/**
	 * Created eagerly when the class loads, which also starts the loop, since the constructor
	 * submits it to the pool.
	 */
	public static BXScheduleCenter INSTANCE = new BXScheduleCenter();
	

	/**
	 * Starts true, so the loop blocks until start() clears it.
	 */
	private AtomicBoolean mTooglePause = new AtomicBoolean(true);
	private AtomicBoolean mHalted = new AtomicBoolean(false);

	private final Object mLock = new Object();

	private ScheduledExecutorService mExecutorService;

	private volatile LinkedList<BXTrigger> mTriggers;

	/**
	 * Lead time: a trigger counts as due once its start time is less than this many milliseconds
	 * ahead.
	 */
	private long mDelayTime = 10L; // 10 ms

	public static BXScheduleCenter getInstance(){
		return INSTANCE;
	}

	private BXScheduleCenter() {

		// One pool thread is held by the loop for its whole life; the remaining threads run due
		// triggers.
		mExecutorService = ExecutorsHook.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() + 1);
		mTriggers = new LinkedList<>();

		mExecutorService.execute(mScheduleThread);
	}

	public void start() {
		synchronized (mLock) {
			mTooglePause.set(false);
			mLock.notifyAll();
		}
	}
	public void halt() {
		synchronized (mLock) {
			mHalted.set(true);
			mLock.notifyAll();
		}
	}

	public void schedule(BXTrigger trigger) {
		putBTCTrigger(trigger);
	}

	public void remove(BXTrigger trigger) {
		synchronized (mLock) {
			mTriggers.remove(trigger);
		}
	}

	private List<BXTrigger> getAvailableTriggers() {
		BXLogUtils.d(TAG, "getAvailableTriggers: start");
		List<BXTrigger> availTriggers = new ArrayList<>();
		synchronized (mLock) {

			int len = mTriggers.size();
			BXLogUtils.d(TAG, "getAvailableTriggers: " + len);
			long currentTime = System.currentTimeMillis();

			for (int i = 0; i < len; i++) {
				BXTrigger btcTrigger = mTriggers.get(i);
				Date setTime = btcTrigger.mStartTime;
				long trigerTime = setTime.getTime();
				BXLogUtils.d(TAG, "getAvailableTriggers: next time: "+(trigerTime - currentTime));
				// Example: a start time 8 ms ahead gives 8 < 10, so it is due; a start time
				// already past gives a negative gap and is due as well.
				if (trigerTime - currentTime < mDelayTime) {
					availTriggers.add(btcTrigger);
				}

			}

			// Due triggers leave the list here, under the same lock, so a later pass cannot hand
			// them out again.
			mTriggers.removeAll(availTriggers);
		}
		BXLogUtils.d(TAG, "getAvailableTriggers availTriggers  : "+availTriggers.size());
		return availTriggers;
	}

	private void putBTCTrigger(BXTrigger trigger) {
		BXLogUtils.d(TAG, "putBXTrigger: ");

		synchronized (mLock) {

			if (!mTriggers.isEmpty()) {
				// Inserts before the first trigger that starts strictly later, so equal start
				// times keep arrival order; inserting 200 into 100, 200, 300 gives 100, 200, new
				// 200, 300.
				int i = 0;
				for (BXTrigger m : mTriggers) {
					if (m.mStartTime.after(trigger.mStartTime)) {
						mTriggers.add(i,trigger);
						break;
					}
					i++;
				}

				// With no later trigger found, i counted every element and equals the size, so the
				// trigger goes at the tail; after an insert the size is one more than i.
				if(i==mTriggers.size()){
					mTriggers.add(trigger);
				}

			} else {
				BXLogUtils.d(TAG, "putBXTrigger: trigger is empty");
				mTriggers.add(trigger);
			}

			// Wakes the loop so that a trigger earlier than the one it is sleeping toward is not
			// missed.
			mLock.notifyAll();
			BXLogUtils.d(TAG, "putBXTrigger:end  "+mTriggers.size());
		}
	}


	private Runnable mScheduleThread = new Runnable() {

		@Override
		public void run() {

			while (!mHalted.get()) {
				BXLogUtils.d(TAG, "run: new while------------------");
				try {
					// wait if the thread is paused
					synchronized (mLock) {
						// The 10 s timeout only bounds each wait; both flags are re-checked after
						// every wake.
						while (mTooglePause.get() && !mHalted.get()) {
							try {
								mLock.wait(10000L);
							} catch (InterruptedException e) {
							}
						}
					}

					//wait if triggers is empty
					synchronized (mLock) {
						if (mTriggers.isEmpty()) {
							try {
								BXLogUtils.d(TAG, "run: trigger wait");
								mLock.wait(10000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Returns to the top so the halt and pause flags are checked again
							// before triggers are read.
							continue;
						}
					}

					//get the available triggers
					List<BXTrigger> triggerList = getAvailableTriggers();

					//wait if the available triggers size is zero
					if (triggerList.isEmpty()) {
						BXLogUtils.d(TAG, "triggerList is empty");
						try {
							synchronized (mLock){
								// Checked again because another thread may have removed triggers
								// since the lock was last held.
								if (mTriggers.isEmpty()) {
									continue;
								}
								BXTrigger recent = mTriggers.get(0);

								long now = System.currentTimeMillis();
								long diff = recent.mStartTime.getTime() - now;
								long nextTime = diff -mDelayTime ;
								BXLogUtils.d(TAG, "run: next time:  "+nextTime);
								//下一次执行时间，小于0则继续下一次循环
								if(nextTime>0){
									// Sleeps until 10 ms before the earliest trigger, e.g. 490 ms
									// when it is 500 ms away, unless a notify comes first; with
									// nextTime at or below zero the loop runs again at once.
									mLock.wait(diff - mDelayTime);
								}
							}

						} catch (InterruptedException e) {
							e.printStackTrace();

						}
						BXLogUtils.d(TAG, "run: continue");
						continue;
					} else {
						BXLogUtils.d(TAG, "triggerList is execute "+triggerList.size());
					}

					// execute
					for (final BXTrigger trigger : triggerList) {
						BXLogUtils.d(TAG, "run: trigger ");
						mExecutorService.execute(new Runnable() {

							@Override
							public void run() {
								try {
									trigger.trigger();
									// putBTCTrigger takes mLock itself, so the outer block only
									// re-enters the same monitor; the trigger is re-sorted by its
									// current start time.
									if (!trigger.isTriggerDone()) {

										synchronized (mLock) {
											putBTCTrigger(trigger);
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

}
