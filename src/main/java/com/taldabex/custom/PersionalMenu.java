/*
 * Shows a drop-down personal menu under a given anchor view, with rows that depend on whether
 * BookShopUtil reports a stored user name. The constructor does all the setup and shows the menu
 * at once, so creating an instance is enough to display it. It inflates the layout, sets the top
 * row to a login prompt or the user name, and sends every row's taps to onClick. onClick routes
 * each row to a screen, the card-exchange popup or logout. It dismisses the menu in each handled
 * case except when an exchange popup is already showing.
 */
package com.taldabex.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.activity.BookShopMyFavorActivity;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.login.LoginActivity;
import com.elnelio.reader.AboutActivity;
import com.elnelio.shucheng.R;

public class PersionalMenu extends PopupWindow implements View.OnClickListener{
	private Context context;
	private View parent;
	private TextView shopLogin;
	private TextView unLogin;
	private Handler mHandler;
	/**
	 * The last exchange popup opened from this menu, kept so that a tap while it is still showing
	 * does not open a second one.
	 */
	private ShopChangeCardPop shopChangeCardPop;

	@SuppressWarnings("deprecation")
	public PersionalMenu(Context mContext, View parent, Handler mHandler) {
		super(mContext);
		this.context = mContext;
		this.parent = parent;
		this.mHandler = mHandler;
		View view = View.inflate(mContext, R.layout.shop_persional_menu, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.fade_ins));
		shopLogin = (TextView) view.findViewById(R.id.shopLogin);
		shopLogin.setOnClickListener(this);
		unLogin = (TextView) view.findViewById(R.id.tv_unLogin);
		unLogin.setOnClickListener(this);
		TextView unLoginLine = (TextView) view.findViewById(R.id.unLogin_line);
		// An empty stored user name counts as logged out: the top row becomes a tappable login
		// prompt, and the logout row and its divider are hidden.
		if (BookShopUtil.isEmpty(BookShopUtil.getUserName())) {
			shopLogin.setText(mContext.getResources().getString(R.string.shop_login));
			shopLogin.setVisibility(View.VISIBLE);
			shopLogin.setClickable(true);
			unLogin.setVisibility(View.GONE);
			unLoginLine.setVisibility(View.GONE);
		}else {
			shopLogin.setVisibility(View.VISIBLE);
			shopLogin.setText(BookShopUtil.getUserName());
			// This must come after setOnClickListener, which makes the view clickable again. Here
			// it leaves the name row unclickable when a user is logged in.
			shopLogin.setClickable(false);
			unLogin.setVisibility(View.VISIBLE);
			unLoginLine.setVisibility(View.VISIBLE);
		}
		TextView shopChangeCard = (TextView) view.findViewById(R.id.shopChangeCard);
		shopChangeCard.setOnClickListener(this);
		TextView myFavorList = (TextView) view.findViewById(R.id.myFavorList);
		myFavorList.setOnClickListener(this);
		TextView aboutOur = (TextView) view.findViewById(R.id.aboutOur);
		aboutOur.setOnClickListener(this);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// An empty background drawable is set together with the focusable and outside-touchable
		// flags, because on older platform versions a popup without a background does not close on
		// an outside touch.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// The menu is shifted left by twice the horizontal padding dimension. For example, a
		// padding of 10px gives an xpos of 20, so the menu appears 20px left of the anchor's left
		// edge.
		int xpos = (int) mContext.getResources().getDimension(R.dimen.shop_persional_padding_lr)*2;
		this.showAsDropDown(parent, -(xpos), 0);
		this.update();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.shopLogin:
			Intent intentLogin = new Intent(context, LoginActivity.class);
			context.startActivity(intentLogin);
			dismiss();
			break;
		case R.id.shopChangeCard:
			
			// With no user name, the exchange popup is not opened; a message dialog is shown
			// instead and the menu closes.
			if (BookShopUtil.isEmpty(BookShopUtil.getUserName())) {
				BookShopUtil.messageDialog(context,
						"请先登录，再进行该操作", false);
				dismiss();
				return;
			}
			
			// A new popup, which shows itself, is created only when none exists or the previous
			// one has closed. If one is still showing, the menu stays open and nothing else
			// happens.
			if (shopChangeCardPop == null || !shopChangeCardPop.isShowing()) {
				shopChangeCardPop = new ShopChangeCardPop(context, parent);
				dismiss();
			}
			break;
		case R.id.myFavorList:
			// Favourites need a login, so a logged-out tap opens the login screen instead.
			if (BookShopUtil.isEmpty(BookShopUtil.getUserName())) {
				Intent intentLg = new Intent(context, LoginActivity.class);
				context.startActivity(intentLg);
				dismiss();
			}else {
				Intent intentFl = new Intent(context, BookShopMyFavorActivity.class);
		        context.startActivity(intentFl);
		        dismiss();
			}
			break;
		case R.id.aboutOur:
			Intent intentAbout = new Intent(context, AboutActivity.class);
			context.startActivity(intentAbout);
			dismiss();
			break;
		case R.id.tv_unLogin:
			// Logout runs first; then the menu closes, the success toast appears and the host is
			// notified.
			BookShopUtil.Logout(context);
			dismiss();
			Toast.makeText(context, context.getString(R.string.success_exit), Toast.LENGTH_SHORT).show();
			// tell the host screen that the user has logged out
			mHandler.sendEmptyMessage(4);
			break;

		default:
			break;
		}
	}
}
