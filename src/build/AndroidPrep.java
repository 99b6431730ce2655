import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Android build step, run by maven-antrun-plugin in generate-sources with the JDK's single-file launcher
 * (java -cp <manifest-merger and its deps> AndroidPrep.java ...).
 *  1. Unzips every AAR, in Maven's resolution order, to target/aars/NN-name/, and unzips its classes.jar and
 *     libs/*.jar into target/classes (main AARs) or target/test-classes (test-only AARs).
 *  2. Merges src/main/AndroidManifest.xml with the AARs' manifests (AGP's manifest merger) into
 *     target/AndroidManifest.xml.
 *  3. Runs Debian's aapt once: R.java for the app and for every AAR package with symbols, and
 *     target/resources.ap_ (resources.arsc + compiled XML + binary manifest).
 *  4. Writes com/android/tools/test_config.properties (Robolectric's build-system API) into target/test-classes.
 *
 * args: basedir targetDir appPackage mainAarListFile testAarListFile [extraPackage:...] (R classes with the app's ids)
 * (the list files come from maven-dependency-plugin:build-classpath, entries separated by ':').
 */
public class AndroidPrep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Pattern PKG = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    public static void main(String[] a) throws Exception {
        Path base = Paths.get(a[0]).toAbsolutePath(), target = Paths.get(a[1]).toAbsolutePath();
        a = Arrays.copyOfRange(a, 1, a.length);
        String appPackage = a[1];
        Path aars = target.resolve("aars"), gen = target.resolve("generated-sources/r");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path apk = target.resolve("resources.ap_"), appRes = base.resolve("src/main/res");
        Path mainManifest = base.resolve("src/main/AndroidManifest.xml"), merged = target.resolve("AndroidManifest.xml");
        deleteTree(aars);
        deleteTree(gen);
        for (Path d : new Path[] {gen, classes, testClasses}) Files.createDirectories(d);

        List<String> resArgs = new ArrayList<>(Arrays.asList("-S", appRes.toString()));
        List<String> libManifests = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        if (a.length > 4) packages.addAll(Arrays.asList(a[4].split(":")));
        Set<String> defined = resourceKeys(appRes);
        for (String[] list : new String[][] {{a[2], "main"}, {a[3], "test"}}) {
            boolean main = list[1].equals("main");
            int i = 0;
            for (String f : readList(Paths.get(list[0]))) {
                Path aar = Paths.get(f);   // numbered dirs: two AARs may share a file name (android.arch.*:runtime-1.1.1)
                Path dir = aars.resolve(String.format("%s-%02d-%s", list[1], ++i, aar.getFileName().toString().replaceAll("\\.aar$", "")));
                unzip(aar, dir, null);
                Path into = main ? classes : testClasses;
                if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), into, "META-INF/MANIFEST.MF");
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (DirectoryStream<Path> jars = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                        for (Path j : jars) unzip(j, into, "META-INF/MANIFEST.MF");
                    }
                }
                if (!main) continue;
                // aapt: the first -S wins. An AAR whose resources are all defined already (by the app or an earlier
                // AAR, e.g. androidx.core 1.0.0 after support-compat 28.0.0) gets no -S: it would lose anyway, and
                // aapt 1 fails on some duplicates ("Attribute ... already defined with incompatible format").
                Path res = dir.resolve("res");
                Set<String> keys = resourceKeys(res);
                if (!keys.isEmpty() && !defined.containsAll(keys)) {
                    resArgs.add("-S");
                    resArgs.add(res.toString());
                }
                defined.addAll(keys);
                Path manifest = dir.resolve("AndroidManifest.xml"), rTxt = dir.resolve("R.txt");
                if (!Files.exists(manifest)) continue;
                libManifests.add(manifest.toString());
                // an R class for each AAR package that has symbols (R.txt not empty; without R.txt: has res)
                boolean hasSymbols = Files.exists(rTxt) ? Files.size(rTxt) > 0 : !keys.isEmpty();
                Matcher m = PKG.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
                if (hasSymbols && m.find() && !m.group(1).equals(appPackage)) packages.add(m.group(1));
            }
        }

        List<String> merge = new ArrayList<>(Arrays.asList("--main", mainManifest.toString(),
            "--property", "PACKAGE=" + appPackage, "--remove-tools-declarations", "--log", "ERROR", "--out", merged.toString()));
        if (!libManifests.isEmpty()) merge.addAll(Arrays.asList("--libs", String.join(File.pathSeparator, libManifests)));
        if (new com.android.manifmerger.Merger().process(merge.toArray(new String[0])) != 0 || !Files.exists(merged))
            throw new IllegalStateException("manifest merger failed");

        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "--no-version-vectors", "-M", merged.toString(), "-I", FRAMEWORK));
        cmd.addAll(resArgs);
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(Arrays.asList("-A", base.resolve("src/main/assets").toString()));
        if (!packages.isEmpty()) cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages)));
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-F", apk.toString()));
        System.out.println("[AndroidPrep] " + String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed with exit code " + p.exitValue());
        // The manifest declares a permission, so aapt also writes Manifest.java: the checked-in one is the project's.
        Files.deleteIfExists(gen.resolve(appPackage.replace('.', '/') + "/Manifest.java"));

        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.write(cfg, Arrays.asList(
            "android_merged_manifest=" + merged,
            "android_resource_apk=" + apk,
            "android_custom_package=" + appPackage), StandardCharsets.UTF_8);
    }

    /** "folder/type/name" for each resource in a res folder (values: top-level elements and styleable attrs). */
    static Set<String> resourceKeys(Path res) throws Exception {
        Set<String> keys = new HashSet<>();
        if (!Files.isDirectory(res)) return keys;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try (Stream<Path> files = Files.walk(res, 2)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String folder = f.getParent().getFileName().toString();
                if (!folder.startsWith("values")) {
                    keys.add(folder + "/file/" + f.getFileName());
                    continue;
                }
                NodeList top = dbf.newDocumentBuilder().parse(f.toFile()).getDocumentElement().getChildNodes();
                for (int i = 0; i < top.getLength(); i++) {
                    if (!(top.item(i) instanceof Element)) continue;
                    Element e = (Element) top.item(i);
                    String type = e.getTagName().equals("item") && e.hasAttribute("type") ? e.getAttribute("type") : e.getTagName();
                    keys.add(folder + "/" + type + "/" + e.getAttribute("name"));
                    if (type.equals("declare-styleable")) {
                        NodeList attrs = e.getElementsByTagName("attr");
                        for (int j = 0; j < attrs.getLength(); j++)
                            keys.add(folder + "/attr/" + ((Element) attrs.item(j)).getAttribute("name"));
                    }
                }
            }
        }
        return keys;
    }

    static List<String> readList(Path p) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(p)) return out;
        for (String s : new String(Files.readAllBytes(p), StandardCharsets.UTF_8).trim().split(File.pathSeparator))
            if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    static void unzip(Path zip, Path dest, String skip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().equals(skip)) continue;
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }
}
