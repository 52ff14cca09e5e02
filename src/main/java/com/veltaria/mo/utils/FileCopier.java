package com.veltaria.mo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

    /**
     * @name 文件复制器
     */
    public class FileCopier {
        /**
         * Holds the message for the most recent failed check; it is only ever set, never cleared
         * on success.
         */
        private static String lastError = "";
        /**
         * @name 文件复制
         * @param srcFileName
         *             源文件绝对路径
         * @param destFileName
         *             目标文件绝对路径
         * @param overlay
         *             是否覆盖文件,true 覆盖,false  不覆盖
         * @return true 复制文件成功,false 复制文件失败
         */
        public static boolean copyFile(String srcFileName, String destFileName, boolean overlay) {
            FileInputStream in = null;
            FileOutputStream out = null;
            boolean result = false;
            File srcFileObj = new File(srcFileName);
            // A missing source or a directory fails early, so no destination file is created or
            // deleted.
            if (!srcFileObj.exists()) {
                lastError = "源文件：" + srcFileName + "不存在！";
                return result;
            }
            if(!srcFileObj.isFile()){
                lastError = "复制文件失败，源文件：" + srcFileName + "不是一个文件！";
                return result;
            }
            File destFileObj = new File(destFileName);
            if (destFileObj.exists()) {
                // 如果可以覆盖标志为true，则直接删除已经存在的文件
                if (overlay) {
                    // With overlay false an existing destination is kept and the copy is not
                    // attempted.
                    new File(destFileName).delete();
                } else {
                    return result;
                }
            } else {
                // 如果输出文件对象的目录不存在，为了将源文件复制到输出文件的时候不出错，
                // 必须要事先创建好要输出文件的目录
                if (destFileObj.getParentFile() != null && !destFileObj.getParentFile().exists()) {
                    // getParentFile() is null for a bare file name, which needs no directory; a
                    // failed mkdirs returns false without setting lastError.
                    if (!destFileObj.getParentFile().mkdirs()) {
                        return result;
                    }
                }
            }
            try {
                in = new FileInputStream(srcFileObj);
                out = new FileOutputStream(destFileObj);
                // Copies in 8 KB chunks; write only the size bytes read, since the last chunk is
                // usually short.
                byte[] buffer = new byte[8 * 1024];
                int size;
                while ((size = in.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }
                // Reached only when every chunk was written; any IOException leaves result false
                // and is swallowed.
                result = true;
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                try {
                    // The output is closed first; the input stream is closed even if that close
                    // throws.
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
