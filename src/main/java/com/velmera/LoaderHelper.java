package com.velmera;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the downloadable modules. A module archive is a zip whose "classes.dex" entry is
 * encrypted block by block with AES-256 (see DecryptingInputStream); the key is the SHA-256 of
 * "name/version". The dex is installed under the app's "velmera_modules" folder, one folder per
 * name and version.
 */
public class LoaderHelper {

    private static final String DEX_ENTRY = "classes.dex";

    public static File getDexFile(Context context, String name, String version) {
        File moduleDir = new File(new File(context.getDir("velmera_modules", Context.MODE_PRIVATE), name), version);
        return new File(moduleDir, DEX_ENTRY);
    }

    public static File getTempFile(Context context, String fileName) {
        File dir = new File(context.getCacheDir(), "velmera_modules_tmp");
        dir.mkdirs();
        return new File(dir, fileName);
    }

    public static File getOptimizedDir(Context context) {
        return context.getDir("velmera_modules_odex", Context.MODE_PRIVATE);
    }

    /**
     * Installs a downloaded archive after checking it against the md5 the server gave.
     */
    public static void installDex(Context context, File zip, String name, String version, String md5)
            throws Md5ValidateException, NoSuchAlgorithmException, IOException, AdException {
        if (md5 == null || !md5.equalsIgnoreCase(Md5Utils.fileMd5(zip))) {
            zip.delete();
            throw new Md5ValidateException();
        }
        installZip(context, zip, name, version, md5, true);
    }

    /**
     * Decrypts the archive's dex into its install folder; the written dex is read-only, as
     * DexClassLoader requires.
     */
    public static void installZip(Context context, File zip, String name, String version, String md5, boolean deleteZip)
            throws AdException, IOException {
        File dex = getDexFile(context, name, version);
        dex.getParentFile().mkdirs();
        if (dex.exists()) {
            dex.setWritable(true);
        }
        boolean found = false;
        try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while (!found && (entry = zipStream.getNextEntry()) != null) {
                if (DEX_ENTRY.equals(entry.getName())) {
                    try (InputStream in = new DecryptingInputStream(zipStream, moduleKey(name, version));
                         OutputStream out = new FileOutputStream(dex)) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    found = true;
                }
            }
        }
        if (!found) {
            throw new AdException("module " + name + " " + version + " (md5 " + md5 + ") has no " + DEX_ENTRY);
        }
        dex.setReadOnly();
        if (deleteZip) {
            zip.delete();
        }
    }

    public static File loadDexFiles(Context context, String name, String version) throws FileNotFoundException {
        File dex = getDexFile(context, name, version);
        if (!dex.isFile()) {
            throw new FileNotFoundException(dex.getAbsolutePath());
        }
        return dex;
    }

    public static void deleteDexFiles(Context context, String name, String version) {
        deleteRecursively(getDexFile(context, name, version).getParentFile());
    }

    /**
     * The installed module for the entry class; version carries the entry class name that
     * ModuleLoader loads.
     */
    public static PluginInfo resolvePlugin(Context context, String name, String version, String entryClass)
            throws ClassNotFoundException {
        File dex = getDexFile(context, name, version);
        if (!dex.isFile()) {
            throw new ClassNotFoundException(entryClass + ": module " + name + " " + version + " is not installed");
        }
        PluginInfo info = new PluginInfo();
        info.name = name;
        info.version = entryClass;
        info.file = dex;
        return info;
    }

    private static byte[] moduleKey(String name, String version) {
        try {
            return MessageDigest.getInstance("SHA-256").digest((name + "/" + version).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
