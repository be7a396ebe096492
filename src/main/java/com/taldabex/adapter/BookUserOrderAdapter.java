/*
 * Shows a user's orders as one flat list. In it, order header rows (rows whose payment status name
 * is non-null) carry the order number, time, state and delete/pay buttons, and the rows after them
 * carry one book each. Deleting goes through a confirmation dialog and then a request with task id
 * 12. Paying opens a bottom sheet for WeChat or Alipay and sends a request with task id 51. Both
 * replies reach onResult, which tells them apart by task id. A delete reply asks the activity to
 * drop the row at deletePosition. A pay reply either sends a WeChat SDK request or hands the
 * fields to PayUtils with mHandler, whose messages drive the progress dialog and toasts. The
 * fields deletePosition, buyDialog and progressDialog are shared by the click handlers and these
 * callbacks, which read their latest values when a reply arrives.
 */
package com.taldabex.adapter;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.bean.UserOrderBean;
import com.taldabex.custom.view.CustomProgressDialog;
import com.taldabex.leftmenu.MyOrderActivity;
import com.taldabex.request.OrderPayRequest;
import com.taldabex.request.UserOrderReqeust;
import com.taldabex.utils.BookShopUtil;
import com.taldabex.utils.PayUtils;
import com.elnelio.BaseApplication;
import com.elnelio.WXPayEvent;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.widget.AlertDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.imagecache.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BookUserOrderAdapter extends RecyclerView.Adapter<BookUserOrderAdapter.MyViewHolder> implements TaskEntity.OnResultListener {
    /**
     * Starts empty. setData swaps in the caller's list reference itself, so changes to that list
     * show up here once the adapter is notified.
     */
    private List<UserOrderBean> data = new ArrayList<>();
    private MyOrderActivity mContext;
    /**
     * Recorded only when a delete is confirmed. onResult reads it for task 12 to tell the activity
     * which row to remove.
     */
    private int deletePosition;
    private Dialog buyDialog;
    private RelativeLayout wxRl, zfbRl;
    private TextView cancelBuy;
    private int payPosition;
    private OnItemClickListener<String> mOnItemClickListener;
    private IWXAPI api;//微信接口
    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so a start
     * after a stop builds a new dialog with the new message.
     */
    private CustomProgressDialog progressDialog;

    public BookUserOrderAdapter(MyOrderActivity context) {
        mContext = context;
        // One WeChat API handle per adapter. onResult uses it to send the pay request built from
        // the server reply.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }

    public void setData(List<UserOrderBean> datas) {
        data = datas;
    }

    public void setOnItemClickListener(OnItemClickListener<String> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v;
        // viewType is the ordinal from getItemViewType: 0 inflates the order header layout, and
        // anything else inflates the book line layout.
        if (viewType == ITEM_TYPE.TITLE_ITEM.ordinal()) {
            v = LayoutInflater.from(mContext).inflate(R.layout.layout_my_order_title, parent, false);
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.layout_my_order_item, parent, false);
        }
        final MyViewHolder holder = new MyViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the holder is made, so it
                // follows moves since creation. The captured viewType goes to the listener as
                // text, e.g. "0" for a header click and "1" for a book row.
                int position = holder.getPosition();
                String info = String.valueOf(viewType);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, info, v);
                }
            }
        });
        return holder;
    }

    public enum ITEM_TYPE {
        TITLE_ITEM,
        LIST_ITEM,
    }

    @Override
    public int getItemViewType(int position) {
        // A row is an order header exactly when its payment status name is non-null; book rows
        // leave it null. TITLE_ITEM has ordinal 0 and LIST_ITEM ordinal 1.
        return data.get(position).getPaymentStatusName() == null ? ITEM_TYPE.LIST_ITEM.ordinal() : ITEM_TYPE.TITLE_ITEM.ordinal();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == ITEM_TYPE.TITLE_ITEM.ordinal()) {
            // The separator view is hidden on the header at position 0, so the list does not open
            // with a divider; every later header shows it between orders.
            if (position == 0) {
                holder.v.setVisibility(View.GONE);
            } else {
                holder.v.setVisibility(View.VISIBLE);
            }
            // Each header string is a resource format filled with one bean field: status name, add
            // time and order number.
            holder.orderState.setText(String.format(mContext.getResources().getString(R.string.order_state), data.get(position).getPaymentStatusName()));
            holder.orderTime.setText(String.format(mContext.getResources().getString(R.string.order_time), data.get(position).getAddtime()));
            holder.orderNo.setText(String.format(mContext.getResources().getString(R.string.goods_number), data.get(position).getOrderno()));
            // The listener captures the position at bind time, so deleteOrders receives the index
            // the row had when it was bound.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteOrders(position);
                }
            });
            // Only the unpaid status text shows and wires the pay button. Any other status makes
            // it INVISIBLE, so it keeps its space and the header layout does not shift.
            if("未支付".equals(data.get(position).getPaymentStatusName())){
                holder.buy.setVisibility(View.VISIBLE);
                holder.buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap builds a new bottom sheet and stores it in buyDialog, which the
                        // pay reply and onError later dismiss.
                        initDialog(position);
                        setPosition(position);
                    }
                });
            }else {
                holder.buy.setVisibility(View.INVISIBLE);
                holder.delete.setVisibility(View.VISIBLE);
            }
        } else {
            // Both amounts go through BookShopUtil.formatMoney before being placed into their
            // format strings.
            holder.goodPrice.setText(String.format(mContext.getResources().getString(R.string.goods_samount), BookShopUtil.formatMoney(data.get(position).getGoodsamount())));
            holder.disPrice.setText(String.format(mContext.getResources().getString(R.string.goods_dis_price), BookShopUtil.formatMoney(data.get(position).getGoodspricecount())));
            holder.goodsName.setText(data.get(position).getGoodsname());
            holder.eisbn.setText(String.format(mContext.getResources().getString(R.string.isbn),data.get(position).getSerialnum()));
            // The cover path from the bean is appended to a fixed base URL, and ImageFetcher loads
            // it into the row's ImageView.
            ImageFetcher.getInstance(mContext).loadImage("http://books.example/" + data.get(position).getLogofile(), holder.bookIcon);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * One holder class serves both layouts. Views absent from a layout come back null from
     * findViewById, so onBindViewHolder touches only the views of the branch that matches the row
     * type.
     */
    class MyViewHolder extends IViewHolder {

        TextView orderNo, goodPrice, disPrice, goodsName, orderState, orderTime, bookPrice, eisbn;
        ImageView bookIcon;
        View v;
        Button delete;
        Button buy;

        public MyViewHolder(View view) {
            super(view);
            orderNo = (TextView) view.findViewById(R.id.tv_order_no);
            goodPrice = (TextView) view.findViewById(R.id.tv_good_price);
            disPrice = (TextView) view.findViewById(R.id.tv_good_discount_price);
            goodsName = (TextView) view.findViewById(R.id.tv_good_name);
            orderState = (TextView) view.findViewById(R.id.tv_order_state);
            orderTime = (TextView) view.findViewById(R.id.tv_order_time);
            bookIcon = (ImageView) view.findViewById(R.id.iv_book_icon);
            delete = (Button) view.findViewById(R.id.tv_delete);
            eisbn = (TextView) view.findViewById(R.id.tv_eisbn);
            buy = (Button) view.findViewById(R.id.tv_pay);
            v = view.findViewById(R.id.view);
        }
    }

    /**
     * Only the positive button records deletePosition and sends the request; the negative listener
     * does nothing beyond closing the dialog.
     */
    private void deleteOrders(final int position) {
        new AlertDialog(mContext).builder().setMsg(mContext.getResources().getString(R.string.delete_order))
                .setPositiveButton(mContext.getResources()
                        .getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete is skipped when the list is empty at the moment of
                        // confirmation.
                        if (data.size() > 0 && data != null) {
                            deletePosition = position;
                            deleteOrder(position);
                        }
                    }
                }).setNegativeButton(mContext.getResources().getString(
                R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    private void deleteOrder(int position) {
        // Task id 12 is how onResult recognises the deletion reply. The order id and the logged-in
        // user's name identify the order, and the two nulls are left empty for this request.
        UserOrderReqeust.sendRequest(data.get(position).getOrderid(), BaseApplication.getInstance().getLoginUserData().name, null, null, 12, this);
    }

    @Override
    public void onResult(Object result) {
        if (null != result) {
            TaskEntity taskEntity = (TaskEntity) result;
            // Replies are routed by task id (12 is deletion, 51 is payment creation). A reply with
            // a null outObject, or with any other id, is ignored.
            if (taskEntity.taskId == 12 && taskEntity.outObject != null) {
                try {
                    JSONObject jsonObject = new JSONObject(taskEntity.outObject.toString());
                    // Success needs the result field to equal the string "1". Any other value, a
                    // numeric 1 included, shows the failure toast.
                    if ("1".equals(jsonObject.get("result"))) {
                        mContext.deleteOrder(deletePosition);
                        Toast.makeText(mContext, "订单删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "订单删除失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (taskEntity.taskId == 51 && taskEntity.outObject != null) {
                try {
                    JSONObject jsonObject = new JSONObject(taskEntity.outObject.toString());
                    if ("1".equals(jsonObject.getString("result"))) {
                        // A paymenttype of "WeChatpay" builds a PayReq from the signed fields in
                        // the reply. Every other value takes the Alipay path. A missing field
                        // makes getString throw, which the catch below only prints.
                        if (jsonObject.getString("paymenttype").equals("WeChatpay")) {
                            // The progress dialog and the bottom sheet are closed before control
                            // passes to the WeChat app through sendReq.
                            stopProgressDialog();
                            buyDialog.dismiss();
                            PayReq req = new PayReq();
                            req.appId = jsonObject.getString("appid");
                            req.partnerId = jsonObject.getString("partnerid");
                            req.prepayId = jsonObject.getString("prepayid");
                            req.nonceStr = jsonObject.getString("noncestr");
                            req.timeStamp = jsonObject.getString("timestamp");
                            req.packageValue = jsonObject.getString("package");
                            req.sign = jsonObject.getString("sign");
                            req.extData = "app data";
                            api.sendReq(req);
                        } else {
                            // This branch leaves the progress dialog open. PayUtils reports back
                            // through mHandler, and every message it handles except what 4 stops
                            // the dialog.
                            buyDialog.dismiss();
                            // Reply fields are renamed to the keys PayUtils reads: total_fee
                            // becomes price and seller_id becomes seller_email. The private key
                            // travels separately in payInfo.
                            JSONObject paymentInfo = new JSONObject();
                            paymentInfo.put("partner", jsonObject.getString("partner"));
                            paymentInfo.put("out_trade_no", jsonObject.getString("out_trade_no"));
                            paymentInfo.put("subject", jsonObject.getString("subject"));
                            paymentInfo.put("price", jsonObject.getString("total_fee"));
                            paymentInfo.put("notify_url", jsonObject.getString("notify_url"));
                            paymentInfo.put("seller_email", jsonObject.getString("seller_id"));
                            JSONObject payInfo = new JSONObject();
                            payInfo.put("alipay_key", jsonObject.getString("privatekey"));
                            PayUtils.startAliPayUi(paymentInfo,payInfo,mContext,mHandler);
                        }
                    } else {
                        // When result is not "1", the server's message field is shown as it
                        // stands.
                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(Object result) {
        if (buyDialog != null) {
            buyDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(mContext, mContext.getString(R.string.check_network_tip), Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the PayUtils callbacks. what 1 sets the is_book_new_buy preference to true and
     * posts WXPayEvent(true) on the default EventBus. Values 1 to 3 toast the String in msg.obj, 4
     * shows the loading dialog, and any other value just stops it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PreferenceUtil.getInstance(BaseApplication.getInstance()).putBoolean("is_book_new_buy", true);
                    stopProgressDialog();
                    Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new WXPayEvent(true));
                    break;
                case 2:
                    stopProgressDialog();
                    Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    stopProgressDialog();
                    Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    startProgressDialog("正在加载中...");
                    break;
                default:
                    stopProgressDialog();
                    break;
            }
        }
    };

    private void setPosition(int position) {
        this.payPosition = position;
    }

    /**
     * Both payment buttons capture the same position, so the pay request is for the order whose
     * buy button was tapped.
     */
    private void initDialog(final int position) {
        buyDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        View view = mContext.getLayoutInflater().inflate(R.layout.layout_buy_popuwindow, null);
        wxRl = (RelativeLayout) view.findViewById(R.id.rl_wx);
        zfbRl = (RelativeLayout) view.findViewById(R.id.rl_zfb);
        cancelBuy = (TextView) view.findViewById(R.id.tv_buy);
        buyDialog.setContentView(view);
        Window dialogWindow = buyDialog.getWindow();
        // The window gets zero decor padding, full width, wrap-content height and bottom gravity,
        // so the sheet sits along the bottom edge.
        if (buyDialog != null && dialogWindow != null) {
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                // 设置窗口高度为包裹内容
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // 设置窗口宽度为充满全屏
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
                dialogWindow.setAttributes(lp);
            }
        }

        wxRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The WeChat request is sent only when the app is installed and supports payment;
                // otherwise isWXAppInstalledAndSupported has already shown a toast and nothing is
                // sent.
                if (isWXAppInstalledAndSupported()) {
                    wxOrderRequest(position);
                }
            }
        });

        zfbRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zfbOrderRequest(position);
            }
        });

        cancelBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hides the sheet without dismissing it. The next buy tap builds a new one
                // in its place.
                buyDialog.hide();
            }
        });

        buyDialog.show();
    }

    private void wxOrderRequest(int position) {
        // The two pay requests differ only in the channel string. Task id 51 routes the reply to
        // the payment branch of onResult, and the progress dialog appears after the request is
        // queued.
        OrderPayRequest.sendRequest(null, BaseApplication.getInstance().getLoginUserData().name, data.get(position).getOrderno(), data.get(position).getOrderid(), data.get(position).getOrderamount(), "WeChatpay", 51, this);
        startProgressDialog("正在加载");
    }

    private void zfbOrderRequest(int position) {
        OrderPayRequest.sendRequest(null, BaseApplication.getInstance().getLoginUserData().name, data.get(position).getOrderno(), data.get(position).getOrderid(), data.get(position).getOrderamount(), "Alipay", 51, this);
        startProgressDialog("正在加载");
    }

    /**
     * Uses a separate API handle with a null app id just to query install state, then compares the
     * supported API level against PAY_SUPPORTED_SDK_INT. Each failed check shows its own long
     * toast.
     */
    private boolean isWXAppInstalledAndSupported() {
        boolean isCanBePay = true;
// 判断手机是否安装微信客户端
        IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, null);
        if (!msgApi.isWXAppInstalled()) {
            isCanBePay = false;
            Toast.makeText(mContext, mContext.getString(R.string.WX_not_installed), Toast.LENGTH_LONG).show();
            // 判断手机微信的api是否已经支持微信支付
        } else if (!(msgApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT)) {
            isCanBePay = false;
            Toast.makeText(mContext, mContext.getString(R.string.WX_version_invalid), Toast.LENGTH_LONG).show();
        }
        return isCanBePay;
    }

    /**
     * The message is applied only when the dialog is first created. If one already exists, it is
     * shown again with its earlier text.
     */
    private void startProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(mContext);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Setting the field to null after dismiss makes the next startProgressDialog build a fresh
     * dialog.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Lets the owning activity close the progress dialog from outside the adapter.
     */
    public void dismissDialog(){
       stopProgressDialog();
    }

}
