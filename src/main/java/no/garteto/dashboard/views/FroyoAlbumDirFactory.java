package no.garteto.dashboard.views;

import android.os.Environment;

import java.io.File;

/**
 * The album lies in the shared public pictures directory.
 */
public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				albumName);
	}
}
