package jp.talridex.apl.pictbook.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for archive names: drops the characters an archive name may not hold,
 * | / < > ? ; : . * $ " (as the export check refuses them), and also \ and control characters.
 */
public class FileNameFilter implements InputFilter {

	private static final String REFUSED = "|/<>?;:.*$\"\\";

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (REFUSED.indexOf(c) < 0 && !Character.isISOControl(c)) {
				kept.append(c);
			}
		}
		return kept.length() == end - start ? null : kept.toString();
	}
}
