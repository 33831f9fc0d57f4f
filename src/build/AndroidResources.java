/*
 * Prepares an Android app's classes and resources for a Maven build in one pass of main. Main AARs
 * are unpacked first and their file names remembered, so the same AAR under aars/test is not
 * unpacked again into test-classes. The checked-in R.java and a scan of src/main/res yield a
 * public.xml inside merged-res, a fresh copy of src/main/res. aapt then runs over that copy plus
 * each unpacked AAR res directory. Its generated R.java is read with the same parser and compared
 * with the checked-in one before the Robolectric config is written.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by maven-antrun-plugin in generate-sources (args: project dir, framework-res.apk).
 * 1. Puts the classes of the AARs (classes.jar, libs/*.jar) into target/classes (compile scope) or
 *    target/test-classes (test scope only), and unpacks each main AAR's res/.
 * 2. Pins every resource that src/main/res defines and the given R (src/main/java/.../R.java) names
 *    to its given id with aapt public entries, runs aapt for R.java and target/app.ap_, and fails
 *    when a given id has moved.
 * 3. Writes Robolectric's test_config.properties.
 */
public class AndroidResources {
    static final String PKG = "com.prilavia.date";
    /**
     * Directories, with qualifiers stripped, where each file is one resource named after the file;
     * values files are parsed by tag instead.
     */
    static final Set<String> FILE_TYPES = new HashSet<>(Arrays.asList(
            "anim", "animator", "drawable", "layout", "raw", "xml", "menu", "mipmap", "color"));

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        Path res = base.resolve("src/main/res");
        Set<String> mainAars = new TreeSet<>();
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // list returns sorted paths, so unpack order and -S order are the same on every run; a
        // class found in two AARs ends up as the copy from the last one unpacked.
        for (Path aar : list(target.resolve("aars/main"))) {
            mainAars.add(aar.getFileName().toString());
            String pkg = unpackAar(aar, target.resolve("classes"), target.resolve("aar-res"));
            // Null when the AAR has no res entries or no manifest package, so such an AAR adds
            // neither a -S directory nor an extra package.
            if (pkg != null) {
                resDirs.add(target.resolve("aar-res").resolve(aar.getFileName().toString()).resolve("res").toString());
                packages.add(pkg);
            }
        }
        for (Path aar : list(target.resolve("aars/test"))) {
            if (!mainAars.contains(aar.getFileName().toString())) {
                unpackAar(aar, target.resolve("test-classes"), null);
            }
        }

