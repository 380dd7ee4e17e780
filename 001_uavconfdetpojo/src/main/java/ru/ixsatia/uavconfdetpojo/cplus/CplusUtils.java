/*
 * Builds the folder layout and file names for C++ headers and sources generated from Java model
 * classes, and renders small pieces of C++ text. Directory helpers join paths under a root given
 * by the caller, so createMainDirectories and addSubdirs create the folders that getHeaderPath and
 * getSourcePath later point into. Name helpers turn CamelCase class names into hyphenated file
 * names and builder identifiers. getEqualsCheck and getStringValue produce C++ equality tests and
 * default-value initializers, and copyFile mirrors bundled resources, including whole folders,
 * into the output tree.
 */
package ru.ixsatia.uavconfdetpojo.cplus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The collections read below (mainDirectories, SOURCES, TEST_SOURCES, libraries, enumNames) and
 * libName come from StaticData.
 */
public class CplusUtils extends StaticData {
    /**
     * A header or source folder is made for a source group only when that group has headers or
     * sources respectively, so no empty folder appears for it; a folder is made for every test
     * group.
     */
    protected void createMainDirectories(String path){
        mainDirectories.forEach(d -> addDirectory(getDir(path, d)));
        SOURCES.forEach(source -> {
            if (!source.headers.isEmpty()) addDirectory(getHeadersDir(path) + "/" + source.alt);
            if (!source.sources.isEmpty())  addDirectory(getSourcesDir(path) + "/" + source.alt);
        });
        TEST_SOURCES.forEach(source -> addDirectory(getDir(path, "test/") + source.alt));
        libraries.forEach(lib -> addDirectory(getDir(path, lib.getOutDir())));
    }

