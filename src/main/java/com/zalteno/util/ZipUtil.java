/*
 * Packs files into a zip archive and extracts archives onto disk using java.util.zip streams.
 * zipFiles stores each input under its bare file name. The two unzipFile variants extract either
 * next to the archive or into a given folder, skipping entries whose canonical path falls outside
 * it. Each method returns success as a boolean and prints I/O failures instead of rethrowing them,
 * except the missing-input check in zipFiles.
 */
package com.zalteno.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	private static final int BUFFER = 2048;
	
	/**
	 * Zip files into single file(both param is File Object)
	 * 
	 * @param aFiles
	 * @param aDestFile
	 * @return
	 * @throws FileNotFoundException 
	 */
	public static boolean zipFiles(File[] aFiles, File aDestFile) throws FileNotFoundException {
		boolean res=false;
		if(aFiles==null||aDestFile==null) return res;
		// Every input is checked before the destination is opened, so a missing file throws
		// FileNotFoundException before any archive is created.
		for(int j=0;j<aFiles.length;j++){
			if(!aFiles[j].exists())
				throw new FileNotFoundException(aFiles[j].getAbsolutePath()+" is not exist .");
		}
		try {			
			if(!aDestFile.exists()&&!aDestFile.getParentFile().exists())
				aDestFile.getParentFile().mkdirs();			
			FileOutputStream dest = new FileOutputStream(aDestFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			try {
			byte data[] = new byte[BUFFER];	 
			for (int i = 0; i < aFiles.length; i++) {
				FileInputStream fi = new FileInputStream(aFiles[i]);
				BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);	 
				try {
				// The entry name is the text after the last '/': /data/a/img.png gives img.png, so
				// folders are dropped. Two inputs with the same name make a duplicate entry, which
				// ZipOutputStream rejects with a ZipException that is caught below as a false
				// result.
				ZipEntry entry = new ZipEntry(aFiles[i].getAbsolutePath().substring(aFiles[i].getAbsolutePath().lastIndexOf("/")+1));
				out.putNextEntry(entry);
				int count;	 
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				} finally {
					origin.close();
				}
			}
			} finally {
				// The nested finally closes the file stream even if finishing the zip stream
				// throws.
				try {
					out.close();
				} finally {
					dest.close();
				}
			}
			res=true;
		} catch(Throwable throwable) {
			throwable.printStackTrace();
		}
		return res;
	}
	
	/**
	 * uzip file into it's parent path
	 * 
	 * @param aZip
	 * @return
	 */
	public static boolean unzipFile(File aZip) {
		boolean result = false;
		try {
			InputStream is = new FileInputStream(aZip);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
			try {
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;

				String filename = ze.getName();

				File fout_file = new File(aZip.getParent(), filename);
				// skip entries that would be written outside the target folder
				String target_dir = new File(aZip.getParent(), ".").getCanonicalPath() + File.separator;
				if (!fout_file.getCanonicalPath().startsWith(target_dir)) {
					zis.closeEntry();
					continue;
				}

				FileOutputStream fout = new FileOutputStream(fout_file);
				try {

				// reading and writing
				while ((count = zis.read(buffer)) != -1) {
					// Each chunk passes through the byte array stream, which is reset after
					// writing, so only the count bytes just read reach the file.
					baos.write(buffer, 0, count);
					byte[] bytes = baos.toByteArray();
					fout.write(bytes);
					baos.reset();
				}

				} finally {
					fout.close();
				}
				zis.closeEntry();
			}
			} finally {
				zis.close();
			}
			// Set only after every entry is processed. An IOException stops extraction midway,
			// leaves earlier files on disk and returns false.
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unzip the zip file and place the extracted files in the target location path
	 * 
	 * @param aLocation
	 * @param aZip
	 * @return
	 */
	public static boolean unzipFile(String aLocation, File aZip) {
		boolean result = false;
		try {
			InputStream is = new FileInputStream(aZip);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
			try {
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[BUFFER];
				int count;

				String filename = ze.getName();

				// Same extraction as the single-argument variant, but rooted at aLocation and read
				// in BUFFER-sized chunks.
				File fout_file = new File(aLocation, filename);
				// skip entries that would be written outside the target folder
				String target_dir = new File(aLocation, ".").getCanonicalPath() + File.separator;
				if (!fout_file.getCanonicalPath().startsWith(target_dir)) {
					zis.closeEntry();
					continue;
				}

				FileOutputStream fout = new FileOutputStream(fout_file);
				try {

				// reading and writing
				while ((count = zis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
					byte[] bytes = baos.toByteArray();
					fout.write(bytes);
					baos.reset();
				}

				} finally {
					fout.close();
				}
				zis.closeEntry();
			}
			} finally {
				zis.close();
			}
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
