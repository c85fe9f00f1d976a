package cn.caldarel.smali.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The author's scratch program, run from a folder that holds its fixed input file.
 */
public class ScratchProgramTest {

	@Test
	public void copiesWithoutRepeatedLines() throws Exception {
		File dir = new File("C:/Users/tester/Desktop");
		dir.mkdirs();
		Files.write(new File(dir, "4.txt").toPath(), Arrays.asList("b", "a", "b", "", "a", "c", ""));
		_Test.main(new String[0]);
		assertEquals(Arrays.asList("b", "a", "", "c"), Files.readAllLines(new File(dir, "5.txt").toPath()));
	}
}
