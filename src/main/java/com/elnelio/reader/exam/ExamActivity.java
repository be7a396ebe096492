/*
 * Shows an exam as a ViewPager of QuestionFragment pages, moved with previous and next buttons or
 * by swiping, and grades the answers when the user commits. The intent supplies the exam path,
 * book id and relative path, which ExamUtil uses in initData to load an ExamEntity and flatten it
 * into questionList for the adapter. The adapter stores each fragment it creates in fragmentMap
 * under its position, so the buttons and the download callbacks can reach the page in view.
 * Committing marks every question as committed and rebuilds all pages from the same list.
 */
package com.elnelio.reader.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.reader.PopImageView;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.taltevel.common.util.Logg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamActivity extends BaseActivity implements
		DownloadVideoManager.UpdateViewInterface {
	private TextView tvCurrent;
	private TextView tvTotal;
	private TextView tvPre;
	private TextView tvNext;
	private TextView tvCommit;
	private RelativeLayout tvBack;// 返回
	private ViewPager mViewPager;
	private int currentPosition;
	private MyPagerAdatper mPagerAdapter;
	private MyPagerChangeListener mPageChangeListener;
	private String path;
	private String mBookId;
	private ArrayList<Question> questionList = new ArrayList<Question>();
	/**
	 * Keys are positions as strings, such as "0". getItem overwrites an entry whenever a page is
	 * recreated. The back button sets the map to null, so every later lookup must check for null
	 * first.
	 */
	private Map<String, QuestionFragment> fragmentMap = new HashMap<String, QuestionFragment>();
	private ExamEntity mExam;
	private ExamUtil exUtil = new ExamUtil();
	private PopImageView mPopImage;
	private String relativePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		path = getIntent().getStringExtra("path");
		mBookId = getIntent().getStringExtra("bookId");
		relativePath = getIntent().getStringExtra("relativePath");
		// The ReaderUtil is built from relativePath before initData calls exUtil.getExam.
		exUtil.setUtil(new ReaderUtil(relativePath));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam);
	}

	@Override
	protected void findView() {
		tvCurrent = (TextView) findViewById(R.id.tv_page_current);
		tvTotal = (TextView) findViewById(R.id.tv_page_total);
		tvPre = (TextView) findViewById(R.id.tv_pre);
		tvNext = (TextView) findViewById(R.id.tv_next);
		tvBack = (RelativeLayout) findViewById(R.id.rl_back);
		tvCommit = (TextView) findViewById(R.id.tv_commit);
		mViewPager = (ViewPager) findViewById(R.id.vp_exam);
		mPopImage=(PopImageView)findViewById(R.id.view_pop_image);
		// Registers for download callbacks, which notifyReloadVideo passes on to the page in view.
		DownloadVideoManager.getInstance().setUpdateViewInterface(ExamActivity.this);
		initViewPager();
	}

	@Override
	protected void setListener() {
		tvPre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing on the first page.
				if (currentPosition == 0) {
				} else {
					if (fragmentMap.get(String.valueOf(currentPosition)) != null) {
						fragmentMap.get(String.valueOf(currentPosition))
								.pauseAllVideo();
					}
					// The pre-decrement updates currentPosition before paging, and onPageSelected
					// then sets the same value again.
					mViewPager.setCurrentItem(--currentPosition, true);
				}

			}
		});

		tvNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentPosition == questionList.size() - 1) {
				} else {
					if (fragmentMap.get(String.valueOf(currentPosition)) != null) {
						fragmentMap.get(String.valueOf(currentPosition))
								.pauseAllVideo();
					}
					mViewPager.setCurrentItem(++currentPosition, true);
				}

			}
		});
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fragmentMap.get(String.valueOf(currentPosition)) != null) {
					fragmentMap.get(String.valueOf(currentPosition))
							.pauseAllVideo();
				}
				// Nulling the map makes notifyReloadVideo ignore callbacks that arrive after the
				// exit.
				fragmentMap.clear();
				fragmentMap = null;
				finish();
			}
		});

		tvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkAllQuestionIsAnswered(questionList)) {
					AlertDialog.Builder builder = getAlertDialog(checkQuestionAnswer(questionList));
					builder.setPositiveButton(getString(R.string.certain),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Passing the same list back and notifying forces every page
									// to be rebuilt (see getItemPosition), so the new fragments
									// see the questions now flagged isCommit.
									mPagerAdapter.setQeustionList(questionList);
									mPagerAdapter.notifyDataSetChanged();
									// Hiding the button allows grading only once.
									tvCommit.setVisibility(View.GONE);
								}
							});
					builder.create().show();
				} else {
					AlertDialog.Builder builder = getAlertDialog(getString(R.string.question_not_anwsered));
					builder.setPositiveButton(getString(R.string.certain),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					builder.create().show();

				}
			}
		});
	}

	@Override
	protected void initData() {
		mExam = exUtil.getExam(path, mBookId);
		// When no exam loads, the pager stays empty and the total label keeps its layout text.
		if(mExam!=null){
			questionList = ExamUtil.examToQuestion(mExam);
			mPagerAdapter.setQeustionList(questionList);
			mPagerAdapter.notifyDataSetChanged();
			tvTotal.setText("/" + questionList.size());
			mViewPager.setCurrentItem(0, true);
		}
	}

	/**
	 * Skips TYPE_6 questions. A question with children needs every child selected, and one without
	 * children needs itself selected. An empty list returns true.
	 */
	private boolean checkAllQuestionIsAnswered(List<Question> questionList) {
		boolean isAll = true;
		for (Question item : questionList) {
			if (item.type.equals(Question.TYPE_6)) {

			} else {
				if (item.childrenList != null && item.childrenList.size() > 0) {
					for (Question child : item.childrenList) {
						if (child.isSelect == false) {
							isAll = false;
							break;
						}
					}

				} else {
					if (item.isSelect == false) {
						isAll = false;
						break;
					}
				}
			}

		}
		return isAll;
	}

	/**
	 * i counts correct answers and count counts graded questions. Each child is graded and counted
	 * on its own, and a parent that has children adds nothing. Every item and child is flagged
	 * isCommit.
	 */
	private String checkQuestionAnswer(List<Question> questionList) {
		int i = 0;
		int count = 0;
		for (Question item : questionList) {
			item.isCommit=true;
			if (item.childrenList != null && item.childrenList.size() > 0) {
				for (Question child : item.childrenList) {
					child.isCommit=true;
					count++;
					if (child.optionList != null && child.optionList.size() > 0) {
						// A one-character key must equal selectAnswer exactly. A longer key gives
						// one correct option per character.
						if (child.answers.length() <= 1) {
							if (child.selectAnswer.equals(child.answers)) {
								i++;
							}
						} else {
							char[] rightAnswers = child.answers.toCharArray();
							// A multi-select answer is right only when the sizes match and each
							// key character is among the selections. For key "AC", selections
							// ["C","A"] pass. Selections ["A","B"] fail because "C" is missing.
							if (rightAnswers.length == child.selectAnswers
									.size()) {
								boolean isRight = true;
								for (int i1 = 0; i1 < rightAnswers.length; i1++) {
									if (!child.selectAnswers
											.contains(String.valueOf(rightAnswers[i1]))) {
										isRight = false;
									}
								}
								if (isRight) {
									i++;
								}
							}
						}
					} else {
						// Without options the question is free text: the comparison ignores case,
						// and a null selection counts as wrong.
						if (child.selectAnswer != null
								&& child.selectAnswer.toUpperCase()
										.equalsIgnoreCase(child.answers.toUpperCase())) {
							i++;
						}
					}
				}

			} else {
				if (item.optionList != null && item.optionList.size() > 0) {
					if (item.answers.length() <= 1) {
						if (item.selectAnswer.equals(item.answers)) {
							i++;
						}
					} else {
						char[] rightAnswers = item.answers.toCharArray();
						if (rightAnswers.length == item.selectAnswers.size()) {
							boolean isRight = true;
							for (int i1 = 0; i1 < rightAnswers.length; i1++) {
								if (!item.selectAnswers.contains(String
										.valueOf(rightAnswers[i1]))) {
									isRight = false;
								}
							}
							if (isRight) {
								i++;
							}
						}

					}
					count++;
				} else {
					if (item.selectAnswer != null
							&& item.selectAnswer.toUpperCase()
									.equalsIgnoreCase(item.answers.toUpperCase())) {
						i++;
					}
					count++;
				}
			}
		}
		// The exam_result string gets correct and total, e.g. 3 and 5.
		return String.format(getString(R.string.exam_result), i, count);
	}

	private AlertDialog.Builder getAlertDialog(String message) {
		AlertDialog.Builder build = new AlertDialog.Builder(ExamActivity.this);
		build.setMessage(message);
		build.setTitle(R.string.promption);
		return build;
	}

	public void showPopImage(String url){
		mPopImage.loadImage(url);
	}
	class MyPagerAdatper extends FragmentStatePagerAdapter {
		private ArrayList<Question> qeustionList = new ArrayList<Question>();
		/**
		 * Counts how many more getItemPosition calls should return POSITION_NONE after a data
		 * change.
		 */
		private int mChildCount = 0;
		public MyPagerAdatper(FragmentManager fm) {
			super(fm);
		}

		public void setQeustionList(ArrayList<Question> qeustionList) {
			this.qeustionList = qeustionList;
		}

		@Override
		public Fragment getItem(int position) {
			QuestionFragment f = QuestionFragment.newInstance(
					qeustionList.get(position), mBookId,relativePath);
			Logg.d("getItem", "position:" + position+" "+f);
			fragmentMap.put(String.valueOf(position), f);
			return f;

		}

		@Override
		public int getCount() {
			return qeustionList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			// Without this, FragmentStatePagerAdapter keeps existing pages because its default
			// position is unchanged. With 5 questions, the next five getItemPosition calls return
			// POSITION_NONE, which makes ViewPager drop and recreate those pages.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

	}

	class MyPagerChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			// Keeps currentPosition in step when the user swipes as well as when the buttons are
			// used.
			currentPosition = position;
			// The label is shown 1-based.
			tvCurrent.setText(String.valueOf(position + 1));
		}

	}

	private void initViewPager() {
		mPagerAdapter = new MyPagerAdatper(getSupportFragmentManager());
		mPageChangeListener = new MyPagerChangeListener();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
	}
	@Override
	public void finish() {
		// The media flush runs on every path through finish, including the back button.
		ReaderUtil.mediaFlush(mBookId);
		super.finish();
	}
	@Override
	public void notifyUpdateAllCheck(boolean isAllCheck) {
		
	}

	@Override
	public void notifyReloadVideo(String videoId, String videoPath, String state) {
		// fragmentMap is null after the back button, and the page in view may not have been
		// created yet.
		if (fragmentMap != null
				&& fragmentMap.get(String.valueOf(currentPosition)) != null) {
			fragmentMap.get(String.valueOf(currentPosition)).reloadVideo(
					videoId, videoPath, state);
		}
	}

	@Override
	public void notifyVideoCatalog(VideoBean bean) {
		
	}
	
	@Override
	public void notifyVideoCatalogDelete(VideoBean bean) {

	}
}
