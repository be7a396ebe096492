/*
 * Shows a reader's side panel with four tabs for one book: a collapsible chapter tree, bookmarks,
 * notes, and the book's videos with download controls. onActivityCreated loads the flat chapter
 * list, builds a tree from dash-separated _id paths and inflates one row per top-level chapter. It
 * then reads bookmarks and notes from DBAdapter and merges video.xml with stored download records.
 * Row, bookmark, note and video clicks go to the host activity through CatalogFragmentInterface.
 * Rows are tracked in the catalogView map so setCatalogBean and expand clicks can move the single
 * highlighted row, and the video tab's check state is kept in step through VideoUtil and the
 * notify methods.
 */
package com.elnelio.reader.catalog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.db.DBAdapter;
import com.elnelio.downloadvideo.DownLoadVideoActivity;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.downloadvideo.VideoAdapter;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.downloadvideo.VideoUtil;
import com.elnelio.login.SyncDataUtil;
import com.elnelio.parse.VideoParse;
import com.elnelio.reader.NoteBean;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.taltevel.common.util.DirectoryUtil;
import com.taltevel.common.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogFragment extends Fragment {
	/**
	 * Set by the two-argument constructor to the newest instance, so other code can reach it
	 * without a reference; the no-argument constructor leaves it unchanged.
	 */
	public static CatalogFragment instante;
	/**
	 * Tab ids passed to showView and stored in currentFocus; each selects one of the four panels.
	 */
	public final static int SHOW_VIEW_CATALOG = 0;
	public final static int SHOW_VIEW_BOOKMARK = 1;
	public final static int SHOW_VIEW_NOTE = 2;
	public final static int SHOW_VIEW_VIDEO = 3;

	/**
	 * Host activity callbacks, set in onAttach only when the activity implements the interface;
	 * while null, catalog row, bookmark and note clicks are dropped.
	 */
	private CatalogFragmentInterface catalogFragmentCallback;
	/**
	 * The activity as download-progress listener, handed to DownloadVideoManager in onResume.
	 */
	private DownloadVideoManager.UpdateViewInterface updateViewInterface;
	private ListView lvBookmark, lvNote, lvVideo;
	private LinearLayout llCatalog, llBookmark, llNote, llVideo, llCatalogContainer;
	private ImageView imCatalog, imBookmark, imNote, imVideo, catalogTabLine, bookmarkTabLine, noteTabLine, videoTabLine, videoAllCheck;
	private RelativeLayout rlNote, rlVideo, rlVideoAllCheck;
	private View layoutView, clickCatalog;
	private ScrollView slCatalog;
	private TextView tvCatalog, tvBookMark, tvNote, tvVideo;
	private Button linkToVideoManager, downloadAll, syncNote;
	private BookMarkAdapter bookAdapter;
	private NoteAdapter noteAdapter;
	private VideoAdapter videoAdapter;

	/**
	 * Top-level chapters once createTreeCatalog has run; deeper chapters hang off each node's
	 * childList.
	 */
	private ArrayList<CatalogBean> catalogList;
	/**
	 * Flat list in load order, kept so bookmark clicks can find a chapter at any depth.
	 */
	private ArrayList<CatalogBean> originalCatalogList;
	private ArrayList<BookMarkBean> bookMarkList;
	private ArrayList<NoteBean> noteList;
	/**
	 * Videos parsed from the book's video.xml, null until refreshVideoList finds the file; a null
	 * or empty list hides the video tab.
	 */
	private List<VideoBean> vcList;
	/**
	 * One representative per group of already downloaded videos, used to recompute parent check
	 * state.
	 */
	private List<VideoBean> rootList;
	/**
	 * Chapter last passed to setCatalogBean; expand clicks use it to re-highlight its row.
	 */
	private CatalogBean currentCatalogBean;
	/**
	 * Select-all state of the video tab, toggled by the select-all row and reset in several
	 * places.
	 */
	private boolean isAllCheck = false;
	private String mBookId, mUserId;
	private int fileType;
	public CatalogBean getCurrentCatalogBean() {
		return currentCatalogBean;
	}

	/**
	 * Swaps the passed bean for the equal one (same id and type) in catalogList, so the stored
	 * bean is the tree node, then moves the highlight. catalogList holds only top-level nodes, so
	 * a deeper chapter keeps the passed instance. A row that was just clicked wins over a lookup
	 * by key, and clickCatalog is cleared afterwards so later calls from elsewhere fall back to
	 * the key.
	 */
	public void setCatalogBean(CatalogBean catalogBean) {
		for (CatalogBean cb:catalogList) {
			if(cb.id.equals(catalogBean.id) && cb.type==catalogBean.type){
				catalogBean = cb;
				break;
			}
		}
		currentCatalogBean = catalogBean;
		View clickView = null;
		if (clickCatalog != null) {
			clickView = clickCatalog;
		} else {
			clickView = catalogView.get(currentCatalogBean.id + "_" + currentCatalogBean.type);
		}
		// The nowClickView entry is the row highlighted now; it is cleared before the new row is
		// marked.
		View oldView = catalogView.get("nowClickView");
		if (oldView != null) {
			setCatalogChoose(oldView, false);
		}
		if (clickView != null)
			setCatalogChoose(clickView, true);
		catalogView.put("nowClickView", clickView);
		clickCatalog = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each interface is checked on its own, so an activity may implement either one, both or
		// neither.
		if (activity instanceof CatalogFragmentInterface) {
			catalogFragmentCallback = (CatalogFragmentInterface) activity;
		}
		if (activity instanceof DownloadVideoManager.UpdateViewInterface) {
			updateViewInterface = (DownloadVideoManager.UpdateViewInterface) activity;
		}
	}

	/**
	 * Used by the framework when it recreates the fragment; mBookId then comes back from the saved
	 * state in onActivityCreated.
	 */
	public CatalogFragment() {
	}

	public CatalogFragment(String bookId, int fileType) {
		this.mBookId = bookId;
		this.fileType = fileType;
		instante = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_catalog, null);
		initView();
		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On recreation the already built tree and the flat list are restored from the bundle and
		// used as they are, without rebuilding.
		if (savedInstanceState != null && savedInstanceState.containsKey("bookId")) {
			mBookId = savedInstanceState.getString("bookId");
			catalogList = (ArrayList<CatalogBean>) savedInstanceState.getSerializable("dataList");
			originalCatalogList = (ArrayList<CatalogBean>) savedInstanceState.getSerializable("originalCatalogList");
		} else {
			catalogList = ReaderUtil.getCatalogListByBookId1(mBookId);
			// The copy is taken before createTreeCatalog so the flat order survives; it holds the
			// same bean objects as the tree.
			originalCatalogList = new ArrayList<CatalogBean>(catalogList);
			catalogList = createTreeCatalog(catalogList);
		}
		// mUserId must be set before refreshNoteList, whose query filters by it.
		mUserId = String.valueOf(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id);
		createTreeCatalogView();
		refreshBookMarkList();
		refreshNoteList();
		// Videos are loaded before showView so the tab bar knows whether to show the video tab.
		refreshVideoList();
		showView(CatalogFragment.SHOW_VIEW_CATALOG);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("bookId", mBookId);
		outState.putSerializable("dataList", catalogList);
		outState.putSerializable("originalCatalogList", originalCatalogList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only when videos exist: clears select-all, rechecks parent nodes from roots taken
		// through VideoUtil.getCatalogNodes, and reattaches the activity as the download listener.
		if (vcList != null && vcList.size() > 0) {
			isAllCheck = false;
			setVideoAllCheck();
			List<VideoBean> rootList = VideoUtil.getCatalogNodes(vcList);
			for (VideoBean root : rootList) {
				VideoUtil.setParentNodeChecked(root);
			}
			videoAdapter.notifyDataSetChanged();
			DownloadVideoManager.getInstance().setUpdateViewInterface(updateViewInterface);
		}

	}

	/**
	 * Binds views and adapters from layoutView, which onCreateView must inflate first, and wires
	 * every click handler; the data lists are still null here and are filled in onActivityCreated.
	 */
	private void initView() {
		lvBookmark = (ListView) layoutView.findViewById(R.id.lv_bookmark);
		lvNote = (ListView) layoutView.findViewById(R.id.lv_note);
		llCatalog = (LinearLayout) layoutView.findViewById(R.id.ll_catalog);
		llBookmark = (LinearLayout) layoutView.findViewById(R.id.ll_bookmark);
		llNote = (LinearLayout) layoutView.findViewById(R.id.ll_note);
		llVideo = (LinearLayout) layoutView.findViewById(R.id.ll_video);
		imCatalog = (ImageView) layoutView.findViewById(R.id.im_catalog);
		imBookmark = (ImageView) layoutView.findViewById(R.id.im_bookmark);
		imNote = (ImageView) layoutView.findViewById(R.id.im_note);
		imVideo = (ImageView) layoutView.findViewById(R.id.im_video);
		catalogTabLine = (ImageView) layoutView.findViewById(R.id.catalog_tab_line);
		bookmarkTabLine = (ImageView) layoutView.findViewById(R.id.bookmark_tab_line);
		noteTabLine = (ImageView) layoutView.findViewById(R.id.note_tab_line);
		videoTabLine = (ImageView) layoutView.findViewById(R.id.video_tab_line);
		rlVideo = (RelativeLayout) layoutView.findViewById(R.id.rl_video);
		lvVideo = (ListView) layoutView.findViewById(R.id.lv_video);
		rlNote = (RelativeLayout) layoutView.findViewById(R.id.rl_note);
		tvCatalog = (TextView) layoutView.findViewById(R.id.tv_catalog);
		tvBookMark = (TextView) layoutView.findViewById(R.id.tv_bookmark);
		tvNote = (TextView) layoutView.findViewById(R.id.tv_note);
		tvVideo = (TextView) layoutView.findViewById(R.id.tv_video);
		llCatalogContainer = (LinearLayout) layoutView.findViewById(R.id.ll_catalog_container);
		slCatalog = (ScrollView) layoutView.findViewById(R.id.sl_catalog_container);
		bookAdapter = new BookMarkAdapter(getActivity());
		lvBookmark.setAdapter(bookAdapter);
		noteAdapter = new NoteAdapter(getActivity());
		lvNote.setAdapter(noteAdapter);
		videoAdapter = new VideoAdapter(getActivity());
		downloadAll = (Button) layoutView.findViewById(R.id.downloadAll);
		videoAdapter.setButtonView(downloadAll);
		lvVideo.setAdapter(videoAdapter);
		videoAllCheck = (ImageView) layoutView.findViewById(R.id.all_check);
		linkToVideoManager = (Button) layoutView.findViewById(R.id.link_to_manage);
		rlVideoAllCheck = (RelativeLayout) layoutView.findViewById(R.id.rl_all_check);
		syncNote = (Button) layoutView.findViewById(R.id.sync_note);

		llCatalog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the tab already shown does nothing.
				if (currentFocus != SHOW_VIEW_CATALOG)
					showView(SHOW_VIEW_CATALOG);
			}
		});
		llBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentFocus != SHOW_VIEW_BOOKMARK)
					showView(SHOW_VIEW_BOOKMARK);
			}
		});
		llNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The note tab re-queries the database on each switch, so it reflects notes saved
				// since the last load.
				if (currentFocus != SHOW_VIEW_NOTE) {
					refreshNoteList();
					showView(SHOW_VIEW_NOTE);
				}
			}
		});
		llVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentFocus != SHOW_VIEW_VIDEO)
					showView(SHOW_VIEW_VIDEO);
			}
		});
		lvBookmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (catalogFragmentCallback != null) {
					CatalogBean catalog = null;
					// Searches the flat list, not the tree, so bookmarks in nested chapters
					// resolve; a bookmark whose article id and type match no chapter shows an
					// error toast.
					for (CatalogBean cb:originalCatalogList) {
						if(cb.id.equals(bookMarkList.get(position).articleId) && cb.type==bookMarkList.get(position).articleType){
							catalog = cb;
							break;
						}
					}

					if (catalog == null) {
						Toast.makeText(getActivity().getApplicationContext(), R.string.bookmark_error, Toast.LENGTH_SHORT).show();
					} else {
						catalogFragmentCallback.clickCatalog(catalog);
					}
				}
			}
		});

		lvNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (catalogFragmentCallback != null) {
					// A null entry in the note list shows an error toast instead of opening the
					// note.
					NoteBean noteBean = noteList.get(position);
					if (noteBean == null) {
						Toast.makeText(getActivity().getApplicationContext(), R.string.highlight_error, Toast.LENGTH_SHORT).show();
					} else {
						catalogFragmentCallback.clickNote(noteBean);
					}
				}
			}
		});

		syncNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes mHandler so the upload result comes back to this fragment's handler.
				SyncDataUtil.getInstance(getActivity()).uploadNoteList(true,mHandler);
			}
		});

		lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds a chapter target from the video: id is CHP plus the video's sn, so sn 12
				// gives CHP12. Items of type hotimage or question carry their id as videoPath,
				// others their file path; items without sn ignore the click.
				VideoBean b = vcList.get(position);
				CatalogBean catalog = new CatalogBean();
				if(b.sn != null){
					catalog.id = "CHP" + b.sn;
					catalog.type = b.articleType;
					if ("hotimage".equals(b.videoType)||"question".equals(b.videoType)) {
						catalog.videoPath = b.id;
					} else {
						catalog.videoPath = b.path;
					}
					catalogFragmentCallback.clickCatalog(catalog);
				}
			}
		});
		downloadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Queues each checked video that is still clickable: resets its progress, locks it
				// against re-checking, updates its parent's check through VideoUtil and hands it
				// to the DownloadVideoManager singleton. Locked items in the checked list are
				// skipped.
				List<VideoBean> vbList = videoAdapter.getCheckedList();
				if (vbList == null || vbList.size() <= 0) {
					return;
				}
				for (VideoBean item : vbList) {
					if (item.isClickalbe) {
						item.downLoadStatus = 3;
						item.completeSize = 0;
						item.isClickalbe = false;
						VideoUtil.setParentNodeChecked(item, false);
						item.downLoadStatus = 3;
						DownloadVideoManager.getInstance().addDownLoadToQueue(item, false);
					}
				}
				// The checked list is emptied and the button disabled until new items are checked.
				videoAdapter.getCheckedList().clear();
				v.setBackgroundResource(R.drawable.video_download_disable_bg);
				((Button) v).setTextColor(getActivity().getResources().getColor(R.color.grey));
				((Button) v).setClickable(false);
				setVideoAllCheck();
				videoAdapter.notifyDataSetChanged();
			}
		});
		rlVideoAllCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles select-all and mirrors it on the download button, then
				// VideoUtil.setAllCheck applies the state to vcList and updates the adapter's
				// checked list.
				if (isAllCheck) {
					isAllCheck = false;
					videoAllCheck.setImageResource(R.drawable.v_checkbox);
					downloadAll.setClickable(false);
					downloadAll.setTextColor(getActivity().getResources().getColor(R.color.grey));
					downloadAll.setBackgroundResource(R.drawable.video_download_disable_bg);
				} else {
					isAllCheck = true;
					videoAllCheck.setImageResource(R.drawable.v_checkbox_selected);
					downloadAll.setClickable(true);
					downloadAll.setTextColor(getActivity().getResources().getColor(R.color.white));
					downloadAll.setBackgroundResource(R.drawable.download_video);
				}
				VideoUtil.setAllCheck(vcList, isAllCheck, videoAdapter.getCheckedList());
				videoAdapter.notifyDataSetChanged();
			}
		});
		linkToVideoManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all is dropped before opening the download manager screen; onResume
				// recomputes the icon on return.
				isAllCheck = false;
				Intent intent = new Intent(getActivity(), DownLoadVideoActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Tab shown now, starting at SHOW_VIEW_CATALOG.
	 */
	private int currentFocus = 0;

	/**
	 * Shows exactly one of the four panels and paints the chosen tab green_light with white text
	 * and its _choose icon, the others catalog_bg_new with black text. The video tab is hidden
	 * whenever vcList is null or empty, except in the video case, which forces it visible. Any
	 * other focus value still updates currentFocus but changes no view.
	 */
	private void showView(int focus) {
		currentFocus = focus;
		switch (focus) {
			case SHOW_VIEW_CATALOG:
				slCatalog.setVisibility(View.VISIBLE);
				lvBookmark.setVisibility(View.GONE);
				rlNote.setVisibility(View.GONE);
				rlVideo.setVisibility(View.GONE);
				llCatalog.setBackgroundColor(getActivity().getResources().getColor(R.color.green_light));
				imCatalog.setImageResource(R.drawable.tab_catalog_choose);
				tvCatalog.setTextColor(getActivity().getResources().getColor(R.color.white));
				catalogTabLine.setImageResource(R.color.green_light);

				llBookmark.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
				imBookmark.setImageResource(R.drawable.tab_bookmark);
				tvBookMark.setTextColor(getActivity().getResources().getColor(R.color.black));
				bookmarkTabLine.setImageResource(R.color.v_tab_line);

				llNote.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
				imNote.setImageResource(R.drawable.tab_note);
				tvNote.setTextColor(getActivity().getResources().getColor(R.color.black));
				noteTabLine.setImageResource(R.color.v_tab_line);

				if (vcList == null || vcList.size() == 0) {
					llVideo.setVisibility(View.GONE);
				} else {
					llVideo.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
					imVideo.setImageResource(R.drawable.tab_video);
					tvVideo.setTextColor(getActivity().getResources().getColor(R.color.black));
					videoTabLine.setImageResource(R.color.v_tab_line);
					llVideo.setVisibility(View.VISIBLE);
				}
				break;
			case SHOW_VIEW_BOOKMARK:
				slCatalog.setVisibility(View.GONE);
				lvBookmark.setVisibility(View.VISIBLE);
				rlNote.setVisibility(View.GONE);
				rlVideo.setVisibility(View.GONE);
				llCatalog.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
				imCatalog.setImageResource(R.drawable.tab_catalog);
				tvCatalog.setTextColor(getActivity().getResources().getColor(R.color.black));
				catalogTabLine.setImageResource(R.color.v_tab_line);

				llBookmark.setBackgroundColor(getActivity().getResources().getColor(R.color.green_light));
				imBookmark.setImageResource(R.drawable.tab_bookmark_choose);
				tvBookMark.setTextColor(getActivity().getResources().getColor(R.color.white));
				bookmarkTabLine.setImageResource(R.color.green_light);

				llNote.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
				imNote.setImageResource(R.drawable.tab_note);
				tvNote.setTextColor(getActivity().getResources().getColor(R.color.black));
				noteTabLine.setImageResource(R.color.v_tab_line);
				if (vcList == null || vcList.size() == 0) {
					llVideo.setVisibility(View.GONE);
				} else {
					llVideo.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
					imVideo.setImageResource(R.drawable.tab_video);
					tvVideo.setTextColor(getActivity().getResources().getColor(R.color.black));
					videoTabLine.setImageResource(R.color.v_tab_line);
					llVideo.setVisibility(View.VISIBLE);
				}
				break;
			case SHOW_VIEW_NOTE:
				slCatalog.setVisibility(View.GONE);
				lvBookmark.setVisibility(View.GONE);
				rlNote.setVisibility(View.VISIBLE);
				rlVideo.setVisibility(View.GONE);
				llCatalog.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
				imCatalog.setImageResource(R.drawable.tab_catalog);
				tvCatalog.setTextColor(getActivity().getResources().getColor(R.color.black));
				catalogTabLine.setImageResource(R.color.v_tab_line);

				llBookmark.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
				imBookmark.setImageResource(R.drawable.tab_bookmark);
				tvBookMark.setTextColor(getActivity().getResources().getColor(R.color.black));
				bookmarkTabLine.setImageResource(R.color.v_tab_line);
				llNote.setBackgroundColor(getActivity().getResources().getColor(R.color.green_light));
				imNote.setImageResource(R.drawable.tab_note_choose);
				tvNote.setTextColor(getActivity().getResources().getColor(R.color.white));
				noteTabLine.setImageResource(R.color.green_light);
				if (vcList == null || vcList.size() == 0) {
					llVideo.setVisibility(View.GONE);
				} else {
					llVideo.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
					imVideo.setImageResource(R.drawable.tab_video);
					tvVideo.setTextColor(getActivity().getResources().getColor(R.color.black));
					videoTabLine.setImageResource(R.color.v_tab_line);
					llVideo.setVisibility(View.VISIBLE);
				}
				break;
			case SHOW_VIEW_VIDEO:
				slCatalog.setVisibility(View.GONE);
				lvBookmark.setVisibility(View.GONE);
				rlNote.setVisibility(View.GONE);
				rlVideo.setVisibility(View.VISIBLE);
				llCatalog.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
				imCatalog.setImageResource(R.drawable.tab_catalog);
				tvCatalog.setTextColor(getActivity().getResources().getColor(R.color.black));
				catalogTabLine.setImageResource(R.color.v_tab_line);

				llBookmark.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
				imBookmark.setImageResource(R.drawable.tab_bookmark);
				tvBookMark.setTextColor(getActivity().getResources().getColor(R.color.black));
				bookmarkTabLine.setImageResource(R.color.v_tab_line);

				llNote.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_bg_new));
				imNote.setImageResource(R.drawable.tab_note);
				tvNote.setTextColor(getActivity().getResources().getColor(R.color.black));
				noteTabLine.setImageResource(R.color.v_tab_line);

				llVideo.setBackgroundColor(getActivity().getResources().getColor(R.color.green_light));
				imVideo.setImageResource(R.drawable.tab_video_choose);
				tvVideo.setTextColor(getActivity().getResources().getColor(R.color.white));
				videoTabLine.setImageResource(R.color.green_light);
				llVideo.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Reloads bookmarks for mBookId; a null result leaves the adapter showing its previous rows.
	 */
	public void refreshBookMarkList() {
		bookMarkList = DBAdapter.getInstance(getActivity().getApplicationContext()).getBookMarkList(mBookId);
		if (bookMarkList != null) {
			bookAdapter.setmData(bookMarkList);
			bookAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Needs mUserId to be set, since notes are queried per user and book.
	 */
	public void refreshNoteList() {
		noteList = DBAdapter.getInstance(getActivity().getApplicationContext()).getNoteList(mUserId, mBookId);
		if (noteList != null) {
			noteAdapter.setmData(noteList);
			noteAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Parses video.xml from the book's folder and merges in the download records stored for this
	 * book. Each parsed item whose path matches a record takes that record's status and sizes and
	 * becomes checked and unclickable, and the record is removed so it matches only once. When no
	 * file exists vcList keeps its earlier value; the stream is closed in finally.
	 */
	public void refreshVideoList() {
		InputStream in = null;
		try {
			ReaderUtil mReaderUtil = new ReaderUtil("");
			File xmlFile = DirectoryUtil.getInstance().getFileByPath(mReaderUtil.getBookPathByBookId(mBookId), "video.xml");
			if(xmlFile != null){
				in = new FileInputStream(xmlFile);
				vcList = VideoParse.getInstance().readFromXml(in,mBookId);
				List<VideoBean> list = DBAdapter.getInstance(getActivity()).getVideoBeanData(mBookId);
				if(null != list){
					// rootList gets the first matched item, then each matched item whose parent
					// object differs from the previous match's; downloaded A1 and A2 under P and
					// B1 under Q give A1 and B1.
					rootList = new ArrayList<VideoBean>();
					VideoBean temp = null;
					for (int i = 0; i < vcList.size(); i++) {
						VideoBean vb1 = vcList.get(i);
						for(int j = 0 ;j < list.size(); j++){
							VideoBean vb2 = list.get(j);
							if (vb2.path.equals(vb1.path)) {
								if(temp == null){
									temp = vb1;
									rootList.add(temp);
								} else if(temp.parent != vb1.parent){
									rootList.add(vb1);
									temp = vb1;
								}
								vb1.downLoadStatus = list.get(j).downLoadStatus;
								vb1.videoSize = list.get(j).videoSize;
								vb1.completeSize = list.get(j).completeSize;
								vb1.isCheck = true;
								vb1.isClickalbe = false;
								list.remove(j);
								break;
							}
						}
					}
					for (VideoBean root : rootList) {
						VideoUtil.setParentNodeChecked(root, false);
					}
					setVideoAllCheck();
					// The adapter receives the parsed list only inside this branch, after the
					// merge.
					videoAdapter.setmData((ArrayList<VideoBean>) vcList);
					videoAdapter.notifyDataSetChanged();
				}
			}
			// With no videos the select-all row stops taking clicks.
			if (vcList == null
					|| vcList.size() == 0) {
				rlVideoAllCheck.setClickable(false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Maps id_type keys to the row view last built for that chapter, plus the key nowClickView for
	 * the highlighted row; expanding a node again overwrites its children's entries with new
	 * views.
	 */
	private HashMap<String, View> catalogView = new HashMap<String, View>();

	/**
	 * Inflates only the top-level rows; child rows are built when their parent is expanded.
	 */
	private void createTreeCatalogView() {
		for (int i = 0; i < catalogList.size(); i++) {
			View view = createItemCatalog(i, catalogList.get(i));
			catalogView.put(catalogList.get(i).id + "_" + catalogList.get(i).type, view);
			llCatalogContainer.addView(view);
		}
	}


	/**
	 * Inflates one chapter row, tags it for later lookup and wires its expand and click handlers.
	 * The divider carries the id_type key, the row carries the layer as an Integer and the expand
	 * icon carries isExpand as a Boolean; setCatalogChoose casts all three, so these tags must
	 * keep those types.
	 */
	private View createItemCatalog(int position, final CatalogBean item) {

		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View convertView = mInflater.inflate(R.layout.adapter_catalog, llCatalogContainer, false);
		final ImageView imArrowRight = (ImageView) convertView.findViewById(R.id.im_arrow_right);
		final TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		final ImageView imExpand = (ImageView) convertView.findViewById(R.id.im_expand);
		final ImageView imDivider = (ImageView) convertView.findViewById(R.id.im_divider);
		final LinearLayout llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
		imDivider.setTag(item.id + "_" + item.type);
		convertView.setTag(item.layer);
		imExpand.setTag(item.isExpand);
		// Deeper layers get their own background; layer 4 also gets a white divider, the other
		// layers a gray one.
		switch (item.layer) {
			case 1:
				imDivider.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_line));
				break;
			case 2:
				convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.layer3_bg));
				imDivider.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_line));
				break;
			case 3:
				convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.layer4_bg));
				imDivider.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_line));
				break;
			case 4:
				convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.layer4_bg));
				imDivider.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
				break;
			default:
				imDivider.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_line));
				break;
		}
		String shiDu = "[试读]";
		String content = "";
		// Preview chapters get the marker as a prefix, and a preview chapter with null content
		// shows an empty label. Other chapters show their content as it is, possibly null.
		if (item.isPreview == 1) {
			if (item.content != null)
				content = shiDu + " " + item.content;
		} else {
			content = item.content;
		}
		// index only decides whether spans are needed; the loop then colors every occurrence,
		// including a marker already present in non-preview text.
		int index = content == null ? -1 : content.indexOf(shiDu);
		// highlight the preview marker in red
		if (index != -1) {
			SpannableString s = new SpannableString(content);
			Pattern p = Pattern.compile("\\[试读\\]");
			Matcher m = p.matcher(s);
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				s.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tvName.setText(s);
		} else {
			tvName.setText(content);
		}

		// The expand icon appears only when there are children, so expand clicks never meet a null
		// or empty childList.
		if(item.childList != null && item.childList.size() > 0){
			imExpand.setVisibility(View.VISIBLE);
		} else {
			imExpand.setVisibility(View.GONE);
		}
		imExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expanding builds fresh rows for the children every time and registers them,
				// replacing older views under the same keys; collapsing only removes them from the
				// container. Layer-1 rows switch to the catalog_expand background with white text
				// while open.
				if (!item.isExpand) {
					ArrayList<CatalogBean> childList = item.childList;
					for (int i = 0; i < childList.size(); i++) {
						View view = createItemCatalog(i, childList.get(i));
						catalogView.put(childList.get(i).id + "_" + childList.get(i).type, view);
						llContainer.addView(view);
					}
					imExpand.setImageResource(R.drawable.card_close_ic);
					if (item.layer == 1) {
						convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.catalog_expand));
						tvName.setTextColor(getActivity().getResources().getColor(R.color.white));
					}
				} else {
					imExpand.setImageResource(R.drawable.card_more_ic);
					llContainer.removeAllViews();
					if (item.layer == 1) {
						convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
						tvName.setTextColor(getActivity().getResources().getColor(R.color.black));
					}
				}
				// After the tree changes the highlight is reapplied, first to the stored row,
				// otherwise by looking up the current chapter's row, which this expand may have
				// just created.
				View clickView = catalogView.get("nowClickView");
				if (clickView != null) {
					setCatalogChoose(clickView, true);
				} else if (currentCatalogBean != null) {
					clickView = catalogView.get(currentCatalogBean.id + "_" + currentCatalogBean.type);
					if (clickView != null) {
						setCatalogChoose(clickView, true);
						catalogView.put("nowClickView", clickView);
					}
				}
				// The tag is kept equal to isExpand because setCatalogChoose reads it to pick the
				// text color when clearing the highlight.
				item.isExpand = !item.isExpand;
				imExpand.setTag(item.isExpand);
			}
		});

		// Indents the arrow by 15dp per layer; layer 2 gives 30dp, converted to pixels.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imArrowRight.getLayoutParams();
		param.leftMargin = item.layer * Utility.dip2pix(getActivity().getApplicationContext(), 15);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view is stored so the next setCatalogBean highlights this exact row
				// instead of looking it up by key.
				clickCatalog = v;
				if (catalogFragmentCallback != null) {
					// A new bean is passed, not the tree node; its isPreview is set from the
					// fragment's fileType, not from the item's flag.
					CatalogBean catalogBean = new CatalogBean(item._id, item.id, item.layer, item.content,item.type);
					catalogBean.isPreview = fileType;
					catalogBean.fileName = item.fileName;
					catalogFragmentCallback.clickCatalog(catalogBean);
				}
			}
		});

		return convertView;
	}

	public List<VideoBean> getVideoList() {
		return vcList;
	}

	/**
	 * Because && binds tighter than ||, the first branch runs when isAllCheck is already true, or
	 * when VideoUtil reports every item checked and isAllCheckClickAble is false; it shows the
	 * disabled box and blocks the row. All checked and clickable shows the selected box, anything
	 * else the plain box. The first two branches also reset isAllCheck to false.
	 */
	public void setVideoAllCheck() {
		if (isAllCheck || VideoUtil.isAllCheck(vcList) && !VideoUtil.isAllCheckClickAble(vcList)) {
			isAllCheck = false;
			videoAllCheck.setImageResource(R.drawable.v_checkbox_disabled);
			rlVideoAllCheck.setClickable(false);
		} else if (VideoUtil.isAllCheck(vcList) && VideoUtil.isAllCheckClickAble(vcList)) {
			isAllCheck = false;
			videoAllCheck.setImageResource(R.drawable.v_checkbox_selected);
			rlVideoAllCheck.setClickable(true);
		} else {
			videoAllCheck.setImageResource(R.drawable.v_checkbox);
			rlVideoAllCheck.setClickable(true);
		}
	}

	/**
	 * 更新视频目录ui
	 */
	public void notifyUpdateVideoCatalog(VideoBean bean) {
		// Drops the bean from the adapter's checked list, matched by equals, so a later
		// download-all will not queue it again.
		if (videoAdapter.getCheckedList().contains(bean)) {
			videoAdapter.getCheckedList().remove(bean);
		}
		videoAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新视频全选
	 */
	public void notifyUpdateVideoAllCheck(boolean isAllCheck) {
		// Only the icon and the field change; the download button keeps its state.
		if (isAllCheck) videoAllCheck.setImageResource(R.drawable.v_checkbox_selected);
		else videoAllCheck.setImageResource(R.drawable.v_checkbox);
		this.isAllCheck = isAllCheck;
	}

	/**
	 * 当视频被删除后，更新ui状态
	 */
	public void notifyVideoDelete(VideoBean bean) {
		// Finds the first video with the same path and makes it downloadable again: status 0,
		// unchecked, clickable. Parent check state is then recomputed from rootList as built by
		// refreshVideoList.
		if (vcList != null) {
			for (int i = 0; i < vcList.size(); i++) {
				VideoBean videoBean = vcList.get(i);
				if (bean.path.equals(videoBean.path)) {
					videoBean.downLoadStatus = 0;
					videoBean.isCheck = false;
					videoBean.isClickalbe = true;
					break;
				}
			}
			for (VideoBean root : rootList) {
				VideoUtil.setParentNodeChecked(root, false);
			}
			setVideoAllCheck();
			videoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Highlights or clears one row: when chosen, the arrow shows and the text turns green_light.
	 * The view passed may be an older row for the same chapter, so the current one is fetched from
	 * catalogView by the divider's key. When cleared, an expanded layer-1 row gets white text to
	 * match its expanded background, other rows black.
	 */
	private void setCatalogChoose(View view, boolean isChoose) {
		ImageView imDivider = (ImageView) view.findViewById(R.id.im_divider);
		String id = (String) imDivider.getTag();
		if (view != catalogView.get(id) && catalogView.get(id) != null) view = catalogView.get(id);

		ImageView imArrowRight = (ImageView) view.findViewById(R.id.im_arrow_right);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		ImageView imExpand = (ImageView) view.findViewById(R.id.im_expand);
		boolean isExpand = (Boolean) imExpand.getTag();
		if (isChoose) {
			imArrowRight.setVisibility(View.VISIBLE);
			tvName.setTextColor(getActivity().getResources().getColor(R.color.green_light));

		} else {
			imArrowRight.setVisibility(View.INVISIBLE);
			if ((Integer) view.getTag() == 1) {
				if (isExpand) {
					tvName.setTextColor(getActivity().getResources().getColor(R.color.white));
				} else {
					tvName.setTextColor(getActivity().getResources().getColor(R.color.black));
				}
			} else {
				tvName.setTextColor(getActivity().getResources().getColor(R.color.black));
			}
		}
	}

	/**
	 * Implemented by the host activity to open a chapter or a note; clickCatalog receives a copy
	 * built from a row, the flat-list bean matched by a bookmark, or a bean built from a video.
	 */
	public interface CatalogFragmentInterface {
		void clickCatalog(CatalogBean catalogBean);

		void clickNote(NoteBean noteBean);

	}

	/**
	 * Made with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * builds the fragment; other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// reply to the note upload started by syncNote
				case 6:
					refreshNoteList();
					break;
			}
		}
	};


	/**
	 * Builds the chapter tree under a synthetic root from _id paths split on dashes and returns
	 * the root's children. A one-part id becomes top level. For 1-2-3 the loop walks from the root
	 * to child 1 to child 2 through getChild with the item's type, and the item is added to child
	 * 2. If child 2 is missing it goes under child 1, the last node found. Parents must come
	 * before children in data, since lookups see only nodes already added. An _id that splits into
	 * nothing, such as -, is skipped.
	 */
	private ArrayList<CatalogBean> createTreeCatalog(ArrayList<CatalogBean> data) {
		CatalogBean catalog = new CatalogBean(null, null, 0, null, 1);
		for (int i = 0; i < data.size(); i++) {
			CatalogBean catalogItem = data.get(i);
			String[] _ids = catalogItem._id.split("-");

			if (_ids.length == 1) {
				catalog.addChild(catalogItem);
			} else if (_ids.length > 1) {
				CatalogBean currPoint = catalog;
				CatalogBean resultCurrPoint = currPoint;
				boolean hasAddCatalog = false;

				// With two or more parts the loop makes at least one pass, which sets
				// hasAddCatalog, so the item is attached to the deepest ancestor found.
				for (int index = 0; index < _ids.length - 1 && currPoint != null; index++) {
					resultCurrPoint = currPoint;
					hasAddCatalog = true;
					currPoint = currPoint.getChild(_ids[index],catalogItem.type);
				}
				// 如果上级目录都能找到，currPoint 即为对应的上级 CatalogBean
				// 如果中途找不到，currPoint 会变为 null
				// 如果 currPoint == null && hasAddCatalog = true，则该项是新的章节，
				// 要添加到最后找到的上级目录 resultCurrPoint 中
				if (currPoint != null || hasAddCatalog) {
					if (currPoint != null) {
						resultCurrPoint = currPoint;
					}
					resultCurrPoint.addChild(catalogItem);
				}
			}
		}

		return catalog.childList;
	}
}
