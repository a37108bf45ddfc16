/*
 * Turns bracketed tokens such as [emoji_007] inside text into image spans whose pictures are PNG
 * files stored under the app's assets. One lazily created instance holds the table from token to
 * asset path, and the static methods reach it through getEmojiconHandler. Both text methods scan
 * with the same regex, look each hit up in that table and cover the token with an EmojiconSpan.
 * getDrawableFromAssets loads a picture from such a path and returns null if loading fails.
 */
package com.ralvalor.widget.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiconHandler {

	/**
	 * Path prefix relative to the assets root, since the paths built from it are later opened
	 * through the AssetManager rather than the file system.
	 */
	private static final String EMOJI_RES_PATH  = "sticker/emotion/";
	/**
	 * Filled only in the constructor and never written afterwards, so concurrent
	 * reads see a fixed map.
	 */
	private ArrayMap<CharSequence, String> sEmojisCustomMap = null; 
	/**
	 * Matches only exactly three digits: "[emoji_1234]" is not found at all, while "[emoji_072]"
	 * is found but has no table entry, so it gets no span and stays plain text.
	 */
	public static final String EMOJI_CUSTOM_REGEX = "\\[emoji_[0-9]{3}\\]";

	
	/**
	 * Holder idiom: the nested class is initialized, and the single instance built, on first use
	 * of its field, and JVM class initialization keeps that construction to one run even with
	 * several threads.
	 */
	public static class EmojiconHandlerHolder{
		static final EmojiconHandler emojiconHandler = new EmojiconHandler();
	}
	
	/**
	 * Registers 72 tokens, [emoji_000] to [emoji_071], each mapped to the PNG file of the same
	 * name under EMOJI_RES_PATH.
	 */
	private EmojiconHandler(){
		sEmojisCustomMap = new ArrayMap<CharSequence, String>();
        sEmojisCustomMap.put("[emoji_000]", EMOJI_RES_PATH + "emoji_000.png");
        sEmojisCustomMap.put("[emoji_001]", EMOJI_RES_PATH + "emoji_001.png");
        sEmojisCustomMap.put("[emoji_002]", EMOJI_RES_PATH + "emoji_002.png");
        sEmojisCustomMap.put("[emoji_003]", EMOJI_RES_PATH + "emoji_003.png");
        sEmojisCustomMap.put("[emoji_004]", EMOJI_RES_PATH + "emoji_004.png");
        sEmojisCustomMap.put("[emoji_005]", EMOJI_RES_PATH + "emoji_005.png");
        sEmojisCustomMap.put("[emoji_006]", EMOJI_RES_PATH + "emoji_006.png");
        sEmojisCustomMap.put("[emoji_007]", EMOJI_RES_PATH + "emoji_007.png");
        sEmojisCustomMap.put("[emoji_008]", EMOJI_RES_PATH + "emoji_008.png");
        sEmojisCustomMap.put("[emoji_009]", EMOJI_RES_PATH + "emoji_009.png");
        sEmojisCustomMap.put("[emoji_010]", EMOJI_RES_PATH + "emoji_010.png");
        sEmojisCustomMap.put("[emoji_011]", EMOJI_RES_PATH + "emoji_011.png");
        sEmojisCustomMap.put("[emoji_012]", EMOJI_RES_PATH + "emoji_012.png");
        sEmojisCustomMap.put("[emoji_013]", EMOJI_RES_PATH + "emoji_013.png");
        sEmojisCustomMap.put("[emoji_014]", EMOJI_RES_PATH + "emoji_014.png");
        sEmojisCustomMap.put("[emoji_015]", EMOJI_RES_PATH + "emoji_015.png");
        sEmojisCustomMap.put("[emoji_016]", EMOJI_RES_PATH + "emoji_016.png");
        sEmojisCustomMap.put("[emoji_017]", EMOJI_RES_PATH + "emoji_017.png");
        sEmojisCustomMap.put("[emoji_018]", EMOJI_RES_PATH + "emoji_018.png");
        sEmojisCustomMap.put("[emoji_019]", EMOJI_RES_PATH + "emoji_019.png");
        sEmojisCustomMap.put("[emoji_020]", EMOJI_RES_PATH + "emoji_020.png");
        sEmojisCustomMap.put("[emoji_021]", EMOJI_RES_PATH + "emoji_021.png");
        sEmojisCustomMap.put("[emoji_022]", EMOJI_RES_PATH + "emoji_022.png");
        sEmojisCustomMap.put("[emoji_023]", EMOJI_RES_PATH + "emoji_023.png");
        sEmojisCustomMap.put("[emoji_024]", EMOJI_RES_PATH + "emoji_024.png");
        sEmojisCustomMap.put("[emoji_025]", EMOJI_RES_PATH + "emoji_025.png");
        sEmojisCustomMap.put("[emoji_026]", EMOJI_RES_PATH + "emoji_026.png");
        sEmojisCustomMap.put("[emoji_027]", EMOJI_RES_PATH + "emoji_027.png");
        sEmojisCustomMap.put("[emoji_028]", EMOJI_RES_PATH + "emoji_028.png");
        sEmojisCustomMap.put("[emoji_029]", EMOJI_RES_PATH + "emoji_029.png");
        sEmojisCustomMap.put("[emoji_030]", EMOJI_RES_PATH + "emoji_030.png");
        sEmojisCustomMap.put("[emoji_031]", EMOJI_RES_PATH + "emoji_031.png");
        sEmojisCustomMap.put("[emoji_032]", EMOJI_RES_PATH + "emoji_032.png");
        sEmojisCustomMap.put("[emoji_033]", EMOJI_RES_PATH + "emoji_033.png");
        sEmojisCustomMap.put("[emoji_034]", EMOJI_RES_PATH + "emoji_034.png");
        sEmojisCustomMap.put("[emoji_035]", EMOJI_RES_PATH + "emoji_035.png");
        sEmojisCustomMap.put("[emoji_036]", EMOJI_RES_PATH + "emoji_036.png");
        sEmojisCustomMap.put("[emoji_037]", EMOJI_RES_PATH + "emoji_037.png");
        sEmojisCustomMap.put("[emoji_038]", EMOJI_RES_PATH + "emoji_038.png");
        sEmojisCustomMap.put("[emoji_039]", EMOJI_RES_PATH + "emoji_039.png");
        sEmojisCustomMap.put("[emoji_040]", EMOJI_RES_PATH + "emoji_040.png");
        sEmojisCustomMap.put("[emoji_041]", EMOJI_RES_PATH + "emoji_041.png");
        sEmojisCustomMap.put("[emoji_042]", EMOJI_RES_PATH + "emoji_042.png");
        sEmojisCustomMap.put("[emoji_043]", EMOJI_RES_PATH + "emoji_043.png");
        sEmojisCustomMap.put("[emoji_044]", EMOJI_RES_PATH + "emoji_044.png");
        sEmojisCustomMap.put("[emoji_045]", EMOJI_RES_PATH + "emoji_045.png");
        sEmojisCustomMap.put("[emoji_046]", EMOJI_RES_PATH + "emoji_046.png");
        sEmojisCustomMap.put("[emoji_047]", EMOJI_RES_PATH + "emoji_047.png");
        sEmojisCustomMap.put("[emoji_048]", EMOJI_RES_PATH + "emoji_048.png");
        sEmojisCustomMap.put("[emoji_049]", EMOJI_RES_PATH + "emoji_049.png");
        sEmojisCustomMap.put("[emoji_050]", EMOJI_RES_PATH + "emoji_050.png");
        sEmojisCustomMap.put("[emoji_051]", EMOJI_RES_PATH + "emoji_051.png");
        sEmojisCustomMap.put("[emoji_052]", EMOJI_RES_PATH + "emoji_052.png");
        sEmojisCustomMap.put("[emoji_053]", EMOJI_RES_PATH + "emoji_053.png");
        sEmojisCustomMap.put("[emoji_054]", EMOJI_RES_PATH + "emoji_054.png");
        sEmojisCustomMap.put("[emoji_055]", EMOJI_RES_PATH + "emoji_055.png");
        sEmojisCustomMap.put("[emoji_056]", EMOJI_RES_PATH + "emoji_056.png");
        sEmojisCustomMap.put("[emoji_057]", EMOJI_RES_PATH + "emoji_057.png");
        sEmojisCustomMap.put("[emoji_058]", EMOJI_RES_PATH + "emoji_058.png");
        sEmojisCustomMap.put("[emoji_059]", EMOJI_RES_PATH + "emoji_059.png");
        sEmojisCustomMap.put("[emoji_060]", EMOJI_RES_PATH + "emoji_060.png");
        sEmojisCustomMap.put("[emoji_061]", EMOJI_RES_PATH + "emoji_061.png");
        sEmojisCustomMap.put("[emoji_062]", EMOJI_RES_PATH + "emoji_062.png");
        sEmojisCustomMap.put("[emoji_063]", EMOJI_RES_PATH + "emoji_063.png");
        sEmojisCustomMap.put("[emoji_064]", EMOJI_RES_PATH + "emoji_064.png");
        sEmojisCustomMap.put("[emoji_065]", EMOJI_RES_PATH + "emoji_065.png");
        sEmojisCustomMap.put("[emoji_066]", EMOJI_RES_PATH + "emoji_066.png");
        sEmojisCustomMap.put("[emoji_067]", EMOJI_RES_PATH + "emoji_067.png");
        sEmojisCustomMap.put("[emoji_068]", EMOJI_RES_PATH + "emoji_068.png");
        sEmojisCustomMap.put("[emoji_069]", EMOJI_RES_PATH + "emoji_069.png");
        sEmojisCustomMap.put("[emoji_070]", EMOJI_RES_PATH + "emoji_070.png");
        sEmojisCustomMap.put("[emoji_071]", EMOJI_RES_PATH + "emoji_071.png");
	}
	
	
	/**
	 * The first call builds the instance and fills the table; later calls return the same object.
	 */
	public static EmojiconHandler getEmojiconHandler(){
		return EmojiconHandlerHolder.emojiconHandler;
	}
	
    /**
     * Adds spans to the given text in place and returns nothing; a null text is ignored, and spans
     * already on the text are left as they are.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int emojiAlignment, int textSize) {
    	if(text == null){
    		return;
    	}
        // The pattern is compiled again on every call.
        Matcher emojiCustomMatcher = Pattern.compile(EMOJI_CUSTOM_REGEX).matcher(text);
    	while(emojiCustomMatcher.find()){
    		String emojiCustomText = emojiCustomMatcher.group(0);
			int emojiCustomStart = emojiCustomMatcher.start();
			// Equals the matcher's end: for "hi[emoji_003]" the start is 2 and the token is 11
			// chars long, so the span covers [2, 13).
			int emojiCustomEnd = emojiCustomStart + emojiCustomText.length();
    		
			String emojiPath = getCustomEmojiPath(emojiCustomText);
			// Tokens that match the regex but are not in the table get a null path here and are
			// skipped.
			if(!TextUtils.isEmpty(emojiPath)){
    			// With EXCLUSIVE_EXCLUSIVE, text typed directly before or after the token is not
    			// pulled into the span.
    			text.setSpan(new EmojiconSpan(context, emojiPath, emojiSize, emojiAlignment, textSize),
    					emojiCustomStart, emojiCustomEnd, 
    					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
     		}
    	}
    }
    
    /**
     * Same scan as addEmojis, but it leaves the input untouched and returns a new SpannableString
     * carrying the spans.
     */
    public static SpannableString getEmojiFormatContent(Context context,
                                                        CharSequence emojiContent,
                                                        int emojiSize, int emojiAlignment,
                                                        int textSize) {

    	SpannableString spanContent =  new SpannableString(emojiContent);
    	
    	// The matcher runs over the original content, and its offsets are valid for spanContent
    	// because the copy holds the same characters.
    	Matcher emojiCustomMatcher = Pattern.compile(EMOJI_CUSTOM_REGEX).matcher(emojiContent);
    	
    	while(emojiCustomMatcher.find()){
    		String emojiCustomText = emojiCustomMatcher.group(0);
			int emojiCustomStart = emojiCustomMatcher.start();
			int emojiCustomEnd = emojiCustomStart + emojiCustomText.length();
    		String emojiPath = getCustomEmojiPath(emojiCustomText);
    		if(!TextUtils.isEmpty(emojiPath)){
    			spanContent.setSpan(new EmojiconSpan(context, emojiPath, emojiSize, emojiAlignment, textSize), 
    					emojiCustomStart, emojiCustomEnd, 
    					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
     		}
    	}
    	return spanContent;
    }
	
    /**
     * Returns null for empty input or for a token not in the table; callers treat null or empty as
     * no emoji.
     */
    private static String getCustomEmojiPath(CharSequence emojiCustomText){
    	String emojiPath = null;
    	if(!TextUtils.isEmpty(emojiCustomText)){
    		// The key comes in as a CharSequence, but the callers pass the String from group(0),
    		// so its equals and hashCode match the String keys in the table.
    		emojiPath = getEmojiconHandler().sEmojisCustomMap.get(emojiCustomText);
    	}
    	return emojiPath;
    }
    
    /**
     * emojiPath must be relative to the assets root, as built from EMOJI_RES_PATH; a missing file
     * or undecodable data yields null rather than an exception.
     */
    public static Drawable getDrawableFromAssets(Context context, String emojiPath){
    	Drawable drawable = null;
    	InputStream inputStream = null;
     	try {
     		inputStream = context.getResources().getAssets().open(emojiPath);
    		// The null second argument is only the source name of the drawable, not the stream.
    		drawable = Drawable.createFromStream(inputStream, null);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(null != inputStream){
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
     	return drawable;
    }
    
}
