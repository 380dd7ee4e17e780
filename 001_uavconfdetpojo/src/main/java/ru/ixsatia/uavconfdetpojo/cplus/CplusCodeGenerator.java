/*
 * Generates a C++20 library from Java classes by reflection. For each class it writes a header and
 * a source with fields, constructors, getters, setters, a builder, equality operators and nlohmann
 * JSON glue; enums become wrapper classes over a separate raw enum header and use magic_enum.
 * Classes met while parsing are collected in dependencies, and parse keeps generating them until
 * none are left unparsed. It then writes Defaults, copies static sources and libraries, and writes
 * CMakeLists.txt and uavconfdetpojoConfig.cmake from the parsed and generatedFiles state.
 * generateTests lists only the test files recorded by earlier generateJsonParseTests calls, so
 * that method must run first.
 */
package ru.ixsatia.uavconfdetpojo.cplus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.ixsatia.uavconfdetpojo.msg.Defaults;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.Proto;

public class CplusCodeGenerator extends EnumMethods {
    
    /**
     * Subdirectory names already created through addSubdirs, so each is created once; both CMake
     * writers also turn every entry into a uavconfdetpojo/ and a src/ include directory.
     */
    List<String> directories = new ArrayList<>();
    /**
     * Classes that parsed classes refer to, collected by parseType, the enum helpers and
     * parseAnnotation; refreshDependencies replaces it with the unparsed, de-duplicated subset.
     */
    List<Class> dependencies = new ArrayList<>();
    /**
     * Classes whose header and source have been written, in generation order; used to skip repeats
     * and to build every CMake file list.
     */
    List<Class> parsed = new ArrayList<>();
    /**
     * Output-relative paths of files generated outside parseClass, such as Defaults; the CMake
     * writers file each one as a source if it ends in "cpp", otherwise as a header.
     */
    List<String> generatedFiles = new ArrayList<>();
    /**
     * Bare file names of generated test sources, written into the SOURCES list of the test
     * CMakeLists by generateTests.
     */
    List<String> generatedTests = new ArrayList<>();
    
    
    /**
     * A null list or a blank path returns before anything is written; otherwise the steps run in a
     * fixed order, with the CMake files last because they read parsed, directories and
     * generatedFiles.
     */
    public void parse(List<Class> clist, String path) {
        if (clist == null || path == null || path.isBlank()) return;
        
        loadEnumNames(clist);
        createMainDirectories(path);
        for (Class cl : clist) {
            // Skips classes already parsed, so a class listed twice in clist is generated once.
            if (parsed.contains(cl)) continue;
            parseClass(cl, path);
        }
        // Drops dependencies that the first pass has already generated, so the loop below only
        // sees new classes.
        this.refreshDependencies();
        
        List<Class> copy;
        // Iterates over a copy because parseClass appends to dependencies while running, and
        // changing the list inside its own forEach would throw ConcurrentModificationException.
        // Each round may find new dependencies, so the loop ends only when refreshDependencies
        // leaves the list empty.
        do {
            copy = new ArrayList<>();
            copy.addAll(dependencies);
            copy.forEach(c -> {
                this.parseClass(c, path);
            });
            this.refreshDependencies();
        } while (!dependencies.isEmpty());
        
        this.generateDefaults(path);
        copySources(path, SOURCES, "");
        copyLibraries(path);
        createCMakeLists(path);
        
        createCMakeConfig(path);
    }

    /**
     * The test directory is assumed to sit inside the generated library tree: the written
     * CMakeLists points find_package at "../" and globs sibling "../uav-*" folders. mkdir results
     * are ignored, so existing folders are reused.
     */
    public void generateTests(String path) {
        File testsDir = new File(path + "/test/");
        testsDir.mkdir();
        
        new File(path + "/test/stats").mkdir();
        
        copyFile("test/main.cpp", testsDir.getPath() + "/main.cpp");
        
        StringBuilder sb = new StringBuilder();
        sb.append(
"""
cmake_minimum_required(VERSION 3.5)
project(uavconfdetpojo-tests CXX)

set(CMAKE_CXX_STANDARD 20)
set(CMAKE_CXX_STANDARD_REQUIRED ON)
set(CMAKE_C_STANDARD 20)
set(CMAKE_C_STANDARD_REQUIRED ON)

find_library(GEST gtest)

set(SOURCES
"""
            );
        // Names come bare from generateJsonParseTests, and they resolve because this CMakeLists is
        // written into the same test directory.
        this.generatedTests.forEach(s -> sb.append("    " + s + "\n"));
        // Static test sources are copied under test/ before their names are listed, so the build
        // finds every listed file.
        copySources(path, TEST_SOURCES, "test/");
        TEST_SOURCES.forEach(source -> source.getSources("").forEach(s -> sb.append("    " + s + "\n")));
        sb.append(")\n\n");
        
        sb.append(
"""
set(uavconfdetpojo_DIR "../")
set(UAVCONFDETPOJO_DIR "../")
find_package(uavconfdetpojo CONFIG REQUIRED)
set(UAVCONFDETPOJO_LIB_SOURCES
    ${UAVCONFDETPOJO_SOURCES}
    ${UAVCONFDETPOJO_HEADERS}
"""
        );
        
        // Only SourceDirs with a non-blank alt add a variable, named from the upper-cased alt plus
        // _SOURCES, matching the extra sets that createCMakeConfig writes into the config file.
        SOURCES.forEach(source -> {
            if (!source.alt.isBlank()) {
                sb.append("    ${").append(source.alt.toUpperCase()).append("_SOURCES}\n");
            }
        });
        
        // The SUBSTRING call strips the first four characters ("uav-") of each matching folder
        // name to get the package name; each such package's test sources, directories and includes
        // are added to the test executable.
        sb.append(
"""
)

set(UAV_LIBS_TEST_SOURCES
)

set(UAV_LIBS_TEST_DIRS
)

set(UAV_LIBS_TEST_INCLUDES
)

file(GLOB UAV_LIBRARIES LIST_DIRECTORIES true "${CMAKE_CURRENT_SOURCE_DIR}/../uav-*")
foreach(dir ${UAV_LIBRARIES})
    if(IS_DIRECTORY ${dir})
        file(GLOB CONFIG_FILES "${dir}/*Config.cmake")
        if(CONFIG_FILES)
            get_filename_component(libname ${dir} NAME)

            string(LENGTH ${libname} libnamelen)
            string(SUBSTRING ${libname} 4 ${libnamelen} libname)

            set(${libname}_DIR "${dir}")
            find_package(${libname} REQUIRED)

            string(TOUPPER ${libname} LIB_NAME)

            set(LIB_TEST_SOURCES ${LIB_NAME}_TEST_SOURCES)
            set(LIB_TEST_DIRS ${LIB_NAME}_TEST_DIRS)
            set(LIB_TEST_INCLUDES ${LIB_NAME}_TEST_INCLUDES)

            list(APPEND UAV_LIBS_TEST_SOURCES ${${LIB_TEST_SOURCES}})
            list(APPEND UAV_LIBS_TEST_DIRS ${dir})
            list(APPEND UAV_LIBS_TEST_DIRS ${${LIB_TEST_DIRS}})
            list(APPEND UAV_LIBS_TEST_INCLUDES ${${LIB_TEST_INCLUDES}})
            
        endif()
    endif()
endforeach()
            
add_executable(${PROJECT_NAME}
    ${UAVCONFDETPOJO_LIB_SOURCES}
    ${SOURCES}
    ${UAV_LIBS_TEST_SOURCES}
    main.cpp
)
target_link_libraries(${PROJECT_NAME} PRIVATE
    gtest
    ${UAV_LIBS_TEST_INCLUDES}
)
target_include_directories(${PROJECT_NAME} PRIVATE 
    .
    ${UAVCONFDETPOJO_INCLUDE_DIRS}
    ${UAV_LIBS_TEST_DIRS}
)
"""
        );
        
        // Write failures are only reported on stderr; the method does not rethrow them.
        try {
            File cmake = openNewFile(testsDir.getPath() + "/CMakeLists.txt");
            BufferedWriter out = Files.newBufferedWriter(cmake.toPath());
            out.write(sb.toString());
            out.close();
        } catch (IOException ex) {
            System.err.println("Failed writing tests CMakeLists");
        }
    }
    