    /**
     * Returns an empty file at path. Parent folders are made first, and when createNewFile reports
     * that the file already exists, the file is deleted and created again, so callers never write
     * after stale content.
     */
    protected File openNewFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.createNewFile()){
            file.delete();
            file.createNewFile();
        }
        return file;
    }
    protected String getHeadersDir(String path){
        return getDir(path, "uavconfdetpojo");
    }
    protected String getSourcesDir(String path){
        return getDir(path, "src");
    }
    protected String getEnumHeadersDir(String path){
        return getDir(path, "uavconfdetpojo/enums");
    }
    protected String getEnumSourcesDir(String path){
        return getDir(path, "src/enums");
    }

    /**
     * Inserts a slash only when neither side supplies one, so ("out", "src") and ("out/", "src")
     * both give "out/src".
     */
    protected String getDir(String path, String subDir){
        return path+ (!path.endsWith("/") && !subDir.startsWith("/") ? "/" : "") + subDir;
    }

    /**
     * Strips the library package prefix and the simple name, leaving the sub-package as a folder
     * path with a trailing slash. For example, ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg gives
     * "msg/", and a class directly in the library package gives "". The class must live under that
     * prefix for the substring bounds to hold.
     */
    protected String getSubDir(Class clazz){
        return clazz.getName().substring("ru.ixsatia.uavconfdetpojo.".length(),
                clazz.getName().length() - clazz.getSimpleName().length()).replace('.', '/');
    }

    protected void addDirectory(String path){
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    protected void addSubdirs(Class clazz, String path){
        addDirectory(getHeadersDir(path) + "/" + getSubDir(clazz));
        addDirectory(getSourcesDir(path) + "/" + getSubDir(clazz));
    }

    /**
     * Puts a hyphen before each capital letter except the first character and lowercases
     * everything, so "ScanResultMsg" becomes "scan-result-msg". Consecutive capitals each get a
     * hyphen, so "RSSI" becomes "r-s-s-i". Null or blank input is returned unchanged.
     */
    protected String toSnake(String str){
        if (str == null || str.isBlank()) return str;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            String c = str.substring(i, i+1);
            if (i != 0 && c.matches("[A-Z]+")) sb.append("-");
            sb.append(c.toLowerCase());
        }
        return sb.toString();
    }

    protected String getHeaderFileName(String header){
        return toSnake(header) +".h";
    }
    protected String getSourceFileName(String source){
        return toSnake(source) +".cpp";
    }
    protected String getEnumHeaderFileName(String enumeration){
        return toSnake(enumeration) +"-enum.h";
    }
    protected String getEnumSourceFileName(String enumeration){
        return toSnake(enumeration) +"-enum.cpp";
    }

    /**
     * getSubDir already ends with a slash or is empty, so the file name is appended directly,
     * giving for example out/uavconfdetpojo/msg/scan-result-msg.h.
     */
    protected String getHeaderPath(Class clazz, String mainDir){
        return getHeadersDir(mainDir) + "/" + getSubDir(clazz) + getHeaderFileName(clazz.getSimpleName());
    }
    protected String getSourcePath(Class clazz, String mainDir){
        return getSourcesDir(mainDir) + "/" + getSubDir(clazz) + getSourceFileName(clazz.getSimpleName());
    }
    /**
     * Enum files ignore the class's sub-package and all go into the shared enums folder with an
     * -enum suffix, so SigType gives .../uavconfdetpojo/enums/sig-type-enum.h.
     */
    protected String getEnumHeaderPath(Class clazz, String mainDir){
        return getEnumHeadersDir(mainDir) + "/" + getEnumHeaderFileName(clazz.getSimpleName());
    }
    protected String getEnumSourcePath(Class clazz, String mainDir){
        return getEnumSourcesDir(mainDir) + "/" + getEnumSourceFileName(clazz.getSimpleName());
    }

    /**
     * Builds a quoted include path from the package with "ru.ixsatia." removed. For example,
     * ScanResultMsg gives "uavconfdetpojo/msg/scan-result-msg.h"; running toSnake again on an
     * already hyphenated lowercase name leaves it unchanged.
     */
    protected String getInclude(Class clazz){
        String name = clazz.getSimpleName();
        String pack = clazz.getPackageName().replace("ru.ixsatia.", "").replace(".", "/");
        return '"' + pack + "/" + getHeaderFileName(toSnake(name)) + '"';
    }

    /**
     * Drops everything up to and including the first occurrence of s. The loop walks i past the
     * characters matched from indexOf, so ("xxFooBar", "Foo") gives "Bar".
     */
    protected String deleteFromStart(String str, String s){
        if (!str.contains(s) || str.isBlank()) return str;
        int i = str.indexOf(s);
        for (int j = 0; j < s.length() && i < str.length(); j++) {
            if (str.charAt(i++) != s.charAt(j)) break;
        }
        return str.substring(i);
    }

    /**
     * Cuts at the last occurrence of s and drops it together with everything after it, so
     * ("a.h.x", ".h") gives "a".
     */
    protected String deleteFromEnd(String str, String s){
        if (!str.contains(s) || str.isBlank()) return str;
        int i = str.lastIndexOf(s);
        return str.substring(0, i);
    }

    protected String getEnumName(String className){
        return className + "Enum";
    }

    protected String getBuilderName(String className){
        return className + "Builder";
    }

    /**
     * Lowercases the first letter and adds an m_ prefix, so "ScanResultMsg" gives
     * "m_scanResultMsg". An empty name makes charAt throw.
     */
    protected String getBuilderField(String className){
        return "m_" + className.toLowerCase().charAt(0) + className.substring(1);
    }

    /**
     * Capitalises the first letter after the prefix, so ("rssi", "get") gives "getRssi". The field
     * name must be non-empty.
     */
    protected String getFieldMethod(String fieldname, String prefix){
        return prefix + fieldname.toUpperCase().charAt(0) + fieldname.substring(1);
    }

    /**
     * Returns C++ statements that make the generated comparison return false when field f differs
     * between this and other. Types matching the primitives pattern, including their std::optional
     * forms and every known enum name, are compared directly with !=. Any type it cannot classify
     * is reported on stderr and yields "", so the comparison skips that field.
     */
    protected String getEqualsCheck(ClassFile.CppField f, ClassFile header){
        String tf = "this->"+ f.getName();
        String of = "other." + f.getName();
        String type = f.getType();
        StringBuilder sb = new StringBuilder();
        sb.append("(bool)|(int)|(std::string)|(float)|(double)|(long)|(.*(Enum))|(nlohmann::json)");
        enumNames.forEach(name -> sb.append("|(").append(name).append(")"));
        String primitives = sb.toString() + "|((std::optional<)("+sb.toString()+")(>))";
        if (type.matches(primitives)){
            return "if (" + tf + " != " + of + ") return false;\n";
        }
        // The XOR rejects the case where exactly one pointer is null; C++ evaluates == before ^,
        // so no extra parentheses are needed. The pointees are compared only when both pointers
        // are non-null.
        if (type.startsWith("std::shared_ptr")){
            return "if (" + tf + " == nullptr ^ " + of + " == nullptr) return false;\n"
                    + "if (" + tf + " != nullptr && " + of + " != nullptr && *" + tf + " != *" + of + ") return false;\n";
        }
        sb.delete(0, sb.length());
        // The size check comes first so the paired vector walk never runs past the end of other.
        // For maps it also makes a one-way key check enough: equal size plus every key of this
        // present in other means the key sets are equal.
        if (type.matches("((std::vector)|(std::map)).*")){
            sb.append("if (" + tf + ".size() != " + of + ".size()) return false;\n");
            if (type.startsWith("std::vector")){
                header.addInclude("<set>");
                if (type.matches("(std::vector<(" + primitives + ")>)")){
                    sb.append("if (" + tf + " != " + of + ") return false;\n");
                } else if (type.startsWith("std::vector<std::shared_ptr<")){
                    sb.append("for (auto p1{" + tf + ".cbegin()}, p2{" + of + ".cbegin()}; p1 != " + tf + ".cend(); ++p1, ++p2) {\n"
                            + "if (*p1->get() != *p2->get()) return false;\n}\n");
                } else {
                    System.err.println("Unrecogized type: " + type + " (CPlusUtils.getEqualsCheck)");
                    return "";
                }
            } else {
                // Walks this map, requires each key to exist in other, then compares the values
                // either directly or through their shared pointers.
                sb.append("for (auto p1{"+tf+".cbegin()}; p1 != "+tf+".cend(); ++p1) {\n");
                sb.append("if (" + of + ".count(p1->first) == 0) return false;\n");
                if (type.matches("(std::map<).*, (" + primitives +")>")){
                    sb.append("if (p1->second != " + of + ".at(p1->first)) return false;\n");
                } else if (type.matches("(std::map<).*, (std::shared_ptr<).*(>)")){
                    sb.append("if (*p1->second.get() != *" + of + ".at(p1->first).get()) return false;\n");
                } else {
                    System.err.println("Unrecogized type: " + type + " (CPlusUtils.getEqualsCheck)");
                    return "";
                }
                sb.append("}\n");
            }
            return sb.toString();
        }
        System.err.println("Unrecogized type: " + type + " (CPlusUtils.getEqualsCheck)");
        return "";
    }

    /**
     * Renders a Java default value as a C++ initializer expression, recursing into lists, maps and
     * library objects; source collects any include the expression needs.
     */
    protected String getStringValue(Object object, ClassFile source){
        Class<?> cl = object.getClass();
        if (cl == String.class)
            return '"' + object.toString() + '"';
        // Boxed numbers and booleans print through toString, so a Float 2.5 gives 2.5.
        if (cl.isPrimitive() || (cl.getPackageName().equals("java.lang")))
            return object.toString();
        // An enum constant such as SigType.FPV becomes SigTypeEnum::FPV. If reading the name
        // fails, the error is printed and the checks below are still tried.
        if (cl.isEnum()) {
            try {
                Method m = cl.getMethod("name");
                return getEnumName(cl.getSimpleName()) + "::" + m.invoke(object);
            } catch (Exception ex) {
                System.err.println("Exception getting enum name " + ex.getMessage());
            }
        }
        // Lists become brace-enclosed initializer lists with elements separated by a comma and
        // newline; maps below render each entry as a nested {key, value} pair.
        if (object instanceof List){
            StringBuilder sb = new StringBuilder();
            List list = ((List) object);
            list.forEach(i -> {
                if (!sb.isEmpty()) sb.append(",\n");
                sb.append(getStringValue(i, source));
            });
            return "{\n" + sb.toString() + "\n}";
        }
        if (object instanceof Map){
            StringBuilder sb = new StringBuilder();
            Map map = ((Map) object);
            map.forEach((k, v) -> {
                if (!sb.isEmpty()) sb.append(",\n");
                sb.append("{\n" + getStringValue(k, source) + ", " + getStringValue(v, source) + "\n}");
            });
            return "{" + sb.toString() + "}";
        }
        // Library objects become std::make_shared over a builder chain. For each non-static field
        // the getter is called (isX for boolean, getX otherwise), and a .field(value) call is
        // added only when the value is non-null. Values are rendered recursively.
        if (cl.getPackageName().contains(libName)){
            source.addInclude(getInclude(cl));
            StringBuilder sb = new StringBuilder();
            sb.append("std::make_shared<" + cl.getSimpleName() + ">(");
            sb.append(cl.getSimpleName() + "Builder()");
            for (Field f : cl.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    Object value = null;
                    Class<?> type = f.getType();
                    try {
                        Method method = cl.getDeclaredMethod(getFieldMethod(f.getName(),
                                (type == boolean.class) ? "is" : "get"));
                        if ( method != null) {
                            value = method.invoke(object);
                        }
                    } catch (Exception ex) {
                        System.err.println("Error invoking method on " + cl.getSimpleName() + " to get " + f.getName());
                    }
                    if (value != null) {
                        sb.append("\n." + f.getName() + "(");
                        sb.append(getStringValue(value, source));
                        sb.append(")");
                    }
                }
            }
            sb.append("\n.build())");
            return sb.toString();
        }
        System.err.println("Failed getting defaults field for " + cl.getName());
        return "";
    }

    /**
     * Copies a classpath resource, file or folder, to destination. Inside a jar, Path.of on a jar:
     * URI needs an open zip file system, so one is opened for the copy and closed by
     * try-with-resources; for other schemes the resource is null, which try-with-resources
     * accepts. A missing resource or a failure is only printed, not thrown.
     */
    protected void copyFile(String filePath, String destination){
        URL inUrl = getClass().getClassLoader().getResource(filePath);
        if (inUrl == null) {
            System.out.println("File not found: " + filePath);
            return;
        }
        try {
            URI uri = inUrl.toURI();
            try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null) {
                copyFile(Path.of(uri), destination);
            }
        } catch (IOException | URISyntaxException ex){
            System.out.println("Failed to copy file " + filePath + " to " + destination);
            ex.printStackTrace();
        }
    }

    /**
     * Copies in to destination recursively. For a folder, a non-folder at destination is deleted
     * and the folder is made; an existing folder is emptied first, so files absent from the source
     * do not remain.
     */
    protected void copyFile(Path in, String destination) throws IOException {
        if (Files.isDirectory(in)) {
            File out = new File(destination);
            if (!out.exists() || !out.isDirectory()) {
                if (out.exists()) out.delete();
                out.mkdirs();
            } else {
                Path outPath = out.toPath();
                try (Stream<Path> paths = Files.walk(outPath)) {
                    // Reverse path order puts children before their parents, so each folder is
                    // empty when it is deleted. The root itself is kept, and a path that cannot be
                    // deleted is skipped silently.
                    paths.sorted(Comparator.reverseOrder())
                            .filter(p -> !p.equals(outPath))
                            .forEach(path -> {
                                try {
                                    Files.delete(path);
                                } catch (IOException e) {}
                            });
                }
            }
            try (Stream<Path> files = Files.list(in)) {
                for (Path f : files.toList()) copyFile(f, out.toPath().resolve(f.getFileName().toString()).toString());
            }
        } else {
            // openNewFile ensures parent folders exist and leaves an empty target, which already
            // exists, so REPLACE_EXISTING is needed.
            File out = openNewFile(destination);
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

}
