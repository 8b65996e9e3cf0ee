/*
 * Reads files from the local file system: their length in bytes, or their whole text line by line,
 * logging and returning null when the file is missing or cannot be read.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils {

	private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

	private FileUtils() {
	}

	public static long getFileSize(String aPathFileName) {
		File file = new File(aPathFileName);
		// File.length() returns 0 for a path that does not exist, so a missing file and an empty
		// file give the same result.
		return file.length();
	}

	public static String getStringFromFile(String aPathFileName) {
		BufferedReader bufferedReader = null;
		StringBuilder strBuilder = null;
		String str = null;

		try {
			FileReader fileReader = new FileReader(aPathFileName);
			bufferedReader = new BufferedReader(fileReader);
			strBuilder = new StringBuilder();
		} catch (FileNotFoundException e) {
			log.error("Arquivo não foi encontrado. " + e.getMessage());
			return null;
		}

		try {
			// readLine strips line ends, so each line gets a "\n" added back; "\r\n" endings
			// therefore come back as "\n".
			while ((str = bufferedReader.readLine()) != null) {
				strBuilder.append(str);
				strBuilder.append("\n");
			}

			return strBuilder.toString();
		} catch (IOException e) {
			log.error("Arquivo não pode ser lido. " + e.getMessage());
			return null;
		} finally {
			try {
				// The reader is never null here, because the FileNotFoundException branch returns
				// before this block.
				bufferedReader.close();
			} catch (IOException e) {
				// falha ao fechar não altera o resultado da leitura
			}
		}
	}

}
