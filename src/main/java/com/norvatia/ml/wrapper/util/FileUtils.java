/*
 * Static java.nio helpers for creating, deleting, copying and listing folders, extracting zips and
 * counting lines. Storage and Trainer build on copyDirectory and deleteDirectory to move whole
 * model folders.
 */
package com.norvatia.ml.wrapper.util;

import com.norvatia.ml.wrapper.exception.MLException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

	/**
	 * Creates the folder and any missing parents.
	 */
	public static void createDir(final String dirPath) throws MLException {
		try {
			Files.createDirectories(Paths.get(dirPath));
		} catch (final IOException e) {
			throw new MLException(e.getMessage(), e);
		}
	}

	/**
	 * Deletes the file if it exists.
	 */
	public static void deleteFile(final String filePath) throws MLException {
		try {
			Files.deleteIfExists(Paths.get(filePath));
		} catch (final IOException e) {
			throw new MLException(e.getMessage(), e);
		}
	}

	/**
	 * Deletes the folder with everything under it, if it exists.
	 */
	public static void deleteDirectory(final String dirPath) throws IOException {
		final Path dir = Paths.get(dirPath);
		if (!Files.exists(dir)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(dir)) {
			// Paths sort lexicographically, so a/b sorts after a. Reversing the order puts every
			// entry before its parent, so each folder is already empty when it is deleted.
			for (final Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
				Files.delete(path);
			}
		}
	}

	/**
	 * Copies the folder with everything under it into target, replacing files that are there.
	 */
	public static void copyDirectory(final String sourceDir, final String targetDir) throws IOException {
		final Path source = Paths.get(sourceDir);
		final Path target = Paths.get(targetDir);
		try (Stream<Path> paths = Files.walk(source)) {
			for (final Path path : paths.collect(Collectors.toList())) {
				// For source /s and file /s/a/b.txt, relativize gives a/b.txt and dest becomes
				// target/a/b.txt. The source itself relativizes to an empty path and maps to
				// target.
				final Path dest = target.resolve(source.relativize(path).toString());
				// Files.walk lists a folder before its contents, so each folder exists before
				// files are copied into it. Files found only in target are kept.
				if (Files.isDirectory(path)) {
					Files.createDirectories(dest);
				} else {
					Files.copy(path, dest, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	public static long countLines(final String filePath) throws IOException {
		try (Stream<String> lines = Files.lines(Paths.get(filePath))) {
			// Both "a\nb\n" and "a\nb" count as 2 lines. Bytes that are not valid UTF-8 make the
			// stream throw UncheckedIOException.
			return lines.count();
		}
	}

	/**
	 * Extracts every file of the zip under destDir, keeping the folders inside it.
	 */
	public static void unzipFolder(final String zipFilePath, final String destDir) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(Paths.get(zipFilePath)))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				final Path dest = Paths.get(destDir, entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(dest);
				} else {
					// A zip may lack folder entries, as one holding only inner/two.txt does, so
					// the parent folder is created here.
					Files.createDirectories(dest.getParent());
					// This copies only the current entry: the zip stream reports end of input at
					// the entry's end, and Files.copy leaves it open for getNextEntry.
					Files.copy(zip, dest, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * Paths of the regular files anywhere under the folder, in sorted order.
	 */
	public static List<String> getFileList(final String dirPath) throws IOException {
		try (Stream<Path> paths = Files.walk(Paths.get(dirPath))) {
			// Files.walk includes the folder itself, which the regular-file filter drops. Sorting
			// by string keeps the order stable between runs.
			return paths.filter(Files::isRegularFile).map(Path::toString).sorted().collect(Collectors.toList());
		}
	}

	/**
	 * Opens the file and hands its stream to the function, closing it afterwards.
	 */
	public static Object createInstance(final String filePath, final Function<InputStream, Object> function) throws IOException {
		try (InputStream stream = Files.newInputStream(Paths.get(filePath))) {
			// The stream closes on return, so the function must finish reading before it returns.
			return function.apply(stream);
		}
	}
}
