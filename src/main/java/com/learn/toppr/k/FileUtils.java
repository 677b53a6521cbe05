/*
 * File helpers that decrypt an AES file into another file, locate the app folder on external
 * storage, measure free space, walk or create DocumentFile folders, and turn a content URI into a
 * path. Only decryptFile uses instance state: the buffer and bytesRead fields are shared by every
 * call on one instance, so one instance must not decrypt on two threads at once. The remaining
 * methods are static.
 */
package com.learn.toppr.k;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class FileUtils {

    boolean cancelled = false;

    /**
     * Input is read and decrypted in chunks of up to 1024 bytes, reusing this array on each call.
     */
    byte[] buffer = new byte[1024];
    int bytesRead;

    /**
     * Decrypts AES/CBC with PKCS5 padding; key and IV must be the ones used to encrypt. Returns
     * false when a listed failure was printed, and the output is then partial or empty. Both files
     * are closed on every outcome.
     */
    public boolean decryptFile(File input,File output,SecretKey key,IvParameterSpec ivParameterSpec) {
        try (FileInputStream in = new FileInputStream(input);
             FileOutputStream out = new FileOutputStream(output)) {

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            c.init(Cipher.DECRYPT_MODE, key,  ivParameterSpec);
            // Bytes are decrypted as they are written through this stream into the output file.
            CipherOutputStream cipherOutputStream = new CipherOutputStream(out,c);

            while ((bytesRead = in.read(buffer)) != -1) {
                cipherOutputStream.write(buffer, 0, bytesRead);
                cipherOutputStream.flush();
            }
            // Closing runs the cipher's final step and writes the last, unpadded block before
            // closing the output file; without it the end of the plaintext would be missing.
            cipherOutputStream.close();
            return true;

        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchPaddingException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvalidKeyException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvalidAlgorithmParameterException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * Returns the first existing candidate folder, or null when none is found or any step throws.
     */
    public static String findToppFolder(Context context) {
        String folder = null;
        try {
            File[] files = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DCIM);
            boolean toppFolderExists = false;
            // First pass: for each external files directory, the first two path segments plus
            // "/Toppr" are checked.
            for (int fileIterator = 0; fileIterator < files.length; fileIterator++) {

                String absolutePath = files[fileIterator].getAbsolutePath();
                String[] splittedFolderPath = absolutePath.split("/");
                String usbPath = splittedFolderPath[1] + "/" + splittedFolderPath[2];

                folder = usbPath + "/Toppr";

                File topprFolder = new File(folder);

                if (topprFolder.exists()) {

                    toppFolderExists = true;
                    return folder;

                }
            }
            if (!toppFolderExists) {
                DebugLog.debug(context, "Storage", "Toppr folder not found at regular place searching else where.");
                // Second pass: every child of each storage root's top directory is tried, e.g.
                // "/storage/1234-ABCD/Toppr".
                for (int fileIterator = 0; fileIterator < files.length; ++fileIterator) {
                    String usbPath = "/" + files[fileIterator].getAbsolutePath().split("/")[1];
                    // listFiles returns null for an unreadable directory, and the resulting
                    // exception is caught below, giving null.
                    for (File externalPath : new File(usbPath).listFiles()) {
                        folder = externalPath.getPath() + "/Toppr";
                        if (new File(folder).exists()) {
                            toppFolderExists = true;
                            break;
                        }
                    }
                }
                if (!toppFolderExists) {
                    DebugLog.print(context, "Toppr folder not found at any place.");
                    return null;
                }

            }
        } catch (Exception e) {
            DebugLog.logException(context, e);
            folder = null;
        }
        return folder;
    }

    /**
     * Returns free space in MB, or -1 when StatFs fails, for example on a missing path.
     */
    public static float getAvailableSpaceMb(Context context, String folder){
        float spaceMb=-1;
        try {
            int apiVersion = Build.VERSION.SDK_INT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                DebugLog.info(context, "Api version", "Current Api" + apiVersion + " Required" + Build.VERSION_CODES.JELLY_BEAN_MR2);
                StatFs statFs = new StatFs(folder);
                long size = statFs.getBlockSizeLong();
                long free = statFs.getAvailableBlocksLong();
                // For example, 25600 free blocks of 4096 bytes are 104857600 bytes, which gives
                // 100.0 MB.
                spaceMb = (((float) (free * size)) / (1024 * 1024));

            } else {
                DebugLog.info(context, "Api version", "Current Api" + apiVersion + " Required" + Build.VERSION_CODES.JELLY_BEAN_MR2);
                StatFs statFs = new StatFs(folder);
                // The int getters are used only on APIs before 18; their product is computed in
                // long, so it does not overflow.
                long size = statFs.getBlockSize();
                long free = statFs.getAvailableBlocks();
                spaceMb = (((float) (free * size)) / (1024 * 1024));
            }
        }catch (Exception e){
            DebugLog.error(context,"Error","Error in detecting Storage Space,Starting downloading anyway");
        }
        return spaceMb;
    }
    /**
     * The folder at a path relative to root, such as "/temp/Toppr/Videos", found one name at a
     * time; a missing folder on the way is created.
     */
    public static DocumentFile documentFolder(DocumentFile root, String relativePath) {
        DocumentFile folder = root;
        for (String name : relativePath.split("/")) {
            // Empty names from a leading or doubled slash are skipped.
            if (!name.isEmpty()) {
                DocumentFile child = folder.findFile(name);
                folder = child != null ? child : folder.createDirectory(name);
            }
        }
        return folder;
    }

    /**
     * Returns the MediaStore DATA column of the first row. Without a cursor, a row or that column,
     * falls back to the URI's own path.
     */
    public static String getPathFromUri(Context context, Uri uri) {

        String path;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            path = uri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // An empty cursor or a missing DATA column falls back to the URI's own path.
            path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : uri.getPath();
            cursor.close();
        }

        return path;
    }
}
