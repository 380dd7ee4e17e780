/*
 * Runs reflective calls on methods marked with TermCmd, using lines of text as commands. The
 * constructors and addCommands scan classes (static methods) or objects (instance methods), turn
 * each annotated method into a CmdIdent, and append it to listCmds. doTerminal cuts the input into
 * lines and passes each one to doCmd. doCmd picks a CmdIdent through getCmdByLine, converts the
 * remaining words into argument values with getFromString or getFromStringAsArray, and invokes the
 * method. It returns the result's text or an error text. The argParsers map is static, so it is
 * shared by every instance, and it extends conversion to other types.
 */
package xyz.torlevik.cli.mincli;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/**
 * Предназначение CLI помощник. Позволяет вызывать команды в методах объектов,
 * выгрузить список по классам (если там есть статические методы) и по именам.
 */
public class TermCommander {

    /**
     * Prefix put in front of each error text built here; it is static and not final, so it is
     * shared by all instances.
     */
    private static String ERR_HLDR = "E: ";

    // включить для отладки, чтобы видеть исключения, случившиеся при выполнении команд
    public static boolean printStackTrace = false;

    /**
     * Maps a target type to a parser. getFromString consults it only after the built-in types:
     * first by exact class, then by any registered supertype.
     */
    private static Map<Class, Function<String, Object>> argParsers = new HashMap();

    /**
     * Describes one parameter of a command method: its declared type, its display name, its help
     * description, and whether it absorbs all remaining words of the line.
     */
    static class CmdParam {

        Class clazz;
        String name;
        String desc;
        /**
         * Taken from TermArg.lastMultiplyArgs; when set, clazz is expected to be an array type,
         * whose component type getSignature shows.
         */
        boolean lastMultiplyArgs;

        public CmdParam(Class clazz, String name, String desc, boolean lastMultiplyArgs) {
            this.clazz = clazz;
            this.name = name;
            this.desc = desc;
            this.lastMultiplyArgs = lastMultiplyArgs;
        }

        public Class getClazz() {
            return clazz;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * For example, name "ids" with int[] and the flag set gives "ids...:int"; name "login"
         * with String gives "login:String".
         */
        public String getSignature() {
            return lastMultiplyArgs
                    ? "%s...:%s".formatted(name, clazz.componentType().getSimpleName())
                    : "%s:%s".formatted(name, clazz.getSimpleName());
        }

        public boolean isLastMultiplyArgs() {
            return lastMultiplyArgs;
        }
    }

    /**
     * One registered command: its name words, its parameters, the method to call, and the target
     * object, which is null for static methods.
     */
    static class CmdIdent {

        String[] names;
        CmdParam[] params;
        Method method;
        /**
         * Passed as the receiver to Method.invoke; null is used for static methods.
         */
        Object object;

        public CmdIdent(String[] names, CmdParam[] params, Method method, Object object) {
            this.names = names;
            this.params = params;
            this.method = method;
            this.object = object;
        }

        public String[] getNames() {
            return names;
        }

        public String getComplexName() {
            // Starts from "" and puts a space before each word, so names {"user","add"} give "
            // user add" with a leading space; help lines therefore start with a space.
            return Arrays.stream(names).reduce("", (a, b) -> a + " " + b);
        }

        public void setNames(String[] names) {
            this.names = names;
        }

        public CmdParam[] getParams() {
            return params;
        }

        public void setParams(CmdParam[] params) {
            this.params = params;
        }

        public int getCntParams() {
            return params.length;
        }

        public Method getMethod() {
            return method;
        }

        public Object getObject() {
            return object;
        }

        /**
         * True only when the last parameter is both an array type and flagged. An unflagged array
         * parameter is instead read from a single comma-separated word by getFromString.
         */
        public boolean lastParamIsArray() {
            if (params.length == 0) {
                return false;
            }
            CmdParam lastPar = params[params.length - 1];
            return (lastPar.clazz.isArray() && lastPar.isLastMultiplyArgs());
        }

