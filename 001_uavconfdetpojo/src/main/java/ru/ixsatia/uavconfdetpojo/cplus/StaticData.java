/*
 * Holds the generator's shared constants: the project package prefix, Java collection type names,
 * C++ directories and file lists for sources and tests, optional libraries with their build
 * conditions, and Java-to-C++ type tables. Each string-keyed table is built from a class-keyed one
 * by Class.getName(), so lookups by type name and by Class give the same result. loadEnumNames
 * walks project classes through their declared field types and the classes named in UavPlus
 * annotations, adding enum simple names to the static enumNames list, which keeps growing across
 * calls.
 */
package ru.ixsatia.uavconfdetpojo.cplus;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class StaticData {
	
	/**
	 * Package prefix; convertData tests class names with contains, addClass tests package names
	 * with startsWith.
	 */
	protected static final String libName = "ru.ixsatia.uavconfdetpojo";
	protected static final String projectName = libName+".";
	
	protected static final String mapName = "java.util.Map";
	protected static final String listName = "java.util.List";
	protected static final String optName = "java.util.Optional";
	protected static final String setName = "java.util.Set";
	
	
	
	/**
	 * A mutable list, so entries can be added at run time.
	 */
	protected static final List<String> mainDirectories = new ArrayList<String>(List.of(
		"uavconfdetpojo/", "src/", "uavconfdetpojo/enums/"
	));
	
	private static List<String> list(String... elems) {
		// Stream.toList returns an unmodifiable list.
		return Arrays.stream(elems).toList();
	}
	
	private static List<String> headers(String... files) {
		return list(files);
	}
	
	private static List<String> sources(String... files) {
		return list(files);
	}
	
	protected static class SourceDir {
		/**
		 * directory is stored as given; only alt takes part in the paths the getters build.
		 */
		String directory;
		String alt;
		List<String> headers;
		List<String> sources;
		
		public SourceDir(String directory, List<String> headers, List<String> sources){
			this.directory = directory;
			// Without a separate alt the files resolve under directory itself.
			this.alt = directory;
			this.headers = headers;
			this.sources = sources;
		}
		
		public SourceDir(String directory, String alt, List<String> headers, List<String> sources){
			this.directory = directory;
			this.alt = alt;
			this.headers = headers;
			this.sources = sources;
		}
		
		public List<String> getHeaders(String prefix) {
			// Joins prefix, alt and file name with the platform separator, e.g. prefix "out", alt
			// "util", "json.hpp" gives out/util/json.hpp; an empty alt puts the file directly
			// under prefix.
			return headers.stream()
				.map(h -> Paths.get(prefix, alt, h).toString())
				.toList();
		}
		
		public List<String> getSources(String prefix) {
			return sources.stream()
				.map(s -> Paths.get(prefix, alt, s).toString())
				.toList();
		}
	}
	
	/**
	 * The two "source" entries differ: the first keeps the source subfolder, the last one has an
	 * empty alt, so its files land directly under the prefix.
	 */
	protected static final List<SourceDir> SOURCES = List.of(
		new SourceDir("util", 
			headers("char-buffer.h", "json.hpp", "json-brace-counter.h", "json-merger.h", "on-error-listener.h", 
					"serial-interface.h", "serial-interface-adapter.h", "interface-factory.h", "json-buffer.h",
					"fix-device-id-interface.h"), 
			sources("char-buffer.cpp", "json-brace-counter.cpp", "json-merger.cpp", "serial-interface-adapter.cpp", "json-buffer.cpp")
		),
		new SourceDir("util/url", 
			headers("url.hpp", "url_core.hpp", "version.hpp"),
			sources()
		),
		new SourceDir("util/url/impl", 
			headers("url_core_impl.hpp"),
			sources()
		),
		new SourceDir("detail", "detail",
			headers("base64.hpp", "log.h", "utils.h", "bytes.h", "urlencode.h", "interface-config.h",
					"hashlib/config.hpp", "hashlib/core.hpp", "hashlib/md5.hpp", "hashlib/sha1.hpp", "hashlib/sha2.hpp", "hashlib/sha3.hpp"),
			sources("log.cpp", "utils.cpp", "urlencode.cpp")
		),
		new SourceDir("source",
			headers(),
			sources("custom-methods-realization.cpp")
		),
		new SourceDir("stats",
			headers("csv-stat-exporter.h", "default-stat-range.h", "epoch-formatted-stat-range.h", "epoch-stat-range-sorter.h", 
					"freq-stat-range.h", "freq-stat-range-sorter.h", "stat-collector.h", "stat-column.h", 
					"stat-columns.h", "stat-exporter.h", "stat-range.h", "stat-ranges.h", "stat-table-formatter.h", "stat-table.h",
					"table-formatter.h"),
			sources()
		),
		new SourceDir("source", "",
			headers("drone-detection-iterator.h", "drone-detection.h", "drone-detector.h"),
			sources("drone-detection-iterator.cpp", "drone-detection.cpp", "drone-detector.cpp")
		)
	);
	
	protected static final List<SourceDir> TEST_SOURCES = List.of(
		new SourceDir("",
			headers(),
			sources("drone-detector-test.cpp", "scan-result-msg-test.cpp", "nlohmann-test.cpp", "common-tests.cpp", "diaps-test.cpp")
		),
		new SourceDir("stats",
			headers(),
			sources("csv-stat-exporter-test.cpp", "epoch-formatted-stat-range-test.cpp", "epoch-stat-range-sorter-test.cpp", "freq-stat-range-sorter-test.cpp", "stat-collector-test.cpp", 
					"stat-table-test.cpp", "table-formatter-test.cpp")
		)
	);
	
	
	/**
	 * Mutable list of optional libraries, each with name, condition and directory.
	 */
	protected static final List<Library> libraries = new ArrayList<Library>(List.of(
		new Library("uav-tty-serial", "UAV_LIB_TTY", "libraries/ttyserial"),
		new Library("uav-libusb", "UAV_LIB_LIBUSB", "libraries/libusb"),
		new Library("uav-bluez", "UAV_LIB_BLUEZ", "libraries/bluez"),
		new Library("uav-flash-utils", "UAV_LIB_FLASH", "libraries/flash"),
		new Library("uav-tcp-serial", "UAV_LIB_TCP", "libraries/tcpserial"),
		new Library("uav-spi", "UAV_LIB_SPI", "libraries/spi"),
		new Library("uav-urigen", "UAV_LIB_URIGEN", "libraries/urigen"),
		new Library("uav-niipp", "UAV_LIB_NIIPP", "libraries/niipp")
	));
	
	//Подключаемые библиотеки
	protected static class Library {
		private String name; //Имя библиотеки
		private String condition; //Условие подключения библиотеки
		private String directory; //В какой папке расположена библиотека
		
		public Library(String name, String condition, String directory) {
			this.name = name;
			this.condition = condition;
			this.directory = directory;
		}
		
		public String getName() {
			return name;
		}
		
		public String getCondition() {
			return condition;
		}
		
		public String getDirectory() {
			return directory;
		}
		
		public String getOutDir() {
			// The output folder name equals the library name.
			return name;
		}
	}
	
	

	

	
	
	
	
	/**
	 * Числовые типы данных
	 */
	protected static final List<String> numericTypes = List.of(
			"int", "bool", "long", "short", "float", "double"
			);
	

	
	/**
	 * Class is included, so it is handled apart from ordinary project types.
	 */
	protected static final List<Class> specialTypes = List.of(
			Map.class, List.class, Optional.class, Class.class, 
			Set.class
			);

	
	/**
	 * Соответствие классов Java классам Cplus
	 */
	protected static final Map<Class, String> primitives = Map.of(
			boolean.class, "bool", 
			float.class, "float", 
			int.class, "int", 
			double.class, "double", 
			long.class, "long",
			short.class, "short", 
			char.class, "char", 
			byte.class, "char", 
			void.class, "void");
	
	/**
	 * Keys become primitive type names, e.g. "int" maps to "int" and "byte" to "char".
	 */
	protected static final Map<String, String> primitivesStrings = primitives.entrySet().stream()
		.map(e -> Map.entry(e.getKey().getName(), e.getValue()))
		.collect(Collectors.toMap(e->e.getKey(), e->e.getValue()));
	
	
	/**
	 * convertData emits values of these boxed types as their toString() text; Byte and Character
	 * both map to char.
	 */
	protected static final Map<Class, String> baseTypeClasses = Map.of(
			Boolean.class, "bool", 
			Float.class, "float", 
			Integer.class, "int", 
			Double.class, "double", 
			Long.class, "long",
			Short.class, "short", 
			Character.class, "char", 
			Byte.class, "char"
			);
	
	/**
	 * Keys are qualified names such as "java.lang.Integer".
	 */
	protected static final Map<String, String> baseTypeStrings = baseTypeClasses.entrySet().stream()
		.map(e -> Map.entry(e.getKey().getName(), e.getValue()))
		.collect(Collectors.toMap(e->e.getKey(), e->e.getValue()));
	
	/**
	 * Известные классы, которые совпадают с поддерживаемыми в C++, например, String.
	 * Второй аргумент - необходимый include
	 */
	protected static final Map<Class, Map.Entry<String, String>> includedClasses = Map.of(
		String.class, Map.entry("std::string", "<string>"),
		Object.class, Map.entry("nlohmann::json", "\"uavconfdetpojo/util/json.hpp\"")
	);
	
	/**
	 * Keys are "java.lang.String" and "java.lang.Object", each with its C++ type and include.
	 */
	protected static final Map<String, Map.Entry<String, String>> includedClassStrings = includedClasses.entrySet().stream()
		.map(e -> Map.entry(e.getKey().getName(), e.getValue()))
		.collect(Collectors.toMap(e->e.getKey(), e->e.getValue()));
	
	/**
	 * Static and shared; duplicates are skipped, and entries stay from one loadEnumNames call to
	 * the next.
	 */
	protected static List<String> enumNames = new ArrayList<>();
	
	protected static void loadEnumNames(List<Class> clist) {
		// A fresh visited list per call, so each call walks its classes again.
		List<Class> parsed = new ArrayList<>();
		clist.forEach(cl -> addClass(cl, parsed));
	}
	
	private static void addClass(Class cl, List<Class> parsed) {
		// Stops on null, an already visited class, or a class outside the project package.
		if(cl != null && !parsed.contains(cl) && cl.getPackageName().startsWith(libName)) {
			if(cl.isEnum()) {
				String name = cl.getSimpleName();
				if(!enumNames.contains(name)) {
					enumNames.add(name);
				}
			}
			// Marking the class visited before recursing into its fields lets reference cycles
			// terminate.
			parsed.add(cl);
			Arrays.stream(cl.getDeclaredFields()).forEach(f -> {
				addClass(f.getType(), parsed);
				if(f.isAnnotationPresent(UavPlus.class)) {
					String path = f.getAnnotation(UavPlus.class).value();
					try {
						// The annotation value is split on commas into fully qualified class
						// names; the first name that cannot be loaded ends processing of the
						// remaining names for that field.
						String[] names = path.split(",");
						for(String name : names) {
							Class c = Class.forName(name);
							addClass(c, parsed);
						}
					} catch (ClassNotFoundException e) {}
				}
			});
		}
	}
}
