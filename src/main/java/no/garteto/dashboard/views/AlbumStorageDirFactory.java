package no.garteto.dashboard.views;

import java.io.File;

/**
 * Gives the directory where photos of the named album are stored.
 */
public abstract class AlbumStorageDirFactory {

	public abstract File getAlbumStorageDir(String albumName);
}
