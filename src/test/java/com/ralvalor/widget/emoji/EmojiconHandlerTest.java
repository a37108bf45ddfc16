/*
 * Robolectric tests check that EmojiconHandler puts an EmojiconSpan over each expected emoji
 * token, either in place or on a copy, that it loads an asset image or gives null, and that a span
 * sets its image to the given size and shifts it when drawn. The first two tests share one helper
 * for their span checks.
 */
package com.ralvalor.widget.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiconHandlerTest {

	/**
	 * Each token is 11 characters long, so the tokens span 3 to 14, 19 to 30 and 36 to 47, the
	 * offsets that the helper checks.
	 */
	private static final String TEXT = "Hi [emoji_000] and [emoji_071], not [emoji_072]";

	private final Context context = RuntimeEnvironment.getApplication();

	/** EmojiconSpans stand over exactly [emoji_000] and [emoji_071], and none over [emoji_072]. */
	private static void assertEmojiSpans(Spanned text) {
		assertEquals(TEXT, text.toString());
		EmojiconSpan[] spans = text.getSpans(0, text.length(), EmojiconSpan.class);
		assertEquals(2, spans.length);
		assertArrayEquals(new int[] {3, 14, 19, 30}, new int[] {text.getSpanStart(spans[0]),
				text.getSpanEnd(spans[0]), text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])});
		// Asking for Object finds spans of any type, so nothing at all may cover the last token.
		assertEquals(0, text.getSpans(36, 47, Object.class).length);
	}

	@Test
	public void addEmojisSpansKnownTokensInPlace() {
		SpannableString text = new SpannableString(TEXT);
		EmojiconHandler.addEmojis(context, text, 48, DynamicDrawableSpan.ALIGN_BASELINE, 32);
		assertEmojiSpans(text);
		// A null text must return without throwing.
		EmojiconHandler.addEmojis(context, null, 48, DynamicDrawableSpan.ALIGN_BASELINE, 32);
	}

	@Test
	public void getEmojiFormatContentSpansACopy() {
		SpannableString content = new SpannableString(TEXT);
		assertEmojiSpans(EmojiconHandler.getEmojiFormatContent(context, content, 48,
				DynamicDrawableSpan.ALIGN_BASELINE, 32));
		// The source keeps no spans, which shows that the handler spans a copy.
		assertEquals(0, content.getSpans(0, content.length(), Object.class).length);
	}

	@Test
	public void getDrawableFromAssetsLoadsImageOrGivesNull() {
		Drawable drawable = EmojiconHandler.getDrawableFromAssets(context, "sticker/emotion/emoji_000.png");
		assertNotNull(drawable);
		// 32 is the asset's own pixel size, unlike the 48 bounds that the span sets.
		assertEquals(32, drawable.getIntrinsicWidth());
		assertEquals(32, drawable.getIntrinsicHeight());
		assertNull(EmojiconHandler.getDrawableFromAssets(context, "sticker/emotion/emoji_999.png"));
	}

	@Test
	public void spanDrawsImageCentredOnText() {
		SpannableString content = EmojiconHandler.getEmojiFormatContent(context, TEXT, 48,
				DynamicDrawableSpan.ALIGN_BOTTOM, 32);
		EmojiconSpan span = content.getSpans(0, content.length(), EmojiconSpan.class)[0];
		Drawable drawable = span.getDrawable();
		assertNotNull(drawable);
		assertEquals(48, drawable.getBounds().width());
		assertEquals(48, drawable.getBounds().height());
		// getSize reports the 48 bounds set in getDrawable, not the 32 text size.
		assertEquals(48, span.getSize(new Paint(), content, 3, 14, null));
		float[] moved = new float[1];
		// Only vertical moves are summed, so the total also counts the translate made inside
		// DynamicDrawableSpan.draw.
		Canvas canvas = new Canvas() {
			@Override
			public void translate(float dx, float dy) {
				moved[0] += dy;
			}
		};
		span.draw(canvas, content, 3, 14, 0, 0, 80, 100, new Paint());
		// ALIGN_BOTTOM puts the image's top at 100 - 48; it then moves down by (48 - 32) / 2.
		assertEquals(100 - 48 + 8, moved[0], 0);
	}
}
