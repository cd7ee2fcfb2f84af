// Android resource step for a Maven build without the Android Gradle plugin.
// Runs as a JDK single-file program:  java tools/AndroidResources.java --key=value ...
// (no compile step, no dependency beyond the JDK; invoked by exec-maven-plugin in generate-sources).
//
//  1. unzips every AAR given in --aars (runtime scope) into <work>/aar/<name>, and the classes of its
//     classes.jar and libs/*.jar into --classes (target/classes); --test-aars go into --test-classes.
//  2. copies each AAR's res/ to <work>/res/<name>, rewriting what Debian's aapt (aapt1, Android 10) cannot read:
//     <id name=".."/>, <macro> + @macro/.. references, duplicate <attr> in a <declare-styleable>,
//     format="" on android:* attrs in a styleable, <dimen> holding a fraction (30%).
//     Every @+id/.. of all res dirs is also declared in <work>/res-ids/values/ids.xml (aapt1 does not allow
//     a forward @id/.. reference to an @+id/.. further down the same file).
//  3. framework resources newer than Debian's framework-res.apk (API 29), e.g. android:lStar and
//     @android:color/system_*, are declared in <work>/android-stub.apk: a resource package named "android"
//     with id 0x01 (aapt -x) that pins each name to its id in android-all's android.R (--android-jar);
//     aapt gets it as a second -I after framework-res.apk. aapt then resolves names and ids through the
//     stub, but reads an attr's format only from the first package, so a value of a stub-only attr is typed
//     from its text (android:lStar="94" -> int 94, where aapt2 writes float 94.0; TypedArray.getFloat reads
//     both). aapt prints "Package not found for resource #01010647" and "entry count inconsistent" for this.
//  4. runs aapt package (app res first: the first -S wins) -> --apk (the .ap_) and R.txt, then writes
//     R.java (non-final fields, like AGP 8) for the manifest package (all symbols) and for every AAR
//     package whose R.txt is not empty (only the symbols of that R.txt, with the app's ids); the manifest
//     package is replaced by --app-r-packages when given, and the ids of the R.java files in --fixed-r
//     (kept in the source tree) are checked against the table.
//  5. writes Robolectric's com/android/tools/test_config.properties (--test-config).
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Turns the app's res folders and the AAR dependencies into a packaged resource table and R
 * sources with aapt1 alone, all driven from main in one fixed order. The command-line options live
 * in the shared static opt map, which req and paths read throughout. unpack yields one Aar record
 * per library, sorted by name. Each record's res, assets and R.txt feed scanValues, sanitize, the
 * id collection, frameworkStub, the aapt command and the per-package writeR calls. Every output
 * under --work is rebuilt or pruned on each run, except the unpacked AARs, which a stamp file lets
 * the tool reuse. Each step reads what the one before wrote: the sanitized res for the framework
 * scan, and aapt's R.txt for every R class.
 */
public class AndroidResources {
  /**
   * Filled once by main. A key given twice keeps its last value, and req treats an empty value as
   * missing.
   */
  static Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (String a : args) {  // --key=value (one argument each, so an empty value cannot shift the others)
      int eq = a.indexOf('=');
      if (!a.startsWith("--") || eq < 0) throw new IllegalArgumentException("expected --key=value: " + a);
      // The key is the text between -- and the first '=', so a value may itself hold '=': --x=a=b
      // gives key x and value a=b.
      opt.put(a.substring(2, eq), a.substring(eq + 1));
    }
    long t0 = System.currentTimeMillis();
    Path work = Paths.get(req("work"));
    Path classes = Paths.get(req("classes")), testClasses = Paths.get(req("test-classes"));
    Path manifest = Paths.get(req("manifest"));
    // Listed res folders that do not exist are dropped silently. The given order is kept because
    // it becomes the order of the app's -S flags.
    List<Path> appRes = paths(req("res")).stream().filter(Files::isDirectory).collect(Collectors.toList());
    String manifestPackage = manifestPackage(manifest);

