package jp.talridex.apl.pictbook.listadapter;

import java.io.File;

/**
 * An archive file (.mpb / .mpbp) found on storage, as the import list shows it.
 */
public class SelectImportItem {

	private final File file;

	public SelectImportItem(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return file.getName();
	}
}
