/*
 * Builds plain-text and CSV documentation of message types from the UavDoc annotations on message
 * classes and their fields, read by reflection. getDocByClass and getDocByMsgs turn one class into
 * a DocEntry tree. That tree is a root entry for the message type plus one child per annotated
 * declared field, and getDocByMsgs also attaches the given messages as examples. DocEntry renders
 * itself with toTxtDocStr or toCsv. printMsgsDoc and printMsgsCsv walk MsgType.values() in order
 * and write each rendered entry to uavdoc.txt or uavdoc.csv in the given directory.
 */
package ru.ixsatia.uavconfdetpojo.doc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import ru.ixsatia.uavconfdetpojo.App;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;

/**
 * Генератор документации по сообщениям
 */
public class UavConfDocGenerator {

    /**
     * Класс, описывающий элемент документации.
     * Применим как для класса так и для отдельного поля класса.
     */
    public static class DocEntry {
        /**
         * Message type name for a root entry, or the Java field name for a child entry.
         */
        public String name;
        public String desc;
        /**
         * Unit taken from the annotation; an empty string means no unit and suppresses the ",
         * unit" suffix in both renderings.
         */
        public String unit;
        /**
         * Reflected field for a child entry; it is null for the root entry, which makes toCsv
         * leave the type column empty.
         */
        public Field field;
        /**
         * One child entry per annotated field. Root entries get a mutable list that the getDoc
         * methods fill, while children get an immutable empty list.
         */
        public List<DocEntry> childs;
        /**
         * Messages printed as JSON examples by toTxtDocStr; null when the entry was built without
         * examples.
         */
        public List<Msg> examples;

        public DocEntry( String name, String desc, String unit, Field field, List<DocEntry> childs ) {
            this.name = name;
            this.desc = desc;
            this.unit = unit;
            this.field = field;
            this.childs = childs;
            this.examples = null;
        }

        public DocEntry( String name, String desc, String unit, Field field, List<DocEntry> childs, List<Msg> examples ) {
            this.name = name;
            this.desc = desc;
            this.unit = unit;
            this.field = field;
            this.childs = childs;
            this.examples = examples;
        }

        /**
         * Maps a Java type to a JSON-like type name by checking, in order: strings, the listed
         * boxed and primitive numeric types, arrays, lists and sets, booleans, enums, and then
         * everything else as "object". For example, List<EwTarget> gives "array" and int gives
         * "number", while a Map, byte or char falls through to "object".
         */
        public static String toJsonType( Class type ) {
            if( String.class.isAssignableFrom( type ) ) return "string";
            if( Integer.class.isAssignableFrom( type ) || int.class.isAssignableFrom( type ) ||
                    Long.class.isAssignableFrom( type ) || long.class.isAssignableFrom( type ) ||
                    Float.class.isAssignableFrom( type ) || float.class.isAssignableFrom( type ) ||
                    Double.class.isAssignableFrom( type ) || double.class.isAssignableFrom( type ) ||
                    Short.class.isAssignableFrom( type ) || short.class.isAssignableFrom( type ) ) return "number";
            if( type.isArray() || List.class.isAssignableFrom( type ) || Set.class.isAssignableFrom( type ) ) return "array";
            if( Boolean.class.isAssignableFrom( type ) || boolean.class.isAssignableFrom( type ) ) return "boolean";
                if( type.isEnum() ) return "enum";
            return "object";
        }

        /**
         * Отдает документацию в виде CSV
         * Сообщение;Описание
         * MsgName;MsgDesc, Unit
         * Поля:
         * ;Поле;Тип;Описание
         * ;fieldName;fieldType;fieldDesc, Unit
         */
        public String toCsv() {
            StringBuilder sb = new StringBuilder();
            sb.append( "Сообщение;Описание\n" );
            sb.append( name + ";" + desc + (unit.isEmpty() ? "" : ", " + unit) + "\n" );
            // An entry with no annotated fields gets only the header and the message row, with no
            // field table.
            if( childs.isEmpty() ) {
                return sb.toString();
            }
            // Поля
            sb.append( "Поля:\n" );
            sb.append( ";Полe;Тип;Описание\n" );
            for( var fld : childs ) {
                sb.append( ";" + fld.name + ";" );
                // Each field row starts with an empty column so fields sit under the message, e.g.
                // ";targets;array;description".
                sb.append((fld.field == null ? "" : toJsonType( fld.field.getType() )) + ";");
                sb.append( fld.desc + (fld.unit.isEmpty() ? "" : ", " + fld.unit) + "\n");
            }
            return sb.toString();
        }

