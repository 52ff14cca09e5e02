package com.veltaria.mo.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileScanner {
    /*
    搜索视频文件
     */
    public static List<File> listVideoFiles(String folderPath) {
        List<File> files = new ArrayList<>();

        File dir = new File(folderPath);
        if (dir.exists()) {
            LinkedList<File> dirs = new LinkedList<>();
            File[] contents = dir.listFiles();
            if (contents != null) {
                for (File f : contents) {
                    if (f.isDirectory()) {
                        dirs.add(f);
                    } else {

                        if (!f.getName().contains(".thumb")) {//去掉缩略图
                            if (f.getAbsolutePath().endsWith(".mp4")) {
                                files.add(f);
                            }
                        }

                    }
                }
                while (!dirs.isEmpty()) {
                    File f = dirs.removeFirst();
                    contents = f.listFiles();
                    if (contents == null) {
                        continue;
                    }
                    for (File f2 : contents) {
                        if (f2.isDirectory()) {
                            dirs.add(f2);
                        } else {

                            if (!f2.getName().contains(".thumb")) {//去掉缩略图
                                if (f2.getAbsolutePath().endsWith(".mp4")) {
                                    files.add(f2);
                                }

                            }

                        }
                    }
                }
            }
        }
        return files;
    }

    /*
    搜索大文件
     */
    public static List<File> listLargeFiles(String folderPath) {
        List<File> files = new ArrayList<>();

        File dir = new File(folderPath);
        if (dir.exists()) {
            LinkedList<File> dirs = new LinkedList<>();
            File[] contents = dir.listFiles();
            if (contents != null) {
                for (File f : contents) {
                    if (f.isDirectory()) {
                        dirs.add(f);
                    } else {
                        if (f.length() >= 35000) {
                            files.add(f);
                        }

                    }
                }
                while (!dirs.isEmpty()) {
                    File f = dirs.removeFirst();
                    contents = f.listFiles();
                    if (contents == null) {
                        continue;
                    }
                    for (File f2 : contents) {
                        if (f2.isDirectory()) {
                            dirs.add(f2);
                        } else {

                            if (f2.length() >= 35000) {
                                files.add(f2);
                            }
                        }
                    }
                }
            }
        }
        return files;
    }

    /*
    搜索QQ文件
     */
    public static List<File> listQqFiles(String folderPath) {
        List<File> files = new ArrayList<>();

        File dir = new File(folderPath);
        if (dir.exists()) {
            List<File> dirs = new LinkedList<>();
            File[] contents = dir.listFiles();
            if (contents != null) {
                for (File f : contents) {
                    if (!f.isDirectory()) {
                        LogUtils.log("hlb", "QQ文件:" + f.getAbsolutePath());
                        files.add(f);

                    }
                }
            }
        }
        return files;
    }

}