        @Override
        public int hashCode() {
            // Only names and params take part in hashing and equality; the method and target
            // object do not.
            int hash = 3;
            hash = 31 * hash + Arrays.deepHashCode(this.names);
            hash = 31 * hash + Arrays.deepHashCode(this.params);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final CmdIdent other = (CmdIdent) obj;
            if (!java.util.Arrays.deepEquals(this.names, other.names)) {
                return false;
            }
            // CmdParam shows no equals override, so this compares the parameter objects by
            // identity.
            if (!java.util.Arrays.deepEquals(this.params, other.params)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Order matters: when several commands fit a line, getCmdByLine tries them in this order.
     * addCommands appends without removing duplicates.
     */
    List<CmdIdent> listCmds = new ArrayList<>();

    // имя командного помошника (используется как приглашение перед вводом команд)
    String name;

    /**
     * Создание командного помощника
     *
     * @param staticTermClasses - список классов в статическими методами, которые предназначены для вызова из командного помошника
     * @param termObjects - список объектов с ф которые будут использоваться для вызова методов
     * @param name - имя командного помошника
     */
    public TermCommander(Class[] staticTermClasses, Object[] termObjects, String name) {
        this.name = name;

        // A null or empty class array is skipped; each class contributes only its static annotated
        // methods.
        if (staticTermClasses != null && staticTermClasses.length > 0) {
            for (var termClass : staticTermClasses) {
                addCommands(null, termClass);
            }
        }
        // Each element's runtime class is scanned for instance methods, so the elements must be
        // non-null.
        if (termObjects != null) {
            for (var termObject : termObjects) {
                addCommands(termObject, termObject.getClass());
            }
        }
    }

    public TermCommander(Object[] termObjects, String name) {
        this(null, termObjects, name);
    }

    public TermCommander(Class[] staticTermClasses, String name) {
        this(staticTermClasses, null, name);
    }

    public TermCommander(Object[] termObjects) {
        this(null, termObjects, "term");
    }

    public TermCommander(Class[] staticTermClasses) {
        this(staticTermClasses, null, "term");
    }

    /**
     * Reads raw bytes until end of stream, runs each completed line, and prints the prompt again
     * after every line. Bytes are decoded with the platform default charset when the line is
     * converted to a String.
     */
    public void doTerminal(InputStream in, OutputStream out) throws IOException {
        PrintStream ps = new PrintStream(out);
        printInvite(ps);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        int sym;
        // read() gives -1 at end of stream, and a zero byte is treated the same way. The loop
        // still runs while text is buffered, so a last line without a newline is executed once.
        // Example: "a\n" then end of stream runs doCmd("a"), and the next read of -1 with an empty
        // buffer ends the loop.
        while ((sym = in.read()) > 0 || byteOut.size() > 0) {
            // With CRLF input, '\r' ends the line and the following '\n' ends an empty one.
            // doCmd("") then returns "", which prints as a blank line followed by a new prompt.
            if (sym <= 0 || sym == '\n' || sym == '\r') {

                String result = doCmd(byteOut.toString());
                // A null result, for example from a void method, prints nothing.
                if (result != null) {
                    ps.println(result);
                    ps.flush();
                }
                printInvite(ps);
                byteOut.reset();
            } else {
                byteOut.write(sym);
            }
        }
    }

    /**
     * Выполнить команду
     *
     * @param line - командная строка
     */
    public String doCmd(String line) {

        // An empty line returns "" rather than null, so doTerminal prints a blank line.
        if (line.isEmpty()) {
            return "";
        }

        CmdIdent cmd = null;
        try {
            cmd = getCmdByLine(listCmds, line);
        } catch (IllegalArgumentException ex) {
            // getCmdByLine separates command variants with '|'; replacing each '|' with a newline
            // and a tab lists each variant on its own indented line.
            return "%s%s".formatted(ERR_HLDR, ex.getMessage().replaceAll("\\|", "\n\t"));
        }
        if (cmd == null) {
            return "%sкоманда \"%s\" не найдена".formatted(ERR_HLDR, line);
        }

        // The line is split on runs of spaces and tabs, and the command's name words are dropped,
        // leaving the positional argument words.
        String[] strParams = Arrays.stream(line.trim().split("[ \\t]+")).skip(cmd.getNames().length).toArray(String[]::new);
        // Extra words are glued onto the last argument. Example: for "sum nums...:int" and the
        // line "sum 1 2 3", strParams is ["1","2","3"] and strParams[0] becomes "1 2 3".
        // getCmdByParts allows more words than parameters only when lastParamIsArray is true.
        for (int i = cmd.getCntParams(); i < strParams.length; i++) {
            // выполняем преобразование если число аргументов больше числа аргументов в команде
            // последний аргумнт считаем массивом
            // добавляем в последний аргумент
            int lastIdx = cmd.getCntParams() - 1;
            strParams[lastIdx] += (" " + strParams[i]);
        }

        Object[] params = new Object[cmd.getCntParams()];
        for (int i = 0; i < params.length; i++) {
            try {
                // Only a flagged last array is split on whitespace. Every other parameter,
                // including unflagged arrays, goes through getFromString.
                params[i] = cmd.lastParamIsArray() && i == params.length - 1
                        ? getFromStringAsArray(cmd.getParams()[i].getClazz(), strParams[i])
                        : getFromString(cmd.getParams()[i].getClazz(), strParams[i]);
            } catch (Exception ex) {
                // Conversion errors, such as NumberFormatException for "abc" into int, become an
                // error text that shows the offending word.
                return "%sне корректный аргумент (%s): %s".formatted(ERR_HLDR, strParams[i], ex.getMessage());
            }
        }
        // getFromString throws rather than returning null for the built-in types, so a null here
        // comes from a registered parser.
        if (Arrays.stream(params).anyMatch((p) -> p == null)) {
            return "%sне корректный аргумент".formatted(ERR_HLDR);
        }
        Method mthCmd = cmd.getMethod();
        try {
            // cmd.getObject() is null for static commands. A null result becomes null, and
            // doTerminal then prints nothing.
            Object result = mthCmd.invoke(cmd.getObject(), params);
            return result == null ? null : result.toString();
        } catch (InvocationTargetException ex) {
            if (printStackTrace) {
                ex.getTargetException().printStackTrace();
            }
            return "%sОшибка вызова %s: %s".formatted(ERR_HLDR, line, ex.getTargetException().getMessage());
        } catch (Exception ex) {
            if (printStackTrace) {
                ex.printStackTrace();
            }
            return "%sОшибка вызова %s: %s".formatted(ERR_HLDR, line, ex.getMessage());
        }
    }

    /**
     * Добавление команд
     *
     * @param termObject - объект, методы которого будут использоваться как команды
     */
    public void addCommands(Object termObject) {
        // termObject must be non-null, since its runtime class is read here.
        addCommands(termObject, termObject.getClass());
    }

    /**
     * Добавление команд
     *
     * @param staticTermClass - класс, статические методы которого будут
     * использоваться как команды
     */
    public void addCommands(Class staticTermClass) {
        addCommands(null, staticTermClass);
    }

    // выводит краткую сравку
    public void printHelp(final PrintStream out) {
        printHelp(listCmds, out, false);
    }

    // возвращает полную строку помощи
    public String getHelp() {
        return getHelp(listCmds, false);
    }

    // возвращает рассширенную версию полной строки помощи
    public String getExtendedHelp() {
        return getHelp(listCmds, true);
    }

    // возвращает строку помощи
    public String[] getHelp(String cmdName, boolean withArgs) {
        return getHelp(new String[]{cmdName}, withArgs);
    }

    public String[] getHelp(String[] cmdNames, boolean withArgs) {
        return Arrays.stream(getCmdByNames(listCmds, cmdNames)).map((c) -> getHelp(c, listCmds, withArgs)).toArray(String[]::new);
    }

    /**
     * Sets the static flag, so the change affects every instance.
     */
    public static void setPrintStackTrace(boolean printStackTrace) {
        TermCommander.printStackTrace = printStackTrace;
    }

    private void addCommands(Object termObject, Class clazz) {
        // getDeclaredMethods covers only methods declared in clazz itself, not inherited ones.
        Arrays.stream(clazz.getDeclaredMethods())
                .filter(m -> m.isAnnotationPresent(TermCmd.class))
                .filter(m -> (termObject != null) ^ Modifier.isStatic(m.getModifiers()))
                .sorted((m1, m2) -> Integer.compare(m2.getAnnotation(TermCmd.class).priority(), m1.getAnnotation(TermCmd.class).priority()))
                .map(m -> TermCommander.getCmdIdentByMethod(m, termObject))
                .forEach(e -> listCmds.add(e));
    }

    /**
     * Splits value on whitespace and converts each word to the component type, then copies the
     * values into a correctly typed array. Example: int[] with "1 2 3" gives int[]{1,2,3}.
     */
    private static <T> T getFromStringAsArray(Class<T> clz, String value) throws Exception {
        if (!clz.isArray()) {
            throw new IllegalArgumentException("%sТип данных %s не является массивом".formatted(ERR_HLDR, clz.getSimpleName()));
        }
        // The lambda cannot throw checked exceptions or assign locals, so the failure is stored
        // here; if several words fail, the last failure stored is the one rethrown after the
        // stream.
        AtomicReference<Exception> rExp = new AtomicReference(null);
        String[] values = value.split("[ \\t]+");
        List<?> list = Arrays.stream(values).map((v) -> {
            try {
                return getFromString(clz.componentType(), v);
            } catch (Exception e) {
                rExp.set(new IllegalArgumentException("%sОшибка обработки входного параметра: \"%s\": %s".formatted(ERR_HLDR, value, e.getMessage())));
            }
            return null;
        }).toList();
        if (rExp.get() != null) {
            throw rExp.get();
        }
        // Array.newInstance with the component type yields a primitive array for int[] and similar
        // types; Array.set unboxes each element into it.
        T result = (T) Array.newInstance(clz.componentType(), list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(result, i, list.get(i));
        }
        return result;
    }

    /**
     * Checks built-in types in order, then arrays, then enums, then registered parsers. A
     * primitive class such as int.class passes isAssignableFrom only for itself, so each branch
     * covers exactly the boxed type and its primitive.
     */
    private static <T> T getFromString(Class<T> clz, String value) throws Exception {

        if (String.class.isAssignableFrom(clz)) {
            return (T) value;
        }
        if (Integer.class.isAssignableFrom(clz) || int.class.isAssignableFrom(clz)) {
            return (T) Integer.valueOf(value);
        } else if (Long.class.isAssignableFrom(clz) || long.class.isAssignableFrom(clz)) {
            return (T) Long.valueOf(value);
        } else if (Float.class.isAssignableFrom(clz) || float.class.isAssignableFrom(clz)) {
            return (T) Float.valueOf(value);
        } else if (Double.class.isAssignableFrom(clz) || double.class.isAssignableFrom(clz)) {
            return (T) Double.valueOf(value);
        } else if (Boolean.class.isAssignableFrom(clz) || boolean.class.isAssignableFrom(clz)) {
            // Boolean.valueOf never fails: any text other than "true", in any letter case, gives
            // false.
            return (T) Boolean.valueOf(value);
        } else if (Byte.class.isAssignableFrom(clz) || byte.class.isAssignableFrom(clz)) {
            return (T) Byte.valueOf(value);
        } else if (Short.class.isAssignableFrom(clz) || short.class.isAssignableFrom(clz)) {
            return (T) Short.valueOf(value);
        } else if (clz.isArray()) {
            Class arrClz = clz.componentType();
            String[] arrValues = splitArray(value);
            Object arr = Array.newInstance(arrClz, arrValues.length);
            for (int i = 0; i < arrValues.length; i++) {
                Array.set(arr, i, getFromString(arrClz, arrValues[i]));
            }
            return (T) arr;
        } else if (clz.isEnum()) {
            // проверка на enum
            for (T e : clz.getEnumConstants()) {
                // Matching is case-sensitive on the constant name. If nothing matches, execution
                // falls through to the final throw.
                if (((Enum) e).name().equals(value)) {
                    return e;
                }
            }
        } else {
            if (argParsers.containsKey(clz)) {
                Function<String, Object> parser = argParsers.get(clz);
                return (T) parser.apply(value);
            } else {
                // HashMap iteration order is unspecified, so when several registered supertypes
                // fit, which one is used is not defined.
                for (Class parserClz : argParsers.keySet()) {
                    if (parserClz.isAssignableFrom(clz)) {
                        return (T) argParsers.get(parserClz).apply(value);
                    }
                }
            }
        }

        throw new IllegalArgumentException("%sТип данных %s не поддерживается".formatted(ERR_HLDR, clz.getSimpleName()));
    }

    /**
     * Removes one pair of outer brackets if both are present, then splits on commas that are
     * outside {}, [], () and quotes. Example: "1,2,3" gives ["1","2","3"]. Both "" and "[]" give
     * an empty array, and elements are not trimmed.
     */
    protected static String[] splitArray(String array) throws IOException {
        String cont;
        if (array.startsWith("[") && array.endsWith("]")) {
            cont = array.substring(1, array.length() - 1);
        } else {
            cont = array.substring(0);
        }
        List<String> res = new ArrayList<>();

        List<AtomicInteger> brackets = new ArrayList<>();
        // Five nesting counters, indexed through the symbols map below.
        for (int i = 0; i < 5; i++) {
            brackets.add(new AtomicInteger(0));
        }
        // 0 - '{' '}'
        // 1 - '[', ']'
        // 2 - '(', ')'
        // 3 - '"'
        // 4 - '\''
        Map<Character, Integer> symbols = Map.of('{', 0, '}', 0, '[', 1, ']', 1, '(', 2, ')', 2, '"', 3, '\'', 4);

        for (int i = 0; i < cont.length(); i++) {
            switch (cont.charAt(i)) {
                case '{':
                case '[':
                case '(':
                    brackets.get(symbols.get(cont.charAt(i))).incrementAndGet();
                    break;
                case '\'':
                case '"':
                    Integer pos = symbols.get(cont.charAt(i));
                    // Quotes toggle their counter between 0 and 1, because the opening and closing
                    // characters are the same.
                    if (brackets.get(pos).get() == 0) {
                        brackets.get(pos).incrementAndGet();
                    } else {
                        brackets.get(pos).decrementAndGet();
                    }
                    break;
                case '}':
                case ']':
                case ')':
                    brackets.get(symbols.get(cont.charAt(i))).decrementAndGet();
                    break;
                case ',':
                    if (brackets.stream().allMatch(b -> b.get() == 0)) {
                        res.add(cont.substring(0, i));
                        // A comma at the start or end of the remaining text throws. Example:
                        // "1,,2" first yields "1" and leaves ",2", whose leading comma then fails.
                        if (i == 0 || i == cont.length() - 1) {
                            throw new IOException("format exception");
                        }
                        cont = cont.substring(i + 1);
                        // The processed prefix has been cut off, so scanning restarts at index 0
                        // of the shorter text.
                        i = -1;
                    }
                    break;
            }

        }
        // Any counter left nonzero means unbalanced brackets or quotes, such as "[1,2".
        if (!brackets.stream().allMatch(b -> b.get() == 0)) {
            throw new IOException("format exception");
        }
        // A blank remainder is dropped, which is why empty input yields no elements.
        if (!cont.isBlank()) {
            res.add(cont);
        }
        return res.toArray(String[]::new);
    }

    private static void printHelp(final List<CmdIdent> cmds, final PrintStream out, boolean withArgs) {
        out.println(getHelp(cmds, withArgs));
    }

    private static String getHelp(CmdIdent cmd, List<CmdIdent> cmds, boolean withArgs) {
        return getHelp(cmd, cmd.getMethod().getAnnotation(TermCmd.class), withArgs);
    }

    /**
     * Builds "<name words> <signatures> - <desc>". Example: command "user add" with login:String
     * and desc "adds" gives " user add login:String - adds". With withArgs, each parameter that
     * has a description is appended on its own line, indented four spaces.
     */
    private static String getHelp(CmdIdent cmd, TermCmd termCmd, boolean withArgs) {
        StringBuilder sb = new StringBuilder(cmd.getComplexName());
        sb.append(" ");
        for (CmdParam clParam : cmd.getParams()) {
            sb.append(clParam.getSignature());
            sb.append(" ");
        }
        if (!termCmd.desc().isBlank()) {
            sb.append("- ");
            sb.append(termCmd.desc());
        }
        if (!withArgs) {
            return sb.toString();
        } else {
            for (var param : cmd.getParams()) {
                if (!param.getDesc().isBlank()) {
                    sb.append("\n    ");
                    sb.append(param.getSignature());
                    sb.append(" - ");
                    sb.append(param.getDesc());
                }
            }
        }
        return sb.toString();
    }

    private static String getHelp(final List<CmdIdent> cmds, boolean withArgs) {
        // Each command's line ends with "\n", and the lines are sorted alphabetically, independent
        // of priority. An empty command list gives the error-prefixed "help not found".
        return cmds.stream()
                .map((cmdi) -> {
                    TermCmd termCmd = cmdi.getMethod().getAnnotation(TermCmd.class);
                    return getHelp(cmdi, termCmd, withArgs) + "\n";
                }).sorted().reduce((n, r) -> n + r).orElse(ERR_HLDR + "help not found");
    }

    private String getInvite() {
        // An empty name produces no prompt at all; otherwise the prompt is the name followed by ">
        // ".
        if (name.isEmpty()) {
            return name;
        }
        return "%s> ".formatted(name);
    }

    public String getName() {
        return name;
    }

    private void printInvite(PrintStream out) {
        out.print(getInvite());
        out.flush();
    }

    /**
     * Prefix match: each name word must equal the corresponding line word exactly and
     * case-sensitively; extra line words are ignored.
     */
    private static boolean cmdIdentInParts(CmdIdent cmdIdent, String[] parts) {
        String[] names = cmdIdent.getNames();
        if (names.length > parts.length) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (!names[i].equals(parts[i])) {
                return false;
            }
        }
        return true;
    }

    private static CmdIdent[] getCmdByParts(final List<CmdIdent> cmds, final String[] parts) {
        return cmds.stream()
                .filter(c -> {
                    int lenCmd = c.getNames().length + c.getCntParams();
                    // The word count must equal the name words plus the parameters, or exceed it
                    // when the last parameter is a flagged array. Example: "sum nums...:int" needs
                    // at least two words, so "sum" alone does not match.
                    return lenCmd == parts.length || (lenCmd < parts.length && c.lastParamIsArray());
                })
                .filter(c -> cmdIdentInParts(c, parts))
                .toArray(CmdIdent[]::new);
    }

    /**
     * Matches by name prefix only, ignoring the argument count; used for help and for listing
     * variants.
     */
    private static CmdIdent[] getCmdByNames(final List<CmdIdent> cmds, final String[] parts) {
        return cmds.stream()
                .filter(c -> c.getNames().length <= parts.length)
                .filter(c -> cmdIdentInParts(c, parts))
                .toArray(CmdIdent[]::new);
    }

    private static CmdIdent getCmdByLine(final List<CmdIdent> cmds, String line) {
        line = line.trim();
        String[] parts = line.split("[ \\t]+");
        CmdIdent[] findedCmds = getCmdByParts(cmds, parts);
        // A single candidate is returned without checking its arguments; doCmd reports any
        // conversion failure itself.
        if (findedCmds.length == 1) {
            return findedCmds[0];
        }
        // если существует более одной комманды - надо перебрать типы
        // пробуем перебрать все соответствующие команды
        // если не подходит - то значит введена не всма строка
        for (CmdIdent findedCmd : findedCmds) {
            boolean allSuccessParse = true;
            CmdParam[] params = findedCmd.getParams();
            for (int i = 0; i < params.length; i++) {
                // Argument words begin after the command's name words.
                String partValue = parts[i + findedCmd.getNames().length];
                boolean lastMultArray = (i == params.length - 1) && findedCmd.lastParamIsArray();
                if (lastMultArray) {
                    for (int j = i + 1; j < parts.length; j++) {
                        partValue += " " + parts[j];
                    }
                }
                try {
                    if (lastMultArray) {
                        getFromStringAsArray(params[i].getClazz(), partValue);
                    } else {
                        getFromString(params[i].getClazz(), partValue);
                    }
                } catch (Exception ex) {
                    allSuccessParse = false;
                    break;
                }
            }
            if (allSuccessParse) {
                return findedCmd;
            }
        }
        // If no command name prefixes the line, null tells doCmd that the command was not found.
        if (cmds.stream().noneMatch((c) -> cmdIdentInParts(c, parts))) {
            return null;
        }
        // собираем варинты команды
        StringBuilder argVariants = new StringBuilder("");
        // Each matching variant is appended as "|" followed by its name and parameters. Example:
        // "| user add <login:String> <age:int>", where doCmd later turns each "|" into a line
        // break.
        Arrays.stream(getCmdByNames(cmds, parts)).forEach((c) -> {
            argVariants.append("|" + c.getComplexName());
            argVariants.append(Arrays.stream(c.getParams())
                    .map((p) -> "%s:%s".formatted(p.getName(), p.getClazz().getSimpleName()))
                    .reduce("", (s1, s2) -> "%s <%s>".formatted(s1, s2)));
        });
        throw new IllegalArgumentException("неверный формат команды. варианты: " + argVariants.toString());
    }

    private static CmdIdent getCmdIdentByMethod(final Method m, Object termObject) {
        TermCmd cmd = m.getAnnotation(TermCmd.class);
        // An empty annotation name falls back to the method name. The name is split on whitespace,
        // so "user add" becomes a two-word command.
        String nameCmd = cmd.name().isEmpty() ? m.getName() : cmd.name();
        Class[] paramsClasses = m.getParameterTypes();
        CmdParam[] params = new CmdParam[paramsClasses.length];
        for (int i = 0; i < paramsClasses.length; i++) {
            Parameter par = m.getParameters()[i];
            if (par.isAnnotationPresent(TermArg.class)) {
                TermArg tArg = par.getAnnotation(TermArg.class);
                // Without TermArg.name, Parameter.getName is used, which gives arg0, arg1 and so
                // on unless the class was compiled with -parameters.
                String argName = tArg.name().isEmpty() ? par.getName() : tArg.name();
                String argDesc = tArg.desc();
                params[i] = new CmdParam(paramsClasses[i], argName, argDesc, tArg.lastMultiplyArgs());
            } else {
                // Unannotated parameters get an empty description and are never treated as a
                // multi-word array.
                params[i] = new CmdParam(paramsClasses[i], par.getName(), "", false);
            }
        }

        return new CmdIdent(nameCmd.split("[ \\t]+"), params, m, termObject);
    }

    /**
     * Registers the parser globally for every instance, replacing any earlier parser for the same
     * class.
     */
    public static void addArgParser(Class clz, Function<String, Object> parser) {
        argParsers.put(clz, parser);
    }

    public static void cleanArgParser(Class clz) {
        argParsers.remove(clz);
    }
}