        Map<String, Map<String, String>> given = readR(base.resolve("src/main/java/com/prilavia/date/R.java"));
        Map<String, Set<String>> defined = defined(res);
        Path merged = target.resolve("merged-res");
        // Deleting first stops a file no longer in src/main/res from surviving in merged-res from
        // an earlier run.
        deleteTree(merged);
        copyTree(res, merged);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Set<String>> type : defined.entrySet()) {
            Map<String, String> ids = given.getOrDefault(type.getKey(), Collections.emptyMap());
            for (String name : type.getValue()) {
                // R field names have '_' where the resource name has '.', e.g. style Theme.Day is
                // field Theme_Day; names missing from the given R get no public entry, and aapt
                // picks their ids.
                if (!ids.containsKey(name.replace('.', '_'))) continue;
                // Ids are declared as items too, so public.xml itself defines each id it pins,
                // even one that appears only as @+id in a layout.
                if (type.getKey().equals("id")) pub.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                // Long.decode reads the hex text and also takes values above 0x7fffffff, which
                // Integer.decode rejects; e.g. 0x7f020003 decodes to 2130837507, and %08x writes
                // 0x7f020003 back.
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n",
                        type.getKey(), name, Long.decode(ids.get(name.replace('.', '_')))));
            }
        }
        Files.createDirectories(merged.resolve("values"));
        Files.write(merged.resolve("values/public.xml"), pub.append("</resources>\n").toString().getBytes("UTF-8"));

        Path gen = target.resolve("generated-sources/aapt");
        deleteTree(gen);
        Files.createDirectories(gen);
        // aapt takes the first match among -S directories, left to right, so merged-res, given
        // first, overrides same-named AAR resources; --auto-add-overlay lets the later directories
        // add new ones.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", merged.toString()));
        for (String dir : resDirs) { cmd.add("-S"); cmd.add(dir); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString());
        }
        cmd.addAll(Arrays.asList("-I", args[1], "-F", target.resolve("app.ap_").toString(), "-J", gen.toString()));
        // Makes aapt write an R class for each AAR package as well, holding the same ids as the
        // app's R.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);

        Map<String, Map<String, String>> made = readR(gen.resolve("com/prilavia/date/R.java"));
        List<String> moved = new ArrayList<>();
        for (Map.Entry<String, Set<String>> type : defined.entrySet()) {
            Map<String, String> ids = given.getOrDefault(type.getKey(), Collections.emptyMap());
            Map<String, String> now = made.getOrDefault(type.getKey(), Collections.emptyMap());
            for (String name : type.getValue()) {
                String key = name.replace('.', '_');
                String old = ids.get(key);
                // Ids are compared as numbers, so text that differs only in case or padding counts
                // as equal; a given id that the generated R lacks also counts as moved.
                if (old != null && (now.get(key) == null || Long.decode(old).longValue() != Long.decode(now.get(key)).longValue())) {
                    moved.add(type.getKey() + "/" + name + " " + old + " -> " + now.get(key));
                }
            }
        }
        if (!moved.isEmpty()) throw new IllegalStateException("given resource ids moved: " + moved);

        // Robolectric reads this file from the test classpath; the resource apk entry points at
        // the package aapt just wrote.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("app.ap_") + "\n"
                + "android_custom_package=" + PKG + "\n").getBytes("UTF-8"));
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing directory gives an empty list, so builds without AARs still run.
        if (!Files.isDirectory(dir)) return Collections.emptyList();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Unpacks an AAR's classes into classes, its res/ into resRoot/name/res; returns its package if it has res. */
    static String unpackAar(Path aar, Path classes, Path resRoot) throws IOException {
        String pkg = null;
        boolean hasRes = false;
        // Entries come in any order, so the package and hasRes are gathered over the whole archive
        // before the result is chosen.
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and every libs jar unpack into one directory; a later jar's file
                // replaces an earlier one at the same path.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unjar(zip.getInputStream(e), classes);
                } else if (resRoot != null && name.startsWith("res/")) {
                    Path out = resRoot.resolve(aar.getFileName().toString()).resolve(name);
                    Files.createDirectories(out.getParent());
                    Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                    hasRes = true;
                } else if (name.equals("AndroidManifest.xml")) {
                    String text = new String(readAll(zip.getInputStream(e)), "UTF-8");
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        return hasRes ? pkg : null;
    }

    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // Skipping META-INF keeps each jar's manifest and signature files from overwriting
            // each other in the shared directory.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Copying from the ZipInputStream reads only to the end of the current entry.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** type -> name -> id text, from an R.java. */
    static Map<String, Map<String, String>> readR(Path file) throws IOException {
        Map<String, Map<String, String>> r = new TreeMap<>();
        Map<String, String> current = null;
        Pattern type = Pattern.compile("static final class (\\w+)");
        // int[] fields, such as styleable arrays, don't match, because the pattern needs a space
        // right after int.
        Pattern field = Pattern.compile("static final int (\\w+)\\s*=\\s*(\\w+);");
        for (String line : Files.readAllLines(file)) {
            Matcher t = type.matcher(line);
            // A class line starts a new map for the field lines after it; a repeated class name
            // replaces the earlier map, and fields before any class are dropped.
            if (t.find()) { current = new TreeMap<>(); r.put(t.group(1), current); continue; }
            Matcher f = field.matcher(line);
            if (f.find() && current != null) current.put(f.group(1), f.group(2));
        }
        return r;
    }

    /** type -> names that res/ defines. */
    static Map<String, Set<String>> defined(Path res) throws IOException {
        Map<String, Set<String>> d = new TreeMap<>();
        // The array tags come before string and integer in the alternation; otherwise \b after
        // string would match at the hyphen of string-array and file it under string.
        Pattern item = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|integer|drawable|attr|bool|array|item)\\b([^>]*)>");
        Pattern attr = Pattern.compile("(name|type)=\"([^\"]+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        if (!Files.isDirectory(res)) return d;
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Only the part before the first hyphen counts, so values-zh and layout-land are
                // read as values and layout.
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String text = new String(Files.readAllBytes(f), "UTF-8");
                if (dir.equals("values")) {
                    Matcher m = item.matcher(text);
                    while (m.find()) {
                        String tag = m.group(1), name = null, type = null;
                        Matcher a = attr.matcher(m.group(2));
                        while (a.find()) { if (a.group(1).equals("name")) name = a.group(2); else type = a.group(2); }
                        if (name == null || name.startsWith("android:")) continue;
                        // An item with a name but no type, such as a style's item, is skipped; a
                        // typed item counts under its type.
                        if (tag.equals("item")) { if (type == null) continue; tag = type; }
                        // All array tags share R's array class.
                        if (tag.endsWith("array")) tag = "array";
                        d.computeIfAbsent(tag, k -> new TreeSet<>()).add(name);
                    }
                } else if (FILE_TYPES.contains(dir)) {
                    // Everything from the first dot is cut, so bg_card.9.png becomes bg_card.
                    String name = f.getFileName().toString().replaceFirst("\\..*$", "");
                    d.computeIfAbsent(dir, k -> new TreeSet<>()).add(name);
                }
                Matcher ids = newId.matcher(text);
                while (ids.find()) d.computeIfAbsent("id", k -> new TreeSet<>()).add(ids.group(1));
            }
        }
        return d;
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.collect(Collectors.toList())) {
                // Files.walk lists a directory before its contents, so each target directory
                // exists before files are copied into it.
                Path out = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(out);
                else Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // In reversed order a path inside a directory sorts before the directory itself, so
            // contents are deleted first.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
