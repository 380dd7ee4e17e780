/*
 * Drives the application entry point end to end and the C++ code generator directly. App.main with
 * no arguments writes sample JSON files, per-protocol listings, documentation and a zip under /tmp
 * named after the bundled version. With --cpp-gen it writes headers, sources and CMake files into
 * the given directory, and with --cpp-tests added it also writes gtest sources. Other tests call
 * CplusCodeGenerator.parse on small nested classes declared here, reach copyFile through an
 * anonymous subclass, and build CmakeSetByName reflectively to check its equality.
 */
package ru.ixsatia.uavconfdetpojo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.ixsatia.uavconfdetpojo.cplus.CplusCodeGenerator;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.msg.GetStateMsg;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.Proto;

class AppTest {

    @Test
    void noArgsWritesSamplesDocsAndZip() throws Exception {
        // The version resource is read with the default charset and becomes part of both the
        // output directory and the zip name, so the next assertion restricts it to word
        // characters, dots and hyphens before any path is built from it.
        String ver = new String(App.class.getResourceAsStream("/version.txt").readAllBytes());
        assertTrue(ver.matches("[\\w.-]+"), "version goes into a path: '" + ver + "'");
        File zip = new File("/tmp/uavconf-jsons-" + ver + ".zip");
        // The zip is removed first so that opening it later proves this run produced it; the
        // result of delete is ignored because the file may not exist yet.
        zip.delete();

        App.main(new String[0]);

        Path dir = Path.of("/tmp/uavconf-jsons-" + ver);
        String all = Files.readString(dir.resolve("all-jsons.txt"));
        assertTrue(all.contains("A8 [Alissum v8]") && all.contains("---TYPE MSG: CONFIG ---")
                && all.contains("---DEFAULT SETTINGS [proto: ASPRE]---"));
        // Each sample has a file named after its type, and parsing that file back must give the
        // same type, which ties the written JSON to Msg.parseMsg.
        for (Msg m : App.getMsgs()) {
            String json = Files.readString(dir.resolve(m.getType().name() + ".txt"));
            assertEquals(m.getType(), Msg.parseMsg(json).getType());
        }
        for (Proto p : Proto.values())
            assertTrue(Files.readString(dir.resolve("PROTO_" + p.name() + ".txt")).startsWith("PROTO: " + p.name()));
        assertTrue(Files.readString(dir.resolve("uavdoc.txt")).contains("SCAN_RESULT\nРезультат сканирования"));
        String csv = Files.readString(dir.resolve("uavdoc.csv"));
        assertTrue(csv.contains("CONFIG;"));
        // one block per documented type: also for a type with no sample, once for a type with two
        assertTrue(csv.contains("\nUSB_NODE_INIT;"));
        // Splitting on the block header gives two pieces when the header occurs once; a second
        // STATE block would give three.
        assertEquals(2, csv.split("\nSTATE;").length);
        try (ZipFile z = new ZipFile(zip)) {
            // Zip entries carry the absolute directory path without its leading slash, e.g.
            // tmp/uavconf-jsons-<version>/all-jsons.txt.
            assertNotNull(z.getEntry(dir.toString().substring(1) + "/all-jsons.txt"));
        }
    }

    @Test
    void cppGenWritesMessageClassesAndCmake(@TempDir Path dir) throws Exception {
        App.main(new String[] {"--cpp-gen", dir.toString()});

        assertTrue(Files.readString(dir.resolve("uavconfdetpojo/msg/config-msg.h")).contains("class ConfigMsg"));
        assertTrue(Files.exists(dir.resolve("src/msg/scan-result-msg.cpp")));
        assertTrue(Files.exists(dir.resolve("uavconfdetpojo/msg/usb-node-init-msg.h")));
        // The generated defaults source switches on the protocol enum and returns a braced list
        // per case, checked here for A8.
        assertTrue(Files.readString(dir.resolve("src/msg/defaults.cpp")).contains("case ProtoEnum::A8: return {"));
        assertTrue(Files.readString(dir.resolve("uavconfdetpojoConfig.cmake")).contains("src/msg/config-msg.cpp"));
        assertTrue(Files.exists(dir.resolve("CMakeLists.txt")));
        assertFalse(Files.exists(dir.resolve("test/CMakeLists.txt")));

        // shared pointers compare their pointees, vectors their elements in order
        assertTrue(Files.readString(dir.resolve("uavconfdetpojo/sector-scan-result.h")).contains("*this->fsr != *other.fsr"));
        assertTrue(Files.readString(dir.resolve("uavconfdetpojo/msg/diap-bounds-msg.h")).contains("if (this->bounds != other.bounds) return false;"));
        assertTrue(Files.readString(dir.resolve("uavconfdetpojo/msg/config-ew-msg.h"))
                .contains("for (auto p1{this->targets.cbegin()}, p2{other.targets.cbegin()}; p1 != this->targets.cend(); ++p1, ++p2)"));
        // a JSON name that is no constant gives the first one, as the string constructor does
        assertTrue(Files.readString(dir.resolve("src/sig-type.cpp"))
                .contains("obj = SigType{magic_enum::enum_cast<SigTypeEnum>(j.get<std::string>()).value_or(SigTypeEnum{0})};"));
    }