    /**
     * Fields must be parsed before constructors and methods, because both read header.getFields()
     * to name constructor parameters and to generate accessors. The class joins parsed only after
     * both files are written.
     */
    public void parseClass(Class clazz, final String path) {
        String subDir = this.getSubDir(clazz);
        // A blank subdirectory means no subfolder is created; otherwise addSubdirs runs the first
        // time the subdirectory is seen.
        if (!subDir.isBlank() && !directories.contains(subDir)) {
            this.addSubdirs(clazz, path);
            directories.add(subDir);
        }
        ClassFile header = ClassFile.newHeader(path, clazz);
        ClassFile source = ClassFile.newSource(path, clazz);
        // The source includes the class's own header.
        source.addInclude(getInclude(clazz));
        String className = clazz.getSimpleName();
        
        addJsonMethods(clazz, header, source, path);
        
        // An enum produces three files: the wrapper header and source, plus an enum header holding
        // the raw enum. The wrapper header includes that file by its snake-cased enum name, and
        // the source pulls in magic_enum for string conversion.
        if (clazz.isEnum()) {
            String enumFileName = "\"uavconfdetpojo/enums/" + toSnake(getEnumName(className)) + ".h\"";
            header.addInclude(enumFileName);
            source.addInclude("<magic_enum/magic_enum.hpp>");

            ClassFile enumHeader = ClassFile.newEnumHeader(path, clazz);
            declareEnumMethods(clazz, header, source, dependencies);
            parseEnumFields(clazz, header, source, enumHeader, dependencies);
            enumHeader.writeToFile();
        }
        
        // Enums get no reflected fields here; their value member and constants come from
        // parseEnumFields above.
        if (!clazz.isEnum()) {
            parseFields(clazz, header);
        }
        parseConstructors(clazz, header, source);
        parseMethods(clazz, header, source);
        
        
        
        header.writeToFile();
        source.writeToFile();
        this.parsed.add(clazz);
    }
    
