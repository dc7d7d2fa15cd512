/*
 * Copies a named asset out of the app's assets into a target file and then runs the chmod command
 * on that file. It also checks whether a name appears at the top level of the assets directory.
 * Failures in the copy step are rethrown unchanged through sneakyThrow, so checked exceptions
 * reach callers of copyAssetToFile without being declared.
 */
package com.velmera;

import android.content.Context;
import android.content.res.AssetManager;

import com.velmera.media.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用于将assets子文件拷贝到指定目录
 */
public class AssetFileManager {

    /**
     * 将asset目录下文件，写入到指定路径中，并用 chmod 设置文件权限
     *
     * @param context   上下文
     * @param assetName assets文件名称
     * @param destFile  目标路径文件
     * @param permission chmod 的权限参数
     * @throws IOException 打开 asset 文件失败时抛出
     */
    public static void copyAssetToFile(Context context, String assetName, File destFile, String permission) throws IOException {
        AssetManager assetManager = context.getAssets();
        // The stream is closed by writeFileAndChmod.
        InputStream inputStream = assetManager.open(assetName);
        writeFileAndChmod(destFile, inputStream , permission);


    }

    /**
     * Creates missing parent directories and streams the input to the file in 1 KB chunks. It
     * closes both streams before starting chmod with the given mode, then waits for chmod to
     * finish without reading its exit code.
     */
    private static void writeFileAndChmod(File destFile,  InputStream inputStream ,String permission) {
        try {
            if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            String absolutePath = destFile.getAbsolutePath();
            try (InputStream in = inputStream; FileOutputStream fileOutputStream = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
            }

            Process process = new ProcessBuilder().command("chmod",permission,absolutePath).  start();

            process.waitFor();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    //查询assets目录下是否有这个文件名字
    public static boolean assetExists(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        try {
            // Lists only the root of the assets, so a name inside a subfolder such as "dir/a.dex"
            // never matches; the argument is trimmed before comparison but listed names are not.
            String[] list = assetManager.list("");
            if (list == null) {
                return false;
            }
            for (String s : list) {
                Logger.iInner("AssetsFileManager",s);
                if (s.equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            Logger.iInner("AssetsFileManager",e.getMessage());
            return false;
        }
        return false;
    }

    // 不声明受检异常，原样抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
