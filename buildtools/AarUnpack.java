/*
 * Runs as a one-file build tool in one of two modes, picked by the first argument. In unpack mode,
 * main walks the AAR folder in sorted order and sends class entries, resources and apklib sources
 * through copy. It also collects one "package base" line for each library that has resources. The
 * aapt mode has to run after that, because it reads packages.txt back, adds one -S folder per line
 * and joins the distinct package names. copy skips files whose time already matches, so repeated
 * runs rewrite only changed entries.
 */
import java.io.*;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.zip.*;

/**
 * Build helper: Maven puts no AAR on a class path. For each AAR (or apklib) in a folder this
 * unpacks classes.jar and libs/*.jar (META-INF left out) into a classes folder, res/ into
 * res-out/NAME/res, an apklib's src/ into a source folder, and writes each package name (read from
 * the AndroidManifest.xml) to res-out/packages.txt, so that aapt can make their R classes.
 * Usage: java AarUnpack.java AAR_DIR CLASSES_DIR [RES_OUT_DIR SRC_OUT_DIR]
 * or: java AarUnpack.java aapt RES_OUT_DIR GEN_DIR MANIFEST RES_DIR FRAMEWORK_APK OUT_APK
 * which runs aapt on the app's res (and assets beside it) and then each library's, writing R for
 * every package.
 */
public class AarUnpack {
    public static void main(String[] args) throws Exception {
        if (args[0].equals("aapt")) {
            aapt(args);
            return;
        }
        Path aarDir = Paths.get(args[0]);
        Path classes = Paths.get(args[1]);
        Path resOut = args.length > 2 ? Paths.get(args[2]) : null;
        Path srcOut = args.length > 3 ? Paths.get(args[3]) : null;
        if (!Files.isDirectory(aarDir)) return;
        List<String> packages = new ArrayList<>();
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir)) {
            for (Path p : ds) files.add(p);
        }
        // Sorting fixes the order of the libraries, and with it the line order of packages.txt and
        // the order of the -S folders given to aapt.
        Collections.sort(files);
        for (Path aar : files) {
            String name = aar.getFileName().toString();
            if (!name.endsWith(".aar") && !name.endsWith(".apklib")) continue;
            // Drops the last extension, so "foo-1.0.aar" gives "foo-1.0". This names the library's
            // res-out folder and is the second word of its packages.txt line.
            String base = name.substring(0, name.lastIndexOf('.'));
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    String n = entry.getName();
                    if (entry.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // Nested jars are read as streams, and the entries of every library go
                        // into the one shared classes folder.
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                if (c.isDirectory() || c.getName().startsWith("META-INF/")) continue;
                                copy(jar, classes.resolve(c.getName()), c.getTime());
                            }
                        }
                    } else if (resOut != null && n.startsWith("res/")) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            // Resources keep their "res/" prefix under the library's folder. For
                            // example, res/values/strings.xml of foo.aar lands at
                            // RES_OUT/foo/res/values/strings.xml, the path that aapt mode later
                            // passes with -S.
                            copy(in, resOut.resolve(base).resolve(n), entry.getTime());
                        }
                    } else if (srcOut != null && n.startsWith("src/") && n.endsWith(".java")) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            // substring(4) drops "src/", so src/com/x/A.java becomes
                            // SRC_OUT/com/x/A.java.
                            copy(in, srcOut.resolve(n.substring(4)), entry.getTime());
                        }
                    } else if (n.equals("AndroidManifest.xml")) {
                        String xml = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                        java.util.regex.Matcher m = java.util.regex.Pattern
                                .compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
                        // The first package attribute found in the manifest is taken. A library
                        // with no file under res/ gets no line, so aapt makes no R for it.
                        if (m.find() && hasRes(zip)) packages.add(m.group(1) + " " + base);
                    }
                }
            }
        }
        if (resOut != null) {
            Files.createDirectories(resOut);
            // Written even when empty, which replaces the list from an earlier run.
            Files.write(resOut.resolve("packages.txt"), packages);
        }
    }

    /**
     * Argument positions are a[1] res-out, a[2] gen, a[3] manifest, a[4] app res, a[5] framework,
     * a[6] output.
     */
    static void aapt(String[] a) throws Exception {
        Path resOut = Paths.get(a[1]);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "-J", a[2],
                "-M", a[3], "-S", a[4], "-I", a[5], "-F", a[6], "--auto-add-overlay"));
        // Assets are looked for beside the res folder, so app/res gives app/assets.
        Path assets = Paths.get(a[4]).resolveSibling("assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        StringBuilder extra = new StringBuilder();
        Path list = resOut.resolve("packages.txt");
        if (Files.exists(list)) {
            for (String line : Files.readAllLines(list)) {
                String[] parts = line.split(" ");
                cmd.add("-S");
                cmd.add(resOut.resolve(parts[1]).resolve("res").toString());
                // Checking for "name:" adds each package once, even when two libraries share it.
                // For example, lines "a.b x" and "a.b y" append "a.b:" only once.
                if (extra.indexOf(parts[0] + ":") < 0) extra.append(parts[0]).append(':');
            }
        }
        if (extra.length() > 0) {
            cmd.add("--extra-packages");
            // Cuts the trailing colon, so "a.b:c.d:" becomes "a.b:c.d".
            cmd.add(extra.substring(0, extra.length() - 1));
        }
        Files.createDirectories(Paths.get(a[2]));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's output in the build's output, and a non-zero exit throws with the
        // whole command in the message.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);
    }

    static boolean hasRes(ZipFile zip) {
        for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            // Returns true at the first file entry under res/, scanning the archive again from the
            // start.
            if (!entry.isDirectory() && entry.getName().startsWith("res/")) return true;
        }
        return false;
    }

    static void copy(InputStream in, Path to, long time) throws IOException {
        // Entries with no time (0 or -1) are always copied.
        if (Files.exists(to) && time > 0 && Files.getLastModifiedTime(to).toMillis() == time) return;
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
        // Stamping the entry's time on the file is what lets the check above skip it on the next
        // run.
        if (time > 0) Files.setLastModifiedTime(to, FileTime.fromMillis(time));
    }
}