    /**
     * Every class gets a declared default constructor. Enum wrappers also get a constructor taking
     * the raw enum and one taking a string; the string is looked up with magic_enum::enum_cast,
     * and an unknown name falls back to E{0}, where E is the raw enum name.
     */
    private void parseConstructors(Class clazz, ClassFile header, ClassFile source) {
        String name = clazz.getSimpleName();
        header.addConstructor(name + "();");
        StringBuilder constrImpl = new StringBuilder();
        constrImpl.append(name + "::" + name);
        if (clazz.isEnum()) {
            String enumName = getEnumName(name);
            header.addConstructor(name + "(" + enumName + " value);");
            source.addConstructor(constrImpl.toString() + "(" + enumName + " value):\nvalue(value)\n{}");
            source.addConstructor(constrImpl.toString() + "():\nvalue(" + enumName + "{0})\n{}");
            header.addConstructor(name + "(std::string str);");
            source.addConstructor(constrImpl.toString() + "(std::string str):\nvalue("
                    + "magic_enum::enum_cast<" + enumName + ">(str).value_or(" + enumName + "{0})" + ")\n{}");
        } else {
            constrImpl.append("()");
            // Subclasses chain to the parent's default constructor. Direct Msg subclasses also set
            // their type from MsgType.getByClass, so each such class needs a matching MsgType
            // entry.
            if (header.isInherited()) {
                constrImpl.append(":\n");
                constrImpl.append(clazz.getSuperclass().getSimpleName() + "()");
                constrImpl.append("\n{");
                if (clazz.getSuperclass() == Msg.class) {
                    constrImpl.append("\nthis->setType(" + getEnumName("MsgType") + "::" + MsgType.getByClass(clazz).name() + ");\n");
                }
                constrImpl.append("}");
            } else constrImpl.append("{}");
            source.addConstructor(constrImpl.toString());
        }
        // A builder's default constructor wraps a default-constructed instance of the class.
        if (!clazz.isEnum()) {
            String builder = this.getBuilderName(name);
            header.addBuilderConstructor(builder + "();");
            source.addBuilderConstructor(builder + "::" + builder + "():\n" + getBuilderField(name) + "(" + name + "())\n{}");
        }
        // Only constructors annotated with UavPlus are emitted. The annotation value is split on
        // commas into parameter names, and spaces are not trimmed. A parameter beyond the listed
        // names takes the name of the header field at the same index. For example, value "a,b" on
        // a three-argument constructor names the third argument after header.getFields().get(2).
        // This ties parameter order to declared field order.
        Constructor[] constructors = clazz.getDeclaredConstructors();
        for (Constructor constr : constructors) {
            if (!constr.isAnnotationPresent(UavPlus.class)) continue;
            String[] names = ((UavPlus)constr.getAnnotation(UavPlus.class)).value().split(",");
            StringBuilder pars = new StringBuilder();
            pars.append("(");
            StringBuilder impl = new StringBuilder();
            StringBuilder builder = new StringBuilder();
            Parameter[] params = constr.getParameters();
            for (int i = 0; i < params.length; i++) {
                if (i != 0) pars.append(", ");
                String type;
                // specialTypes are converted from their full generic type name, so type arguments
                // survive; other types go through parseType, which may add the class to
                // dependencies.
                if (specialTypes.contains(params[i].getType())) {
                    type = parseStringType(params[i].getParameterizedType().getTypeName(), source);
                } else type = parseType(params[i].getType(), source, dependencies);
                // Every parameter is passed as a const reference to the converted type.
                pars.append("const " + type + "&");
                if (i < names.length) {
                    pars.append(" " + names[i]);
                    if (!impl.isEmpty()) impl.append(",\n");
                    impl.append(names[i] + "(" + names[i] + ")");
                    if (!builder.isEmpty()) builder.append(", ");
                    builder.append(names[i]);
                } else {
                    String arg = header.getFields().get(i).getName();
                    pars.append(" " + arg);
                    if (!impl.isEmpty()) impl.append(",\n");
                    impl.append(arg + "(" + arg + ")");
                    if (!builder.isEmpty()) builder.append(", ");
                    builder.append(arg);
                }
            }
            pars.append(")");
            
            header.addConstructor(name + pars.toString() + ";");
            // The initializer list sets each member from the parameter of the same name, so every
            // name must match a generated field.
            source.addConstructor(name + "::" + name + pars.toString() + ":\n" + impl.toString() + "\n{}");
            
            String bname = this.getBuilderName(name);
            header.addBuilderConstructor(bname + pars.toString() + ";");
            // The builder gets a constructor with the same parameters, forwarding them in order to
            // the class constructor.
            source.addBuilderConstructor(bname + "::" + bname + pars.toString() + ":\n" 
                    + this.getBuilderField(name) + "(" + clazz.getSimpleName() + "(" + builder.toString() + "))\n{}");
        }
    }
    
    /**
     * Builds the member list of the NLOHMANN_DEFINE_TYPE_INTRUSIVE_WITH_DEFAULT macro while adding
     * fields to the header. Direct Msg subclasses list Msg's non-static fields first, so inherited
     * members are serialised too.
     */
    private void parseFields(Class clazz, ClassFile header) {
        Field[] fields = clazz.getDeclaredFields();
        StringBuilder sb = new StringBuilder();
        sb.append("NLOHMANN_DEFINE_TYPE_INTRUSIVE_WITH_DEFAULT(" + clazz.getSimpleName());
        header.addInclude("\"uavconfdetpojo/util/json.hpp\"");
        if (clazz != Msg.class && clazz.getSuperclass() == Msg.class) {
            Arrays.stream(Msg.class.getDeclaredFields()).forEach(f -> {
                if (!Modifier.isStatic(f.getModifiers())) {
                    sb.append(",\n" + f.getName());
                }
            });
        }
        for (Field f : fields) {
            // A static field becomes a static constexpr member only if it carries UavPlus, is not
            // a special type, and maps to a type in numericTypes; the annotation value is the
            // initializer. For example, @UavPlus("5") on a static numeric field yields "static
            // constexpr T NAME {5};", where T is the converted type. All other static fields,
            // including Gson instances, are dropped.
            if (Modifier.isStatic(f.getModifiers())) {
                if (f.getType() == Gson.class) continue;
                if (!f.isAnnotationPresent(UavPlus.class)
                        || specialTypes.contains(f.getType())) continue;
                String type = parseType(f.getType(), header, dependencies);
                if (!numericTypes.contains(type)) continue;
                String val = f.getAnnotation(UavPlus.class).value();
                StringBuilder field = new StringBuilder();
                field.append("static constexpr ");
                field.append(type + " " + f.getName());
                field.append(" {" + val + "};\n");
                header.addStaticField(field.toString());
                continue;
            }
            
            // On an instance field, UavPlus names classes to include and generate, not a value;
            // see parseAnnotation.
            if (f.isAnnotationPresent(UavPlus.class)) {
                parseAnnotation(f.getAnnotation(UavPlus.class), header);
            }
            String type;
            if (specialTypes.contains(f.getType())) {
                type = parseStringType(f.getGenericType().getTypeName(), header);
            } else type = parseType(f.getType(), header, dependencies);
            
            // Msg's fields are protected so its generated subclasses can reach them; all other
            // classes get private fields.
            String midifier = clazz == Msg.class ? "protected" : "private";
            // UavOptional fields are wrapped in std::optional<T>.
            if (f.isAnnotationPresent(UavOptional.class)) {
                header.addField("std::optional<" + type + ">", f.getName(), midifier);
            } else header.addField(type, f, midifier);
            sb.append(",\n" + f.getName());
        }
        
        sb.append(")");
        if (!clazz.isEnum()) {
            // Msg itself serialises only its type field, with the plain macro; other classes use
            // the macro built above.
            String j = clazz == Msg.class ? "NLOHMANN_DEFINE_TYPE_INTRUSIVE(Msg,\ntype)" : sb.toString();
            header.addStringData(ClassFile.Position.PUBLIC_TYPEDEF, j); 
            // Each builder holds one instance of the class, which its setters modify and build()
            // returns.
            header.addBuilderField(clazz.getSimpleName() + " " + this.getBuilderField(clazz.getSimpleName()) + ";");
        }
    }
    
