package com.belnenor.anniehall;

import java.io.File;
import java.io.FileFilter;

final class AdFileFilter implements FileFilter {
	
	@Override
	public final boolean accept(File f) {
		return PushUtil.access_getExtension(f.getName())
				.equalsIgnoreCase("ad");
	}
}