    // 1. AARs
    List<Aar> aars = unpack(paths(opt.getOrDefault("aars", "")), work.resolve("aar"), classes);
    // Test AARs are unpacked only for their classes. The returned records are dropped, so their
    // res, assets and R.txt never reach aapt.
    unpack(paths(opt.getOrDefault("test-aars", "")), work.resolve("test-aar"), testClasses);

    // 2. sanitized library res + ids
    Path resOut = work.resolve("res");
    // Clearing the output first keeps the res of an AAR that is no longer listed from lingering
    // and reaching aapt.
    deleteTree(resOut);
    Map<String, String> macros = new HashMap<>();
    Map<String, String> attrFormats = new HashMap<>();
    // All AARs are scanned before any is sanitized, so a macro defined in one library can be
    // expanded in another. Because the list is sorted by name, the first library that gives an
    // attr a format wins.
    for (Aar a : aars) if (a.res != null) scanValues(a.res, macros, attrFormats);
    List<Path> libRes = new ArrayList<>();
    // Each library's res is copied to <work>/res/<AAR name>. libRes keeps the sorted order, which
    // becomes the order of the library -S flags.
    for (Aar a : aars) if (a.res != null) { Path o = resOut.resolve(a.name); sanitize(a.res, o, macros); libRes.add(o); }
    List<Path> allRes = new ArrayList<>(appRes); allRes.addAll(libRes);
    Set<String> ids = new TreeSet<>();
    // Ids are gathered from the app's own res and from the sanitized copies. The TreeSet merges
    // duplicates and sorts them, so an @+id/title used in several layouts becomes one id item.
    for (Path r : allRes) for (Path f : xmlFiles(r)) {
      Matcher m = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)").matcher(read(f));
      while (m.find()) ids.add(m.group(1));
    }
    Path idsRes = work.resolve("res-ids");
    write(idsRes.resolve("values/ids.xml"), "<resources>\n" + ids.stream()
        .map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");

    // 3. stub for framework names missing from framework-res.apk
    String aapt = opt.getOrDefault("aapt", "aapt");
    String framework = req("framework-res");
    // The sanitized copies are searched rather than the raw AAR res, so android: names reached
    // only through an expanded macro are found too.
    List<Path> scanned = new ArrayList<>(); scanned.add(manifest);
    for (Path r : allRes) scanned.addAll(xmlFiles(r));
    // Null when framework-res already has every referenced name; then no second -I is passed.
    Path stub = frameworkStub(scanned, framework, aapt, work, attrFormats);

    // 4. aapt package
    Path apk = Paths.get(req("apk"));
    Path rDir = work.resolve("aapt-r");
    // Cleared first so the R.txt read below always comes from this run.
    deleteTree(rDir); Files.createDirectories(rDir);
    Files.createDirectories(apk.getParent());
    // --auto-add-overlay lets a later -S folder add resources that the earlier ones lack instead
    // of having them rejected.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay", "--non-constant-id",
        "-M", manifest.toString(), "-I", framework));
    if (stub != null) cmd.addAll(List.of("-I", stub.toString()));
    for (Path r : appRes) cmd.addAll(List.of("-S", r.toString()));
    for (Path r : libRes) cmd.addAll(List.of("-S", r.toString()));
    // The ids folder is the last -S, so it only fills in id names that no earlier folder declares.
    cmd.addAll(List.of("-S", idsRes.toString()));
    List<Path> assets = new ArrayList<>(paths(opt.getOrDefault("assets", "")));
    for (Aar a : aars) assets.add(a.dir.resolve("assets"));
    // Assets come from --assets first, then from each AAR's assets folder; folders that do not
    // exist are skipped.
    for (Path as : assets) if (Files.isDirectory(as)) cmd.addAll(List.of("-A", as.toString()));
    // With -m, -J makes aapt write its own R.java under package folders in aapt-r, which this tool
    // does not use further. --output-text-symbols writes the R.txt read below.
    cmd.addAll(List.of("-m", "-J", rDir.toString(), "--output-text-symbols", rDir.toString(), "-F", apk.toString()));
    // Boolean.parseBoolean accepts only the text true, in any case, so any other value or a
    // missing option prints nothing.
    if (Boolean.parseBoolean(opt.get("print-aapt"))) System.out.println(String.join(" ", cmd));
    // A failing aapt prints its output to stderr and stops the build through run's exception.
    run(cmd, null);

    // R classes: manifest package (all symbols) + each AAR package (its own R.txt symbols), values from R.txt
    Path gen = Paths.get(req("gen"));
    // Clearing gen removes R.java files of packages that are no longer produced.
    deleteTree(gen);
    // This is the app's full table. Every R written below takes its values from it, library R
    // classes included, so library code and app code agree on ids.
    List<String[]> symbols = readRTxt(rDir.resolve("R.txt"));
    // the app's own packages get the full R (--app-r-packages); a package whose R.java is in the tree
    // (--fixed-r) gets none, and each of its ids must be the one aapt gave (pinned in public.xml)
    for (String pkg : opt.getOrDefault("app-r-packages", manifestPackage).split(","))
      if (!pkg.isBlank()) writeR(gen, pkg.trim(), symbols, null);
    // Runs after the app's R classes are written. Any mismatch stops the build, listing ready
    // public lines to pin.
    checkFixedR(paths(opt.getOrDefault("fixed-r", "")), symbols);
    Map<String, Set<String>> perPackage = new TreeMap<>();
    for (Aar a : aars) {
      // An AAR with no package, with the manifest's own package, or without a non-empty R.txt gets
      // no separate R class.
      if (a.pkg == null || a.pkg.equals(manifestPackage) || a.rTxt == null) continue;
      // Keys are type/name, such as string/app_name. Two AARs that share a package merge into one
      // set and so into one R class.
      for (String[] s : readRTxt(a.rTxt)) perPackage.computeIfAbsent(a.pkg, k -> new HashSet<>()).add(s[1] + "/" + s[2]);
    }
    // The TreeMap writes the classes in package order. Each class holds only its library's names,
    // but with the values from the app's table.
    for (Map.Entry<String, Set<String>> e : perPackage.entrySet()) writeR(gen, e.getKey(), symbols, e.getValue());

    // 5. Robolectric build-system properties
    if (opt.containsKey("test-config")) {
      // The paths are written absolute, so the properties do not depend on the working directory
      // of whoever reads them.
      write(Paths.get(opt.get("test-config")),
          "android_merged_manifest=" + manifest.toAbsolutePath() + "\n" +
          "android_resource_apk=" + apk.toAbsolutePath() + "\n" +
          "android_custom_package=" + manifestPackage + "\n");
    }
    System.out.printf("[android-resources] %d AARs, %d library res dirs, %d R classes, stub=%s, %d ms%n",
        aars.size(), libRes.size(), perPackage.size() + 1, stub != null, System.currentTimeMillis() - t0);
  }

  // ---------------------------------------------------------------- AARs
  static class Aar { String name, pkg; Path dir, res, rTxt; }

  static List<Aar> unpack(List<Path> files, Path outRoot, Path classesDir) throws Exception {
    List<Aar> out = new ArrayList<>();
    Set<String> keep = new HashSet<>();
    for (Path f : files) {
      if (!f.toString().endsWith(".aar")) continue;
      // <repo>/group/path/artifact/version/artifact-version.aar -> group.path.artifact-version
      Path v = f.getParent(), art = v.getParent();
      String name = f.getFileName().toString().replaceFirst("\\.aar$", "");
      // Only the last folder of the group path is prefixed:
      // .../androidx/appcompat/appcompat/V/appcompat-V.aar becomes appcompat.appcompat-V. With no
      // folder above the artifact folder, the bare file name is used.
      if (art != null && art.getParent() != null) name = art.getParent().getFileName() + "." + name;
      Aar a = new Aar(); a.name = name; a.dir = outRoot.resolve(name); keep.add(name);
      Path stamp = a.dir.resolve(".stamp");
      // The stamp holds the absolute path, the size and the modification time in ms. Any change,
      // or a missing stamp, deletes the directory and re-extracts the whole AAR.
      String want = f.toAbsolutePath() + " " + Files.size(f) + " " + Files.getLastModifiedTime(f).toMillis();
      // write stores the text with no trailing newline, so an unchanged AAR compares equal here.
      if (!Files.exists(stamp) || !read(stamp).equals(want)) {
        deleteTree(a.dir);
        unzip(f, a.dir, null);
        write(stamp, want);
      }
      // classes: re-extract when the first class of the jar is missing (e.g. after mvn clean)
      List<Path> jars = new ArrayList<>();
      if (Files.exists(a.dir.resolve("classes.jar"))) jars.add(a.dir.resolve("classes.jar"));
      Path libs = a.dir.resolve("libs");
      // The order is classes.jar first, then libs jars in sorted order. unzip replaces existing
      // files, so a class found in several extracted jars keeps the last one's copy.
      if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
      for (Path jar : jars) {
        String first = firstClass(jar);
        // The jar's first class entry serves as a marker: if it is present in classesDir, the jar
        // counts as extracted, and a jar with no classes is never extracted. The filter keeps the
        // jar's manifest and module-info.class out of classesDir.
        if (first != null && !Files.exists(classesDir.resolve(first))) unzip(jar, classesDir, n -> !n.startsWith("META-INF/MANIFEST") && !n.endsWith("module-info.class"));
      }
      if (Files.isDirectory(a.dir.resolve("res"))) a.res = a.dir.resolve("res");
      // An empty R.txt counts as none, so that AAR gets no R class.
      if (Files.exists(a.dir.resolve("R.txt")) && Files.size(a.dir.resolve("R.txt")) > 0) a.rTxt = a.dir.resolve("R.txt");
      if (Files.exists(a.dir.resolve("AndroidManifest.xml"))) a.pkg = manifestPackage(a.dir.resolve("AndroidManifest.xml"));
      out.add(a);
    }
    // keep holds the names produced this run. Any other directory under outRoot belongs to an AAR
    // no longer listed and is removed.
    if (Files.isDirectory(outRoot)) try (Stream<Path> s = Files.list(outRoot)) {
      for (Path p : s.collect(Collectors.toList())) if (!keep.contains(p.getFileName().toString())) deleteTree(p);
    }
    // Sorting by name makes the result independent of the order of --aars.
    out.sort(Comparator.comparing(a -> a.name));
    return out;
  }

  static String firstClass(Path jar) throws IOException {
    try (ZipFile z = new ZipFile(jar.toFile())) {
      // Returns the first class entry in the zip's entry order, ignoring module-info.class, or
      // null when the jar has none.
      return z.stream().map(ZipEntry::getName).filter(n -> n.endsWith(".class") && !n.endsWith("module-info.class")).findFirst().orElse(null);
    }
  }

  static void unzip(Path zip, Path dest, java.util.function.Predicate<String> filter) throws IOException {
    try (ZipFile z = new ZipFile(zip.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        if (e.isDirectory() || (filter != null && !filter.test(e.getName()))) continue;
        Path t = dest.resolve(e.getName()).normalize();
        // An entry whose normalized path leaves dest, such as ../x, is skipped rather than
        // written.
        if (!t.startsWith(dest)) continue;
        Files.createDirectories(t.getParent());
        // Existing files are overwritten, so the last archive to write a path wins.
        try (InputStream in = z.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
      }
    }
  }

  // ---------------------------------------------------------------- res sanitizing
  static void scanValues(Path res, Map<String, String> macros, Map<String, String> attrFormats) throws Exception {
    // Reads only XML that sits directly inside values* folders. Top-level macros are kept by name,
    // a later file replacing an earlier one. Attr formats keep the first one seen, with a file's
    // top-level attrs taken before its styleable attrs: an attr named lStar with format float
    // stores lStar -> float. Names are stored as written, so an android:-prefixed attr keeps its
    // prefix and never matches frameworkStub's bare-name lookup.
    for (Path f : xmlFiles(res)) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      Element root = parse(f).getDocumentElement();
      for (Element e : children(root)) {
        // The macro value is its trimmed text.
        if (e.getTagName().equals("macro")) macros.put(e.getAttribute("name"), e.getTextContent().trim());
        if (e.getTagName().equals("attr") && !e.getAttribute("format").isEmpty()) attrFormats.putIfAbsent(e.getAttribute("name"), e.getAttribute("format"));
      }
      for (Element s : children(root)) if (s.getTagName().equals("declare-styleable"))
        for (Element e : children(s)) if (e.getTagName().equals("attr") && !e.getAttribute("format").isEmpty())
          attrFormats.putIfAbsent(e.getAttribute("name"), e.getAttribute("format"));
    }
  }

  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  static String expandMacros(String s, Map<String, String> macros) {
    // Up to 10 passes, so a macro whose value names another macro is expanded too. With a =
    // @macro/b and b = @string/x, @macro/a becomes @macro/b, then @string/x. References still left
    // after 10 passes stay as they are.
    for (int depth = 0; depth < 10 && s.contains("@macro/"); depth++) {
      Matcher m = MACRO_REF.matcher(s);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String v = macros.get(m.group(1));
        // An unknown macro name stops the build.
        if (v == null) throw new IllegalStateException("undefined macro " + m.group());
        // quoteReplacement keeps $ and \ in a macro value literal.
        m.appendReplacement(sb, Matcher.quoteReplacement(v));
      }
      m.appendTail(sb);
      s = sb.toString();
    }
    return s;
  }

  /**
   * Mirrors res into out. Non-XML files are copied byte for byte. XML in values* folders first
   * goes through sanitizeValues, and then every XML file, layouts and drawables included, has its
   * macro references expanded.
   */
  static void sanitize(Path res, Path out, Map<String, String> macros) throws Exception {
    try (Stream<Path> s = Files.walk(res)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path t = out.resolve(res.relativize(f).toString());
        Files.createDirectories(t.getParent());
        boolean xml = f.toString().endsWith(".xml");
        if (!xml) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
        String text = read(f);
        if (f.getParent().getFileName().toString().startsWith("values")) text = sanitizeValues(f, text);
        write(t, expandMacros(text, macros));
      }
    }
  }

  /**
   * The whole text must be a number followed by % or %p, with an optional sign and surrounding
   * blanks: 30% and -12.5%p match, 30dp does not.
   */
  static final Pattern FRACTION = Pattern.compile("\\s*-?[0-9.]+%p?\\s*");

  static String sanitizeValues(Path f, String text) throws Exception {
    // Without any of these four markers the text is returned untouched, which skips the DOM parse
    // and the re-serialization.
    if (!text.contains("<id ") && !text.contains("<macro") && !text.contains("declare-styleable") && !text.contains("%</dimen>")) return text;
    Document d = parse(f);
    Element root = d.getDocumentElement();
    // children returns a new list, so replacing or removing elements inside the loop does not
    // disturb the iteration.
    for (Element e : children(root)) {
      switch (e.getTagName()) {
        case "id": {            // <id name="x"/>  ->  <item name="x" type="id"/>
          Element item = d.createElement("item");
          item.setAttribute("name", e.getAttribute("name"));
          item.setAttribute("type", "id");
          root.replaceChild(item, e);
          break;
        }
        case "macro":           // expanded where referenced
          root.removeChild(e);
          break;
        case "dimen":           // <dimen>30%</dimen> -> <item type="dimen" format="fraction">
          // Dimens that are not fractions stay as they are.
          if (FRACTION.matcher(e.getTextContent()).matches()) {
            Element item = d.createElement("item");
            item.setAttribute("name", e.getAttribute("name"));
            item.setAttribute("type", "dimen");
            item.setAttribute("format", "fraction");
            item.setTextContent(e.getTextContent().trim());
            root.replaceChild(item, e);
          }
          break;
        case "declare-styleable": {
          // seen is per styleable: the first attr of a name stays and later ones are removed. The
          // format is removed only from android: attrs that survive.
          Set<String> seen = new HashSet<>();
          for (Element a : children(e)) {
            if (!a.getTagName().equals("attr")) continue;
            String n = a.getAttribute("name");
            if (!seen.add(n)) { e.removeChild(a); continue; }          // duplicate attr in one styleable
            if (n.startsWith("android:")) a.removeAttribute("format"); // cannot redefine a framework attr
          }
          break;
        }
        default:
      }
    }
    // The changed document is serialized back to UTF-8 text, in which sanitize then expands the
    // macros.
    Transformer tf = TransformerFactory.newInstance().newTransformer();
    tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    StringWriter w = new StringWriter();
    tf.transform(new DOMSource(d), new StreamResult(w));
    return w.toString();
  }

  // ---------------------------------------------------------------- framework stub
  static final Pattern FW_REF = Pattern.compile("@\\*?android:([a-z]+)/([A-Za-z0-9_.]+)|\\?android:(?:attr/)?([A-Za-z0-9_]+)"
      + "|\\sandroid:([A-Za-z0-9_]+)\\s*=|name=\"android:([A-Za-z0-9_]+)\"");

  /**
   * Returns null when every referenced framework name is in framework-res; otherwise it builds and
   * returns the stub apk. Each missing name must be a public field of android.R in --android-jar,
   * and that field's value becomes the pinned id.
   */
  static Path frameworkStub(List<Path> files, String framework, String aapt, Path work, Map<String, String> attrFormats) throws Exception {
    Set<String> used = new TreeSet<>();
    for (Path f : files) {
      Matcher m = FW_REF.matcher(read(f));
      while (m.find()) {
        // A match fills either groups 1 and 2 or one of groups 3 to 5, and the last three all
        // count as attrs. For example, @android:style/Theme.Material gives style/Theme.Material,
        // and android:lStar="94" gives attr/lStar.
        if (m.group(1) != null) used.add(m.group(1) + "/" + m.group(2));
        else for (int g = 3; g <= 5; g++) if (m.group(g) != null) used.add("attr/" + m.group(g));
      }
    }
    Set<String> have = new HashSet<>();
    // Framework names are read from aapt's resource dump, whose lines have the form spec resource
    // 0x… android:type/name:. Whatever is referenced but not listed there goes into the stub.
    Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+):")
        .matcher(run(List.of(aapt, "dump", "resources", framework), null));
    while (m.find()) have.add(m.group(1));
    used.removeAll(have);
    Path stubDir = work.resolve("android-stub"), apk = work.resolve("android-stub.apk");
    // Deleted before the empty check, so no stub from an earlier run is left behind.
    deleteTree(stubDir); Files.deleteIfExists(apk);
    if (used.isEmpty()) return null;
    // The null parent limits class lookup to the given jar and the JDK's bootstrap classes, so
    // android.R comes from the jar.
    URLClassLoader android = new URLClassLoader(new URL[] {Paths.get(req("android-jar")).toUri().toURL()}, null);
    StringBuilder values = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
    for (String u : used) {
      String type = u.substring(0, u.indexOf('/')), name = u.substring(u.indexOf('/') + 1);
      int id;
      try {
        // The type names the nested class of android.R, and dots in a name become underscores as
        // in R fields: style/Theme.Material reads android.R$style.Theme_Material. Passing false
        // loads the class without running its initializer.
        id = Class.forName("android.R$" + type, false, android).getField(name.replace('.', '_')).getInt(null);
      } catch (ReflectiveOperationException e) {
        // A name found in neither place, such as a misspelt one, stops the build.
        throw new IllegalStateException("@android:" + u + " is neither in " + framework + " nor public in " + req("android-jar"));
      }
      switch (type) {
        case "attr": {
          String fmt = attrFormats.get(name);  // same-named library attr (e.g. core's lStar) tells the format
          values.append("  <attr name=\"").append(name).append('"').append(fmt == null ? "" : " format=\"" + fmt + "\"").append("/>\n");
          break;
        }
        case "color": values.append("  <color name=\"").append(name).append("\">#ff000000</color>\n"); break;
        case "dimen": values.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
        case "string": values.append("  <string name=\"").append(name).append("\">stub</string>\n"); break;
        case "integer": values.append("  <integer name=\"").append(name).append("\">0</integer>\n"); break;
        case "bool": values.append("  <bool name=\"").append(name).append("\">false</bool>\n"); break;
        // Other types, style among them, are declared as an item whose value is @null.
        default: values.append("  <item type=\"").append(type).append("\" name=\"").append(name).append("\">@null</item>\n");
      }
      // The id is written as 0x and eight hex digits, so aapt gives the stub entry exactly
      // android.R's id.
      pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
    }
    write(stubDir.resolve("res/values/values.xml"), values.append("</resources>\n").toString());
    write(stubDir.resolve("res/values/public.xml"), pub.append("</resources>\n").toString());
    write(stubDir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
    // The stub is built from its own res only, without any -I.
    run(List.of(aapt, "package", "-f", "-x", "-M", stubDir.resolve("AndroidManifest.xml").toString(),
        "-S", stubDir.resolve("res").toString(), "-F", apk.toString()), null);
    System.out.println("[android-resources] " + used.size() + " framework names newer than " + framework
        + " pinned to their android.R ids in " + apk.getFileName() + ": " + used.stream().limit(5).collect(Collectors.joining(", ")) + (used.size() > 5 ? ", ..." : ""));
    return apk;
  }

  // ---------------------------------------------------------------- R classes
  static List<String[]> readRTxt(Path p) throws IOException {
    // Each line splits into at most four fields, so an int[] value such as { 0x7f010000,
    // 0x7f010001 } keeps its inner spaces in the fourth field. Shorter lines, blank ones included,
    // are dropped.
    List<String[]> out = new ArrayList<>();
    for (String line : Files.readAllLines(p)) {
      String[] s = line.trim().split(" ", 4);  // int|int[]  type  name  value
      if (s.length == 4) out.add(s);
    }
    return out;
  }

  static void checkFixedR(List<Path> files, List<String[]> symbols) throws IOException {
    Map<String, String> table = new HashMap<>();
    // Only int symbols enter the table, so int[] styleable arrays are never checked.
    for (String[] s : symbols) if (s[0].equals("int")) table.put(s[1] + "/" + s[2], s[3]);
    List<String> wrong = new ArrayList<>();
    // The field pattern needs whitespace right after int, so int[] fields never match. A value may
    // be hex or decimal.
    Pattern type = Pattern.compile("class\\s+(\\w+)\\s*\\{"), field = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    for (Path f : files) {
      String t = null;
      for (String line : Files.readAllLines(f)) {
        Matcher m = type.matcher(line);
        // The latest class line other than R sets the resource type for the fields below it.
        if (m.find() && !m.group(1).equals("R")) t = m.group(1);
        Matcher v = field.matcher(line);
        if (t == null || !v.find()) continue;
        String have = table.get(t + "/" + v.group(1));
        long want = v.group(2).startsWith("0x") ? Long.parseLong(v.group(2).substring(2), 16) : Long.parseLong(v.group(2));
        // A field whose type/name is not in the table is ignored. For example, class string
        // holding app_name = 0x7f0e0001 while R.txt says 0x7f0e0002 adds a public line with id
        // 0x7f0e0001 and the note that aapt gave 0x7f0e0002.
        if (have != null && Long.decode(have) != want)
          wrong.add(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>  <!-- %s; aapt gave %s -->", t, v.group(1), want, f.getParent().getFileName(), have));
      }
    }
    // All mismatches from all files are reported together in one exception.
    if (!wrong.isEmpty()) throw new IllegalStateException("pin these in src/main/res/values/public.xml:\n  " + String.join("\n  ", wrong));
  }

  /**
   * A null only writes every symbol; otherwise only the type/name keys listed in only are written.
   * Values always come from symbols, the app's R.txt. Types come out sorted, as TreeMap keys,
   * while fields keep R.txt order, and none of them are final.
   */
  static void writeR(Path gen, String pkg, List<String[]> symbols, Set<String> only) throws IOException {
    Map<String, StringBuilder> types = new TreeMap<>();
    Set<String> found = new HashSet<>();
    for (String[] s : symbols) {
      if (only != null) {
        String key = s[1] + "/" + s[2];
        // a styleable index (Foo_bar) belongs to the library that declares styleable Foo
        if (!only.contains(key) && !(s[1].equals("styleable") && s[0].equals("int") && only.contains("styleable/" + s[2]))) continue;
      }
      found.add(s[1] + "/" + s[2]);
      // An int[] value keeps R.txt's { ... } text, which is a valid Java array initializer.
      String decl = s[0].equals("int[]") ? "public static int[] " + s[2] + " = " + s[3] + ";"
                                         : "public static int " + s[2] + " = " + s[3] + ";";
      types.computeIfAbsent(s[1], k -> new StringBuilder()).append("    ").append(decl).append('\n');
    }
    // Names in a library's R.txt that the app's table lacks are reported, with up to three
    // examples, and left out.
    if (only != null && !found.containsAll(only)) {
      Set<String> missing = new TreeSet<>(only); missing.removeAll(found);
      System.out.println("[android-resources] note: " + missing.size() + " symbols of " + pkg + "'s R.txt are not in the"
          + " resource table (left out of its R): " + missing.stream().limit(3).collect(Collectors.joining(", ")) + ", ...");
    }
    StringBuilder java = new StringBuilder("/* Generated by tools/AndroidResources.java from aapt's R.txt. */\npackage " + pkg + ";\n\npublic final class R {\n");
    for (Map.Entry<String, StringBuilder> t : types.entrySet())
      java.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
    // The file goes under the package's folders: package com.example.lib is written to
    // gen/com/example/lib/R.java.
    write(gen.resolve(pkg.replace('.', '/') + "/R.java"), java.append("}\n").toString());
  }

  // ---------------------------------------------------------------- helpers
  static String req(String k) {
    String v = opt.get(k);
    // An empty value counts as missing, so --gen= fails as well.
    if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing --" + k);
    return v;
  }

  static List<Path> paths(String s) {
    // Splits on the platform's path separator (: on Unix, ; on Windows). Parts are trimmed and
    // empty ones dropped, so an empty string gives an empty list.
    return Arrays.stream(s.split(File.pathSeparator)).map(String::trim).filter(x -> !x.isEmpty()).map(Paths::get).collect(Collectors.toList());
  }

  static String manifestPackage(Path manifest) throws Exception {
    // Reads the package attribute of the manifest's root element.
    return parse(manifest).getDocumentElement().getAttribute("package");
  }

  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // With namespaces off, names such as android:name stay plain attribute names and tags keep
    // their prefixes, which the getAttribute and getTagName calls rely on.
    dbf.setNamespaceAware(false);
    return dbf.newDocumentBuilder().parse(f.toFile());
  }

  static List<Element> children(Element e) {
    List<Element> out = new ArrayList<>();
    // Only element children are taken, copied into a new list that callers may change the DOM
    // around.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
    return out;
  }

  static List<Path> xmlFiles(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.walk(dir)) {
      // The walk is recursive and sorted, so every scan runs in a fixed order; a missing folder
      // gives an empty list.
      return s.filter(p -> p.toString().endsWith(".xml") && Files.isRegularFile(p)).sorted().collect(Collectors.toList());
    }
  }

  static String read(Path p) throws IOException { return new String(Files.readAllBytes(p), StandardCharsets.UTF_8); }

  static void write(Path p, String s) throws IOException {
    // toAbsolutePath gives even a bare file name a parent folder to create.
    Files.createDirectories(p.toAbsolutePath().getParent());
    Files.write(p, s.getBytes(StandardCharsets.UTF_8));
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order deletes each entry before the folder holding it; a missing path is a no-op.
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }

  static String run(List<String> cmd, Path dir) throws Exception {
    // stderr is merged into stdout and read fully before waitFor. The output is returned, which
    // frameworkStub needs for the resource dump, or printed before the exception on a non-zero
    // exit.
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    if (dir != null) pb.directory(dir.toFile());
    Process p = pb.start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) {
      System.err.println(out);
      throw new IllegalStateException("failed (" + p.exitValue() + "): " + String.join(" ", cmd));
    }
    return out;
  }
}