    /**
     * Generates accessors, builder setters and equality for each header field. Custom includes and
     * methods from CustomValues are added first, so a custom getter with a matching name
     * suppresses the generated one. Setters and builder methods are always added.
     */
    private void parseMethods(Class clazz, ClassFile header, ClassFile source) {
        if (CustomValues.getCustomMethods().containsKey(clazz)) {
            CustomValues.getCustomMethods().get(clazz)
                    .getKey()
                    .forEach(i -> header.addInclude(i));
            CustomValues.getCustomMethods().get(clazz)
                    .getValue()
                    .forEach(m -> header.addMethod(m));
        }
        
        StringBuilder em = new StringBuilder();
        em.append("bool operator==(const " + clazz.getSimpleName() + "& other) const {\n");
        // For Msg subclasses, equality first compares message types and returns false on a
        // mismatch.
        if (clazz.getSuperclass() == Msg.class) {
            em.append("if (this->getType() != other.getType()) return false;\n");
        }
        
        List<ClassFile.CppField> fields = header.getFields();
        for (ClassFile.CppField f : fields) {
            // Fields whose names contain "length{" or "initVals" get no accessors, builder method
            // or equality check.
            if (f.getName().contains("length{")
                    || f.getName().contains("initVals")) continue;
            // A MsgTypeEnum field named type gets fixed getType and setType methods and is left
            // out of the builder and the generated field checks.
            if (f.getType().equals("MsgTypeEnum") && f.getName().equals("type")) {
                header.addMethod(Map.entry("getType", "MsgTypeEnum getType() const;"));
                source.addMethod(Map.entry("getType", 
                        "MsgTypeEnum " + clazz.getSimpleName() + "::getType() const\n{\nreturn type;\n}"));
                header.addMethod(Map.entry("setType", "void setType(MsgTypeEnum type);"));
                source.addMethod(Map.entry("setType",
                        "void " + clazz.getSimpleName() + "::setType(MsgTypeEnum type)\n{\nthis->type = type;\n}"));
                continue;
            }
            String getName = getFieldMethod(f.getName(), "get");
            if (!header.hasMethod(getName)) {
                header.addMethod(Map.entry(getName, f.getType() + " " + getName + "() const;"));
                source.addMethod(Map.entry(getName, 
                        f.getType() + " " + clazz.getSimpleName() + "::" + getName 
                                + "() const\n{\nreturn " + f.getName() + ";\n}"));
            }
            String setName = getFieldMethod(f.getName(), "set");
            header.addMethod(Map.entry(setName, "void " + setName + "(" + f.getType() + " " + f.getName() + ");"));
            StringBuilder sb = new StringBuilder();
            sb.append("void " + clazz.getSimpleName() + "::" + setName + "(" + f.getType() + " " + f.getName() + ")\n{\n");
            sb.append("this->" + f.getName() + " = " + f.getName() + ";\n}");
            source.addMethod(Map.entry(setName, sb.toString()));
            
            // Each builder setter forwards to the class setter and returns *this, so calls can be
            // chained.
            if (!clazz.isEnum()) {
                String builder = this.getBuilderName(clazz.getSimpleName());
                header.addBuilderMethod(builder + " " + f.getName() + "(" + f.getType() + " " + f.getName() + ");");
                source.addBuilderMethod(builder + " " + builder + "::" + f.getName() 
                        + "(" + f.getType() + " " + f.getName() + ")\n{\n" + getBuilderField(clazz.getSimpleName()) + "."
                        + getFieldMethod(f.getName(), "set") + "(" + f.getName() + ");\nreturn *this;\n}");
            }
             
            // Fields of a type containing std::any are left out of operator==.
            if (!clazz.isEnum() && !f.getType().contains("std::any")) {
                em.append(getEqualsCheck(f, header));
            }
        }
        
        // An enum wrapper's equality compares only its stored value. ordinal and name are declared
        // here, and implEnumByString supplies the string-based implementation.
        if (clazz.isEnum()) {
            header.addMethod(Map.entry("ordinal", "int ordinal() const;"));
            header.addMethod(Map.entry("name", "std::string name() const;"));
            implEnumByString(clazz, header, source);
            em.append("return this->value == other.value;\n}\n");
            header.addInclude("<memory>");
        }
        
        if (!clazz.isEnum()) {
            implBuilder(clazz, header, source);
            em.append("return true;\n}\n");
        }
        
        // MsgType gets no generated == or != operator.
        if (clazz != MsgType.class) {
            header.addMethod(Map.entry("==", em.toString()));
            header.addMethod(Map.entry("!=", "bool operator!=(const " + clazz.getSimpleName() + "& other) const {\n return !(*this == other);\n}"));
        }
    }
    
    /**
     * The annotation value is a comma-separated list of fully qualified class names. Each is
     * loaded and added to dependencies once, and its header is included. If a name cannot be
     * loaded, the remaining names are skipped and only a message is printed.
     */
    private void parseAnnotation(UavPlus ann, ClassFile header) {
        String path = ann.value();
        try {
            String[] names = path.split(",");
            for (String name : names) {
                Class cl = Class.forName(name);
                if (!dependencies.contains(cl)) 
                    dependencies.add(cl);
                header.addInclude(getInclude(cl));
            }
        } catch (ClassNotFoundException ex) {
            System.out.println("Class " + path + "not found");
        }
    }
    
