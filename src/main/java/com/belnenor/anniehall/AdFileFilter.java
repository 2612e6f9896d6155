/*
 * Accepts only files whose name extension, as PushUtil.getExtension returns it, is "ad" in any
 * letter case.
 */
package com.belnenor.anniehall;

import java.io.File;
import java.io.FileFilter;

final class AdFileFilter implements FileFilter {
	
	@Override
	public final boolean accept(File f) {
		return PushUtil.getExtension(f.getName())
				.equalsIgnoreCase("ad");
	}
}
