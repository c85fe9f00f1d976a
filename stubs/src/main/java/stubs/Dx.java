/*
 * Stand-in for dx.jar, run as  java -jar dx.jar --dex --output=DIR/classes.dex DIR
 * dx reads no class file newer than Java 8; this hands on to the served D8 (com.android.tools:r8),
 * dexing every .class file under DIR into classes.dex in the output's folder.
 */
package stubs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.android.tools.r8.D8;

public class Dx {
	public static void main(String[] args) throws Exception {
		String output = null;
		List<String> d8 = new ArrayList<String>();
		List<String> inputs = new ArrayList<String>();
		for (String arg : args) {
			if (arg.startsWith("--output=")) {
				output = arg.substring("--output=".length());
			} else if (!arg.startsWith("--")) {
				inputs.add(arg);
			}
		}
		if (output == null || inputs.isEmpty()) {
			System.err.println("usage: dx --dex --output=DIR/classes.dex DIR");
			System.exit(2);
		}
		File outDir = output.endsWith(".dex") ? new File(output).getAbsoluteFile().getParentFile() : new File(output);
		d8.add("--output");
		d8.add(outDir.getPath());
		d8.add("--lib");
		d8.add(System.getProperty("java.home"));
		for (String input : inputs) {
			try (Stream<Path> files = Files.walk(Paths.get(input))) {
				d8.addAll(files.map(Path::toString).filter(f -> f.endsWith(".class")).collect(Collectors.toList()));
			}
		}
		D8.main(d8.toArray(new String[0]));
	}
}
