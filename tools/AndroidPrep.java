/*
 * main runs its steps in a fixed order over shared static state. It returns early when a
 * fingerprint of its inputs matches the last stamp. Otherwise it fills publicAttrs from the
 * framework before any resources are copied, lets copyFixed gather the non-public android
 * attributes of every main AAR into extraAttrs, and only then writes the compat attrs file. aapt2
 * next compiles each resource folder and links them with the app's own res, leaving a symbol list
 * that writeLibraryR reads to give each library's R the app's ids. The stamp is written last, so a
 * run that throws is redone next time.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (generate-sources) as a single-file program: unpacks the AARs that
 * maven-dependency-plugin copied to target/aar/{main,test}, puts their classes into
 * target/classes or target/test-classes, rewrites their resources into a form Debian's aapt 1
 * accepts (aapt2 takes it too), runs aapt2 for the app's R and resource APK, writes an R class per library package from
 * its R.txt, and writes the test_config.properties that Robolectric reads.
 */
public class AndroidPrep {
    /**
     * The framework resources serve twice: aapt 1 dumps them to learn which android attributes are
     * public, and aapt2 link takes them with -I so android: references resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "xyz.alvomex.wuster";
    static Path target, aaptDir;
    /**
     * Filled once by loadPublicAttrs and read by copyFixed and removeUnknown. It must be filled
     * first, since with an empty set every android: attribute would be renamed or stripped.
     */
    static Set<String> publicAttrs = new HashSet<>();
    /**
     * Grows across all main AARs; as a TreeSet it lets writeCompatAttrs list the names in sorted
     * order, so the same inputs give the same file.
     */
    static Set<String> extraAttrs = new TreeSet<>();

