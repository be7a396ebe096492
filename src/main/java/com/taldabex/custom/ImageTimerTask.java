package com.taldabex.custom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Gallery;

import java.util.TimerTask;

/**
 * Advances an image gallery by one picture each time it runs, by sending the handler message 1
 * with the next position under "pos". While timeCondition is false (the user is touching the
 * gallery) it waits until the fragment sets it back and notifies.
 */
public class ImageTimerTask extends TimerTask {
	public volatile boolean timeCondition = true;
	private Gallery gallery;
	private Handler handler;
	private int position;

	public ImageTimerTask(Gallery gallery, Handler handler, int position) {
		this.gallery = gallery;
		this.handler = handler;
		this.position = position;
	}

	@Override
	public void run() {
		// wait() needs this task's monitor. Whoever sets timeCondition back must notify on this
		// same object to wake it.
		synchronized (this) {
			while (!timeCondition) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt ends this run without advancing the gallery.
					return;
				}
			}
		}
		// Read from the gallery on every run rather than counted, so a swipe by the user is picked
		// up. Selected 3 sends "pos" 4. On the last item the value is one past the end.
		position = gallery.getSelectedItemPosition() + 1;
		Message msg = handler.obtainMessage(1);
		Bundle data = new Bundle();
		data.putInt("pos", position);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
