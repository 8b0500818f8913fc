/*
 * Unpacks a zip archive into a destination directory. All the work happens inside the constructor,
 * so the instance carries no result. Entries are read one at a time from a single ZipInputStream.
 * Each entry's target directory is destDir, unless destDirs maps its exact name to a non-empty
 * alternative. isInside then drops names that resolve outside that directory. Directory entries
 * are created, and file entries that pass the exclude list are copied out through a 1 KB buffer.
 */
package com.ixlalia.base;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {
    String TAG = "Unzip";

    /**
     * 解压......
     * @param inputStream 读取InputStream
     * @param destDir 可以为多级目录
     * @param exclude 排除符合要求的文件（注意文件的完整路径、相对路径），为null不排除
     * @param destDirs 重定向压缩包里的文件地址
     */
    public Unzip(InputStream inputStream, String destDir, List<String> exclude, Map<String, String> destDirs) {
        // Extraction runs entirely here, and any IOException surfaces from the constructor as a
        // RuntimeException.
        unzipFile(inputStream, destDir, exclude, destDirs);
    }
    public Unzip(String zipFile, String destDir, List<String> exclude, Map<String, String> destDirs) throws IOException {
        InputStream inStream = new FileInputStream(zipFile);
        unzipFile(inStream, destDir, exclude, destDirs);
    }
    /**
     * An IOException is rethrown unchecked, so the caller can tell a partial extraction from a
     * full one. The input stream is never closed here.
     */
    private void unzipFile(InputStream inputStream, String destDir, List<String> exclude, Map<String, String> destDirs) {
        try {
            ZipInputStream readZip = new ZipInputStream(inputStream);
            while (true) {
                ZipEntry ze = readZip.getNextEntry();
                if (ze == null)
                    break;
                // Redirects match the whole entry name exactly; a mapping to null or "" falls back
                // to destDir, e.g. {"lib/a.so": ""} leaves that entry under destDir.
                String destDirI = destDir;
                if (destDirs != null){
                    if(destDirs.containsKey(ze.getName())) {
                        String destDirT = destDirs.get(ze.getName());
                        if (destDirT != null && !destDirT.isEmpty()) {
                            destDirI = destDirT;
                        }
                    }
                }

                String fName = ze.getName();
                boolean isDir = ze.isDirectory();

                // Entries that escape their target directory are skipped before the exclude list
                // is even consulted.
                if (!isInside(destDirI, fName)) {
                    readZip.closeEntry();
                    continue;
                }

                if (isDir) {
                    File mkDir = new File(destDirI, fName);
                    if(!mkDir.exists())
                        if (!mkDir.mkdirs()) {
                            //创建目录失败！
                            System.exit(0);
                        }
                    readZip.closeEntry();
                }
                if (!isDir) {
                    // Exclusion is a substring test applied only to file entries: "doc/" excludes
                    // both "doc/a.txt" and "src/doc/b.txt", while directory entries are still
                    // created.
                    if (exclude != null) {
                        boolean isExclude = false;
                        for (String str : exclude) {
                            if (fName.contains(str)) {
                                isExclude = true;
                                break;
                            }
                        }
                        if (isExclude) {
                            readZip.closeEntry();
                            continue;
                        }
                    }
                    File mkDir = new File(destDirI, fName);
                    // Parents are created here too, because an archive may list a file without a
                    // separate entry for its folder.
                    File pDir = new File(Objects.requireNonNull(mkDir.getParent()));
                    if(!pDir.exists())
                        if (!pDir.mkdirs()) {
                            //创建目录失败！
                            System.exit(0);
                        }
                    FileOutputStream fos = new FileOutputStream(destDirI + "/" + fName);
                    DataOutputStream bos = new DataOutputStream(fos);
                    int b;
                    byte[] byt_arr = new byte[1024];
                    while (true) {
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the archive, so this loop copies exactly one entry.
                        b = readZip.read(byt_arr);
                        if (b == -1)
                            break;
                        bos.write(byt_arr, 0, b);
                    }
                    bos.close();
                    fos.close();
                    readZip.closeEntry();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Both paths are canonicalised, then the target must equal the base or start with base plus a
     * separator, so "/data/outer" does not pass for base "/data/out", and "../x" under "/data/out"
     * becomes "/data/x" and is rejected.
     */
    private static boolean isInside(String dir, String name) throws IOException {
        String base = new File(dir, ".").getCanonicalPath();
        String target = new File(dir, name).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
}
