// Stand-in for in.srain.cube.views.ptr.PtrClassicFrameLayout of the ultra-pull-to-refresh library
// with load-more (ultra-ptr 1.0.11, the only served version, has no load-more): a PtrFrameLayout
// with a plain text header and footer built in code, whose text follows the pull.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    protected TextView mHeaderText;
    protected TextView mFooterText;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The header and footer are bare TextViews whose text alone follows the state; ultra-ptr's
        // own PtrClassicFrameLayout uses a PtrClassicDefaultHeader, which also shows a rotating
        // arrow, a progress bar and the last update time.
        mHeaderText = createText(context);
        mFooterText = createText(context);
        setHeaderView(mHeaderText);
        setFooterView(mFooterText);
        onPtrStateChanged(false, STATE_IDLE);
        onPtrStateChanged(true, STATE_IDLE);
    }

    private static TextView createText(Context context) {
        TextView text = new TextView(context);
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        text.setPadding(0, padding, 0, padding);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        return text;
    }

    @Override
    protected void onPtrStateChanged(boolean atFooter, int state) {
        if (atFooter) {
            switch (state) {
                case STATE_RELEASE:
                    mFooterText.setText("释放加载更多");
                    break;
                case STATE_LOADING:
                    mFooterText.setText("正在加载...");
                    break;
                default:
                    mFooterText.setText("上拉加载更多");
                    break;
            }
        } else {
            switch (state) {
                case STATE_RELEASE:
                    mHeaderText.setText("释放刷新");
                    break;
                case STATE_LOADING:
                    mHeaderText.setText("正在刷新...");
                    break;
                default:
                    mHeaderText.setText("下拉刷新");
                    break;
            }
        }
    }
}