    @Test
    void cppGenWithTestsAddsGtests(@TempDir Path dir) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is swapped for a buffer so the generator's printed report can be asserted;
        // the finally block puts the real stream back even if generation throws.
        System.setOut(new PrintStream(log, true));
        try {
            App.main(new String[] {"--cpp-gen", "--cpp-tests", dir.toString()});
        } finally {
            System.setOut(out);
        }

        assertTrue(Files.exists(dir.resolve("uavconfdetpojo/msg/config-msg.h")));
        String tests = Files.readString(dir.resolve("test/json-parse-test.cpp"));
        assertTrue(tests.contains("TEST(JsonParseTests, ConfigMsgParseTest)"));
        assertTrue(Files.readString(dir.resolve("test/CMakeLists.txt")).contains("json-parse-test.cpp"));
        // the hand-written C++ sources are not in this tree: reported, generation goes on
        assertTrue(log.toString().contains("File not found: test/main.cpp"));
    }

    /**
     * Leaf, Span and Band form a dependency chain for the generator: Band's getters return a Span
     * and a List, and Span holds a Leaf and a list of string arrays.
     */
    public static class Leaf {
        int x;
    }

    public static class Span {
        int lo;
        int hi;
        List<String[]> rows = new ArrayList<>();
        Leaf leaf;

        /**
         * The annotation names only lo, yet the generated Span header still declares a constructor
         * with both parameters, as the later assertion expects.
         */
        @UavPlus("lo")
        public Span(int lo, int hi) {
            this.lo = lo;
            this.hi = hi;
        }

        public int getLo() {
            return lo;
        }
    }

    public enum Band {
        LOW;

        public Span getSpan() {
            return new Span(5, 7);
        }

        public List<Integer> getChannels() {
            return List.of(1, 2);
        }
    }

    @Test
    void cppGenParsesDependencyChainsConstructorsAndAttributes(@TempDir Path dir) throws Exception {
        // Only Band and GetStateMsg are passed in, so the Span and Leaf headers can only come from
        // following getter return and field types.
        new CplusCodeGenerator().parse(List.of(Band.class, GetStateMsg.class), dir.toString());

        // Band needs Span, Span needs Leaf
        assertTrue(Files.exists(dir.resolve("uavconfdetpojo/AppTest$leaf.h")));
        // Header names keep the outer class and dollar sign and lower-case the nested name, as in
        // AppTest$span.h.
        String span = Files.readString(dir.resolve("uavconfdetpojo/AppTest$span.h"));
        assertTrue(span.contains("Span(const int& lo, const int& hi);"));
        // A List of String arrays becomes a nested std::vector of std::string.
        assertTrue(span.contains("std::vector<std::vector<std::string>> rows;"));
        String band = Files.readString(dir.resolve("uavconfdetpojo/AppTest$band.h"));
        // no getter gives hi, so no constructor of Span takes the values
        assertTrue(band.contains("std::make_shared<Span>(),"));
        // getChannels returns List.of(1, 2), which the header emits as a std::vector<int>
        // initializer.
        assertTrue(band.contains("std::vector<int>{"));
    }

    @Test
    void cppCopyFileReadsResourcesInsideJars(@TempDir Path dir) {
        String out = dir.resolve("annotations").toString();
        // An instance initializer of an anonymous subclass calls copyFile during construction; the
        // gson annotations package it copies is read from the gson jar on the classpath.
        new CplusCodeGenerator() {{
            copyFile("com/google/gson/annotations", out);
        }};

        assertTrue(Files.exists(dir.resolve("annotations/SerializedName.class")));
    }

    @Test
    void cmakeSetsByNameHashByName() throws Exception {
        // CmakeSetByName is loaded by name and its constructor made accessible from here; two sets
        // with the same name but different file lists must be equal and hash alike, so the HashSet
        // keeps one.
        Constructor<?> c = Class.forName("ru.ixsatia.uavconfdetpojo.cplus.CmakeSetByName")
                .getDeclaredConstructor(String.class, List.class);
        c.setAccessible(true);
        Object a = c.newInstance("msg", List.of("a.h"));
        Object b = c.newInstance("msg", List.of("b.h"));

        assertEquals(a, b);
        assertEquals(1, new HashSet<>(List.of(a, b)).size());
    }
}
