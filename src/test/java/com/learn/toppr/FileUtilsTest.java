/*
 * Exercises two file helpers: decrypting an AES/CBC file into a target file, and resolving a
 * content Uri to a filesystem path. The decryption test encrypts random bytes itself with a fresh
 * key, so the expected plaintext is known, and then checks a correct decrypt, a wrong key and a
 * missing source. The path test registers a fake document provider whose rows lack a data column,
 * so the resolver has to fall back to the Uri's own path.
 */
package com.learn.toppr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.learn.toppr.k.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void decryptFileRestoresWhatWasEncryptedAndReportsAFailure() throws Exception {
        // 3000 bytes is not a multiple of 16 (187 blocks leave 8 bytes over), so PKCS5 pads the
        // data with 8 bytes to 3008. Decryption must strip those bytes for the arrays to match.
        byte[] lesson = new byte[3000];
        new SecureRandom().nextBytes(lesson);
        SecretKey key = KeyGenerator.getInstance("AES").generateKey();
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        File encrypted = tmp.newFile("lesson.enc");
        Files.write(encrypted.toPath(), cipher.doFinal(lesson));

        File plain = tmp.newFile("lesson.mp4");
        assertTrue(new FileUtils().decryptFile(encrypted, plain, key, iv));
        assertArrayEquals(lesson, Files.readAllBytes(plain.toPath()));

        File garbled = tmp.newFile("garbled.mp4");
        // The result is not asserted here, because a wrong key usually, but not always, fails the
        // padding check; only the written bytes are compared.
        new FileUtils().decryptFile(encrypted, garbled, KeyGenerator.getInstance("AES").generateKey(), iv);
        assertFalse(Arrays.equals(lesson, Files.readAllBytes(garbled.toPath())));
        // A missing source file must make the call return false rather than throw.
        assertFalse(new FileUtils().decryptFile(new File(tmp.getRoot(), "missing.enc"), garbled, key, iv));
    }

    @Test
    public void aDocumentWithoutADataColumnGivesTheUriPath() {
        Application app = Device.install();
        // The authority "documents" is the host of the tree Uri below, so the resolver's query
        // reaches this provider.
        Robolectric.setupContentProvider(DocumentsWithoutData.class, "documents");
        Uri tree = Uri.parse("content://documents/tree/primary:Toppr");
        // The expected value is the Uri's path: the scheme and authority are dropped, and the tree
        // segment is kept as is.
        assertEquals("/tree/primary:Toppr", FileUtils.getPathFromUri(app, tree));
    }

    /** A document provider's answer: a row of document columns, with no DATA column. */
    public static class DocumentsWithoutData extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only a display-name column is offered, so any lookup of a data column finds none.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"Toppr"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
