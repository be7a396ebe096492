/*
 * Reads a text model file line by line and shows its file name with counts of vertex lines, face
 * lines, and object or group lines, under the name extra as the screen title. Counting runs on the
 * main thread inside onCreate, so the text appears only after the whole file has been read.
 */
package com.elnelio.reader.objloader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnelio.shucheng.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the 3D model file "obj_path" (Wavefront OBJ) of a book by its name "obj_name", with the
 * numbers of vertices, faces and objects read from the file.
 */
public class ObjLoaderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		String path = getIntent().getStringExtra("obj_path");
		String name = getIntent().getStringExtra("obj_name");

		((TextView) findViewById(R.id.tv_title)).setText(name);
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvText = (TextView) findViewById(R.id.tv_text);
		int vertices = 0, faces = 0, objects = 0;
		BufferedReader reader = null;
		try {
			// A missing or unreadable file ends in the IOException branch, which shows the failure
			// text instead of counts.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// The prefixes include the space, so normal (vn), texture coordinate (vt) and
				// similar lines are not counted as vertices.
				if (line.startsWith("v ")) {
					vertices++;
				} else if (line.startsWith("f ")) {
					faces++;
				} else if (line.startsWith("o ") || line.startsWith("g ")) {
					// o and g lines share one count.
					objects++;
				}
			}
			// Only the part after the last slash is shown; with no slash, lastIndexOf gives -1 and
			// the whole path is used.
			tvText.setText(getString(R.string.obj_summary, path.substring(path.lastIndexOf('/') + 1),
					vertices, faces, objects));
		} catch (IOException e) {
			e.printStackTrace();
			tvText.setText(R.string.obj_read_failed);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
