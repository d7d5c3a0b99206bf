// Run by exec-maven-plugin at generate-sources with the JDK's source launcher (java AarRes.java k=v ...).
// For every AAR copied by maven-dependency-plugin: unzip it, put classes.jar (+ libs/*.jar) classes on the
// class path (target/classes, or target/test-classes for test-only AARs), expand <macro> resources
// (Debian's aapt2 2.19 predates them), aapt2-compile its res; then aapt2-link app + library res against
// API 34's framework table, write R.java for the extra packages and, filtered by each AAR's R.txt,
// for every library package, and Robolectric's com/android/tools/test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * main runs its numbered steps in order, and each step uses options from opt and the outputs of
 * the earlier steps. The other methods are its helpers. The options aapt2, extraPackages and
 * assets are optional; every other key that main reads is required.
 */
public class AarRes {
    static Map<String, String> opt = new HashMap<>();
    /**
     * A missing key stops the run with the message "missing" followed by the key.
     */
    static String o(String k) { String v = opt.get(k); if (v == null) throw new IllegalArgumentException("missing " + k); return v; }

    public static void main(String[] args) throws Exception {
        // The key is the text before the first '=' and the value is everything after it, so values
        // may contain '='. An argument without '=' makes substring throw, and a repeated key keeps
        // its last value.
        for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
        Path work = Paths.get(o("work")), aarDir = work.resolve("aar"), flatDir = work.resolve("aapt2-flat");
        Files.createDirectories(aarDir); Files.createDirectories(flatDir);
        // Without an aapt2 option, the aapt2 found on the PATH is run.
        String aapt2 = opt.getOrDefault("aapt2", "aapt2");

        // 1. unzip AARs, classes onto the class path
        List<Path> libs = new ArrayList<>();
        // list returns the AARs sorted by file name, and that order becomes the overlay order in
        // step 3.
        for (Path aar : list(Paths.get(o("aars")), ".aar")) libs.add(unpack(aar, aarDir, Paths.get(o("classes"))));
        Path testAars = Paths.get(o("testAars"));
        // Test AARs only add classes to the test class path. They stay out of libs, so their res
        // is neither compiled nor linked and they get no R class.
        if (Files.isDirectory(testAars))
            for (Path aar : list(testAars, ".aar")) unpack(aar, work.resolve("aar-test"), Paths.get(o("testClasses")));

        // 2. expand macros (defined anywhere, used anywhere), compile each library's res
        Map<String, String> macros = new HashMap<>();
        // Group 1 is the macro name and group 2 its body, matched lazily across lines. The leading
        // \s* also takes the whitespace before a definition, so removing one leaves no empty line.
        Pattern mdef = Pattern.compile("\\s*<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
        for (Path lib : libs) for (Path x : xmls(lib.resolve("res"))) {
            // When a name is defined twice, the definition read last wins.
            Matcher m = mdef.matcher(Files.readString(x));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Pattern mref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        int expanded = 0;
        List<String> overlays = new ArrayList<>();
        for (Path lib : libs) {
            Path res = lib.resolve("res");
            if (!Files.isDirectory(res)) continue;
            Path flat = lib.resolve("res-flat.zip");   // lives and dies with the unpacked AAR
            // A library that is already compiled keeps its flat zip and skips both expansion and
            // compiling, so expanded only counts files rewritten in this run.
            if (!Files.exists(flat)) {
                for (Path x : xmls(res)) {
                    String s = Files.readString(x), t = mdef.matcher(s).replaceAll("");
                    // quoteReplacement keeps any $ or backslash in a macro body literal. A
                    // reference that no library defines passes null to it and stops the run.
                    t = mref.matcher(t).replaceAll(r -> Matcher.quoteReplacement(macros.get(r.group(1))));
                    // Only changed files are rewritten, and expanded counts files, not references.
                    if (!t.equals(s)) { Files.writeString(x, t); expanded++; }
                }
                run(aapt2, "compile", "--dir", res.toString(), "-o", flat.toString());
            }
            overlays.add("-R"); overlays.add(flat.toString());
        }
        Path appFlat = flatDir.resolve("app.zip");
        // The app's res is recompiled into a fresh zip on every run.
        Files.deleteIfExists(appFlat);
        run(aapt2, "compile", "--dir", o("appRes"), "-o", appFlat.toString());

        // 3. link. API 34 framework: aapt2 reads android-all 14's resources.arsc, not 15's
        Path fw = work.resolve("android-framework-34.apk");
        // The framework apk is built once and then reused; it holds only the manifest and the
        // resource table.
        if (!Files.exists(fw)) try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(fw))) {
            for (String n : List.of("AndroidManifest.xml", "resources.arsc")) {
                byte[] b = Files.readAllBytes(Paths.get(o("frameworkRes"), n));
                ZipEntry e = new ZipEntry(n); CRC32 crc = new CRC32(); crc.update(b);
                // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry, so
                // both are set first.
                e.setMethod(ZipEntry.STORED); e.setSize(b.length); e.setCrc(crc.getValue());
                z.putNextEntry(e); z.write(b); z.closeEntry();
            }
        }
        Path rDir = Paths.get(o("rDir")), symbols = work.resolve("R.txt");
        // rDir is wiped so that R files of packages no longer linked do not survive.
        deleteTree(rDir); Files.createDirectories(rDir);
        // --java writes R.java for the manifest's package and any extra packages;
        // --output-text-symbols writes the combined table that step 4 reads.
        List<String> link = new ArrayList<>(List.of(aapt2, "link", "-I", fw.toString(), "--manifest", o("manifest"),
                "--auto-add-overlay", "--java", rDir.toString(),
                "--output-text-symbols", symbols.toString(), "-o", o("apk")));
        if (opt.containsKey("extraPackages")) { link.add("--extra-packages"); link.add(o("extraPackages")); }
        // Library assets are added in libs order, and the app's assets last, when that folder
        // exists.
        for (Path lib : libs) if (Files.isDirectory(lib.resolve("assets"))) { link.add("-A"); link.add(lib.resolve("assets").toString()); }
        if (opt.containsKey("assets") && Files.isDirectory(Paths.get(o("assets")))) { link.add("-A"); link.add(o("assets")); }
        // library res in file-name order, then the app's res last: the last overlay wins a conflict
        link.addAll(overlays); link.add("-R"); link.add(appFlat.toString());
        run(link.toArray(new String[0]));
        // the app package keeps its hand-written R
        Files.deleteIfExists(rDir.resolve(o("appPackage").replace('.', '/')).resolve("R.java"));

        // 4. library R classes: each library's own R.txt names, with the final values
        Map<String, String> fin = new LinkedHashMap<>();            // "type name" -> "javaType|value"
        // Each line has the form javaType type name value, and the split limit of 4 keeps an array
        // value whole. For example, int[] styleable Pad { 0x7f010001, 0x7f010002 } maps the key
        // "styleable Pad" to "int[]|{ 0x7f010001, 0x7f010002 }".
        for (String l : Files.readAllLines(symbols)) {
            String[] p = l.split(" ", 4);
            if (p.length == 4) fin.put(p[1] + " " + p[2], p[0] + "|" + p[3]);
        }
        // Sorted maps and sets keep the generated files in a stable order, and two libraries with
        // the same package share one R.
        Map<String, TreeSet<String>> perPkg = new TreeMap<>();
        for (Path lib : libs) {
            Path rtxt = lib.resolve("R.txt");
            String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
            // A library with no package attribute or no R.txt gets no R class.
            if (pkg == null || !Files.exists(rtxt)) continue;
            for (String l : Files.readAllLines(rtxt)) {
                String[] p = l.split(" ", 4);
                if (p.length == 4) perPkg.computeIfAbsent(pkg, k -> new TreeSet<>()).add(p[1] + " " + p[2]);
            }
        }
        int missing = 0;
        for (var e : perPkg.entrySet()) {
            Map<String, StringBuilder> byType = new TreeMap<>();
            for (String key : e.getValue()) {
                String v = fin.get(key);
                // Names that a library declares but the link did not produce are counted and left
                // out.
                if (v == null) { missing++; continue; }
                String[] tn = key.split(" "), jv = v.split("\\|", 2);
                // int[] values are brace lists and therefore valid Java array initialisers; arrays
                // are declared final, plain ints are not.
                String decl = jv[0].equals("int[]") ? "public static final int[] " + tn[1] + " = " + jv[1] + ";\n"
                                                    : "public static int " + tn[1] + " = " + jv[1] + ";\n";
                byType.computeIfAbsent(tn[0], k -> new StringBuilder()).append("    ").append(decl);
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            // One nested class is written per resource type, in type-name order.
            byType.forEach((t, b) -> src.append("  public static final class ").append(t).append(" {\n").append(b).append("  }\n"));
            Path f = rDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, src.append("}\n"));
        }

        // 5. Robolectric finds the resources through this file on the test class path
        Path tc = Paths.get(o("testClasses")).resolve("com/android/tools/test_config.properties");
        Files.createDirectories(tc.getParent());
        // Absolute paths keep the file valid whatever directory the tests run from.
        Files.writeString(tc, "android_resource_apk=" + Paths.get(o("apk")).toAbsolutePath() + "\n"
                + "android_merged_manifest=" + Paths.get(o("manifest")).toAbsolutePath() + "\n"
                + "android_custom_package=" + o("appPackage") + "\n");
        System.out.printf("AarRes: %d AARs, %d macros expanded in %d files, %d library R classes, %d R.txt names not linked%n",
                libs.size(), macros.size(), expanded, perPkg.size(), missing);
    }

