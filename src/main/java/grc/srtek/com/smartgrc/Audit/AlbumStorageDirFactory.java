/*
 * Abstract contract: subclasses return a directory File for a given album name.
 */
package grc.srtek.com.smartgrc.Audit;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
