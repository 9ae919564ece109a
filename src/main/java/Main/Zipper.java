/*
 * Packs a directory tree into one zip archive by walking it recursively. zip opens the output
 * stream and hands the root to addDirectory with an empty prefix. Each level adds its regular
 * files as entries and recurses into subdirectories, extending the prefix by the directory name
 * and a slash.
 */
package Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zipper
{
    /**
     * Packs every file under sourceDir into zipFile, replacing it; entry names are relative to
     * sourceDir with "/" separators.
     */
    public static void zip(String sourceDir, String zipFile) throws IOException
    {
	// try-with-resources closes the stream, which writes the zip's central directory; without the
	// close the archive would be unreadable.
	try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile)))
	{
	    addDirectory(new File(sourceDir), "", zipOutputStream);
	}
    }

    private static void addDirectory(File directory, String addedPath, ZipOutputStream zipOutputStream) throws IOException
    {
	// listFiles returns null when the path is not a directory or cannot be listed, so such a
	// source yields an empty archive instead of an exception.
	File[] filesInDir = directory.listFiles();
	if (filesInDir != null)
	    for (File file : filesInDir)
	    {
		if (file.isFile())
		{
		    // Directories never get entries of their own, so an empty subdirectory leaves no trace
		    // in the archive.
		    zipOutputStream.putNextEntry(new ZipEntry(addedPath + file.getName()));
		    Files.copy(file.toPath(), zipOutputStream);
		    zipOutputStream.closeEntry();
		}
		else if (file.isDirectory())
		    addDirectory(file, addedPath + file.getName() + "/", zipOutputStream);
	    }
    }
}
