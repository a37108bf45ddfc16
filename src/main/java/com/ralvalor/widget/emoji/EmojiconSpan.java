package com.ralvalor.widget.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class EmojiconSpan extends DynamicDrawableSpan {

	private final Context mContext;
	private final String mEmojiPath;
	private final int mEmojiSize;
	private final int mTextSize;
	private Drawable mDrawable;

	/**
	 * emojiAlignment is DynamicDrawableSpan.ALIGN_BOTTOM or ALIGN_BASELINE, and textSize is the
	 * size of the text around the image, in px.
	 */
	public EmojiconSpan(Context context, String emojiPath, int emojiSize, int emojiAlignment, int textSize) {
		super(emojiAlignment);
		mContext = context;
		mEmojiPath = emojiPath;
		mEmojiSize = emojiSize;
		mTextSize = textSize;
	}

	/**
	 * Loads the image from the assets on first use and keeps it. A missing image gives null, and
	 * is tried again on the next call.
	 */
	@Override
	public Drawable getDrawable() {
		if(mDrawable == null){
			mDrawable = EmojiconHandler.getDrawableFromAssets(mContext, mEmojiPath);
			if(mDrawable != null){
				mDrawable.setBounds(0, 0, mEmojiSize, mEmojiSize);
			}
		}
		return mDrawable;
	}

	/**
	 * Moves the image down by half of what it is bigger than the text, so that it sits centred on
	 * the text whatever the alignment puts it at.
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		canvas.save();
		canvas.translate(0, (mEmojiSize - mTextSize) / 2f);
		super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		canvas.restore();
	}
}
