package com.veltaria.mo;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

/**
 * 自定义快捷查询的拼音排序器类，实现应用名称的拼音按首字母顺序排序。
 */
public class PinyinComparator implements Comparator<ResolveInfo> {

	/**
	 * 包管理器PackageManager。
	 */
	private PackageManager mPM;
	
	
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser mCharacterParser;
	
	/**
	 * 使用包管理器作为参数的构造方法。
	 * 
	 * @param pm
	 *            PackageManager。
	 */
	public PinyinComparator(PackageManager pm) {
		mPM = pm;
		mCharacterParser = CharacterParser.getInstance();
	}
	
	@Override
	public int compare(ResolveInfo one, ResolveInfo another) {
		// Orders by one bucket per label: an uppercase letter, a digit or "#". Labels in the same
		// bucket compare as equal, so their relative order is left to the sort algorithm.
		return getsortLetter(one).compareTo(getsortLetter(another));
	}
	
	/**
	 * 获取排序用的拼音首字母，非字母和数字时返回"#"。
	 * 
	 * @param resolveInfo
	 *            ResolveInfo。
	 * @return 排序首字母。
	 */
	public String getsortLetter(ResolveInfo resolveInfo) {
		// An empty result from getSelling gives an empty sortString, which sorts under "#".
		String selling = mCharacterParser.getSelling(resolveInfo.loadLabel(mPM).toString());
		String sortString = selling.length() > 0 ? selling.substring(0, 1).toUpperCase() : "";
		String sortLetter ;
		if(sortString.matches("[A-Z]") || sortString.matches("[0-9]" )){
			sortLetter = sortString;
		}else{
			sortLetter= "#";
		}
		return sortLetter;
	}
}
