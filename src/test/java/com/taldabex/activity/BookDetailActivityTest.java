package com.taldabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnelio.AppTest;
import com.elnelio.shucheng.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Buying a book with Alipay from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	@After
	public void unpaid() {
		PayTask.setPaidForTest(false);
	}

	private BookDetailActivity buyWithAlipay() {
		StandInServer.start();
		AppTest.login("zhangsan", "10001");
		Intent intent = new Intent().putExtra("bookId", "1002").putExtra("EISBN", "9787117100028");
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.tv_book_name);
		AppTest.runUntil(() -> "诊断学".contentEquals(name.getText()));
		detail.findViewById(R.id.rl_buy).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.rl_zfb).performClick();
		AppTest.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return detail;
	}

	@Test
	public void alipayThatAnswersUnpaidLeavesTheBookUnbought() {
		BookDetailActivity detail = buyWithAlipay();
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		assertNotEquals(View.GONE, detail.findViewById(R.id.ll_try_buy).getVisibility());
	}

	@Test
	public void alipayThatAnswersPaidMarksTheBookBought() {
		PayTask.setPaidForTest(true);
		BookDetailActivity detail = buyWithAlipay();
		assertEquals(View.GONE, detail.findViewById(R.id.ll_try_buy).getVisibility());
	}
}
