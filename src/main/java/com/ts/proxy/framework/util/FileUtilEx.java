/*
 * Thin wrappers over java.io.File that turn IOExceptions into false, null or an empty array, so
 * callers check return values instead of catching exceptions.
 */
package com.ts.proxy.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the SDK folder (AppUtil.root_SDK_PATH).
 */
public class FileUtilEx {

    /**
     * Whether the SDK folder can be used. AppUtil.createFirstFolder puts it on external storage
     * when a card is mounted and in the app's own storage otherwise, so what counts is that
     * folder, which exists once the SDK has started.
     */
    public static boolean isSDCardAvailable() {
        // The null check keeps this call from throwing when root_SDK_PATH is not set.
        return AppUtil.root_SDK_PATH != null && AppUtil.root_SDK_PATH.isDirectory();
    }

    /**
     * Creates the folder and its parents. Returns whether it exists afterwards. mode is not used;
     * callers pass 0.
     */
    public static boolean createFolder(String path, int mode) {
        File dir = new File(path);
        // mkdirs returns false when the folder already exists, so isDirectory is tested first to
        // count an existing folder as success.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates an empty file and its parent folders. mode is not used; callers pass 1.
     */
    public static boolean createFile(String path, int mode) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            // If the parent cannot be made, createNewFile throws and the method returns false.
            parent.mkdirs();
        }
        try {
            // createNewFile returns false when the file already exists, so an existing file is
            // reported as failure even though it is there.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the file's content with data.
     */
    public static boolean rewriteData(String path, byte[] data) {
        // append set to false truncates the file first; FileOutputStream creates the file if it is
        // missing, provided its folder exists.
        try (FileOutputStream out = new FileOutputStream(path, false)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public static byte[] getFileData(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return FileUtil.readBytes(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The files (not folders) in dir; an empty array when there are none or dir is no folder.
     */
    public static File[] listFiles(String dir) {
        // File::isFile keeps only plain files; the null that listFiles returns for a missing or
        // unreadable folder becomes an empty array.
        File[] files = new File(dir).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }
}
