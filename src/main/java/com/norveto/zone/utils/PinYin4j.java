package com.norveto.zone.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Pinyin spellings of Chinese text (lower case, no tones) for the city search. A character with
 * several readings gives one spelling per reading; other characters are kept as they are.
 */
public class PinYin4j {

	private static PinYin4j instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinYin4j() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized PinYin4j getInstance() {
		if (instance == null)
			instance = new PinYin4j();
		return instance;
	}

	/** Every full spelling, e.g. "重庆" gives {"chongqing", "zhongqing"}. */
	public Set<String> getPinyin(String src) {
		return combine(src, false);
	}

	/** Every spelling of the first letters, e.g. "北京" gives {"bj"}. */
	public Set<String> getPinyinFirst(String src) {
		return combine(src, true);
	}

	/** The spellings joined with ",". */
	public String makeStringByStringSet(Set<String> set) {
		StringBuilder sb = new StringBuilder();
		for (String s : set) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(s);
		}
		return sb.toString();
	}

	/** True when the text holds a Chinese character. */
	public static boolean isChineseChar(String str) {
		if (str == null)
			return false;
		for (int i = 0; i < str.length(); i++) {
			if (Character.UnicodeScript.of(str.charAt(i)) == Character.UnicodeScript.HAN)
				return true;
		}
		return false;
	}

	private Set<String> combine(String src, boolean firstLetter) {
		Set<String> result = new LinkedHashSet<String>();
		result.add("");
		if (src == null)
			return result;
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			Set<String> readings = new LinkedHashSet<String>();
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins == null || pinyins.length == 0) {
				readings.add(String.valueOf(c).toLowerCase());
			} else {
				for (String p : pinyins) {
					readings.add(firstLetter ? p.substring(0, 1) : p);
				}
			}
			Set<String> next = new LinkedHashSet<String>();
			for (String prefix : result) {
				for (String r : readings) {
					next.add(prefix + r);
				}
			}
			result = next;
		}
		return result;
	}
}