    /**
     * build() returns the held instance by value; buildPtr() returns a new shared_ptr built from a
     * copy of it.
     */
    private void implBuilder(Class clazz, ClassFile header, ClassFile source) {
        String builder = getBuilderName(clazz.getSimpleName());
        String name = clazz.getSimpleName();
        header.addBuilderMethod(name + " build();");
        source.addBuilderMethod(name + " " + builder + "::build(){\nreturn " + getBuilderField(name) + ";\n}");
        
        header.addBuilderMethod("std::shared_ptr<" + name + "> buildPtr();");
        source.addBuilderMethod("std::shared_ptr<" + name + "> " + builder + "::buildPtr(){\nreturn std::make_shared<" 
                + clazz.getSimpleName() + ">(" + getBuilderField(name) + ");\n}");
    }


    /**
     * Rebuilds the list instead of editing it in place, keeping the first occurrence of each
     * unparsed class. parse depends on this, because it iterates its own copy while parseClass
     * adds to the live list.
     */
    private void refreshDependencies() {
        List<Class> copy = new ArrayList<>();
        this.dependencies.forEach(d -> {
            if (!this.parsed.contains(d) && !copy.contains(d)) {
                copy.add(d);
            }
        });
        this.dependencies = copy;
    }
    
    /**
     * Writes the config file that find_package consumers read. Every path is prefixed with
     * ${UAVCONFDETPOJO_DIR}/, so consumers, such as the test project, can point that variable at
     * the library root. Parsed classes and enum headers go into one header set and one source set.
     * A SourceDir with a blank alt merges into those sets; any other gets its own ALT_SOURCES set
     * holding both headers and sources, plus include directories.
     */
    public void createCMakeConfig(String path) {
        class CmakeSet {
            String name;
            List<String> files;

            CmakeSet(String name, List<String> files) {
                this.name = name;
                this.files = files;
            }
        }

        try {
            File cmake = openNewFile(path + "/uavconfdetpojoConfig.cmake");
            BufferedWriter out = Files.newBufferedWriter(cmake.toPath());
            CmakeSet headers = new CmakeSet("UAVCONFDETPOJO_HEADERS", new ArrayList<>());
            CmakeSet sources = new CmakeSet("UAVCONFDETPOJO_SOURCES", new ArrayList<>());
            List<String> inclDirs = new ArrayList<>();
            // "." is unchanged by writeSetCMakeSources, so it becomes "${UAVCONFDETPOJO_DIR}/."
            // and makes the library root an include directory.
            inclDirs.add(".");
            inclDirs.addAll(mainDirectories);
            String uavPath = "${UAVCONFDETPOJO_DIR}/";
            parsed.forEach(c -> {
                headers.files.add(getSubDir(c) + getHeaderFileName(c.getSimpleName()));
                if (c.isEnum()) headers.files.add("enums/" + getEnumHeaderFileName(c.getSimpleName()));
                sources.files.add(getSubDir(c) + getSourceFileName(c.getSimpleName()));
            });
            List<CmakeSet> data = new ArrayList<>(List.of(headers, sources));
            SOURCES.forEach(source -> {
                if (source.alt.isBlank()) {
                    source.headers.forEach(h -> headers.files.add(h));
                    source.sources.forEach(s -> sources.files.add(s));
                } else {
                    if (!source.headers.isEmpty()) inclDirs.add("uavconfdetpojo/" + source.alt);
                    if (!source.sources.isEmpty()) inclDirs.add("src/" + source.alt);
                    CmakeSet v = new CmakeSet(source.alt.toUpperCase() + "_SOURCES", new ArrayList<>());
                    v.files.addAll(source.getHeaders("uavconfdetpojo/"));
                    v.files.addAll(source.getSources("src/"));
                    data.add(v);
                }
            });
            // Files such as Defaults, which are not in parsed, are sorted by extension into the
            // two main sets.
            this.generatedFiles.forEach(file -> {
                (file.endsWith("cpp") ? sources : headers).files.add(file);
            });
            data.forEach(d -> writeSetCMakeSources(out, d.name, d.files, "    " + uavPath));
            directories.forEach(d -> {
                inclDirs.add("uavconfdetpojo/" + d);
                inclDirs.add("src/" + d);
            });
            writeSetCMakeSources(out, "UAVCONFDETPOJO_INCLUDE_DIRS", inclDirs, "    " + uavPath);
            out.close();
        } catch (IOException ex) {
            System.out.println("Error writing CMakeLists " + ex.getMessage());
        }
    }
    
