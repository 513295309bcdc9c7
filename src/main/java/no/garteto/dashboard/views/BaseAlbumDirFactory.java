package no.garteto.dashboard.views;

import android.os.Environment;

import java.io.File;

/**
 * The album lies under "dcim" on the external storage.
 */
public class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	private static final String CAMERA_DIR = "/dcim/";

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
	}
}
