/*
 * Maps the current configuration locale to language codes in four formats and switches the app's
 * locale. Every mapper checks, in the same order, for simplified Chinese, then traditional or
 * plain Chinese, then Japanese, and falls back to English. Setting a language updates the
 * resources configuration and also stores the choice as "user_i18n" in the member profile table.
 */
package com.zalteno.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zalteno.database.MemberProfileTable;

import java.util.Locale;

public class AppLanguage {
	
	/**
	 * Locale.equals compares language, country and variant exactly, so for example en_GB or zh_HK
	 * match none of the checks and return "en_US".
	 */
	public static String getSystemLanguageCode(Context aContext)
	{
		String code=Locale.US.toString();
		if(aContext.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)||
				aContext.getResources().getConfiguration().locale.equals(Locale.PRC)){
			code=Locale.SIMPLIFIED_CHINESE.toString();
		}else if(aContext.getResources().getConfiguration().locale.equals(Locale.TAIWAN)||
				aContext.getResources().getConfiguration().locale.equals(Locale.TRADITIONAL_CHINESE)||
				aContext.getResources().getConfiguration().locale.equals(Locale.CHINESE)){
			code=Locale.TRADITIONAL_CHINESE.toString();
		}else if(aContext.getResources().getConfiguration().locale.equals(Locale.JAPAN)||
				aContext.getResources().getConfiguration().locale.equals(Locale.JAPANESE)){
			code=Locale.JAPANESE.toString();
		}
		return code;
	}
	
	/**
	 * Same matching as above, but returns tags with a hyphen such as "ja-JP"; both Chinese
	 * branches give "zh-TW".
	 */
	public static String getLanguageCodeType2(Context aContext){
		String code="en-US";
		if(aContext.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)||
				aContext.getResources().getConfiguration().locale.equals(Locale.PRC)){
			code="zh-TW"; // If Simplified Chinese then pass Traditional Chinese.
		}else if(aContext.getResources().getConfiguration().locale.equals(Locale.TAIWAN)||
				aContext.getResources().getConfiguration().locale.equals(Locale.TRADITIONAL_CHINESE)||
				aContext.getResources().getConfiguration().locale.equals(Locale.CHINESE)){
			code="zh-TW";
		}else if(aContext.getResources().getConfiguration().locale.equals(Locale.JAPAN)||
				aContext.getResources().getConfiguration().locale.equals(Locale.JAPANESE)){
			code="ja-JP";
		}
		return code;
	}
	
	/**
	 * Same matching, returning one letter: E, S, C or J.
	 */
	public static String getLanguageCodeType1(Context aContext)
	{
		String code="E";
		if(aContext.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)||
				aContext.getResources().getConfiguration().locale.equals(Locale.PRC)){
			code="S"; 
		}else if(aContext.getResources().getConfiguration().locale.equals(Locale.TAIWAN)||
				aContext.getResources().getConfiguration().locale.equals(Locale.TRADITIONAL_CHINESE)||
				aContext.getResources().getConfiguration().locale.equals(Locale.CHINESE)){
			code="C";
		}else if(aContext.getResources().getConfiguration().locale.equals(Locale.JAPAN)||
				aContext.getResources().getConfiguration().locale.equals(Locale.JAPANESE)){
			code="J";
		}
		return code;
	}
	
	/**
	 * Same matching, returning two letters: EN, GB, CH or JP.
	 */
	public static String getLanguageCodeType4(Context aContext){
		String code="EN";
		if(aContext.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)||
				aContext.getResources().getConfiguration().locale.equals(Locale.PRC)){
			code="GB";
		}else if(aContext.getResources().getConfiguration().locale.equals(Locale.TAIWAN)||
				aContext.getResources().getConfiguration().locale.equals(Locale.TRADITIONAL_CHINESE)||
				aContext.getResources().getConfiguration().locale.equals(Locale.CHINESE)){
			code="CH";
		}else if(aContext.getResources().getConfiguration().locale.equals(Locale.JAPAN)||
				aContext.getResources().getConfiguration().locale.equals(Locale.JAPANESE)){
			code="JP";
		}
		return code;
	}
	
	/**
	 * Reads the JVM default locale rather than the resources configuration the other methods use.
	 */
	public static String getDefaultLanguage()
	{
		return Locale.getDefault().toString();
	}
	
	public static void setSystemLanguage(Context aContext,Locale aLocale)
	{
		MemberProfileTable member_table=new MemberProfileTable(aContext);
		Resources res=aContext.getResources();
		// Copies the configuration so the locale is changed on a new object before it is applied.
		Configuration conf = new Configuration(res.getConfiguration()); 
		conf.locale=aLocale;
		res.updateConfiguration(conf, null);
		// The whole profile is loaded, the "user_i18n" key is overwritten with the locale string,
		// and the profile is saved again before the table is closed.
		ContentValues profile=member_table.loadMemberProfile();
		profile.put("user_i18n", aLocale.toString());
		member_table.saveMemberProfile(aContext,profile);
		
		member_table.close();
	}
	
	/**
	 * Compares the string case-insensitively with "zh_TW", "zh_CN" and "ja"; for example "ZH_tw"
	 * selects traditional Chinese, while "ja_JP" matches none and falls back to Locale.US.
	 */
	public static void setSystemLanguage(Context aContext,String aLocale)
	{
		if(aLocale.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString())){
			setSystemLanguage(aContext,Locale.TRADITIONAL_CHINESE);
		}else if(aLocale.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.toString())){
			setSystemLanguage(aContext,Locale.SIMPLIFIED_CHINESE);
		}else if(aLocale.equalsIgnoreCase(Locale.JAPANESE.toString())){
			setSystemLanguage(aContext,Locale.JAPANESE);
		}else{
			setSystemLanguage(aContext,Locale.US);
		}
	}
}