    /**
     * Writes the top-level CMakeLists that builds the shared library, installs its headers and
     * packages it with CPack. headers and sources are parallel lists: the entry at index i in each
     * belongs to the same subdirectory, so a new subdirectory is always appended to both.
     */
    public void createCMakeLists(String path) {
        // Sets are matched by directory name only, so a lookup key may carry no files
        class CmakeSetKey {
            String name;
            List<String> files;

            CmakeSetKey(String name, List<String> files) {
                this.name = name;
                this.files = files;
            }

            @Override
            public boolean equals(Object o) {
                return o instanceof CmakeSetKey other && Objects.equals(name, other.name);
            }

            @Override
            public int hashCode() {
                return Objects.hashCode(name);
            }
        }

        try {
            File cmake = openNewFile(path + "/CMakeLists.txt");
            BufferedWriter out = Files.newBufferedWriter(cmake.toPath());
            out.write(
"""
cmake_minimum_required(VERSION 3.5)

set(CMAKE_CXX_STANDARD 20)
set(CMAKE_CXX_STANDARD_REQUIRED ON)
set(CMAKE_C_STANDARD 20)
set(CMAKE_C_STANDARD_REQUIRED ON)

if(NOT DEFINED PROJECT_VERSION)
    set(PROJECT_VERSION 1.0.0)
endif()

project(uavconfdetpojo VERSION ${PROJECT_VERSION} DESCRIPTION "uavconfdetpojo library")

"""
            );
            List<CmakeSetKey> headers = new ArrayList<>();
            List<CmakeSetKey> sources = new ArrayList<>();
            List<String> enumHeaders = new ArrayList<>();
            parsed.forEach(c -> {
                String sub = this.getSubDir(c);
                int pos = headers.indexOf(new CmakeSetKey(sub, null));
                if (pos == -1) {
                    pos = headers.size();
                    headers.add(new CmakeSetKey(sub, new ArrayList<>()));
                    sources.add(new CmakeSetKey(sub, new ArrayList<>()));
                }
                // The path built with an empty prefix has its first character removed before it is
                // stored.
                headers.get(pos).files.add(this.getHeaderPath(c, "").substring(1));
                if (c.isEnum()) {
                    enumHeaders.add(this.getEnumHeaderPath(c, "").substring(1));
                }
                sources.get(pos).files.add(this.getSourcePath(c, "").substring(1));
            });
            // A SourceDir whose alt equals an existing subdirectory name joins that set; otherwise
            // it starts a new pair.
            SOURCES.forEach(source -> {
                int pos = headers.indexOf(new CmakeSetKey(source.alt, null));
                if (pos == -1) {
                    pos = headers.size();
                    headers.add(new CmakeSetKey(source.alt, new ArrayList<>()));
                    sources.add(new CmakeSetKey(source.alt, new ArrayList<>()));
                }
                headers.get(pos).files.addAll(source.getHeaders(""));
                sources.get(pos).files.addAll(source.getSources(""));
            });
            // A generated file goes into the set named after its parent folder, so "src/msg/x.cpp"
            // looks for a set named "msg". new File(...).toString() drops a trailing separator, so
            // a set named "msg/" also matches. Such a set must exist, otherwise get() throws
            // NoSuchElementException.
            this.generatedFiles.forEach(file -> {
                String dir = new File(file).getParentFile().getName();
                (file.endsWith("cpp") ? sources : headers)
                        .stream().filter(s -> dir.equals(new File(s.name).toString())).findFirst().get()
                        .files.add(file);
            });
            List<Map.Entry<String, String>> includes = new ArrayList<>();
            for (int i = 0; i < headers.size(); i++) {
                CmakeSetKey h = headers.get(i);
                CmakeSetKey s = sources.get(i);
                // Worked names: a blank subdirectory gives UAVCONFDETPOJO_; "msg/" gives
                // UAVCONFDETPOJO_MSG_ because the slash becomes an underscore; "msg" gives
                // UAVCONFDETPOJO_MSG, to which the next line adds "_". HEADERS or SOURCES is
                // appended after that.
                String name = "UAVCONFDETPOJO" + (h.name.isBlank() ? "_" : "_" + h.name.toUpperCase().replace("/", "_"));
                if (!name.endsWith("_")) name += "_";
                // Each variable name is paired with its subdirectory, which later becomes the
                // install destination for its headers.
                includes.add(Map.entry(name + "HEADERS", h.name));
                includes.add(Map.entry(name + "SOURCES", s.name));
                this.writeSetCMakeSources(out, name + "HEADERS", h.files, "    ");
                this.writeSetCMakeSources(out, name + "SOURCES", s.files, "    ");
            }
            this.writeSetCMakeSources(out, "UAVCONFDETPOJO_ENUM_HEADERS", enumHeaders, "    ");
            includes.add(Map.entry("UAVCONFDETPOJO_ENUM_HEADERS", "enums/"));
            List<String> inclDirs = new ArrayList<>();
            inclDirs.add(".");
            inclDirs.addAll(mainDirectories);
            SOURCES.forEach(s -> {
                if (!s.headers.isEmpty()) inclDirs.add("uavconfdetpojo/" + s.alt);
                if (!s.sources.isEmpty()) inclDirs.add("src/" + s.alt);
            });  
            directories.forEach(d -> {
                inclDirs.add("uavconfdetpojo/" + d);
                inclDirs.add("src/" + d);
            });
            this.writeSetCMakeSources(out, "UAVCONFDETPOJO_INCLUDE_DIRS", inclDirs, "    ");
            out.write("add_library(${PROJECT_NAME} SHARED\n");
            // Lambdas cannot throw checked exceptions, so write errors here and in the loops below
            // are swallowed.
            includes.forEach((i) -> {
                try {
                    out.write("    ${" + i.getKey() + "}\n");
                } catch (IOException ex) {}
            });
            out.write(
"""
)

set_target_properties(${PROJECT_NAME} PROPERTIES VERSION ${PROJECT_VERSION})

target_include_directories(${PROJECT_NAME} PRIVATE
    ${UAVCONFDETPOJO_INCLUDE_DIRS}
)

if(DEFINED CPACK_ARCHITECTURE_PATH)
  install(TARGETS ${PROJECT_NAME}
      LIBRARY DESTINATION /usr/lib/${CPACK_ARCHITECTURE_PATH}
  )
  set(INCLUDE_DIR /usr/include/${CPACK_ARCHITECTURE_PATH})
else()
  install(TARGETS ${PROJECT_NAME}
      LIBRARY DESTINATION /usr/lib
  )
  set(INCLUDE_DIR /usr/include)
endif()

"""
            );
            // Only header variables are installed, and those whose names contain DETAIL are
            // skipped. Each file goes to INCLUDE_DIR/<project>/<subdirectory>, with enum headers
            // under enums/.
            includes.forEach((i) -> {
                try {
                    if (i.getKey().contains("HEADERS")
                            && !i.getKey().contains("DETAIL")) {
                        out.write("foreach(_file IN LISTS " + i.getKey() + ")\n");
                        out.write("    install(FILES ${_file} DESTINATION ${INCLUDE_DIR}/${PROJECT_NAME}/" + i.getValue() + ")\n");
                        out.write("endforeach()\n");
                    }
                } catch (IOException ex) {}
            });
            
            // Each copied library is added as a CMake subdirectory only when its condition holds.
            libraries.forEach(lib -> {
                try {
                    out.write("\nif (" + lib.getCondition() + ")\n");
                    out.write("    add_subdirectory(" + lib.getOutDir() + ")\n");
                    out.write("endif()\n");
                } catch (IOException ex) {}
            });
            
            out.write(
"""

if(DEFINED CPACK_DEBIAN_PACKAGE_ARCHITECTURE)
  set(CPACK_PACKAGE_FILE_NAME "uavconfdetpojo-${CPACK_DEBIAN_PACKAGE_ARCHITECTURE}-${PROJECT_VERSION}-Linux")
else()
set(CPACK_PACKAGE_FILE_NAME "uavconfdetpojo-${PROJECT_VERSION}-Linux")
endif()

set(CPACK_PACKAGE_VENDOR "ExampleVendor")
set(CPACK_PACKAGE_CONTACT "info@vendor.example")

set(CPACK_ARCHIVE_COMPONENT_INSTALL On)
set(CPACK_DEB_COMPONENT_INSTALL On)

set(CPACK_PACKAGING_INSTALL_PREFIX "/usr")

include(CPack)

"""
            );
            out.close();
        } catch (IOException ex) {
            System.out.println("Error writing CMakeLists " + ex.getMessage());
        }
    }
    
