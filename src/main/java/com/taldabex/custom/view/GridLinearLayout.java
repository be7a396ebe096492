/*
 * Lays out an adapter's cell views as horizontal LinearLayout rows added to this layout. The
 * column count, spacing and grid-line flag come from styled attributes in the two-argument
 * constructor or from setters. setAdapter caches the item count, and bindLinearLayout then
 * rebuilds every row, sizing each cell from the screen width and choosing its border drawable by
 * grid position. Clicks on cells reach an optional OnCellClickListener with their adapter index,
 * and touches go to an optional RefreshableView.
 */
package com.taldabex.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.taldabex.adapter.BookShopClassifyAdapter;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.shucheng.R;

public class GridLinearLayout extends LinearLayout {

	private BookShopClassifyAdapter adapter;
	/**
	 * count is set only in setAdapter, and rows is overwritten on each bind; columns must stay
	 * above zero, or getSpecialRows returns -1 and nothing is built.
	 */
	private int columns = 1, rows = 1, horizontalSpace = 1, verticalSpace = 1, count;
	/**
	 * Only the two-argument constructor reads this flag. With the one-argument constructor,
	 * setIsGridLine has to be called before binding, because setGridLine unboxes it.
	 */
	private Boolean isGridLine;
	private int marginLeft = 0;
	private int marginRight = 0;

	public GridLinearLayout(Context context) {
		super(context);
	}

