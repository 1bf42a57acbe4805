package com.iflytek.utils.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts back-presses; excute() returns true once two presses land within two seconds of the last
 * press that did not exit.
 */
public class ExitAction {

	private final int DEFAULT_CLICK_NUM = 2;// default click two time will exit

	private Runnable runnable;

	/**
	 * <p>
	 * click index, reset to 0 two seconds after a click that did not exit
	 */
	private int clickIndex;

	/**
	 * Timer to count time to reset clickIndex
	 */
	private Timer timer;

	/**
	 * <p>
	 * construction a ExitAction with a runnable, the runnable is run in {@link #excute()} whenever
	 * {@linkplain #excute()} returns false
	 *
	 * @param runnable action run on a click that does not exit
	 */
	public ExitAction(Runnable runnable) {
		this.timer = new Timer();
		this.runnable = runnable;
		this.clickIndex = 0;
	}

	/**
	 * <p>
	 * exit action ,if return ture, the app should exit
	 *
	 * @return true if enough clicks were made to exit
	 */
	public boolean excute() {
		clickIndex++;
		if (!exitEnable()) {
			runnable.run();
			// Each press that does not exit schedules its own reset on the shared timer, so a
			// press inside two seconds reaches the exit count.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					clickIndex = 0;
				}
			}, 2000);

		}
		return exitEnable();
	}

	private boolean exitEnable() {
		return clickIndex >= DEFAULT_CLICK_NUM;
	}
}
