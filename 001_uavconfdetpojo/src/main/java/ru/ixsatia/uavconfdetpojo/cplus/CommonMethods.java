/*
 * Maps Java types, given either as Class objects or as type-name strings, to C++ type spellings,
 * and registers the includes and dependencies those spellings need on the target ClassFile.
 * getMethodType uses the string parser for return types listed in specialTypes, where the generic
 * type name keeps its arguments, and the Class parser otherwise. The lookup tables such as
 * primitives, baseTypeClasses and includedClasses come from CplusUtils. fillNulls separately walks
 * a message object by reflection, replacing null numeric fields with zero and recursing into
 * nested project objects.
 */
package ru.ixsatia.uavconfdetpojo.cplus;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

public class CommonMethods extends CplusUtils{
    protected String getMethodType(Method m, ClassFile file, List<Class> dependencies){
        if(specialTypes.contains(m.getReturnType())){
            // A UavPlus-annotated Map return takes its key and value types from the annotation
            // value split on commas; any split count other than two falls through to parseType
            // below.
            if(m.isAnnotationPresent(UavPlus.class) && m.getReturnType().getName().equals("java.util.Map")){
                StringBuilder sb = new StringBuilder();
                sb.append("std::map<");
                file.addInclude("<map>");
                UavPlus annot = m.getAnnotation(UavPlus.class);
                String[] fields = annot.value().split(",");
                if(fields.length == 2){
                    sb.append(parseStringType(fields[0], file));
                    sb.append(", ");
                    sb.append(parseStringType(fields[1], file));
                    sb.append(">");
                    return sb.toString();
                }
            }
            else{
                return parseStringType(m.getGenericReturnType().getTypeName(), file);
            }
        }

        return parseType(m.getReturnType(), file, dependencies);
    }

    /**
     * Checks run in order: primitives, fixed base types, arrays, classes with a known include,
     * then project classes. Arrays recurse on the component type, so a two-dimensional array
     * becomes two nested std::vector.
     */
    protected String parseType(Class type, ClassFile file, List<Class> dependencies){
        if(type.isPrimitive()){
            return primitives.get(type);
        }
        if(baseTypeClasses.containsKey(type)){
            return baseTypeClasses.get(type);
        }
        if(type.isArray()){
            file.addInclude("<vector>");
            return "std::vector<" + parseType(type.getComponentType(), file, dependencies) + ">";
        }
        if(includedClasses.containsKey(type)){
            file.addInclude(includedClasses.get(type).getValue());
            return includedClasses.get(type).getKey();
        }
        // A project class other than the file's own is added once to dependencies and its header
        // is included. Enums resolve through getEnumName and everything else to std::shared_ptr;
        // any type outside these cases prints a notice and returns the literal unknown.
        if(type.getTypeName().startsWith("ru.ixsatia.uavconfdetpojo")){
            if(!type.getSimpleName().equals(file.getClassName())){
                if(!dependencies.contains(type)){
                    dependencies.add(type);
                }
                if(type.isEnum()){
                    file.addInclude(
                        "\"uavconfdetpojo/enums/" + 
                        toSnake(getEnumName(type.getSimpleName())) + 
                        ".h\""
                    );
                }
                else{
                    file.addInclude(getInclude(type));
                }
                
            }
            String shortName = type.getSimpleName();
            if(type.isEnum()) return getEnumName(shortName);
            file.addInclude("<memory>");
            return "std::shared_ptr<" + shortName + ">";
        }
        System.out.println("class " + type.getTypeName() + " is unknown");
        return "unknown";
    }