        /**
         * MsgName
         * MsgDesc, Unit
         * fieldName fieldType[unit]
         *     fieldDesc [значения перечисления]
         * Пример:
         * msgJson
         */
        public String toTxtDocStr() {
            StringBuilder sb = new StringBuilder();
            sb.append(name + "\n" + desc + (unit.isEmpty() ? "" : ", " + unit) + "\n");
            if( childs.isEmpty() ) {
                return sb.toString();
            }
            // Поля
            for( var fld : childs ) {
                sb.append( fld.name + " " );
                sb.append(fld.field == null ? "" : toJsonType( fld.field.getType() ) );
                sb.append(fld.unit.isEmpty() ? "" : "[" + fld.unit + "]");
                sb.append( "\n\t" + fld.desc );
                // Enum fields also list their constants after the description, rendered by
                // Arrays.toString as a bracketed, comma-separated list.
                if( fld.field.getType().isEnum() ) {
                    var enumVals = Arrays.toString( fld.field.getType().getEnumConstants() );
                    sb.append(" " + enumVals );
                }
                sb.append( "\n" );
            }
            // Each example message gets its own "Пример:" header followed by its toJson output.
            if( examples != null ) {
                for( var msg : examples ) {
                    sb.append( "Пример:\n" );
                    sb.append( msg.toJson() );
                    sb.append( "\n");
                }
            }
            return sb.toString();
        }
    }

    /**
     * Извлекает документацию из класса
     */
    public static Optional<DocEntry> getDocByClass( Class<? extends Msg> clazz ) {
        // A class without UavDoc, or one with no MsgType mapping, yields an empty Optional, and
        // the callers then skip it.
        if( !clazz.isAnnotationPresent( UavDoc.class ) ) {
            return Optional.empty();
        }
        var doc = clazz.getAnnotation( UavDoc.class );
        var msgType = MsgType.getByClass( clazz );
        if( msgType == null ) {
            return Optional.empty();
        }
        var result = new DocEntry( msgType.name(), doc.value(), doc.unit(), null, new ArrayList<>() );
        // Only fields declared directly on the class are inspected, so annotated fields inherited
        // from superclasses are not listed; fields without UavDoc are ignored.
        for( var f: clazz.getDeclaredFields() ) {
            if( f.isAnnotationPresent( UavDoc.class ) ) {
                var fDoc = f.getAnnotation( UavDoc.class );
                result.childs.add( new DocEntry( f.getName(), fDoc.value(), fDoc.unit(), f, List.of() ) );
            }
        }
        return Optional.of( result );
    }

    /**
     * Извлекает документацию из последовательности сообщений
     */
    public static Optional<DocEntry> getDocByMsgs( List<Msg> msgs ) {
        // The list must be non-empty. The first message's class alone decides the documented
        // fields, and the whole list becomes the examples.
        var msg = msgs.get( 0 );
        var clazz = msg.getClass();
        if( !clazz.isAnnotationPresent( UavDoc.class) ) {
            return Optional.empty();
        }
        var doc = clazz.getAnnotation( UavDoc.class );
        var msgType = MsgType.getByClass( clazz );
        if( msgType == null  ) {
            return Optional.empty();
        }
        var result = new DocEntry( msgType.name(), doc.value(), doc.unit(), null, new ArrayList<>(), msgs );
        for( var f: clazz.getDeclaredFields() ) {
            if( f.isAnnotationPresent( UavDoc.class ) ) {
                var fDoc = f.getAnnotation( UavDoc.class );
                result.childs.add( new DocEntry( f.getName(), fDoc.value(), fDoc.unit(), f, List.of() ) );
            }
        }
        return Optional.of( result );
    }

    /**
     * Печатает документацию по всем типам сообщений в файл uavdoc.txt
     */
    public static void printMsgsDoc( File outDir ) {
        // The file is created or overwritten, and try-with-resources closes the writer even if
        // rendering throws.
        try (PrintWriter writer = new PrintWriter( new FileWriter( Path.of( outDir.getPath(),"uavdoc.txt").toFile() ))) {
            for( var type: MsgType.values() ) {
                // For each MsgType, messages from App.getMsgs() are filtered by type. With at
                // least one match, the entry carries those messages as examples; otherwise it is
                // built from the type's class alone.
                var msgs = App.getMsgs().stream().filter( msg -> msg.getType().equals( type ) ).collect( Collectors.toList() );
                if( !msgs.isEmpty() ) {
                    getDocByMsgs( msgs ).map( DocEntry::toTxtDocStr ).ifPresent( writer::println );
                }
                else {
                    getDocByClass( type.getClazz() ).map( DocEntry::toTxtDocStr ).ifPresent( writer::println );
                }
            }
        } catch (IOException e) {
            // Only opening the file can throw here, since PrintWriter records later write errors
            // internally. The failure is printed to standard error and not rethrown.
            System.err.println("Ошибка записи в файл: " + e.getMessage());
        }
    }

    /**
     * Writes one CSV block per documented MsgType to uavdoc.csv, always from class annotations
     * only, so no examples appear; types without documentation are dropped as empty Optionals.
     */
    public static void printMsgsCsv( File outDir ) {
        try (PrintWriter writer = new PrintWriter( new FileWriter( Path.of( outDir.getPath(),"uavdoc.csv").toFile() ))) {
        Arrays.stream( MsgType.values() ).map( MsgType::getClazz ).map( UavConfDocGenerator::getDocByClass ).filter( o -> o.isPresent() ).map( o -> o.get() ).map( DocEntry::toCsv ).forEach( writer::println );
        } catch (IOException e) {
            System.err.println("Ошибка записи в файл: " + e.getMessage());
        }
    }
}