    static Path unpack(Path aar, Path into, Path classes) throws IOException {
        // Dropping the last four characters removes ".aar" to get the folder name.
        String n = aar.getFileName().toString(); n = n.substring(0, n.length() - 4);
        Path d = into.resolve(n), done = d.resolve(".unpacked");
        // The marker is written last, so a folder without it comes from an interrupted unpack and
        // is wiped and redone. A folder with it is reused without copying anything again, classes
        // included.
        if (Files.exists(done)) return d;
        deleteTree(d);
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // Native libraries under jni/ are not extracted.
                if (e.isDirectory() || e.getName().startsWith("jni/")) continue;
                Path t = d.resolve(e.getName()).normalize();
                // normalize followed by startsWith rejects entries such as ../x that would land
                // outside d.
                if (!t.startsWith(d)) throw new IOException("bad entry " + e.getName());
                Files.createDirectories(t.getParent());
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(d.resolve("classes.jar"))) jars.add(d.resolve("classes.jar"));
        if (Files.isDirectory(d.resolve("libs"))) jars.addAll(list(d.resolve("libs"), ".jar"));
        for (Path j : jars) try (ZipInputStream z = new ZipInputStream(Files.newInputStream(j))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // Each jar's manifest is skipped. For any other duplicate name, the jar copied
                // last wins: classes.jar comes first, then the libs jars in name order.
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path t = classes.resolve(e.getName()).normalize();
                if (!t.startsWith(classes)) throw new IOException("bad entry " + e.getName());
                Files.createDirectories(t.getParent());
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.writeString(done, "");
        return d;
    }

    static String manifestPackage(Path m) throws IOException {
        if (!Files.exists(m)) return null;
        // Finds the package attribute anywhere in the opening manifest tag, even across lines;
        // returns null when the file or the attribute is missing.
        Matcher x = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(m));
        return x.find() ? x.group(1) : null;
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        // Not recursive; the result is sorted by path so the order is stable.
        try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList()); }
    }

    static List<Path> xmls(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // Recursive and in walk order; a missing folder gives an empty list.
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Reverse order puts the deepest paths first, so each folder is already empty when it is
        // deleted.
        try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // stderr is merged into the output, which is read to the end before waitFor, so a full
        // pipe cannot stall the process.
        String out = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        for (String l : out.split("\n"))   // aapt2 2.19 warns once about android-all 14's table: harmless
            if (!l.isBlank() && !l.contains("Unknown chunk type '200'")) System.out.println(l);
        // A non-zero exit stops the whole run after the output has been printed.
        if (rc != 0) throw new RuntimeException(String.join(" ", cmd).substring(0, 200) + " ... exited " + rc);
    }
}
