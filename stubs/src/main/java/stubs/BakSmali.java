/*
 * Stand-in for the baksmali.jar that the tool runs as
 *   java -jar baksmali.jar -pl -o OUTDIR DEXFILE
 * It takes that older command line and hands on to the served disassembler (org.smali:baksmali):
 * -p writes parameters as v registers, -l writes .locals instead of .registers.
 */
package stubs;

import java.io.File;

import org.jf.baksmali.Baksmali;
import org.jf.baksmali.BaksmaliOptions;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;

public class BakSmali {
	public static void main(String[] args) throws Exception {
		BaksmaliOptions options = new BaksmaliOptions();
		File out = new File("out");
		File dex = null;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("-o")) {
				out = new File(args[++i]);
			} else if (arg.startsWith("-")) {
				options.parameterRegisters = options.parameterRegisters && arg.indexOf('p') < 0;
				options.localsDirective = options.localsDirective || arg.indexOf('l') >= 0;
			} else {
				dex = new File(arg);
			}
		}
		if (dex == null) {
			System.err.println("usage: baksmali [-pl] [-o OUTDIR] DEXFILE");
			System.exit(2);
		}
		DexBackedDexFile dexFile = DexFileFactory.loadDexFile(dex, Opcodes.getDefault());
		int jobs = Runtime.getRuntime().availableProcessors();
		if (!Baksmali.disassembleDexFile(dexFile, out, jobs, options)) {
			System.exit(1);
		}
	}
}