	public GridLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.isGridLine);

		// attribute indices: 4 columns, 3 rows, 2 horizontal space, 1 vertical space, 0 grid line flag
		if (BookShopUtil.isNotEmpty(typedArray.getString(4)))
			columns = Integer.parseInt(typedArray.getString(4));

		// bindLinearLayout recomputes rows from count, so this attribute only shows through
		// getRows before the first bind.
		if (BookShopUtil.isNotEmpty(typedArray.getString(3)))
			rows = typedArray.getInteger(3, 1);

		// horizontalSpace becomes each cell's bottom margin, the gap between rows, and
		// verticalSpace becomes the left margin between columns.
		horizontalSpace = typedArray.getDimensionPixelSize(2, 0);
		verticalSpace = typedArray.getDimensionPixelSize(1, 0);
		isGridLine = typedArray.getBoolean(0, false);

		// The TypedArray has to be recycled once every index has been read.
		typedArray.recycle();
	}

	/**
	 * Builds one full-width horizontal row container; cells are added into it left-aligned.
	 */
	private LinearLayout rowLinearLayout() {
		LinearLayout itemLinearLayout = new LinearLayout(getContext());
		itemLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		itemLinearLayout.setGravity(Gravity.LEFT);
		return itemLinearLayout;
	}

	@SuppressLint("ResourceAsColor")
	public void bindLinearLayout(RefreshableView flushable) {
		this.removeAllViews();
		rows = getSpecialRows(true);
		int selection = adapter.getSelection();
		boolean isSetBackgroundGreen = adapter.isSetBackgroundGreen();
		// The margins are read here so that cellWidth can subtract them; the parent must supply
		// MarginLayoutParams, or the cast fails.
		if (getLayoutParams() != null) {
			marginLeft = ((MarginLayoutParams) getLayoutParams()).leftMargin;
			marginRight = ((MarginLayoutParams) getLayoutParams()).rightMargin;
		}
		// A value of -1 means the row count could not be computed, and in that case the grid stays
		// empty.
		if (rows != -1) {
			for (int r = 0; r < rows; r++) {
				LinearLayout itemRow = rowLinearLayout();
				for (int c = 0; c < columns; c++) {
					// The index runs row-major: with 3 columns, r=1 and c=2 give 2 + 3 = 5.
					final int index = c + (r * columns);
					View cellView = adapter.getView(index, null, null);
					if (flushable != null)
						cellView.setOnTouchListener(flushable);
					cellView.setLayoutParams(cellLayoutParams(index));
					// The border is set first; when green highlighting is on, the selected index
					// has its background replaced with the green colour.
					setGridLine(r, c, cellView);
					if (isSetBackgroundGreen) {
						if (index == selection)
							cellView.setBackgroundColor(adapter.getGreen());
						else
							setGridLine(r, c, cellView);
					}
					// This holds for every index below count, and the return at count - 1 stops
					// the loop before the index can reach count.
					if (index < count || index == count - 1) {
						itemRow.addView(cellView, c);
						// The listener captures the final index, so each cell reports its own
						// adapter position.
						cellView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (onCellClickListener != null)
									onCellClickListener.onCellClick(v, index);
							}
						});
						// The last item ends the bind early, so the partial row has to be added
						// here, since the add at the end of the loop is skipped.
						if (index == count - 1) {
							this.addView(itemRow, r);
							return;
						}
					} else {
						return;
					}
				}
				// A full row is added at position r, which keeps rows in order.
				this.addView(itemRow, r);
			}
		}
	}

	/**
	 * Uses the default display's width in pixels, not the parent's width.
	 */
	private int screenWidth() {
		WindowManager systemService = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = systemService.getDefaultDisplay();
		return defaultDisplay.getWidth();
	}

	/**
	 * Cells in the first column get no left margin, so the gaps add up to (columns - 1) *
	 * verticalSpace, matching cellWidth.
	 */
	private LinearLayout.LayoutParams cellLayoutParams(int index) {
		LayoutParams layoutParams = new LinearLayout.LayoutParams(cellWidth(), LayoutParams.WRAP_CONTENT);
		if (index % columns == 0) {// 第一列无vertixal
			layoutParams.setMargins(0, 0, 0, horizontalSpace);
		} else {
			layoutParams.setMargins(verticalSpace, 0, 0, horizontalSpace);
		}
		return layoutParams;
	}

	/**
	 * For example, a width of 1080 with 3 columns, verticalSpace 10 and margins of 20 each gives
	 * (1080 - 20 - 20 - 20) / 3 = 340; any remainder is dropped.
	 */
	private int cellWidth() {
		int cellScreenWidth = screenWidth() - (columns - 1) * verticalSpace - marginLeft - marginRight;
		return cellScreenWidth / columns;
	}

	/**
	 * Both branches round count / columns up, so 7 items in 3 columns give 3 rows. With columns 0
	 * the integer branch throws an ArithmeticException, which is caught and turned into -1.
	 */
	private int getSpecialRows(boolean isSpecial) {
		try {
			if (isSpecial)
				return count % columns == 0 ? (count / columns) : (count / columns + 1);
			else
				return (int) Math.ceil((double) count / columns);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return -1;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return -1;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The count is captured once here, so changes to the adapter show up only after setAdapter is
	 * called again; the adapter has to be set before bindLinearLayout.
	 */
	public void setAdapter(BookShopClassifyAdapter adapter) {
		this.adapter = adapter;
		count = adapter.getCount();
	}

	public int getColumns() {
		return columns;
	}

	/**
	 * Takes effect on the next bindLinearLayout, which uses it for the row count, the index step
	 * and the cell width.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getRows() {
		return rows;
	}

	/**
	 * Any value set here is replaced when bindLinearLayout recomputes rows.
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getHorizontalSpace() {
		return horizontalSpace;
	}

	public void setHorizontalSpace(int horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
	}

	public int getVerticalSpace() {
		return verticalSpace;
	}

	public void setVerticalSpace(int verticalSpace) {
		this.verticalSpace = verticalSpace;
	}

	/**
	 * The index passed in is the cell's position in the adapter.
	 */
	public interface OnCellClickListener {
		void onCellClick(View v, int index);
	}

	private OnCellClickListener onCellClickListener;

	public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
		this.onCellClickListener = onCellClickListener;
	}

	/**
	 * adapter中的视图没有border，这个方法给这些视图的四条边画线
	 */
	private void setGridLine(int row, int column, View cellView) {
		// With grid lines, the drawable depends only on whether the cell is in the first row and
		// whether it is in the first column.
		if (isGridLine) {
			if (row == 0) {
				if (column == 0) {
					cellView.setBackgroundResource(R.drawable.border_view);
				} else {
					cellView.setBackgroundResource(R.drawable.border_view_not_left);
				}
			} else {
				if (column == 0) {
					cellView.setBackgroundResource(R.drawable.border_view_not_top);
				} else {
					cellView.setBackgroundResource(R.drawable.border_view_not_top_left);
				}
			}
		} else {
			// Without grid lines, the position checks use the rows value computed by
			// bindLinearLayout, so a single-row grid has its own set of drawables.
			if (row == 0 && rows == 1) {
				if (column == 0) {
					cellView.setBackgroundResource(R.drawable.border_view_not_right);
				} else if (column == columns - 1) {
					cellView.setBackgroundResource(R.drawable.border_view_not_left);
				} else {
					cellView.setBackgroundResource(R.drawable.border_view_not_left_right);
				}
			} else if (row == 0) {
				if (column == 0) {
					cellView.setBackgroundResource(R.drawable.border_view_not_bottom_right);
				} else if (column == columns - 1) {
					cellView.setBackgroundResource(R.drawable.border_view_not_bottom_left);
				} else {
					cellView.setBackgroundResource(R.drawable.border_view_only_top);
				}
			} else if (row > 0 && row < rows - 1) {
				if (column == 0) {
					cellView.setBackgroundResource(R.drawable.border_view_only_left);
				} else if (column == columns - 1) {
					cellView.setBackgroundResource(R.drawable.border_view_only_right);
				}
			} else {
				// This branch is taken for the last row, row == rows - 1, when there is more than
				// one row.
				if (column == 0) {
					cellView.setBackgroundResource(R.drawable.border_view_not_top_right);
				} else if (column == columns - 1) {
					cellView.setBackgroundResource(R.drawable.border_view_not_top_left);
				} else {
					cellView.setBackgroundResource(R.drawable.border_view_only_bottom);
				}
			}
		}

	}

	public Boolean getIsGridLine() {
		return isGridLine;
	}

	public void setIsGridLine(Boolean isGridLine) {
		this.isGridLine = isGridLine;
	}

}
