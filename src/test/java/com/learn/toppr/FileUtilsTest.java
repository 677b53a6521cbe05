package com.learn.toppr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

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

public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void decryptFileRestoresWhatWasEncryptedAndSwallowsAWrongKey() throws Exception {
        byte[] lesson = new byte[3000];
        new SecureRandom().nextBytes(lesson);
        SecretKey key = KeyGenerator.getInstance("AES").generateKey();
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        File encrypted = tmp.newFile("lesson.enc");
        Files.write(encrypted.toPath(), cipher.doFinal(lesson));

        File plain = tmp.newFile("lesson.mp4");
        new FileUtils().decryptFile(encrypted, plain, key, iv);
        assertArrayEquals(lesson, Files.readAllBytes(plain.toPath()));

        File garbled = tmp.newFile("garbled.mp4");
        new FileUtils().decryptFile(encrypted, garbled, KeyGenerator.getInstance("AES").generateKey(), iv);
        assertFalse(Arrays.equals(lesson, Files.readAllBytes(garbled.toPath())));
    }
}
