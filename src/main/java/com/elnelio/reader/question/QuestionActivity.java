/*
 * Shows a quiz from an encrypted file in the book folder: getXMlData decrypts and parses it into
 * QuestionBean objects, and refreshQuestion hands that same list to QuestionAdapter, whose row
 * clicks record picks on those beans. Submitting first counts answered questions through the
 * adapter. After confirmation it puts the adapter into graded mode, builds one QuestionLog per
 * question and sends them with the book details. Refresh reloads the file, discarding all picks
 * and showing submit again.
 */
package com.elnelio.reader.question;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.parse.QuestionParse;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.reader.log.QuestionLog;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCryptArticle;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.DirectoryUtil;
import com.taltevel.common.util.Logg;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends BaseActivity {

	private RelativeLayout tvBack;
	private TextView tvTitle;
	private ListView lvQuestion;
	private String path;
	private RelativeLayout rlCommit;
	private RelativeLayout rlRefreshAnswer;
	private String mBookId;
	private String title;
	private QuestionAdapter mAdapter;
	private String articleTitle;//上级目录名
	private String belongTitle;//所属目录名
	private String identifer;//书的唯一凭证
	private String eisbn;//电子书编号
	private String desc;//分校
	private String name;//书名
	private String location;//在本书位置
	private String relativePath;
	private ReaderUtil util;
	
	/**
	 * After refreshQuestion this is the same list object the adapter holds, so picks made in the
	 * rows are already on these beans when the submit handler grades them.
	 */
	private ArrayList<QuestionBean> list=new ArrayList<QuestionBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every extra is copied into fields before super.onCreate and setContentView; findView
		// needs mBookId and relativePath for the adapter, initData needs title, and getXMlData
		// needs path and util.
		path=getIntent().getStringExtra("path");
		title=getIntent().getStringExtra("title");
		mBookId = getIntent().getStringExtra("bookId");
		articleTitle = getIntent().getStringExtra("articleTitle");
		belongTitle=getIntent().getStringExtra("belongTitle");
		identifer=getIntent().getStringExtra("identifier");
		eisbn=getIntent().getStringExtra("eisbn");
		desc=getIntent().getStringExtra("desc");
		name=getIntent().getStringExtra("name");
		location=getIntent().getStringExtra("location");
		relativePath = getIntent().getStringExtra("relativePath");
		util = new ReaderUtil(relativePath);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
	}

	@Override
	protected void findView() {
		tvBack = (RelativeLayout) findViewById(R.id.rl_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvQuestion=(ListView) findViewById(R.id.lv_question);
		rlCommit=(RelativeLayout) findViewById(R.id.rl_commit);
		rlRefreshAnswer = (RelativeLayout) findViewById(R.id.rl_refresh);
		mAdapter=new QuestionAdapter(this, mBookId, relativePath);
		lvQuestion.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		rlCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recounts questions whose isSelect is set; the count, not the returned flag,
				// picks the branch: 5 questions with 4 answered shows the not-all-answered dialog
				// and stops, while an empty list gives 0 against 0 and goes on to confirm.
				mAdapter.checkAllQuestionAnswered();
				if (mAdapter.getAnswerCount() != list.size()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(QuestionActivity.this);
					builder.setMessage(String.format(getString(R.string.not_all_answer), list.size(), mAdapter.getAnswerCount()));
					builder.setTitle(R.string.commit);
					builder.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(QuestionActivity.this);
					builder.setMessage(R.string.sure_to_commit);
					builder.setTitle(R.string.commit);
					builder.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Switches the rows to graded mode (correct answer shown, result marks
							// visible, clicks ignored); the loop below grades the same beans on
							// its own for the log.
							mAdapter.commit();
							List<QuestionLog> questionLogList = new ArrayList<>();
							for (QuestionBean item : list) {
								QuestionLog log = new QuestionLog();
								// Single choice is right only when the picked option id equals
								// rightAnswerId exactly.
								if (!item.isMultiple) {
									log.isRight = String.valueOf(item.selectAnswer.equals(item.rightAnswerId));
								}else{
									// Multiple choice is right only when the picks match the
									// comma-separated right ids in count and every right id is
									// picked, in any order: "A,C" with [C, A] is right, with [A]
									// wrong since 1 differs from 2.
									String[] rightAnswers = item.rightAnswerId.split(",");
									if (rightAnswers.length == item.answers.size()) {
										boolean isRight = true;
										for (int i = 0; i < rightAnswers.length; i++) {
											if (!item.answers.contains(rightAnswers[i])) {
												isRight = false;
											}
										}
										log.isRight = String.valueOf(isRight);
									}else{
										log.isRight = String.valueOf(false);
									}
								}
								
								
								// For multiple choice the picks are in answers, e.g. "A,C".
								log.answer = item.isMultiple ? TextUtils.join(",", item.answers) : item.selectAnswer;
								log.questionId = item.questionId;
								log.title = item.question;
								questionLogList.add(log);
							}
							// Hiding submit stops a second send until refreshQuestion shows it
							// again.
							rlCommit.setVisibility(View.GONE);
							rlRefreshAnswer.setVisibility(View.VISIBLE);
							DataSendUtil.getInstance(QuestionActivity.this)
							.createQuestionLogAndSend(eisbn, articleTitle, belongTitle, identifer, name, desc, location, questionLogList);
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				
			}
		});

		rlRefreshAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				refreshQuestion();
			}
		});
	}

	@Override
	protected void initData() {
		tvTitle.setText(title);
		refreshQuestion();
		
	}
	/**
	 * 刷新答案
	 */
	private void refreshQuestion(){
		//刷新数据
		list.clear();
		// Fresh beans come from the file, so every pick, answers list and isSelect flag starts
		// over.
		list=getXMlData();
		mAdapter.setmData(list);;
		// refreshAnswer only clears graded mode, so the notify below is what redraws the rows as
		// editable.
		mAdapter.refreshAnswer();
		mAdapter.notifyDataSetChanged();
		//回到顶部并显示提交
		lvQuestion.setSelection(0);
		rlCommit.setVisibility(View.VISIBLE);
		rlRefreshAnswer.setVisibility(View.GONE);
	}
	
	/**
	 * 加载数据
	 * @return
	 */
	private ArrayList<QuestionBean> getXMlData(){
		ArrayList<QuestionBean> questionList=new ArrayList<QuestionBean>();
		try {
			// Joins the book folder found from mBookId with the question file path from the
			// intent; any failure from here on, parsing included, is caught and leaves the
			// returned list empty.
			File file = DirectoryUtil.getInstance().getFileByPath(util.getBookPathByBookId(mBookId), path);
	        InputStream is;
	        // The AES key is the file name forced to 16 characters: shorter names are padded with
	        // '0', so "q1.xml" (6) gains ten zeros, and longer ones keep their first 16.
	        String key = file.getName();
	        while (key.length() < 16) {
	        	key = key + "0";
	        }
	        while(key.length() > 16) {
	        	key = key.subSequence(0, 16).toString();
	        }
	        Logg.d("sumirrowu", "key=" + key);
	        AESCryptArticle cryptArticle = new AESCryptArticle(key);
			// The whole file is read into memory and decrypted into one String before parsing.
			String content = cryptArticle.decrypt(Utils2_1.getFileBytes(file));
			is = new ByteArrayInputStream(content.getBytes());
			questionList= QuestionParse.getInstance().readFromXml(is);
		}catch (Exception e){
			e.printStackTrace();
		}
		return questionList;
	}

}
