/*
 * Converts one AAR into another by handing a single input-to-output file mapping to the jetifier
 * processor, which is set up from jetifier's default rules.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Set;

/**
 * Rewrites an AAR built on the old support library to AndroidX names with Google's jetifier
 * (copied to target/jetifier by the build). Run by AndroidPrep: java -cp 'target/jetifier/*'
 * tools/Jetify.java IN.aar OUT.aar
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        // The file named by args[0] is read and the one named by args[1] is written; with fewer
        // than two arguments this throws ArrayIndexOutOfBoundsException before any transform
        // starts.
        processor.transform(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true);
    }
}
