/*
 * Builds the text of one generated C++ file (a class header, a source file or an enum header) and
 * writes it to disk. Callers create an instance through a static factory, which fixes the output
 * path and, for a Java class with a real superclass, records the inheritance and adds its include.
 * They then add fields, methods and free-form text fragments keyed by Position. writeToFile
 * renders the kind-specific text from that accumulated state and re-indents it by brace depth.
 * Fragments, fields and methods come out in the order they were added, except includes, which the
 * header renderer sorts first.
 */
package ru.ixsatia.uavconfdetpojo.cplus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ClassFile extends CplusUtils{
    /**
     * Chosen by the factory; it selects both the output path and which renderer writeToFile uses.
     */
    private Type type;
    private String className;
    private String fullPath;
    private boolean inherited = false;
    private String superClass;
    /**
     * addField detects duplicates with equals; CppField does not override it, so only the very
     * same instance is rejected.
     */
    private List<CppField> fields = new ArrayList<>();
    private List<MethodHolder> methods = new ArrayList<>();
    /**
     * Raw text lines per section, each list kept free of repeated strings by addStringData; a
     * missing key means that section renders as nothing.
     */
    private Map<Position, List<String>> stringData = new HashMap<>();


    /**
     * One member variable to declare: a C++ type string, the source of its name and an access
     * label, which defaults to private.
     */
    public static class CppField{
        String type;
        FieldHolder field;
        String modifier;

        public CppField(String type, FieldHolder field, String modifier) {
            this.type = type;
            this.field = field;
            this.modifier = modifier;
        }

        public CppField(String type, FieldHolder field) {
            this(type, field, "private");
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public FieldHolder getField() {
            return field;
        }

        public void setField(FieldHolder field) {
            this.field = field;
        }

        public String getName(){
            return field.getName();
        }

        public String getModifier() {
            return modifier;
        }

        public void setModifier(String modifier) {
            this.modifier = modifier;
        }
        
        
    }

    /**
     * getName prefers the reflected field and falls back to the plain string when no field was
     * given.
     */
    public static class FieldHolder{
        Field field;
        String name;

        public FieldHolder(Field field) {
            this.field = field;
        }

        public FieldHolder(String name){
            this.name = name;
        }
        
        public String getName(){
            if(field == null){
                return name;
            }
            return field.getName();
        }
        
        public Field getField(){
            return field;
        }
    }

    /**
     * A method's name, used only for de-duplication, plus its complete C++ text and an access
     * label that defaults to public; getHeader emits only the public, protected and private
     * labels.
     */
    public static class MethodHolder{
        String name;
        String data;
        String modifier;

        public MethodHolder(String name, String data) {
            this(name, data, "public");
        }

        public MethodHolder(String name, String data, String modifier) {
            this.name = name;
            this.data = data;
            this.modifier = modifier;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getAccess() {
            return modifier;
        }

        public void setAccess(String modifier) {
            this.modifier = modifier;
        }
    }

    /**
     * Sections of generated text that free-form fragments attach to; getHeader, getSource and
     * getEnumHeader each render a different subset.
     */
    public static enum Position{
        INCLUDES, BEFORE_CLASS, AFTER_ALL, PUBLIC_TYPEDEF, PUBLIC_CONSTRUCTOR,
        PROTECTED_DATA, BUILDER_CONSTRUCTOR, BUILDER_METHODS, BUILDER_FIELDS;
    }

    private ClassFile(Type type, String projectDir, Class clazz){
        this.type = type;
        className = clazz.getSimpleName();
        switch (type) {
            case HEADER -> fullPath = getHeaderPath(clazz, projectDir);
            case SOURCE -> fullPath = getSourcePath(clazz, projectDir);
            case ENUM_HEADER -> fullPath = getEnumHeaderPath(clazz, projectDir);
            default -> {
            }
        }
        // Enums are excluded because their Java superclass is java.lang.Enum; any other non-Object
        // superclass makes the C++ class derive publicly from it and pulls in its header.
        if(clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class && !clazz.isEnum()){
            superClass = clazz.getSuperclass().getSimpleName();
            inherited = true;
            addInclude(getInclude(clazz.getSuperclass()));
        }
    }

    private ClassFile(Type type, String projectDir, String subDir, String name){
        this.type = type;
        className = name;
        StringBuilder fp = new StringBuilder();
        // Adds exactly one slash if projectDir lacks it, so "out" with "util/" gives "out/util/"
        // followed by the file name; the factories pass only HEADER or SOURCE here.
        fp.append(projectDir + (projectDir.endsWith("/") ? "" : "/") + subDir);
        switch (type) {
            case HEADER -> fp.append(getHeaderFileName(name));
            case SOURCE -> fp.append(getSourceFileName(name));
            default -> {
            }
        }
        fullPath = fp.toString();
    }

    public static ClassFile newHeader(String projectDir, Class clazz){
        return new ClassFile(Type.HEADER, projectDir, clazz);
    }

    public static ClassFile newSource(String projectDir, Class clazz){
        return new ClassFile(Type.SOURCE, projectDir, clazz);
    }

    public static ClassFile newEnumHeader(String projectDir, Class clazz){
        return new ClassFile(Type.ENUM_HEADER, projectDir, clazz);
    }

    public static ClassFile newUtilHeader(String projectDir, String name){
        return new ClassFile(Type.HEADER, projectDir, "util/", name);
    }

    public static ClassFile newUtilSource(String projectDir, String name){
        return new ClassFile(Type.SOURCE, projectDir, "util/", name);
    }
    
    public static ClassFile newTestSource(String projectDir, String name){
        return new ClassFile(Type.SOURCE, projectDir, "test/", name);
    }

    private static enum Type{
        HEADER, SOURCE, ENUM_HEADER;
    }

    public boolean isEnum(){
        return type == Type.ENUM_HEADER;
    }

    public String getFullfPath(){
        return fullPath;
    }

    public String getClassName(){
        return className;
    }

    public boolean isInherited(){
        return inherited;
    }

    public boolean hasMethod(String name){
        return methods.stream().anyMatch(m -> m.getName().equals(name));
    }

    public void addField(CppField field){
        if(!fields.contains(field)){
            fields.add(field);
        }
    }

    public void addField(String type, FieldHolder field, String modifier){
        addField(new CppField(type, field, modifier));
    }

    public void addField(String type, String field){
        addField(type, new FieldHolder(field), "private");
    }

    public void addField(String type, String field, String modifier){
        addField(type, new FieldHolder(field), modifier);
    }

    public void addField(String type, Field field){
        addField(type, new FieldHolder(field), "private");
    }

    public void addField(String type, Field field, String modifier){
        addField(type, new FieldHolder(field), modifier);
    }

    public List<CppField> getFields(){
        return fields;
    }

    public void addStringData(Position pos, String data){
        // Creates the section list on first use and ignores an exact repeat, so adding the same
        // include twice emits it once.
        if(!stringData.containsKey(pos)){
            stringData.put(pos, new ArrayList<>());
        }
        if(!stringData.get(pos).contains(data)){
            stringData.get(pos).add(data);
        }
    }

    public void addStaticField(String field){
        addStringData(Position.PROTECTED_DATA, field);
    }

    public void addConstructor(String constr){
        addStringData(Position.PUBLIC_CONSTRUCTOR, constr);
    }

    /**
     * The argument carries its own quotes or angle brackets, e.g. "<vector>" becomes #include
     * <vector>.
     */
    public void addInclude(String include){
        addStringData(Position.INCLUDES, "#include " + include);
    }

    public void addStaticData(String data){
        addStringData(Position.BEFORE_CLASS, data);
    }

    public void addEndStaticData(String data){
        addStringData(Position.AFTER_ALL, data);
    }

    public void addBuilderConstructor(String constr){
        addStringData(Position.BUILDER_CONSTRUCTOR, constr);
    }

    public void addBuilderMethod(String method){
        addStringData(Position.BUILDER_METHODS, method);
    }

    public void addBuilderField(String field){
        addStringData(Position.BUILDER_FIELDS, field);
    }

    public void addMethod(Map.Entry<String, String> method){
        // The first method with a given name wins; later entries with that name are dropped
        // without notice.
        if(!hasMethod(method.getKey())){
            methods.add(new MethodHolder(method.getKey(), method.getValue()));
        }
    }

    public void addMethod(MethodHolder method){
        if(!hasMethod(method.getName())){ // TODO: may be two method with same name, but different signatures
            methods.add(method);
        }
    }

    public void printHeaders(){
        System.out.println(getHeader());
    }

    public void writeToFile(){
        try{
            File file = openNewFile(fullPath);
            BufferedWriter out = Files.newBufferedWriter(file.toPath());
            String data = switch (type) {
                case HEADER -> getHeader();
                case SOURCE -> getSource();
                case ENUM_HEADER -> getEnumHeader();
            };
            // Brace depth is tracked line by line: a line starting or ending with } is outdented
            // before it is written, while one starting or ending with { indents only the lines
            // after it. E.g. "class A", "{", "int x;", "};" are written at depths 0, 0, 1, 0.
            // AtomicInteger is used because the lambda cannot reassign a local.
            AtomicInteger braces = new AtomicInteger(0);
            data.lines().forEach(line -> {
                line = line.trim();
                if(line.endsWith("}") || line.startsWith("}")){
                    braces.decrementAndGet();
                }
                try{
                    // Access labels such as public: are written flush left whatever the depth.
                    if(!(line.contains("private:") || line.contains("public:") || line.contains("protected:"))){
                        for(int i = 0; i < braces.get(); ++i){
                            out.write("    ");
                        }
                    }
                    out.write(line + "\n");
                } catch(IOException ioe){
                    throw new UncheckedIOException(ioe);
                }
                if(line.endsWith("{") || line.startsWith("{")){
                    braces.incrementAndGet();
                }
            });

            out.close();
            
        } catch (Exception ex) {
            // Any failure, including the UncheckedIOException thrown from the lambda, is reported
            // on stderr and not rethrown.
            System.err.println("Exeption while writing file: " + ex.getMessage());
            ex.printStackTrace();
        }
        
    }

    private String getHeader(){
        StringBuilder sb = new StringBuilder();
        // Include guard from the upper-cased class name, e.g. "Mission" gives MISSION_H.
        String module = className.toUpperCase() + "_H";
        sb.append("#ifndef ").append(module).append("\n");
        sb.append("#define ").append(module).append("\n");
        sb.append("\n");

        if(stringData.containsKey(Position.INCLUDES)){
            // Sorting happens only in the header renderer and rewrites the stored include list.
            sortIncludes();
            sb.append(getDataOnPosition(Position.INCLUDES));
        }

        sb.append(getDataOnPosition(Position.BEFORE_CLASS));
        sb.append("class ").append(className);
        if(inherited){
            sb.append(" : public ").append(superClass);
        }
        sb.append("\n{\n");
        sb.append("public:\n");

        sb.append(getDataOnPositions(List.of(
            Position.PUBLIC_TYPEDEF, 
            Position.PUBLIC_CONSTRUCTOR
        )));

        // Methods grouped by access label in insertion order; labels other than public, protected
        // and private are collected but never emitted.
        Map<String, List<String>> methodsStr = new HashMap<>();
        methods.forEach(m -> {
            methodsStr.putIfAbsent(m.getAccess(), new ArrayList<>());
            methodsStr.get(m.getAccess()).add(m.getData());
        });

        if(methodsStr.containsKey("public")){
            methodsStr.get("public").forEach(m -> {
                sb.append(m + "\n");
            });
            sb.append("\n");
        }

        // A protected: section appears only when there is protected text or a protected method.
        if(stringData.containsKey(Position.PROTECTED_DATA) || methodsStr.containsKey("protected")){
            sb.append("protected:\n");
            sb.append(getDataOnPosition(Position.PROTECTED_DATA));
            if(methodsStr.containsKey("protected")){
                methodsStr.get("protected").forEach(m -> {
                    sb.append(m + "\n");
                });
                sb.append("\n");
            }
        }
        
        // Fields are grouped by modifier; HashMap iteration decides the order of the groups, and
        // each group gets its own label line.
        Map<String, List<CppField>> sorted = new HashMap<>();

        fields.forEach(f -> {
            String mod = f.getModifier();
            if(sorted.containsKey(mod)){
                sorted.get(mod).add(f);
            }
            else{
                sorted.put(mod, new ArrayList<>(List.of(f)));
            }
        });

        sorted.forEach((mod, fs) -> {
            sb.append(mod).append(":\n");
            fs.forEach(field -> {
                sb.append(field.getType()).append(" ").append(field.getField().getName()).append(";\n");
            });
        });

        if(methodsStr.containsKey("private")){
            sb.append("\nprivate:\n");
            methodsStr.get("private").forEach(m -> {
                sb.append(m + "\n");
            });
            sb.append("\n");
        }

        sb.append("\n};\n");

        // The companion class named by getBuilderName is written only when builder methods exist;
        // its constructor and field sections appear only in that case.
        if(stringData.containsKey(Position.BUILDER_METHODS)){
            sb.append("\nclass " + getBuilderName(className) + "\n{\n")
              .append("public:\n")
              .append(getDataOnPosition(Position.BUILDER_CONSTRUCTOR))
              .append(getDataOnPosition(Position.BUILDER_METHODS))
              .append("private:\n")
              .append(getDataOnPosition(Position.BUILDER_FIELDS))
              .append("\n};\n");
        }

        sb.append(getDataOnPosition(Position.AFTER_ALL));
        
        sb.append("\n#endif // " + module);
        return sb.toString();
    }

    private String getSource(){
        StringBuilder sb = new StringBuilder();
        // Reuses the INCLUDES and PUBLIC_CONSTRUCTOR sections without sorting, then every method's
        // text in insertion order with a blank line after each, whatever its access label.
        sb.append(getDataOnPositions(List.of(Position.INCLUDES, Position.PUBLIC_CONSTRUCTOR)));
        methods.forEach(m -> sb.append(m.getData() + "\n\n"));
        sb.append("\n");
        if(stringData.containsKey(Position.BUILDER_METHODS)){
            sb.append(getDataOnPositions(List.of(Position.BUILDER_CONSTRUCTOR, Position.BUILDER_METHODS)));
        }
        sb.append(getDataOnPosition(Position.AFTER_ALL));
        return sb.toString();
    }

    private String getEnumHeader(){
        StringBuilder sb = new StringBuilder();
        // The guard has no separator, e.g. "Mode" gives MODEENUM_H; only includes and BEFORE_CLASS
        // text are emitted, so the enum body itself must come in as BEFORE_CLASS data.
        String module = className.toUpperCase() + "ENUM_H";
        sb.append("#ifndef " + module + "\n");
        sb.append("#define " + module + "\n");
        sb.append("\n");
        sb.append(getDataOnPositions(List.of(Position.INCLUDES, Position.BEFORE_CLASS)));
        sb.append("#endif // " + module);
        return sb.toString();
    }

    private void sortIncludes(){
        List<String> sorted = new ArrayList<>();
        List<String> includes = stringData.get(Position.INCLUDES);
        // Angle-bracket includes move to their own list; i-- re-examines the index that the
        // removal just filled.
        for(int i = 0; i < includes.size(); ++i){
            if(includes.get(i).contains("<")){
                sorted.add(includes.get(i));
                includes.remove(i--);
            }
        }
        // Resulting order: sorted angle-bracket includes, then the msg.h include if present, then
        // the remaining quoted includes sorted. E.g. "utils.h", <vector>,
        // "uavconfdetpojo/msg/msg.h", <map> becomes <map>, <vector>, msg.h, utils.h.
        Collections.sort(sorted);
        Collections.sort(includes);

        if(includes.contains("#include \"uavconfdetpojo/msg/msg.h\"")){
            sorted.add("#include \"uavconfdetpojo/msg/msg.h\"");
            includes.remove("#include \"uavconfdetpojo/msg/msg.h\"");
        }

        sorted.addAll(includes);

        // Replaces the stored list so later renders see the sorted order.
        stringData.put(Position.INCLUDES, sorted);
    }

    private String getDataOnPosition(Position pos){
        // An absent section yields an empty string with no blank line; a present one ends each
        // entry with a newline and adds one blank line after the section.
        if(!stringData.containsKey(pos)){
            return "";
        }

        StringBuilder sb = new StringBuilder();
        stringData.get(pos).forEach(str -> sb.append(str).append("\n"));
        sb.append("\n");
        return sb.toString();
    }

    private String getDataOnPositions(List<Position> pos){
        StringBuilder sb = new StringBuilder();
        pos.forEach(p -> sb.append(getDataOnPosition(p)));
        return sb.toString();
    }
}
