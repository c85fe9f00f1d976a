/*
 * Writes 10007 random bytes, splits them into three part files named with suffixes _0, _1 and _2,
 * then checks each part's size and that joining the parts restores the bytes exactly.
 */
package cn.caldarel.smali.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

/**
 * A file split into parts, the last taking the remainder, and joined back.
 */
public class PartFileUtilTest {

	@Test
	public void partsJoinBackToTheFile() throws Exception {
		File dir = Files.createTempDirectory("part").toFile();
		byte[] data = new byte[10007];
		// Seed 1 gives the same bytes on every run.
		new Random(1).nextBytes(data);
		File src = new File(dir, "a.bin");
		Files.write(src.toPath(), data);
		PartFileUtil.partFile(src, dir.getPath(), 3);
		File[] parts = { new File(dir, "a.bin_0"), new File(dir, "a.bin_1"), new File(dir, "a.bin_2") };
		// 10007 / 3 = 3335 with a remainder of 2, so the first two parts hold 3335 bytes and the
		// last holds 3335 + 2 = 3337.
		assertEquals(3335, parts[0].length());
		assertEquals(3335, parts[1].length());
		assertEquals(3337, parts[2].length());
		File joined = new File(dir, "b.bin");
		PartFileUtil.unionFiles(parts, joined.getPath());
		assertArrayEquals(data, Files.readAllBytes(joined.toPath()));
	}
}