    protected String parseStringType(String type, ClassFile file){
        // A trailing ] is peeled off at the last [, so "Foo[][]" recurses as "Foo[]" and then
        // "Foo", nesting one std::vector per level.
        if(type.lastIndexOf("]") == type.length() - 1){
            file.addInclude("<vector>");
            return "std::vector<" + parseStringType(type.substring(0, type.lastIndexOf("[")), file) + ">";
        }

        if(baseTypeStrings.containsKey(type)){
            return baseTypeStrings.get(type);
        }

        if(primitivesStrings.containsKey(type)){
            return primitivesStrings.get(type);
        }

        if(includedClassStrings.containsKey(type)){
            file.addInclude(includedClassStrings.get(type).getValue());
            return includedClassStrings.get(type).getKey();
        }

        if(type.startsWith("ru.ixsatia.uavconfdetpojo")){
            // Project types are matched by the simple name after the last dot; names in enumNames
            // become enum names, all others shared pointers.
            String name = type.substring(type.lastIndexOf(".") + 1);
            
            if(enumNames.contains(name)) return getEnumName(name);
            file.addInclude("<memory>");
            return "std::shared_ptr<" + name + ">";
        }

        if(type.startsWith("java.util.Map")){
            StringBuilder sb = new StringBuilder();
            sb.append("std::map<");
            file.addInclude("<map>");
            String str = type.trim();
            str = deleteFromStart(str, "Map<");
            str = deleteFromEnd(str, ">");
            
            int depth = 0; // nesting depth of angle brackets; only a top-level comma splits key and value
            int i = 0;
            for(i = 0; i < str.length(); ++i){
                if(str.charAt(i) == '<'){
                    ++depth;
                }
                else if(str.charAt(i) == '>'){
                    --depth;
                }
                else if(str.charAt(i) == ',' && depth == 0){
                    break;
                }
            }

            // For a remainder such as "K, java.util.Map<A,B>" the loop stops at the first
            // depth-zero comma, giving key K and value java.util.Map<A,B>, each parsed
            // recursively.
            String t1 = str.substring(0, i).trim();
            String t2 = str.substring(i+1).trim();

            sb.append(parseStringType(t1, file));
            sb.append(", ");
            sb.append(parseStringType(t2, file));
            sb.append(">");
            return sb.toString();
        }

        // List maps to std::vector and Set to std::set, with the single element type parsed
        // recursively.
        if(type.startsWith("java.util.List") || type.startsWith("java.util.Set")){
            StringBuilder sb = new StringBuilder();
            String ccl = type.startsWith("java.util.List") ? "vector" : "set";
            sb.append("std::").append(ccl).append("<");
            file.addInclude("<"+ccl+">");
            String str = type.trim();
            str = deleteFromStart(str, type.startsWith("java.util.List") ? "List<" : "Set<");
            str = deleteFromEnd(str, ">");
            sb.append(parseStringType(str, file));
            sb.append(">");
            return sb.toString();
        }

        // Matched by substring, so any name that reaches this point and contains void maps to
        // void.
        if(type.contains("void")){
            return "void";
        }

        if(type.startsWith("java.util.Optional")){
            file.addInclude("<optional>");
            String name = deleteFromStart(type, "java.util.Optional");
            // substring(1, length - 1) drops the first and last characters, the angle brackets
            // around the Optional's argument.
            return "std::optional<" + parseStringType(
                    name.substring(1, name.length() - 1), 
                    file
                ) + ">";
        }
        
        System.out.println("class " + type + " is unknown");
        return "unknown";
    }

    /**
     * Mutates msg in place and returns the same object. It visits only non-static fields whose
     * type's simple name is float, int, integer or double in any case, whose type lies in the
     * project package, or which are a List whose generic type names that package; long, short and
     * other types are left alone.
     */
    protected Object fillNulls(Object msg){
        for(Field f : msg.getClass().getDeclaredFields()){
            if(Modifier.isStatic(f.getModifiers())){
                continue;
            }

            boolean isNumber = List.of(
                "float", 
                "integer", 
                "int", 
                "double"
            ).contains(
                f
                .getType()
                .getSimpleName()
                .toLowerCase()
            );
            boolean isLocal = f.getType().getPackageName().startsWith("ru.ixsatia.uavconfdetpojo");
            boolean isLocalArray = f.getType() == List.class 
                && f.getGenericType().getTypeName().contains("ru.ixsatia.uavconfdetpojo");

            if(isNumber || isLocal || isLocalArray){
                // A field without a matching getter or setter, or whose call fails, is skipped
                // without notice and the loop goes on.
                try {
                    // Getter and setter names come from getFieldMethod; the setter must take
                    // exactly the field's declared type.
                    Method getm = msg.getClass().getDeclaredMethod(getFieldMethod(f.getName(), "get"));
                    Object obj = getm.invoke(msg);
                    Method setm = msg.getClass().getDeclaredMethod(getFieldMethod(f.getName(), "set"), f.getType());
                    // A null boxed number becomes zero of the matching type, e.g. a null Double
                    // becomes 0.0; a null project object or list stays null. Primitive fields
                    // never reach this branch, since their getter returns a non-null boxed value.
                    if(obj == null){
                        if(isNumber){
                            String name = f.getType().getSimpleName().toLowerCase();
                            switch(name){
                                case "float" -> setm.invoke(msg, f.getType().cast(0.0f));
                                case "double" -> setm.invoke(msg, f.getType().cast(0.0));
                                default -> setm.invoke(msg, f.getType().cast(0));
                            } 
                        }
                    }
                    else if(isLocal){
                        // A non-null nested object is filled recursively and written back through
                        // the setter.
                        setm.invoke(msg, fillNulls(f.getType().cast(obj)));
                    }
                    else if(isLocalArray){
                        List list = (List)obj;
                        // Only the first element's package is checked before every element is
                        // filled; reassigning el leaves the list untouched, and the in-place
                        // mutation done by the recursion is what takes effect.
                        if(!list.isEmpty() && list.get(0).getClass().getPackageName()
                                                        .startsWith("ru.ixsatia.uavconfdetpojo")){

                            for(Object el : list){
                                el = fillNulls(el);
                            }
                        }
                    }
                } catch (    NoSuchMethodException 
                           | SecurityException 
                           | IllegalAccessException 
                           | IllegalArgumentException 
                           | InvocationTargetException e) {
                    
                }
            }
        }
        return msg;
    }
}
