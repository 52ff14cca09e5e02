/*
 * Locates media folders and files under a data directory by walking the file system. The find
 * methods scan one level of the given root for directories whose names are longer than 30
 * characters. They then return the child of each that has a fixed name (image2, video, sns, sfs or
 * favorite), and findDownloadDirs also takes a top-level Download entry. The list methods take a
 * path string and walk it breadth-first with a LinkedList used as a queue, keeping files that pass
 * a per-method filter. Only the image filter reads file contents, through detectFileType and
 * toHexString. All methods are static and share no state.
 */
package com.veltaria.mo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 微信多媒体文件查找
 */
public class MediaFileFinder {
	
	/**
	 * Turns each byte into two uppercase hex digits and joins them, so four bytes give an
	 * eight-character string. Returns null rather than an empty string for a null or empty array.
	 */
	private static String toHexString(byte[] by) {
		StringBuilder sb = new StringBuilder();
		String temp = null;
		if (by != null && by.length > 0) {
			for (int i = 0; i < by.length; i++) {
				// Masking with 0xFF keeps negative bytes positive: byte -1 becomes 255 and so
				// "FF", instead of a sign-extended "FFFFFFFF".
				temp = Integer.toHexString(by[i] & 0xFF).toUpperCase();

				// Values below 16 give one digit and get a leading zero, e.g. 10 gives "A" and is
				// written as "0A", so every byte takes exactly two characters.
				if (temp.length() < 2) {
					sb.append(0);
				}

				sb.append(temp);
			}

			return sb.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * 查询Weixin文件夹下对应目录中所有图片文件的集合。
	 */
    public static List<File> findImageDirs(File WEIXIN_DATA_DIR) {
    	// Candidate account folders are gathered first in tempdir, then each is searched one level
    	// down; image2 folders deeper than that are not found.
    	List<File> tempdir = new ArrayList<File>(); 
    	List<File> imagedir = new ArrayList<File>(); 
    	// listFiles returns null when the root is not a readable directory, and then the method
    	// returns an empty list.
    	File[] listFiles = WEIXIN_DATA_DIR.listFiles();
    	if(listFiles!=null){
        	for(int i=0;i<listFiles.length;i++){
        		// A name longer than 30 characters is the only test for an account folder; a
        		// long-named regular file is dropped by the isDirectory check below.
        		if(listFiles[i].getName().length()>30){
        			if(listFiles[i].isDirectory()){
            			tempdir.add(listFiles[i]);	
            		}
        		}
        	}
    		for(File dir:tempdir){
    			File[] listFiles2 = dir.listFiles();
    			// An unreadable account folder yields null and is skipped.
    			if(listFiles2==null) continue;
    			for(int j=0;j<listFiles2.length;j++){
    				// The match is exact and case-sensitive, so Image2 is not found; one entry is
    				// added per account folder that has it, and the entry need not be a directory.
    				if(listFiles2[j].getName().equals("image2")){
    					imagedir.add(listFiles2[j]);
    				}
    			}
    		}
    	}
    	return imagedir;
    }

	/**
	 * 根据指定目录，查询目录下面所有的图片的集合，包括查询子目录。查询失败的时候，返回一个空的集合
	 * @param path
	 * @return
	 */
	public static List<File> listImageFiles(String path) {
		// Returns an empty list rather than null when the path does not exist or cannot be listed.
		List<File> list = new ArrayList<File>();
		File file = new File(path);
		
		if (file.exists()) {
			// Directories are appended at the tail and taken from the head, so the walk is
			// breadth-first and files in the root come before files in subdirectories.
			LinkedList<File> dirs = new LinkedList<File>();// 保存未遍历过的目录
			File[] files = file.listFiles();
	
			if (files != null) {
				for (File childfile : files) {
					// A file is kept when its header is detected as gif or its length is at least
					// 30000 bytes, and its path does not end with .temp. The gif test runs first
					// and opens every file; for example a 12000-byte gif is kept, a 12000-byte jpg
					// is dropped, and a 40000-byte a.temp is dropped.
					if (childfile.isDirectory()) {
						dirs.add(childfile);
					} else if (("gif".equals(detectFileType(childfile.getAbsolutePath())) || childfile.length() >= 30000) && !childfile.getAbsolutePath().endsWith(".temp")) {
						// gif或不小于30k && 不是以 .temp结尾
						list.add(childfile);
					}
				}
				
				while (!dirs.isEmpty()) {
					File tempDir = dirs.removeFirst();// 首个目录
					File[] temp = tempDir.listFiles();
					// An unreadable subdirectory yields null from listFiles and is skipped,
					// leaving the rest of the walk intact.
					if (temp == null) {
						continue;
					}
					
					for (File childfile : temp) {
						if (childfile.isDirectory()) {
							dirs.add(childfile);
						} else if (("gif".equals(detectFileType(childfile.getAbsolutePath())) || childfile.length() >= 30000) && !childfile.getAbsolutePath().endsWith(".temp")) {
							// gif或不小于30k && 不是以 .temp结尾
							list.add(childfile);
						}
					}
				}
			}
		}

		return list;
	}
	
	/**
	 * 查询Weixin文件夹下对应目录中所有视频文件的集合。
	 */
    public static List<File> findVideoDirs(File WEIXIN_DATA_DIR) {
    	// Same two-pass search as findImageDirs, matching a child named exactly video.
    	List<File> tempdir = new ArrayList<File>(); 
    	List<File> videodir = new ArrayList<File>(); 
    	File[] listFiles = WEIXIN_DATA_DIR.listFiles();
    	if(listFiles!=null){
        	for(int i=0;i<listFiles.length;i++){
        		if(listFiles[i].getName().length()>30){
        			if(listFiles[i].isDirectory()){
            			tempdir.add(listFiles[i]);	
            		}
        		}
        	}
    		for(File dir:tempdir){
    			File[] listFiles2 = dir.listFiles();
    			if(listFiles2==null) continue;
    			for(int j=0;j<listFiles2.length;j++){
    				if(listFiles2[j].getName().equals("video")){
    					videodir.add(listFiles2[j]);
    				}
    			}
    		}
    	}
    	return videodir;
    }
    
	/**
	 * 根据指定目录，查询目录下面所有的视频的集合，包括查询子目录。查询失败的时候，返回一个空的集合
	 * @param dir
	 * @return
	 */
	public static List<File> listVideoFiles(String dir) {
		List<File> list = new ArrayList<File>();
		File file = new File(dir);
		
		// Returns an empty list when the directory is missing or cannot be listed.
		if (file.exists()) {
			LinkedList<File> dirs = new LinkedList<File>();// 保存未遍历过的目录
			File[] files = file.listFiles();
	
			if (files != null) {
				for (File childfile : files) {
					// Both tests are substring matches on the name, so v.mp4 and v.mp4.tmp are
					// kept while v.thumb.mp4 is skipped; no file contents are read.
					if (childfile.isDirectory()) {
						dirs.add(childfile);
					}
					else if((!childfile.getName().contains(".thumb"))&&(childfile.getName().contains(".mp4"))){
						list.add(childfile);
					}
				}
				
				while (!dirs.isEmpty()) {
					File tempDir = dirs.removeFirst();// 首个目录
					File[] temp = tempDir.listFiles();
					
					// As in the image walk, an unreadable subdirectory yields null and is skipped.
					if (temp == null) {
						continue;
					}
					for (File childfile : temp) {
						if (childfile.isDirectory()) {
							dirs.add(childfile);
						}
						else if((!childfile.getName().contains(".thumb"))&&(childfile.getName().contains(".mp4"))){
							list.add(childfile);
						}
					}
				}
			}
		}

		return list;
	}
	
	/**
	 * 查询Weixin文件夹下对应目录中所有图文文件的集合。
	 */
    public static List<File> findSnsDirs(File WEIXIN_DATA_DIR) {
    	// Same two-pass search as findImageDirs, matching a child named exactly sns.
    	List<File> tempdir = new ArrayList<File>(); 
    	List<File> snsdir = new ArrayList<File>(); 
    	File[] listFiles = WEIXIN_DATA_DIR.listFiles();
    	if(listFiles!=null){
        	for(int i=0;i<listFiles.length;i++){
        		if(listFiles[i].getName().length()>30){
        			if(listFiles[i].isDirectory()){
            			tempdir.add(listFiles[i]);	
            		}
        		}
        	}
    		for(File dir:tempdir){
    			File[] listFiles2 = dir.listFiles();
    			if(listFiles2==null) continue;
    			for(int j=0;j<listFiles2.length;j++){
    				if(listFiles2[j].getName().equals("sns")){
    					snsdir.add(listFiles2[j]);
    				}
    			}
    		}
    	}
    	return snsdir;
    }
    
	/**
	 * Walks dir breadth-first and collects every file whose name contains sight, at any depth. A
	 * directory named exactly temp is never queued, so nothing beneath it is listed; if the root
	 * cannot be listed, the empty list is returned early.
	 */
	public static List<File> listSightFiles(String dir) {
		List<File> list = new ArrayList<File>();

		File file = new File(dir);
		if (file.exists()) {
			LinkedList<File> dirs = new LinkedList<File>();// 保存未遍历过的目录
			File[] files = file.listFiles();

			if (files == null)
				return list;
			for (File childfile : files) {
				if (childfile.isDirectory()) {
					// Only the directory name is compared, so a folder named temp is pruned at
					// every level, while Temp or temp2 are still walked.
					if (!"temp".equals(childfile.getName())) {
						dirs.add(childfile);
					}
				}

				else if (childfile.getName().contains("sight")) {
					list.add(childfile);
				}

			}

			while (!dirs.isEmpty()) {
				File tempDir = dirs.removeFirst();// 首个目录
				File[] temp = tempDir.listFiles();
				if (temp == null)
					continue;

				for (File childfile2 : temp) {
					if (childfile2.isDirectory()) {
						if (!"temp".equals(childfile2.getName())) {
							dirs.add(childfile2);
						}
					}

					else if (childfile2.getName().contains("sight")) {
						list.add(childfile2);
					}
				}
			}
		}

		return list;
	}
	
	/**
	 * 查询Weixin文件夹下对应目录中所有favorite文件的集合。
	 */
    public static List<File> findDownloadDirs(File WEIXIN_DATA_DIR) {
    	// Besides the favorite folders inside account folders, this also returns any top-level
    	// entry named exactly Download. Those entries are added during the first loop, so they
    	// come before the favorite folders in the result.
    	List<File> tempdir = new ArrayList<File>(); 
    	List<File> downloaddir = new ArrayList<File>(); 
    	File[] listFiles = WEIXIN_DATA_DIR.listFiles();
    	if(listFiles!=null){
        	for(int i=0;i<listFiles.length;i++){
        		if(listFiles[i].getName().length()>30){
        			if(listFiles[i].isDirectory()){
            			tempdir.add(listFiles[i]);	
            		}
        		}
        		// Download has fewer than 31 characters, so it can never also be an account
        		// folder; it is added whether or not it is a directory.
        		if(listFiles[i].getName().equals("Download")){
        			downloaddir.add(listFiles[i]);
            	}
        	}
    		for(File dir:tempdir){
    			File[] listFiles2 = dir.listFiles();
    			if(listFiles2==null) continue;
    			for(int j=0;j<listFiles2.length;j++){
    				if(listFiles2[j].getName().equals("favorite")){
    					downloaddir.add(listFiles2[j]);
    				}
    			}
    		}
    	}
    	return downloaddir;
    }

	/**
	 * Collects every non-directory entry under path, breadth-first, with no filter; the list is
	 * empty when the path is missing or unreadable.
	 */
	public static List<File> listAllFiles(String path) {
		List<File> files = new ArrayList<File>();
		File file = new File(path);
		if (file.exists()) {
			LinkedList<File> dirs = new LinkedList<File>();
			File[] filesarray = file.listFiles();
			if (filesarray != null) {
				for (File childfile : filesarray) {
					if (childfile.isDirectory()) {
						dirs.add(childfile);
					} else {
						files.add(childfile);
					}
				}
				while (!dirs.isEmpty()) {
					File tempDir = dirs.removeFirst();
					File[] childfiles = tempDir.listFiles();
					if (childfiles == null) {
						continue;
					} else {
						for (File childfile2 : childfiles) {
							if (childfile2.isDirectory()) {
								dirs.add(childfile2);
							} else {
								files.add(childfile2);
							}
						}
					}
				}
			}
		}
		return files;
	}
    
	/**
	 * 查询Weixin文件夹下对应目录中所有sfs文件的集合。
	 */
    public static List<File> findSfsDirs(File WEIXIN_DATA_DIR) {
    	// Same two-pass search as findImageDirs, matching a child named exactly sfs.
    	List<File> tempdir = new ArrayList<File>(); 
    	List<File> snsdir = new ArrayList<File>(); 
    	File[] listFiles = WEIXIN_DATA_DIR.listFiles();
    	if(listFiles!=null){
        	for(int i=0;i<listFiles.length;i++){
        		if(listFiles[i].getName().length()>30){
        			if(listFiles[i].isDirectory()){
            			tempdir.add(listFiles[i]);	
            		}
        		}
        	}
    		for(File dir:tempdir){
    			File[] listFiles2 = dir.listFiles();
    			if(listFiles2==null) continue;
    			for(int j=0;j<listFiles2.length;j++){
    				if(listFiles2[j].getName().equals("sfs")){
    					snsdir.add(listFiles2[j]);
    				}
    			}
    		}
    	}
    	return snsdir;
    }

	// 根据指定目录，查询目录下面所有的朋友圈图片和视频的文件集合，包括查询子目录。查询失败的时候，返回一个空的集合
	public static List<File> listSnsbFiles(String dir) {
		// Files directly in dir are never returned, because the first loop only queues
		// subdirectories. Below that, a file is kept when its name starts with snsb and its
		// absolute path does not contain wxid anywhere, so if dir itself has wxid in its path the
		// result is always empty.
		List<File> list = new ArrayList<File>();

		File file = new File(dir);
		if (file.exists()) {
			LinkedList<File> dirs = new LinkedList<File>();// 保存未遍历过的目录
			File[] files = file.listFiles();
			if (files == null)
				return list;
			for (File childfile : files) {
				if (childfile.isDirectory()) {
					dirs.add(childfile);
				}
			}

			while (!dirs.isEmpty()) {
				File tempDir = dirs.removeFirst();// 首个目录

				File[] temp = tempDir.listFiles();
				if (temp == null)
					continue;

				for (File childfile : temp) {
					// Subdirectories are queued without any name check, so folders such as sight
					// or temp are walked too.
					if (childfile.isDirectory()) {
						dirs.add(childfile);
					}

					else if (!childfile.getAbsolutePath().contains("wxid") &&

							childfile.getName().startsWith("snsb")) {
						list.add(childfile);
					}

				}

			}

		}

		return list;
	}
	
	/**
	 * 排除sight文件夹
	 * 根据指定目录，查询目录下面所有的朋友圈图片和视频的文件集合，包括查询子目录。查询失败的时候，返回一个空的集合
	 * @param dir
	 * @return
	 */
	public static List<File> listSnsbFilesExcludingSight(String dir) {
		// Unlike listSnsbFiles, files directly in dir are included. The exclusions test the whole
		// absolute path, so a file is dropped when its name or any folder above it contains sight
		// or .nomedia; such folders are still walked, and only their files are filtered out.
		List<File> list = new ArrayList<File>();

		File file = new File(dir);
		if (file.exists()) {
			LinkedList<File> dirs = new LinkedList<File>();// 保存未遍历过的目录
			File[] files = file.listFiles();
			if (files == null)
				return list;
			for (File childfile : files) {
				if (childfile.isDirectory()) {
					dirs.add(childfile);
				}

				else if (!childfile.getAbsolutePath().contains(".nomedia") && 
						!childfile.getAbsolutePath().contains("sight") &&
						childfile.getName().startsWith("snsb")) {
					list.add(childfile);
				}
			}

			while (!dirs.isEmpty()) {
				File tempDir = dirs.removeFirst();// 首个目录

				File[] temp = tempDir.listFiles();
				if (temp == null)
					continue;

				for (File childfile : temp) {
					if (childfile.isDirectory()) {
						dirs.add(childfile);
					}

					else if (!childfile.getAbsolutePath().contains(".nomedia") && 
							!childfile.getAbsolutePath().contains("sight") &&
							childfile.getName().startsWith("snsb")) {
						list.add(childfile);
					}

				}

			}

		}

		return list;
	}
	
	  /**
	   * Reads the first four bytes and matches the signatures by prefix.
	   */
	  private static String detectFileType(String path) {
		    // Returns jpg, gif or bmp for a matching header and null when the file cannot be
		    // opened or read. Otherwise it returns the raw eight-digit hex string of the first
		    // four bytes.
		    String filetype = null;
		    FileInputStream is = null;
		    try {
		      is = new FileInputStream(path);
		      byte[] b = new byte[4];
		      // The read count is not checked: a file shorter than four bytes leaves the remaining
		      // array slots at zero, so a two-byte file 42 4D gives 424D0000 and is reported as
		      // bmp.
		      is.read(b, 0, b.length);
		      filetype = toHexString(b);
		    } catch (Exception e) {
		    } finally {
		      // The stream is closed in finally so the file handle is released even when the read
		      // fails; close errors are ignored.
		      if (is != null) {
		        try {
		        is.close();
		        } catch (IOException ex) {
		        }
		      }
		    }
		    
		    // A null result falls through unchanged; the prefixes are checked in order and the
		    // first match wins.
		    if(filetype == null) {
		    } else if(filetype.startsWith("FFD8FF")) {
		      filetype = "jpg";
		    } else if(filetype.startsWith("FFD8FF")) {
		      filetype = "jpg";
		    } else if(filetype.startsWith("47494638")) {
		      filetype = "gif";
		    } else if(filetype.startsWith("424D")) {
		      filetype = "bmp";
		    }
		    
		    return filetype;
		  }

}