    /**
     * Writes one set() block, one prefixed entry per line. Entries containing "$" are CMake
     * variables and are left alone. A ".cpp" not already under src/ is placed there. Any other
     * entry containing ".h", which includes ".hpp", is placed under uavconfdetpojo/ unless already
     * there. Anything else, such as ".", passes through unchanged.
     */
    private void writeSetCMakeSources(BufferedWriter out, String sourceName, 
            List<String> sources, String prefix) {
        try {
            out.write("set(" + sourceName + "\n");
            for (String s : sources) {
                if (!s.contains("$")) {
                    if (s.endsWith(".cpp")) {
                        if (!s.startsWith("src/")) s = getDir("src/", s);
                    } else if (s.contains(".h") && !s.startsWith("uavconfdetpojo/")) {
                        s = getDir("uavconfdetpojo/", s);
                    }
                }

                out.write(prefix + s + "\n");
            }
            out.write(")\n\n");
        } catch (IOException ex) {}
    }
    
    /**
     * Generates a Defaults class with two static functions. Each switches over ProtoEnum and
     * returns shared_ptr<Msg> values rendered by getStringValue from the Java Defaults messages
     * for that proto. An empty Java array yields an empty vector, and a value missing from the
     * switch falls through to "return {}". Defaults is not in parsed, so its files are recorded in
     * generatedFiles for the CMake writers.
     */
    public void generateDefaults(String path) {
        String name = "Defaults";
        ClassFile header = ClassFile.newHeader(getDir(path, ""), Defaults.class);
        ClassFile source = ClassFile.newSource(getDir(path, ""), Defaults.class);
        header.addInclude("<vector>");
        header.addInclude("<memory>");
        header.addInclude("\"uavconfdetpojo/msg/msg.h\"");
        header.addInclude("\"uavconfdetpojo/msg/proto.h\"");
        source.addInclude("\"uavconfdetpojo/msg/" + toSnake(name) + ".h\"");
        header.addMethod(Map.entry("getDefaultsMsg", "static std::vector<std::shared_ptr<Msg>> getDefaultsMsg(ProtoEnum proto);"));
        header.addMethod(Map.entry("getInitRequests", "static std::vector<std::shared_ptr<Msg>> getInitRequests(ProtoEnum proto);"));
        
        StringBuilder sb = new StringBuilder();
        sb.append("std::vector<std::shared_ptr<Msg>> Defaults::getDefaultsMsg(ProtoEnum proto)\n{\n");
        sb.append("switch (proto) {\n");
        
        StringBuilder sb1 = new StringBuilder();
        sb1.append("std::vector<std::shared_ptr<Msg>> Defaults::getInitRequests(ProtoEnum proto)\n{\n");
        sb1.append("switch (proto) {\n");
        for (Proto proto : Proto.values()) {
            sb.append("case ProtoEnum::" + proto.name() + ": return {\n");
            
            Msg[] defs = Defaults.getDefaultsMsg(proto);
            boolean first = true;
            for (Msg msg : defs) {
                // The first flag puts commas only between entries, never before the first.
                if (first) first = false; else sb.append(",\n");
                sb.append(getStringValue(msg, source));
            }
            
            sb.append("\n};\n");
            
            sb1.append("case ProtoEnum::" + proto.name() + ": return {\n");
            
            Msg[] init = Defaults.getInitRequests(proto);
            first = true;
            for (Msg msg : init) {
                if (first) first = false; else sb1.append(",\n");
                sb1.append(getStringValue(msg, source));
            }
            
            sb1.append("\n};\n");
        }
        
        sb.append("}\nreturn {};\n}");
        sb1.append("}\nreturn {};\n}");
        source.addMethod(Map.entry("getDefaultsMsg", sb.toString()));
        source.addMethod(Map.entry("getInitRequests", sb1.toString()));
        
        header.writeToFile();
        source.writeToFile();
        this.generatedFiles.add("uavconfdetpojo/msg/" + this.getHeaderFileName(name));
        this.generatedFiles.add("src/msg/" + this.getSourceFileName(name));
    }
    
    /**
     * Copies each SourceDir file from subdir/directory/file. With a blank subdir, headers go to
     * path/uavconfdetpojo/alt/ and sources to path/src/alt/. With a subdir such as "test/", both
     * go to path/test/alt/.
     */
    public void copySources(String path, List<StaticData.SourceDir> sources, String subdir) {
        sources.forEach(source -> List.of(
                Map.entry(subdir.isBlank() ? "uavconfdetpojo/" : subdir, source.headers), 
                Map.entry(subdir.isBlank() ? "src/" : subdir, source.sources))
                .forEach(e -> {
                    e.getValue().forEach(file -> {
                        copyFile(Paths.get(subdir, source.directory, file).toString(), 
                            Paths.get(path, e.getKey(), source.alt, file).toString());
                    });
                }));
    }
    
    /**
     * Each library directory is copied to its output directory under path.
     */
    public void copyLibraries(String path) {
        for (StaticData.Library lib : this.libraries) {
            copyFile(lib.getDirectory(), getDir(path, lib.getOutDir()));
        }
    }
   
