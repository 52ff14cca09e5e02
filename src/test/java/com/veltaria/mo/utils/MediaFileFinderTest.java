package com.veltaria.mo.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaFileFinderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File write(File dir, String name, byte[] head, int size) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(head);
            out.write(new byte[Math.max(0, size - head.length)]);
        }
        return f;
    }

    @Test
    public void findsWeChatImagesOfAccountFoldersOnly() throws IOException {
        File micromsg = tmp.newFolder("MicroMsg");
        File account = new File(micromsg, "0123456789abcdef0123456789abcdef");
        File image2 = new File(account, "image2");
        File big = write(new File(image2, "ab"), "big.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8}, 40000);
        File gif = write(new File(image2, "ab/cd"), "small", new byte[]{0x47, 0x49, 0x46, 0x38}, 100);
        write(new File(image2, "ab"), "thumb.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8}, 1000);
        write(image2, "part.temp", new byte[]{0x47, 0x49, 0x46, 0x38}, 40000);
        new File(micromsg, "short/image2").mkdirs();

        List<File> dirs = MediaFileFinder.findImageDirs(micromsg);
        assertEquals(1, dirs.size());
        assertEquals(image2, dirs.get(0));

        List<File> images = MediaFileFinder.listImageFiles(image2.getPath());
        assertEquals(2, images.size());
        assertEquals(big, images.get(0));
        assertEquals(gif, images.get(1));
    }
}
