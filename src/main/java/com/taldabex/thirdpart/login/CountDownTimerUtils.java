/*
 * Drives a "resend code" countdown on a TextView. While the timer runs, the view is not clickable
 * and shows the remaining seconds, with the first two characters in red. onFinish restores the
 * prompt text and makes the view clickable again.
 */
package com.taldabex.thirdpart.login;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class CountDownTimerUtils extends CountDownTimer {
	private TextView mTextView;

	public CountDownTimerUtils(TextView textView, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.mTextView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mTextView.setClickable(false); 
		// Integer division truncates the remaining time, so 59500 ms shows 59 and the final 999 ms
		// show 0.
		mTextView.setText(millisUntilFinished / 1000 + "秒后重新获取");
		SpannableString spannableString = new SpannableString(mTextView.getText().toString());
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		// Characters 0 to 2 are colored, so for "59秒后重新获取" the span covers "59". With one-digit
		// seconds it covers the digit and the character after it.
		spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mTextView.setText(spannableString);
	}

	@Override
	public void onFinish() {
		mTextView.setText("获取验证码");
		mTextView.setClickable(true);
	}
}