    /**
     * Adds nlohmann to_json and from_json overloads. An enum wrapper, unless its header is the raw
     * enum header, serialises through getValue, and a null pointer becomes JSON null. Reading by
     * value falls back to E{0} on an unknown name; reading into a pointer gives nullptr when
     * getEnumValue finds nothing. The \s escapes keep the space before the concatenated class
     * name, since text blocks drop trailing spaces.
     */
    private void addJsonMethods(Class clazz, ClassFile header, ClassFile source, String path) {
        String className = clazz.getSimpleName();
        if (clazz.isEnum()) {
            String enumName = getEnumName(clazz.getSimpleName());
            if (!header.isEnum()) {
                header.addInclude("\"uavconfdetpojo/util/json.hpp\"");
                header.addEndStaticData(
"""

namespace nlohmann {

void to_json(nlohmann::json& j, const\s""" + className + """
& obj);

void to_json(nlohmann::json& j, const std::shared_ptr<""" + className + """
>& obj);

void from_json(const nlohmann::json& j,\s""" + className + """
& obj);

void from_json(const nlohmann::json& j, std::shared_ptr<""" + className + """
>& obj);

}"""
                );
                source.addEndStaticData(
"""
namespace nlohmann {

void to_json(nlohmann::json& j, const\s""" + className + """
& obj) {
j = json(obj.getValue());
}

void to_json(nlohmann::json& j, const std::shared_ptr<""" + className + """
>& obj) {
j = (obj == nullptr) ? json() : json(obj->getValue());
}

void from_json(const nlohmann::json& j,\s""" + className + """
& obj) {
obj =\s""" + className + "{magic_enum::enum_cast<" + enumName + ">(j.get<std::string>()).value_or(" + enumName + "{0})}" + """
;
}

void from_json(const nlohmann::json& j, std::shared_ptr<""" + className + """
>& obj) {
auto opt =\s""" + className + """
::getEnumValue(j.get<std::string>());
std::shared_ptr<""" + className + """
> ptr = (opt.has_value() ? std::make_shared<""" + className + """
>(""" + className + """
(opt.value())) : nullptr);
obj.swap(ptr);
}

}"""
                        );
            }
        } else if (clazz == Msg.class) {
            // Msg gets polymorphic conversions. to_json switches on getType and serialises through
            // the concrete subclass pointer. from_json first reads the JSON as a plain Msg to
            // learn its type, returning nullptr if that throws. It then reads the concrete
            // shared_ptr for that type and upcasts it. Every MsgType class header is included so
            // each case compiles.
            header.addEndStaticData(
"""

namespace nlohmann {

void to_json(nlohmann::json& j, const std::shared_ptr<Msg>& obj);

void from_json(const nlohmann::json& j, std::shared_ptr<Msg>& obj);

}"""
            );
            StringBuilder to = new StringBuilder();
            StringBuilder from = new StringBuilder();
            to.append("void to_json(nlohmann::json& j, const std::shared_ptr<Msg>& obj) {\n");
            from.append("void from_json(const nlohmann::json& j, std::shared_ptr<Msg>& obj) {\n");
            to.append("switch (obj->getType()) {\n");
            from.append("MsgTypeEnum type;\n"
                    + "try {\n"
                    + "Msg msg = j.get<Msg>();\n"
                    + "type = msg.getType();\n"
                    + "} catch (...) {\n"
                    + "obj = nullptr;\n"
                    + "return;\n"
                    + "}\n"
                    + "switch (type) {");
            Arrays.stream(MsgType.values()).forEach(type -> {
                Class cl = type.getClazz();
                String name = cl.getSimpleName();
                source.addInclude(getInclude(cl));
                String str = "case " + getEnumName(MsgType.class.getSimpleName()) + "::" + type.name() + " :";
                to.append(str + "\n" + "j = json(std::static_pointer_cast<" + name + ">(obj));\n" + "break;\n");
                from.append(str + " {\n" + "std::shared_ptr<Msg> res = std::static_pointer_cast<Msg>(j.get<std::shared_ptr<" + name + ">>());\n"
                        + "obj.swap(res);\n"
                        + "break;\n"
                        + "}\n");
            });
            to.append("}\n}");
            from.append("\n}\n}");
            source.addEndStaticData("namespace nlohmann {\n\n" + to.toString() + "\n\n" + from.toString() + "\n\n}");
        }
    }
    
    /**
     * Writes one gtest case per message into json-parse-test. Each message goes through fillNulls
     * and is serialised with lenient Gson, with HTML escaping off so characters like < and = stay
     * literal. The JSON is embedded in a raw string; the test reads it into shared_ptr<Msg>,
     * writes it back out, and compares both after clear_null.
     */
    public void generateJsonParseTests(List<Msg> msgs, String projectDir) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().setLenient().create();
        ClassFile file = ClassFile.newTestSource(projectDir, "json-parse-test");
        file.addInclude("<gtest/gtest.h>");
        file.addInclude("\"uavconfdetpojo/util/json.hpp\"");
        file.addInclude("\"uavconfdetpojo/msg/msg.h\"");
        
        // The list is copied before sorting, so the caller's list keeps its order, and tests are
        // emitted in simple-class-name order.
        msgs = new ArrayList<>(msgs);
        msgs.sort((s1, s2) -> s1.getClass().getSimpleName().compareTo(s2.getClass().getSimpleName()));
        
        msgs.forEach(msg -> {
            msg = (Msg) fillNulls(msg);
            StringBuilder sb = new StringBuilder();
            sb.append("TEST(JsonParseTests, ");
            sb.append(msg.getClass().getSimpleName());
            sb.append("ParseTest) {\n");
            sb.append("std::string msgStr = R\"(");
            sb.append(gson.toJson(msg));
            sb.append(")\";\n");
            sb.append("std::shared_ptr<Msg> msg = nlohmann::json::parse(msgStr).get<std::shared_ptr<Msg>>();\n");
            sb.append("EXPECT_EQ(nlohmann::json(msg).clear_null().str(), nlohmann::json::parse(msgStr).clear_null().str());\n");
            sb.append("}");
            file.addMethod(Map.entry(msg.getClass().getSimpleName(), sb.toString()));
        });
        file.writeToFile();
        String path = file.getFullfPath();
        // Only the file name after the last "/" is recorded, which is how generateTests lists it
        // in the test CMakeLists.
        this.generatedTests.add(path.substring(path.lastIndexOf("/") + 1));
    }
    
}
