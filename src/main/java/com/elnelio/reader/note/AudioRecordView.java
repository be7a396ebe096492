/*
 * Panel that records an AMR-NB audio clip for a note and stores its length. The record button
 * toggles on whether a MediaRecorder exists. The first tap creates the target directory and file
 * and starts recording. The second tap stops it, writes the length in whole seconds to the note,
 * hides the panel and then calls the listener. tick refreshes the elapsed-seconds label once a
 * second on the main thread while recording. releaseRecorder is the shared teardown for stop,
 * cancel, start failure and detach, and setNoteBean must come before the first tap, because
 * startRecord reads the note's book id and uuid.
 */
package com.elnelio.reader.note;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.reader.NoteBean;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;

import java.io.File;

/**
 * Recording panel of the note editor: records the note's audio from the microphone, as AMR, to
 * rootPath/bookId/note_audio/uuid.amr. On stop the length goes into the note's audioTime and the
 * listener is told; cancel drops the recording.
 */
public class AudioRecordView extends LinearLayout {

	public interface AudioRecorderListener {
		void recordComplete();
	}

	private TextView tvRecordTime;
	private TextView tvRecord;
	private NoteBean mNoteBean;
	private AudioRecorderListener listener;
	private MediaRecorder recorder;
	private File audioFile;
	private long startTime;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Reposts itself every second until releaseRecorder removes it; the label shows whole seconds
	 * followed by a double quote.
	 */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			tvRecordTime.setText(getSeconds() + "\"");
			handler.postDelayed(this, 1000);
		}
	};

	public AudioRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.view_audio_record, this);
		tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
		tvRecord = (TextView) findViewById(R.id.tv_record);
		tvRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// recorder is non-null only between a successful start and the next release, so it
				// serves as the toggle state.
				if (recorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
		findViewById(R.id.tv_record_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a running recording has a file to delete; cancelling before the first tap
				// just hides the panel.
				if (recorder != null) {
					releaseRecorder();
					audioFile.delete();
				}
				setVisibility(View.GONE);
			}
		});
	}

	public void setNoteBean(NoteBean noteBean) {
		mNoteBean = noteBean;
	}

	public void setListener(AudioRecorderListener listener) {
		this.listener = listener;
	}

	public void show() {
		tvRecordTime.setText("");
		tvRecord.setText(R.string.audio_record_start);
		setVisibility(View.VISIBLE);
	}

	private int getSeconds() {
		// Integer division truncates, so 2.9 seconds reads as 2.
		return (int) ((System.currentTimeMillis() - startTime) / 1000);
	}

	private void startRecord() {
		File dir = new File(ReaderUtil.rootPath + "/" + mNoteBean.mBookId + "/note_audio/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		audioFile = new File(dir, mNoteBean.uuid + ".amr");
		// A recording already stored under this note's uuid is replaced.
		if (audioFile.exists()) {
			audioFile.delete();
		}
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure at any setup step releases the recorder, so the next tap calls startRecord
			// again instead of stopRecord.
			releaseRecorder();
			Toast.makeText(getContext(), R.string.audio_record_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// Set only after start() succeeds, so the timer counts recording time alone.
		startTime = System.currentTimeMillis();
		tvRecord.setText(R.string.audio_record_stop);
		handler.post(tick);
	}

	private void stopRecord() {
		// Measured before stop(), so teardown time is not counted.
		int seconds = getSeconds();
		try {
			// stop() throws when no valid audio was received; the error is logged and the length
			// is still stored.
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		releaseRecorder();
		// Clips shorter than a second are stored as 1, so a 0.4 second recording gets 1 followed
		// by a double quote.
		mNoteBean.audioTime = Math.max(1, seconds) + "\"";
		setVisibility(View.GONE);
		if (listener != null) {
			listener.recordComplete();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the tick and frees the recorder if the view leaves the window mid-recording; the
		// partial file is not deleted here.
		releaseRecorder();
		super.onDetachedFromWindow();
	}

	private void releaseRecorder() {
		handler.removeCallbacks(tick);
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
