/*
 * Provides an in-place note editor for a book: a text field capped at 500 characters, plus one
 * optional photo and one optional audio clip per note. The photo and clip are stored on disk under
 * ReaderUtil.rootPath/<book id>/note_image/<uuid>.jpg and note_audio/<uuid>.amr. A caller sets the
 * NoteBean, calls notifyNoteView to load and show it, and must forward Activity results to
 * onActivityResult so camera or album picks reach the view. Photo and audio removals and a newly
 * picked photo are only held in fields until the confirm button runs. Confirm then writes the
 * photo, deletes removed files and saves the bean through DBAdapter, while cancel hides the view
 * and leaves the disk untouched.
 */
package com.elnelio.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.db.DBAdapter;
import com.elnelio.reader.note.AudioRecordView;
import com.elnelio.shucheng.R;
import com.taltevel.common.util.CommonUtils;
import com.taltevel.common.util.DeviceUtil;
import com.taltevel.common.util.DirectoryUtil;
import com.taltevel.common.util.Logg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class NoteView extends LinearLayout {

	/**
	 * Player for the current audio clip; a new instance is created on every play, and it is set
	 * back to null when playback is stopped, completes or fails.
	 */
	private MediaPlayer mMediaPlayer;
	private AudioRecordView audioView;
	private View llAudioRecorder, llAudio, llCamera, llPic, layoutView;
	private TextView tvCertain, tvCancel, tvPicTime, tvAudioTime;
	private PopImageView popImageView;
	private EditText edNote;
	private NoteBean mNoteBean;
	private ImageView imShowAudio;
	private noteActionListener listener;
	/**
	 * Photo picked or shot but not yet written; the preview prefers it over the file on disk, and
	 * savePicFile writes it on confirm.
	 */
	private Bitmap addPicBitmap;
	private Context mContext;
	/**
	 * Pending disk changes, applied only on confirm: removePicFile and removeAudioFile are files
	 * to delete, while addPicFile is the note_image directory, not the file itself, that
	 * savePicFile writes <uuid>.jpg into.
	 */
	private File removePicFile, addPicFile, removeAudioFile;

	/**
	 * True while mMediaPlayer is playing; it decides whether a tap on the audio icon starts or
	 * stops playback.
	 */
	private boolean playState = false;

	public NoteView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public NoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setListener(noteActionListener listener) {
		this.listener = listener;
	}

	public NoteBean getmNoteBean() {
		return mNoteBean;
	}

	public void setmNoteBean(NoteBean mNoteBean) {
		this.mNoteBean = mNoteBean;
	}

	private void initView() {
		// Inflated with attachToRoot false and added at the end of initView, so every lookup goes
		// through layoutView.
		layoutView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_note, this, false);
		edNote = (EditText) layoutView.findViewById(R.id.ed_note);
		llAudioRecorder = layoutView.findViewById(R.id.ll_note_audio_record);
		llAudio = layoutView.findViewById(R.id.ll_note_audio);
		llCamera = layoutView.findViewById(R.id.ll_note_camera);
		llPic = layoutView.findViewById(R.id.ll_note_pic);
		popImageView = (PopImageView) layoutView.findViewById(R.id.view_pop_image);
		tvCancel = (TextView) layoutView.findViewById(R.id.tv_cancel);
		tvCertain = (TextView) layoutView.findViewById(R.id.tv_certain);
		tvPicTime = (TextView) layoutView.findViewById(R.id.tv_pic_time);
		tvAudioTime = (TextView) layoutView.findViewById(R.id.tv_audio_time);
		audioView = (AudioRecordView) layoutView.findViewById(R.id.view_audio_record);
		imShowAudio = (ImageView) layoutView.findViewById(R.id.im_show_audio);

		edNote.setFilters(new InputFilter[] { new MaxTextLengthFilter(500) }); // 最多500个字符
		audioView.setClickable(true);
		// An empty listener makes the panel clickable, so taps on blank areas are consumed here
		// rather than reaching views beneath it.
		layoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		llAudioRecorder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared so that confirm will not delete the file at the clip path once a new
				// recording has been started.
				removeAudioFile = null;
				audioView.setNoteBean(mNoteBean);
				audioView.setListener(new AudioRecordView.AudioRecorderListener() {
					@Override
					public void recordComplete() {
						// Shows mNoteBean.audioTime, the bean having been handed to the recorder
						// through setNoteBean, and swaps the record button for the playback row.
						tvAudioTime.setText(mNoteBean.audioTime);
						llAudio.setVisibility(View.VISIBLE);
						llAudioRecorder.setVisibility(View.GONE);
					}
				});
				audioView.show();
			}
		});

		llCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.operate);
				String[] items = new String[] { mContext.getString(R.string.photograph_album), mContext.getString(R.string.xiangji) };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the album (request code 2) and item 1 the camera (request code
						// 1); onActivityResult matches these codes, and mContext must be an
						// Activity for the casts.
						switch (which) {
							case 1:
								Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								((Activity) mContext).startActivityForResult(intent1, 1);
								break;
							case 0:
								Intent intent2 = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								((Activity) mContext).startActivityForResult(intent2, 2);
								break;
						}
					}
				});
				builder.create().show();

			}
		});

		llPic.findViewById(R.id.im_show_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A picked but unsaved bitmap wins over the file on disk; if neither exists, the
				// tap does nothing.
				if (addPicBitmap != null) {
					popImageView.bringToFront();
					popImageView.loadImage(addPicBitmap);
				} else {
					File picFile = new File(ReaderUtil.rootPath + "/" + mNoteBean.mBookId + "/note_image/" + mNoteBean.uuid + ".jpg");
					if (picFile.exists()) {
						popImageView.bringToFront();
						popImageView.loadImage(picFile.getAbsolutePath(), true);
					}
				}
			}
		});

		llPic.findViewById(R.id.im_note_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only marks the image for deletion, so it stays on disk until confirm and
				// cancelling keeps it; emptying picTime makes the empty-note check treat the photo
				// as gone.
				removePicFile = new File(ReaderUtil.rootPath + "/" + mNoteBean.mBookId + "/note_image/" + mNoteBean.uuid + ".jpg");
				mNoteBean.picTime = "";
				llPic.setVisibility(View.GONE);
				llCamera.setVisibility(View.VISIBLE);
			}
		});

		imShowAudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Toggles playback. Each play creates a new MediaPlayer, and a failure to load
					// or start is printed and the player released.
					if (playState) {
						playState = false;
						tvAudioTime.setText(mNoteBean.audioTime);
						imShowAudio.setImageResource(R.drawable.add_note_video_start);
						if (mMediaPlayer != null) {
							mMediaPlayer.stop();
							mMediaPlayer.release();
							mMediaPlayer = null;
						}
					} else {
						// setDataSource and prepare can throw, which sends control to the catch
						// below with this new player released.
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setDataSource(ReaderUtil.rootPath + "/" + mNoteBean.mBookId + "/note_audio/" + mNoteBean.uuid + ".amr");
						mMediaPlayer.prepare();
						mMediaPlayer.start();
						imShowAudio.setImageResource(R.drawable.add_note_video_pause);
						tvAudioTime.setText("Playing");
						playState = true;
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The icon and label are reset only if the user has not already
								// stopped playback.
								if (playState) {
									playState = false;
									tvAudioTime.setText(mNoteBean.audioTime);
									imShowAudio.setImageResource(R.drawable.add_note_video_start);
								}
								mp.release();
								// The identity check keeps the completion of an older player from
								// clearing a newer one held in the field.
								if (mMediaPlayer == mp) {
									mMediaPlayer = null;
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
				}
			}
		});

		llAudio.findViewById(R.id.im_audio_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deferred like the photo removal: the path is recorded here and deleted on
				// confirm, and clearing audioTime makes the clip count as absent in the empty-note
				// check.
				removeAudioFile = new File(ReaderUtil.rootPath + "/" + mNoteBean.mBookId + "/note_audio/" + mNoteBean.uuid + ".amr");
				mNoteBean.audioTime = "";
				llAudio.setVisibility(View.GONE);
				llAudioRecorder.setVisibility(View.VISIBLE);
			}
		});

		tvCertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new photo is written before the marked files are deleted; onActivityResult
				// nulls removePicFile on every result, so a picture that replaces a removed one is
				// not deleted right after it is saved.
				if (addPicFile != null) {
					mNoteBean.picTime = ReaderUtil.getDateFromat(System.currentTimeMillis()); // 添加照片时间
					savePicFile(addPicFile);
				}
				// A note is accepted if it has text, a photo time or an audio time, so a note with
				// no text but a non-empty audioTime still saves; otherwise a toast appears and the
				// view stays open with its pending changes kept.
				if ((edNote.getText().toString() != null && !edNote.getText().toString().isEmpty()) || !mNoteBean.picTime.isEmpty() || !mNoteBean.audioTime.isEmpty()) {
					if (removePicFile != null && removePicFile.exists()) {
						removePicFile.delete();
					}
					if (removeAudioFile != null && removeAudioFile.exists()) {
						removeAudioFile.delete();
					}
					setVisibility(View.GONE);
					mNoteBean.noteContent = edNote.getText().toString();
					mNoteBean.isHighLight = false;
					mNoteBean.toString();
					// Saved through the application context's DBAdapter before the listener is
					// told, so actionCertain receives the bean after it has been stored.
					DBAdapter.getInstance(mContext.getApplicationContext()).saveNoteBean(mNoteBean);
					if (listener != null)
						listener.actionCertain(mNoteBean);
				} else {
					Toast.makeText(mContext, R.string.note_cannot_empty, Toast.LENGTH_SHORT).show();
				}
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
				if (listener != null)
					listener.actionCancel();
			}
		});
		addView(layoutView);
	}

	/**
	 * notify NoteView
	 */
	public void notifyNoteView() {
		// Without a bean or book id the view is left as it is, since every file path needs both.
		if (mNoteBean == null || mNoteBean.mBookId == null) {
			return;
		}
		// Drops edits left from a previous session so a photo or removal pending from it cannot be
		// applied to this note.
		addPicBitmap = null;
		removePicFile = null;
		addPicFile = null;
		removeAudioFile = null;
		// The fields above are reset at once, but the views change only when the posted task runs
		// on the main thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mNoteBean.noteContent != null && !mNoteBean.noteContent.trim().isEmpty()) {
					edNote.setText(mNoteBean.noteContent);
				} else {
					edNote.setText("");
				}
				tvPicTime.setText(mNoteBean.picTime);
				tvAudioTime.setText(mNoteBean.audioTime);
				File picFile = new File(ReaderUtil.rootPath + "/" + mNoteBean.mBookId + "/note_image/" + mNoteBean.uuid + ".jpg");
				// The photo and audio rows follow the files on disk, not picTime or audioTime.
				if (picFile.exists()) {
					llPic.setVisibility(View.VISIBLE);
					llCamera.setVisibility(View.GONE);
				} else {
					llPic.setVisibility(View.GONE);
					llCamera.setVisibility(View.VISIBLE);
				}
				File audioFile = new File(ReaderUtil.rootPath + "/" + mNoteBean.mBookId + "/note_audio/" + mNoteBean.uuid + ".amr");
				if (audioFile.exists()) {
					llAudio.setVisibility(View.VISIBLE);
					llAudioRecorder.setVisibility(View.GONE);
				} else {
					llAudio.setVisibility(View.GONE);
					llAudioRecorder.setVisibility(View.VISIBLE);
				}
				setVisibility(View.VISIBLE);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including a cancelled pick, drops a pending photo deletion.
		removePicFile = null;

		// 拍照
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Bundle bundle = data.getExtras();
			// The camera returns its bitmap in the "data" extra, and nothing is written until
			// confirm.
			addPicBitmap = (Bitmap) bundle.get("data");
			addPicFile = new File(ReaderUtil.rootPath + "/" + mNoteBean.mBookId + "/note_image/");
			llPic.setVisibility(View.VISIBLE);
			llCamera.setVisibility(View.GONE);
			tvPicTime.setText(ReaderUtil.getDateFromat(System.currentTimeMillis()));
		}

		// 从相册
		if (requestCode == 2 && resultCode == Activity.RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			// Resolves the picked URI to a file path through the DATA column; a null cursor, no
			// row, a missing column or an undecodable file returns early without touching the
			// photo fields.
			Cursor c = mContext.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
			if (c == null) {
				return;
			}
			String picturePath = null;
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				if (columnIndex >= 0) {
					picturePath = c.getString(columnIndex);
				}
			}
			c.close();
			Bitmap picked = picturePath == null ? null : BitmapFactory.decodeFile(picturePath);
			if (picked == null) {
				return;
			}
			addPicBitmap = picked;
			addPicFile = new File(ReaderUtil.rootPath + "/" + mNoteBean.mBookId + "/note_image/");
			llPic.setVisibility(View.VISIBLE);
			llCamera.setVisibility(View.GONE);
			tvPicTime.setText(ReaderUtil.getDateFromat(System.currentTimeMillis()));
		}
	}

	/**
	 * Writes addPicBitmap as a JPEG at quality 100 to <addPicFile>/<uuid>.jpg, replacing any older
	 * file, and returns without writing when DirectoryUtil reports the card unreadable; the stream
	 * is flushed and closed in finally.
	 */
	private void savePicFile(File file) {
		FileOutputStream out = null;
		try {
			if (!DirectoryUtil.getInstance().canReadSdcard()) {
				Logg.i("TestFile", "SD card is not avaiable/writeable right now.");
				return;
			}

			if (!addPicFile.exists()) {
				addPicFile.mkdirs();
			}

			String picFileName = addPicFile.getAbsolutePath() + "/" + mNoteBean.uuid + ".jpg";
			File picFile = new File(picFileName);
			if (picFile.exists()) {
				picFile.delete();
			}
			out = new FileOutputStream(picFileName);
			addPicBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// 屏幕较窄时铺满屏幕宽度
		if (visibility == View.VISIBLE && DeviceUtil.dip2px(400) > DeviceUtil.SCREEN_WIDTH) {
			layoutView.findViewById(R.id.rl_title).getLayoutParams().width = DeviceUtil.SCREEN_WIDTH;
			layoutView.findViewById(R.id.rl_note_content).getLayoutParams().width = DeviceUtil.SCREEN_WIDTH;
			audioView.getLayoutParams().width = DeviceUtil.SCREEN_WIDTH;
		}
	}

	/**
	 * Caps the text at mMaxLength characters: overlong input is trimmed to fit and a dialog warns
	 * the user.
	 */
	private class MaxTextLengthFilter implements InputFilter {
		private int mMaxLength;

		public MaxTextLengthFilter(int max) {
			mMaxLength = max;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Room left once the replaced range is taken out. With a max of 500, a 498-character
			// text and a 5-character paste at the caret, keep = 500 - (498 - 0) = 2, so the dialog
			// shows and only the first 2 characters are inserted.
			int keep = mMaxLength - (dest.length() - (dend - dstart));
			if (keep < (end - start)) {
				// 软键盘
				CommonUtils.hideKeyboard(mContext, edNote);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(R.string.note_edit_too_mush);
				builder.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			// An empty result rejects the input and null accepts it unchanged, as InputFilter
			// defines.
			if (keep <= 0) {
				return "";
			} else if (keep >= end - start) {
				return null;
			} else {
				return source.subSequence(start, start + keep);
			}
		}
	}
	
	/**
	 * Both are called after the view hides itself: actionCertain only after a successful save,
	 * actionCancel on cancel.
	 */
	public interface noteActionListener {
		void actionCancel();
		void actionCertain(NoteBean noteBean);
	}
}