    public static void main(String[] args) throws Exception {
        // Every other path hangs off this one, and the project root is taken to be its parent,
        // where src and tools must sit.
        target = Paths.get(args.length > 0 ? args[0] : "target").toAbsolutePath();
        aaptDir = target.resolve("aapt");
        Path stamp = aaptDir.resolve("stamp.txt");
        String inputs = fingerprint();
        // Skipping needs both a matching stamp and the app's generated R.java, so deleting the
        // generated sources forces a full run even when no input changed.
        if (Files.exists(stamp) && Files.readString(stamp).equals(inputs)
                && Files.exists(target.resolve("generated-sources/aapt/" + APP_PACKAGE.replace('.', '/') + "/R.java"))) {
            return;
        }
        // Clearing the rewritten res first keeps the resources of an AAR that has since been
        // removed out of the link.
        deleteTree(aaptDir.resolve("res"));
        Files.createDirectories(aaptDir);
        loadPublicAttrs();
        List<String[]> libs = new ArrayList<>(); // package, R.txt path
        for (String kind : new String[]{"main", "test"}) {
            Path dir = target.resolve("aar").resolve(kind);
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars;
            try (Stream<Path> s = Files.list(dir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
            Path classesOut = target.resolve(kind.equals("main") ? "classes" : "test-classes");
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path out = aaptDir.resolve("aar").resolve(name);
                // The unpacked folder keeps the original file's name even when jetify hands back a
                // rewritten copy.
                aar = jetify(aar);
                deleteTree(out);
                unzip(aar, out);
                Path classesJar = out.resolve("classes.jar");
                // Library classes go in among the project's own compiled classes, main AARs into
                // classes and test AARs into test-classes; a later jar overwrites a class of the
                // same name.
                if (Files.exists(classesJar)) unzipClasses(classesJar, classesOut);
                Path libsDir = out.resolve("libs");
                if (Files.isDirectory(libsDir)) {
                    try (Stream<Path> s = Files.list(libsDir)) {
                        for (Path j : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzipClasses(j, classesOut);
                    }
                }
                // Test AARs give classes only; resources and R classes come from main AARs alone.
                if (!kind.equals("main")) continue;
                Path res = out.resolve("res");
                if (Files.isDirectory(res)) copyFixed(res, aaptDir.resolve("res").resolve(name));
                Path manifest = out.resolve("AndroidManifest.xml");
                Path rtxt = out.resolve("R.txt");
                // A library with no manifest or an empty R.txt gets no R class. A library
                // declaring the app's own package is left out, because aapt2 link already writes
                // that R.
                if (Files.exists(manifest) && Files.exists(rtxt) && Files.size(rtxt) > 0) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                    if (m.find() && !m.group(1).equals(APP_PACKAGE)) libs.add(new String[]{m.group(1), rtxt.toString()});
                }
            }
        }
        writeCompatAttrs();
        runAapt();
        writeLibraryR(libs);
        writeTestConfig();
        Files.writeString(stamp, inputs);
    }

    /** Names and sizes of everything aapt reads, so an unchanged build skips the work. */
    static String fingerprint() throws IOException {
        StringBuilder sb = new StringBuilder();
        // Paths are relative to target. This tool's own source is included, so editing it forces a
        // rerun; missing folders are skipped.
        for (String p : new String[]{"aar", "../src/main/res", "../src/main/assets", "../src/main/AndroidManifest.xml", "../tools/AndroidPrep.java"}) {
            Path base = target.resolve(p).normalize();
            if (!Files.exists(base)) continue;
            try (Stream<Path> s = Files.walk(base)) {
                // Each file adds a line of path, size and modification millis, in sorted order.
                // Contents are not read, so a change is seen only through those three values.
                for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                    sb.append(f).append(' ').append(Files.size(f)).append(' ').append(Files.getLastModifiedTime(f).toMillis()).append('\n');
            }
        }
        return sb.toString();
    }

    /** An AAR still built on the old support library goes through jetifier first (tools/Jetify.java). */
    static Path jetify(Path aar) throws Exception {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(aar))) {
            ZipEntry e;
            boolean support = false, androidx = false;
            // Only a root entry named classes.jar is examined; an AAR without one comes back
            // unchanged.
            while ((e = in.getNextEntry()) != null) {
                if (!e.getName().equals("classes.jar")) continue;
                ZipInputStream classes = new ZipInputStream(new ByteArrayInputStream(in.readAllBytes()));
                while (classes.getNextEntry() != null) {
                    // ISO-8859-1 maps every byte to one char, so the binary class files can be
                    // searched for package names as plain text.
                    String text = new String(classes.readAllBytes(), StandardCharsets.ISO_8859_1);
                    support |= text.contains("android/support/");
                    androidx |= text.contains("androidx/");
                }
            }
            // Rewriting happens only when some class mentions android/support/ and none mentions
            // androidx/; an AAR that mentions both is used as is.
            if (!support || androidx) return aar;
        }
        Path out = aaptDir.resolve("jetified").resolve(aar.getFileName());
        Files.createDirectories(out.getParent());
        // Runs tools/Jetify.java in single-file source mode through the current JDK's java
        // launcher, with every jar in target/jetifier on the classpath through the * wildcard. Its
        // output shares the console.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", target.resolve("jetifier").toString() + File.separator + "*",
                target.getParent().resolve("tools/Jetify.java").toString(), aar.toString(), out.toString()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("jetifier failed on " + aar);
        return out;
    }

    static void loadPublicAttrs() throws Exception {
        // Merging stderr into stdout lets one reader drain both, so the dump cannot stall on a
        // full error pipe.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // Only spec lines whose flags read 0x40000000, the value aapt prints for a public entry,
        // count; attributes with other flags are treated as private.
        Pattern pat = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+): flags=0x40000000");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = pat.matcher(line);
                if (m.find()) publicAttrs.add(m.group(1));
            }
        }
        p.waitFor();
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                if (e.isDirectory()) continue;
                Path f = out.resolve(e.getName()).normalize();
                // Normalising and then checking the prefix drops any entry whose name would
                // resolve outside out, such as one beginning with ../.
                if (!f.startsWith(out)) continue;
                Files.createDirectories(f.getParent());
                // ZipInputStream stops reading at the end of the current entry, so the copy takes
                // just this file.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                // META-INF is skipped so that the jar manifests and signature files of different
                // libraries do not pile up in the classes folder.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path f = out.resolve(e.getName()).normalize();
                if (!f.startsWith(out)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Matches folder names that end in an API qualifier, optionally followed by more qualifiers,
     * and captures the level: values-v31 gives 31, drawable-v21 gives 21.
     */
    static final Pattern VERSIONED = Pattern.compile(".*-v(\\d+)(-.*)?$");

    /** Copies one AAR's res folder, rewriting what aapt 1 rejects. */
    static void copyFixed(Path res, Path out) throws IOException {
        // Works in two passes. The first gathers every macro definition in the AAR's values files,
        // so a file may use a macro defined in another; the second copies each file.
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            Matcher v = VERSIONED.matcher(dir);
            // Folders qualified above API 29 are dropped whole: values-v31 is skipped, values-v29
            // is kept.
            if (v.matches() && Integer.parseInt(v.group(1)) > 29) continue;
            Path dest = out.resolve(res.relativize(f).toString());
            Files.createDirectories(dest.getParent());
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String text = Files.readString(f, StandardCharsets.UTF_8);
            // Macro definitions are removed from the output, and their uses are inlined below.
            text = macro.matcher(text).replaceAll("");
            // Up to three rounds resolve macros whose value is itself a macro: with a = @macro/b
            // and b = @string/x, @macro/a becomes @macro/b and then @string/x. An unknown name
            // becomes @null, and a chain deeper than three keeps a @macro/ reference.
            for (int i = 0; i < 3 && text.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
                m.appendTail(sb);
                text = sb.toString();
            }
            if (dir.startsWith("values")) {
                // Both the self-closing form and the empty-element form of an id declaration
                // become the item type="id" form.
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A declare-styleable entry that reuses an android attribute loses its format,
                // whether format stands before or after name.
                text = text.replaceAll("(<attr name=\"android:\\w+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:\\w+\")", "<attr $1");
                // A percentage dimen becomes a fraction item: <dimen name="w">50%</dimen> turns
                // into an item of type dimen and format fraction holding 50%.
                text = text.replaceAll("<dimen name=\"([^\"]+)\">(-?[\\d.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // An android attribute that the framework does not make public is renamed
                // android_name and recorded for writeCompatAttrs, which declares it; public ones
                // are kept unchanged.
                Matcher m = Pattern.compile("<attr name=\"android:(\\w+)\"").matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    if (publicAttrs.contains(m.group(1))) m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                    else {
                        extraAttrs.add(m.group(1));
                        m.appendReplacement(sb, Matcher.quoteReplacement("<attr name=\"android_" + m.group(1) + "\""));
                    }
                }
                m.appendTail(sb);
                text = sb.toString();
                // Style items that set a non-public android attribute are removed whole; only
                // items whose value holds no nested tag match.
                text = removeUnknown(text, Pattern.compile("<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>"));
            } else {
                // Outside values, @id/ references become @+id/, so referencing an id in a layout
                // or other file also declares it.
                text = text.replace("\"@id/", "\"@+id/");
                // Non-public android attributes are stripped from elements. The whitespace must
                // come right before android:, so xmlns:android is not touched.
                text = removeUnknown(text, Pattern.compile("\\sandroid:(\\w+)=\"[^\"]*\""));
            }
            Files.writeString(dest, text, StandardCharsets.UTF_8);
        }
    }

    /**
     * Keeps a match when its first group names a public framework attribute and deletes the whole
     * match otherwise, so the pattern's group 1 must hold the bare attribute name.
     */
    static String removeUnknown(String text, Pattern p) {
        Matcher m = p.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, publicAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    static void writeCompatAttrs() throws IOException {
        // The zz- prefix places this folder late in runAapt's sorted listing of res folders.
        Path f = aaptDir.resolve("res/zz-compat-attrs/values/attrs.xml");
        Files.createDirectories(f.getParent());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // The file is written even when nothing was collected, giving an empty resources file. The
        // broad format accepts any value the libraries set on the renamed attributes.
        for (String a : extraAttrs)
            sb.append("  <attr name=\"android_").append(a).append("\" format=\"reference|color|boolean|integer|float|dimension|fraction|string\"/>\n");
        Files.writeString(f, sb.append("</resources>\n").toString());
    }

    /**
     * aapt2 (from Debian's aapt package) rather than aapt 1: aapt 1 insists that attr be type 0x01,
     * while the ids that app/res, app/res2 and app/resources pin (res/values/public.xml) have anim
     * at 0x01 and attr at 0x04, the order aapt2 lays types out in.
     */
    static void runAapt() throws Exception {
        Path gen = target.resolve("generated-sources/aapt");
        // Generated sources are rebuilt from scratch, so R classes of packages no longer present
        // do not stay behind.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path base = target.getParent(), flat = aaptDir.resolve("flat");
        deleteTree(flat);
        Files.createDirectories(flat);
        List<Path> dirs;
        try (Stream<Path> s = Files.list(aaptDir.resolve("res"))) { dirs = s.sorted().collect(Collectors.toList()); }
        // The app's own res is appended last. aapt2 link gives the last -R that defines a resource
        // precedence, so the app's resources override the libraries'.
        if (Files.isDirectory(base.resolve("src/main/res"))) dirs.add(base.resolve("src/main/res"));
        // --output-text-symbols leaves aapt/R.txt for writeLibraryR, and resources.ap_ is the file
        // writeTestConfig points Robolectric at.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "--auto-add-overlay", "--warn-manifest-validation",
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "--java", gen.toString(), "--output-text-symbols", aaptDir.resolve("R.txt").toString(),
                "-o", aaptDir.resolve("resources.ap_").toString()));
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < dirs.size(); i++) {
            // Each folder compiles to its own numbered archive, 000.zip, 001.zip and so on, and is
            // added with -R in that same order.
            Path zip = flat.resolve(String.format("%03d.zip", i));
            run(log, List.of("aapt2", "compile", "--dir", dirs.get(i).toString(), "-o", zip.toString()));
            link.add("-R");
            link.add(zip.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { link.add("-A"); link.add(base.resolve("src/main/assets").toString()); }
        run(log, link);
    }

    static void run(StringBuilder log, List<String> cmd) throws Exception {
        // The log keeps every command so far and is rewritten before each run, so after a failure
        // aapt-command.txt ends with the command that failed.
        log.append(String.join(" ", cmd)).append('\n');
        Files.writeString(aaptDir.resolve("aapt-command.txt"), log);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt2 failed; see " + aaptDir.resolve("aapt-command.txt"));
    }

    /** One R class per library package, holding the fields its R.txt lists, with the app's ids. */
    static void writeLibraryR(List<String[]> libs) throws IOException {
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(aaptDir.resolve("R.txt"))) {
            // Each line holds a Java type, a resource type, a name and a value. Splitting into at
            // most four parts keeps an int[] value with spaces whole in the fourth part; the key
            // is resource type plus name.
            String[] p = line.split(" ", 4);
            if (p.length == 4) ids.put(p[1] + " " + p[2], p[3]);
        }
        // Seeding done with the app's package skips that package. A package found again in a later
        // AAR is also skipped, so the first AAR's R.txt wins.
        Set<String> done = new HashSet<>(Set.of(APP_PACKAGE));
        Path gen = target.resolve("generated-sources/aapt");
        for (String[] lib : libs) {
            if (!done.add(lib[0])) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(Paths.get(lib[1]))) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                String value = ids.get(p[1] + " " + p[2]);
                // A field that the app's R.txt lacks still compiles: an int gets 0, and an array
                // gets as many zeros as the library listed.
                if (value == null) value = p[0].equals("int[]") ? zeros(p[3]) : "0";
                // Fields are public static but not final, so they are not compile-time constants
                // and callers read their values at runtime.
                types.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("    public static ").append(p[0].equals("int[]") ? "int[] " : "int ")
                        .append(p[2]).append(" = ").append(value).append(";\n");
            }
            StringBuilder sb = new StringBuilder("package " + lib[0] + ";\n\npublic final class R {\n");
            // The TreeMap emits the inner classes sorted by resource type.
            for (Map.Entry<String, StringBuilder> e : types.entrySet())
                sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
            Path f = gen.resolve(lib[0].replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.append("}\n").toString());
        }
    }

    static String zeros(String array) {
        // Counts the comma-separated entries: { 0x1, 0x2 } gives { 0, 0 }, and braces holding only
        // whitespace give zero entries.
        int n = array.replaceAll("[{}\\s]", "").isEmpty() ? 0 : array.split(",").length;
        return "{ " + String.join(", ", Collections.nCopies(n, "0")) + " }";
    }

    static void writeTestConfig() throws IOException {
        // Placed under test-classes so the file sits on the test classpath at the path Robolectric
        // looks up.
        Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Path base = target.getParent();
        // The values are absolute paths, since main made target absolute.
        Files.writeString(f, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + aaptDir.resolve("resources.ap_")
                + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts a folder's contents before the folder itself, because a
            // child path sorts after its parent, so each directory is already empty when it is
            // deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
