package com.brilabex.common.utils;

import com.brilabex.security.io.SafeFile;
import com.brilabex.security.io.ValidationException;
import com.brilabex.security.io.ValidationOption;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChecksumUtilities {

	private static final String FILE_EXTENSION = ".chk";
	private static final Logger _logger = LoggerFactory.getLogger(ChecksumUtilities.class);
	private final static int _bufferSize = 1024 * 1024 * 2; // 2 MB buffer
	public static final String SMILE_FILE_EXTENSION = ".twx";

	/**
	 * Method to validate the checksums of an exported archive directory.
	 * Returns [true] if the validation was successful and [false] otherwise.
	 *
	 * @throws ValidationException If the specified path fails validation.
	 * @throws IOException         If an exception was encountered while
	 *                             accessing or processing the specified files.
	 */
	public static boolean validateExportChecksum(String path) throws IOException, ValidationException {
		// Starts true, and any mismatch anywhere in the tree turns it false for good.
		boolean isAllGood = true;
		isAllGood = validateChecksumForDir(path, isAllGood);

		return isAllGood;
	}

	private static boolean validateChecksumForDir(String path, boolean isAllGood)
			throws IOException, ValidationException {

		// Only .twx files and subdirectories are visited. Other files, including the .chk files
		// themselves, are skipped.
		File[] files = getFilesList(new SafeFile(path));
		for (File file : files) {
			if (file.isFile()) {
				if (!validateFileChecksum(file.getAbsolutePath())) {
					isAllGood = false;
					_logger.error("Checksum validation failed for: " + file.getAbsolutePath());
				}
			} else {
				// The flag is threaded through the recursion so a failure in a subdirectory is
				// kept. Every file is still checked and logged instead of stopping at the first
				// mismatch.
				isAllGood = validateChecksumForDir(file.getAbsolutePath(), isAllGood);
			}
		}

		return isAllGood;
	}

	private static File[] getFilesList(File dir) {
		FileFilter twxFileFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				boolean flag = false;
				// Directories are accepted so callers can recurse into them.
				if (file.isDirectory()) {
					flag = true;
				} else if (file.isFile() && file.getName().endsWith(SMILE_FILE_EXTENSION)) {
					flag = true;
				}

				return flag;
			}
		};

		return dir.listFiles(twxFileFilter);
	}

	/**
	 * Returns the checksum value of the given file.
	 *
	 * @param path - the location of the file for which to generate a checksum value.
	 * @return a long that contains the checksum value.
	 * @throws ValidationException If the specified path fails validation.
	 * @throws IOException         If an exception was encountered while
	 *                             accessing or processing the specified files.
	 */
	public static long getFileChecksum(String path) throws IOException, ValidationException {
		// Get the checksum object instance.
		Checksum checkSum = new Adler32();

		// Get the length of the file to dynamically calculate the buffer size.
		File sourceFile = new SafeFile(path);
		// The buffer is sized to the file but capped at 2 MB. For example, a 500-byte file gets a
		// 500-byte buffer, and a 10 MB file is read in five 2 MB chunks.
		long fileSize = sourceFile.length();
		// At least one byte, so that reading an empty file still reaches end of stream.
		int buffsize = (int) Math.max(1, Math.min(fileSize, _bufferSize));

		// Open a file channel to read the file content.
		FileInputStream stream = new FileInputStream(sourceFile);
		try {
			@SuppressWarnings("resource") // We are closing below
			FileChannel fc = stream.getChannel();

			// Read the content of the file chunk by chunk into a byte array.
			byte[] byteArray = new byte[buffsize];
			ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
			int nRead = 0;
			while ((nRead = fc.read(byteBuffer)) != -1) {
				// Update the checksum.
				checkSum.update(byteArray, 0, nRead);
				// Resets the position to zero so the next read fills the array from the start.
				// Without it, a full buffer would make read return 0 forever and the loop would
				// never end.
				byteBuffer.clear();
			}
			fc.close();

			// Get the final checksum value from the checksum instance.
			return checkSum.getValue();
		} finally {
			// Closing the stream also closes its channel, so the file is released even when a read
			// throws.
			stream.close();
		}
	}

	/**
	 * Returns the checksum value of the given file.
	 *
	 * @param path - the location of the file for which to generate a checksum value.
	 * @return a String that contains the checksum value.
	 * @throws ValidationException If the specified path fails validation.
	 * @throws IOException         If an exception was encountered while
	 *                             accessing or processing the specified files.
	 */
	public static String getFileChecksumAsString(String path) throws IOException, ValidationException {
		return String.valueOf(getFileChecksum(path));
	}

	/**
	 * Compares the existing checksum value in the specified file with the
	 * file's current calculated checksum value. Returns [True] if the two
	 * checksum values are the same and [False] otherwise.
	 *
	 * @throws ValidationException If the specified path fails validation.
	 * @throws IOException         If an exception was encountered while
	 *                             accessing or processing the specified files.
	 * @see #getFileChecksum(String)
	 */
	public static boolean validateFileChecksum(String filename) throws IOException, ValidationException {
		boolean isEqual = false;

		// Find the file name of the checksum file
		String checksumFilename = buildChecksumFilename(filename);
		// The .chk file is opened before hashing, so a missing checksum file throws
		// FileNotFoundException instead of returning false.
		try (InputStream inputStream = new FileInputStream(new SafeFile(checksumFilename))) {
			// Calculate the current checksum value of the file which we are
			// verifying.
			long currChecksum = getFileChecksum(filename);

			// Read the checksum value from the file and then compare that
			// value to the calculated value.
			String currChecksumText = String.valueOf(currChecksum);
			// The whole file must equal the decimal form of the current checksum. For example,
			// for 305419896 the file must hold exactly "305419896".
			byte[] storedChecksum = inputStream.readAllBytes();
			if ((new String(storedChecksum)).equals(currChecksumText)) {
				isEqual = true;
			}
		}

		return isEqual;
	}

	/**
	 * Calculates the file checksum for the given file and writes it out to a
	 * '.chk' file. The filename of the checksum file that is written out is
	 * returned.
	 *
	 * @param filename - path to the file for which to calculate and write out the checksum value.
	 * @return The file name of the checksum file
	 * @throws ValidationException If the specified path fails validation.
	 * @throws IOException         If an exception was encountered while
	 *                             accessing or processing the specified files.
	 */
	public static String writeChecksumFile(String filename) throws IOException, ValidationException {
		// Find the file name of the checksum file
		String checksumFilename = buildChecksumFilename(filename);

		// Open up a file writer for this file's checksum
		try (Writer writer = new FileWriter(new SafeFile(checksumFilename))) {

			// Calculate and write out the file checksum.
			long chk = getFileChecksum(filename);
			// Written as decimal text with no line break, the form validateFileChecksum and
			// readChecksumFileAsString expect. The .chk file is created or truncated when the
			// writer opens, before hashing, so it is left empty if hashing throws.
			writer.write(String.valueOf(chk));
		}

		// Return the name of the new file.
		return checksumFilename;
	}

	/**
	 * Writes the passed in checksum as a file.
	 *
	 * @param filename - path to the file for which to write out a checksum value.
	 * @param checksum - a String value that contains the checksum value to write.
	 * @return The file name of the checksum file
	 * @throws ValidationException If the specified path fails validation.
	 * @throws IOException         If an exception was encountered while
	 *                             accessing or processing the specified files.
	 */
	public static String writeChecksumFile(String filename, String checksum)
			throws IOException, NumberFormatException, ValidationException {
		// Verify the checksum before attempting to print it out
		if (null == checksum) {
			throw new NumberFormatException("Checksum values can not be [null].");
		}

		// Parsing rejects anything that is not a plain decimal long, such as " 123" or "abc",
		// before the checksum file is touched.
		long chk = Long.parseLong(checksum);
		return writeChecksumFile(filename, chk);
	}

	/**
	 * Writes the passed in checksum as a file.
	 *
	 * @param filename - path to the file for which to write out a checksum value.
	 * @param checksum - a long value that contains the checksum value to write.
	 * @return The file name of the checksum file
	 * @throws ValidationException If the specified path fails validation.
	 * @throws IOException         If an exception was encountered while
	 *                             accessing or processing the specified files.
	 */
	public static String writeChecksumFile(String filename, long checksum) throws IOException, ValidationException {
		// Find the file name of the checksum file
		String checksumFilename = buildChecksumFilename(filename);

		// Open up a file writer for this file's checksum
		try (Writer writer = new FileWriter(new SafeFile(checksumFilename))) {
			// Print out the checksum value to the file
			writer.write(String.valueOf(checksum));
		}

		// Return the name of the new file.
		return checksumFilename;
	}

	/**
	 * Generates and writes a checksum file for all *.twx files in the provided directory.
	 *
	 * @param dir Directory to write checksum files for.
	 * @throws IOException - thrown when an error occurs
	 * @throws ValidationException If a security issue was detected
	 */
	public static void writeChecksumForDir(String dir) throws IOException, ValidationException {
		// Lists only the directory's own entries. Unlike validateChecksumForDir, this does not
		// recurse, and subdirectories are skipped.
		File[] files = getFilesList(new SafeFile(dir));
		for (File file : files) {
			if (file.isFile()) {
				writeChecksumFile(file.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Returns the checksum value stored in a checksum file.
	 *
	 * @param checksumFilename - path to a file that contains a checksum value.
	 * @return a long value that contains the read checksum.
	 * @throws IOException        thrown when an error occurs reading the file
	 * @throws NumberFormatException If the value read from the file is not a parsable long value.
	 */
	public final static long readChecksumFile(String checksumFilename) throws IOException, NumberFormatException {
		String checksum = readChecksumFileAsString(checksumFilename);
		// readLine returns null for an empty file, which is reported as a NumberFormatException
		// like any other unparsable value.
		if (null == checksum) {
			throw new NumberFormatException("Retrieved checksum value is [null].");
		}

		return Long.parseLong(checksum);
	}

	/**
	 * Returns the checksum value stored in a checksum file.
	 *
	 * @param checksumFile - checksum file that contains a checksum value.
	 * @return a long value that contains the read checksum.
	 * @throws IOException         thrown when an error occurs reading the file
	 * @throws NumberFormatException If the value read from the file is not a parsable long value.
	 */
	public final static long readChecksumFile(File checksumFile) throws IOException, NumberFormatException {
		String checksum = readChecksumFileAsString(checksumFile);
		if (null == checksum) {
			throw new NumberFormatException("Retrieved checksum value is [null].");
		}

		return Long.parseLong(checksum);
	}

	/**
	 * Returns the checksum value stored in a checksum file.
	 *
	 * @param checksumFilename - path to a file that contains a checksum value.
	 * @return a String value that contains the checksum value.
	 * @throws IOException thrown when an error occurs reading the file
	 */
	public final static String readChecksumFileAsString(String checksumFilename) throws IOException {
		// Uses a plain File, so unlike the writers no ValidationException can arise from the path.
		File checksumFile = new File(checksumFilename);
		return readChecksumFileAsString(checksumFile);
	}

	/**
	 * Returns the checksum value stored in a checksum file.
	 *
	 * @param checksumFile - checksum file that contains a checksum value.
	 * @return a String value that contains the checksum value.
	 * @throws IOException thrown when an error occurs reading the file
	 */
	public final static String readChecksumFileAsString(File checksumFile) throws IOException {
		try (InputStream fis = new FileInputStream(checksumFile);
		     InputStreamReader isr = new InputStreamReader(fis);
		     BufferedReader br = new BufferedReader(isr)) {
			// Only the first line is returned, and anything after it is ignored.
			return br.readLine();
		}
	}

	/**
	 * @param filename - path to a file.
	 * @return a String value contains the path to the specified file with the checksum file extension appended to it.
	 */
	public final static String buildChecksumFilename(String filename) {
		// "export/a.twx" becomes "export/a.twx.chk", and a null name yields just ".chk".
		return (null != filename) ? filename.concat(FILE_EXTENSION) : FILE_EXTENSION;
	}
}
