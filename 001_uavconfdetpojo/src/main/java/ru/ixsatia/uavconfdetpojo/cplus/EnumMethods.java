/*
 * Generates C++ source text for a Java enum by reflection. parseEnumFields emits a C++ enum class
 * numbered 0..n-1 in declaration order, an attribute struct, a static vector holding one attribute
 * row per constant, a length field and a value field. declareEnumMethods emits ordinal, name,
 * getLength, comparison, string conversion, toJson and one accessor per attribute; each accessor
 * indexes that vector by ordinal(). Both methods pick attributes with isStaticEnumMethod and name
 * them with typeToName, so struct members and accessors share names. convertData turns Java values
 * into C++ initializer expressions, recursing into arrays, lists, sets and project objects.
 */
package ru.ixsatia.uavconfdetpojo.cplus;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.Proto;

public class EnumMethods extends CommonMethods{
	
	/**
	 * Возвращает имя массива перечислений с заданным типом enum
	 */
	protected String getEnumArrayName(String className) {
		// A name already ending in "Enum" is kept, so "ModeEnum" gives "ModeEnum_values"; any
		// other name is first passed through getEnumName.
		return (className.endsWith("Enum") ? className : getEnumName(className)) + "_values"; 
	}
	
	/**
	 * Same naming rule as the array name: "ModeEnum" gives "ModeEnumBase", the struct type of one
	 * attribute row.
	 */
	protected String getEnumStructName(String className) {
		return (className.endsWith("Enum") ? className : getEnumName(className)) + "Base"; 
	}
	
	/**
	 * Определяет для перечисления системные методы вроде ordinal().
	 * Также добавляет методы, которые возвращают атрибуты, и метод toJson().
	 */
	protected void declareEnumMethods(Class clazz, ClassFile header, ClassFile source, List<Class> dependencies) {
		// The generated name() relies on magic_enum::enum_name.
		source.addInclude("<magic_enum/magic_enum.hpp>");
		
		// name is the enum type used for the values array; clName qualifies the generated member
		// definitions.
		String name = getEnumName(clazz.getSimpleName());
		String clName = clazz.getSimpleName();
		// The cast is a valid array index because parseEnumFields numbers the enum class constants
		// from 0 in the same order it fills the values array.
		source.addMethod(Map.entry("ordinal",  "int "+clName+"::ordinal() const\n{\n"+
												"return static_cast<int>(value);\n}"));
		source.addMethod(Map.entry("name",  "std::string "+clName+"::name() const\n{\n"+
												"return std::string(magic_enum::enum_name(value));\n}"));
		
		// Returns the static length field, which parseEnumFields sets to the number of constants.
		header.addMethod(Map.entry("getLength", "static int getLength();"));
		source.addMethod(Map.entry("getLength", "int "+clName+"::getLength()\n{\n"+
												"return length;\n}"));
		
		header.addMethod(Map.entry("string", "operator std::string() const {\n"+
										"return name();\n}"));
		// Comparing ordinals makes ordered containers sort constants in Java declaration order.
		header.addMethod(Map.entry("<", "bool operator<(const "+clName+"& other) const {\n"+
											"return this->ordinal() < other.ordinal();\n}"));
		Method[] methods = clazz.getMethods();
		StringBuilder sb = new StringBuilder();
		sb.append("nlohmann::json "+clazz.getSimpleName()+"::toJson() const {\n")
			.append("    nlohmann::json res = nlohmann::json::object({});\n");
		
		// Each getter accepted by isStaticEnumMethod becomes a const accessor and a toJson entry;
		// for getMaxSpeed the accessor returns <array>[ordinal()].maxSpeed.
		for(Method m : methods) {
			if(isStaticEnumMethod(m)) {
				String mtype = getMethodType(m, header, dependencies);
				String valname = typeToName(m.getName());
				String retStr = getEnumArrayName(name)+"[ordinal()]."+valname;
				// The row struct stores strings as std::string_view, so accessors returning
				// std::string must build one from the view.
				if(mtype.equals("std::string") ) {
					retStr = "std::string("+retStr+")";
				}
				source.addMethod(Map.entry(m.getName(),  
						mtype+" "+clazz.getSimpleName()+"::"+m.getName()+"() const\n{\n"+
									 "return "+retStr+";\n}"));
				header.addMethod(Map.entry(m.getName(), mtype+" "+m.getName()+"() const;"));
				//Здесь добавление в JSON
				sb.append("    res[\"").append(valname).append("\"] = ").append(m.getName()).append("();\n");
			}
		}
		sb.append("    return res;\n}");
		header.addMethod(Map.entry("toJson", "nlohmann::json toJson() const;"));
		source.addMethod(Map.entry("toJson", sb.toString()));
		// MsgType headers also include the Proto enum header; substring(1) drops the first
		// character of the path getEnumHeaderPath returns.
		if(clazz == MsgType.class) {
			header.addInclude("\""+getEnumHeaderPath(Proto.class, "").substring(1)+"\"");
		}
	}
	
	/**
	 * Strips one leading "get" or "is" and lowercases the first remaining character: getMaxSpeed
	 * gives maxSpeed, isActive gives active; other names only get their first letter lowercased.
	 */
	protected String typeToName(String getterName) {
		String result = getterName;
		if(getterName.startsWith("get")) {
			result = result.replaceAll("^(get)", "");
		} else if(getterName.startsWith("is")) {
			result = result.replaceAll("^(is)", "");
		} 
		return result.toLowerCase().charAt(0)+result.substring(1);
	}
	
	/**
	 * Разбирает поля перечисления, создавая из них структуру, контейнер со значениями и enum
	 */
	protected void parseEnumFields(Class clazz, ClassFile header, ClassFile source, ClassFile enumeration, List<Class> dependencies) {
		// Non-enum classes produce no output at all.
		if(!clazz.isEnum()) {
			return;
		}
		Object[] enumConsts = clazz.getEnumConstants();
		String name = getEnumName(clazz.getSimpleName());
		
		StringBuilder consts = new StringBuilder();
		// Constants get explicit values equal to their index, e.g. A, B, C become A = 0, B = 1, C
		// = 2.
		consts.append("typedef enum class _"+name+" : int {\n");
		header.addMethod(Map.entry("values", "static std::vector<"+name+"> values();"));
		header.addInclude("<vector>");
		StringBuilder vals = new StringBuilder();
		// values() returns every constant in declaration order.
		vals.append("std::vector<"+name+"> "+clazz.getSimpleName()+"::values()\n{\nreturn std::vector<"+name+">{\n");
		for(int i=0; i<enumConsts.length; i++) {
			String cons = ((Enum) enumConsts[i]).name();
			consts.append(cons+" = "+i+",\n");
			vals.append((i == 0 ? "" : ",\n")+name+"::"+cons);
		}
		consts.append("} "+name+";");
		enumeration.addStaticData(consts.toString());
		vals.append("\n};\n}");
		source.addMethod(Map.entry("values", vals.toString()));
		
		StringBuilder types = new StringBuilder();
		// One member per attribute getter; the check at the containment test keeps a member from
		// being added again for later constants.
		types.append("struct "+getEnumStructName(name)+" {\n");
		StringBuilder arr = new StringBuilder();
		int num=0;
		// Each constant yields one braced row; its initializers follow getMethods order, which has
		// to match the order the struct members were first appended, since C++ aggregate
		// initialization is positional.
		for (Object e : enumConsts) {
			String enname = ((Enum<?>) e).name();
			if(!arr.isEmpty()) {
				arr.append(", \n");
			}
			arr.append("{\n");
			num++;
			
			try {
				// Looks up the constant by name and reads its attributes from the constant's
				// runtime class.
				Enum obj = Enum.valueOf(clazz, enname);
				Object newobj = clazz.cast(obj);
				Method[] methods = newobj.getClass().getMethods();
				for(Method m : methods) {
					Object data = null;
					if(isStaticEnumMethod(m)) {
						String stype = getMethodType(m, source, dependencies);
						String retName = typeToName(m.getName());
						if(stype.equals("std::string"))
							stype = "std::string_view";
						
						String str = stype+" "+retName+";\n";
						if(!types.toString().contains(str)) {
							types.append(str);
						}
						
						data = m.invoke(newobj, null);
						// Map attributes become a braced list of pairs, e.g. {1="a"} gives
						// {std::pair(1, "a")}.
						if(m.getReturnType() == Map.class) {
							StringBuilder sb = new StringBuilder();
							((Map) data).forEach((k, v) -> {
								if(!sb.isEmpty()) {
									sb.append(",\n");
								}
								sb.append("std::pair(");
								String key = convertData(k, header, dependencies);
								sb.append(key).append(", ");
								String val = convertData(v, header, dependencies);
								sb.append(val).append(")");
							});
							arr.append("{\n"+sb.toString()+"\n},\n");
						} else if (data != null) {
							arr.append(convertData(data, header, dependencies)).append(",\n");
						} else {
							// Null attribute values are written as nullptr.
							arr.append("nullptr,\n");
						}
					}
				}
			} catch(Exception ex) {
				// On any reflection failure the class name and stack trace are printed and the row
				// keeps only what was appended so far; the closing brace below is still added.
				System.out.println(clazz.getSimpleName()+". Error.");
				ex.printStackTrace();
			}
			arr.append("}");
		}
		types.append("};");
		header.addStaticData(types.toString());
		header.addStaticData("static const std::vector<"+getEnumStructName(name)+"> "+getEnumArrayName(name)+" {\n"+
								arr.toString()+"\n};");
		// length is the constant count, e.g. 3 for A, B, C.
		header.addField("static const int", "length{"+num+"}");
		// value holds the enum constant of each generated object and is what ordinal() and name()
		// read.
		header.addField(name, "value");
	}
	
	protected boolean isStaticEnumMethod(Method m) {
		// Excludes getClass() and getDeclaringClass() through the Class return type check;
		// ordinal() and name() are not matched since they lack the prefixes.
		return (m.getName().startsWith("get") || m.getName().startsWith("is")) && m.getReturnType() != Class.class && m.getParameterCount()==0;
	}
	
	/**
	 * Generates getEnumValue, which wraps magic_enum::enum_cast, giving an empty optional when the
	 * string matches no constant name.
	 */
	protected void implEnumByString(Class clazz, ClassFile header, ClassFile source) {
		if(!clazz.isEnum()) {
			return;
		}
		String name = clazz.getSimpleName();
		String enumName = getEnumName(name);
		String func = "getEnumValue";
		header.addMethod(Map.entry(func,  "static std::optional<"+enumName+"> "+func+"(std::string str);"));
		StringBuilder sb = new StringBuilder();
		sb.append("std::optional<"+enumName+"> "+name+"::"+func+"(std::string str)\n{\n");
		sb.append("return magic_enum::enum_cast<"+enumName+">(str);\n}");
		header.addInclude("<optional>");
		source.addMethod(Map.entry(func, sb.toString()));
	}
	
	/**
	 * Преобразует данные, хранящиеся в Object, в строковое представление в C++ в зависимости от того, какого они типа.
	 * Добавляет зависимый файл.
	 */
	protected String convertData(Object data, ClassFile file, List<Class> dependencies) {
		// data must not be null; parseEnumFields writes nullptr itself for null values.
		Class<?> cl = data.getClass();
		// Boxed primitives print as literals, e.g. 3.5 or true.
		if(StaticData.baseTypeClasses.containsKey(cl)) {
			return data.toString();
		}
		if(cl == String.class) {
			// Escapes backslash, quote and newline, so a"b becomes "a\"b".
			return "\""+ data.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")+"\"";
		}
		if(cl.isEnum()) {
			// Project enums are qualified with their getEnumName type, other enums with their
			// simple name.
			if(cl.getName().contains(StaticData.libName)) {
				return getEnumName(cl.getSimpleName())+"::"+data.toString();
			} else {
				return cl.getSimpleName()+"::"+data.toString();
			}
		}
		if(cl.isArray()) {
			StringBuilder sb = new StringBuilder();
			sb.append("std::vector<"+parseType(cl.getComponentType(), file, dependencies)+">{\n");
			file.addInclude("<vector>");
			
			for(int i=0; i<Array.getLength(data); i++) {
				if(i != 0) {
					sb.append(",\n");
				}
				sb.append(convertData(Array.get(data, i), file, dependencies));
			}
			sb.append("\n}");
			return sb.toString();
		}
		if(data instanceof List) {
			List items = (List) data;
			StringBuilder sb = new StringBuilder();
			// An empty list yields an empty string rather than an empty vector.
			if(items != null && !items.isEmpty()) {
				sb.append("std::vector<"+parseType(items.get(0).getClass(), file, dependencies)+">{\n");
				for(Object val : items) {
					sb.append(convertData(val, file, dependencies)).append(",\n");
				}
				sb.append("}");
			}
			return sb.toString();
		}
		if(data instanceof Set) {
			Set set = (Set) data;
			StringBuilder sb = new StringBuilder();
			if(set != null && !set.isEmpty()) {
				Iterator it = set.iterator();
				// The set's element type is taken from its first element.
				Object firstItem = it.next();
				sb.append("std::set<"+parseType(firstItem.getClass(), file, dependencies)+">{\n");
				sb.append(convertData(firstItem, file, dependencies));
				it.forEachRemaining(item -> sb.append(",\n").append(convertData(item, file, dependencies)));
				sb.append("\n}");
			}
			return sb.toString();
		}
		
		if(cl.getName().contains(StaticData.libName)) {
			//Объекты классов проекта создаются через std::make_shared
			StringBuilder sb = new StringBuilder();
			sb.append("std::make_shared<"+cl.getSimpleName()+">(");
			file.addInclude(getInclude(cl));
			
			//Нужно сгенерировать и хранить все варианты конструкторов
			List<List<Class>> conspar = new ArrayList<>();
			List<Map.Entry<Class, String>> paravail = new ArrayList<>();
			// Records the parameter types of every public constructor.
			Constructor<?>[] cons = cl.getConstructors();
			for(Constructor<?> c : cons) {
				List<Class> l = new ArrayList<>();
				Arrays.stream(c.getParameterTypes())
					.forEach(paramType -> l.add(paramType));
				conspar.add(l);
			}
			Object form = cl.cast(data);
			Method[] nmet = cl.getMethods();
			for(Method n : nmet) {
				// Values of zero-argument methods whose name contains "get" are paired with their
				// return type; null results are left out.
				if(n.getName().contains("get") && n.getParameterCount()==0) {
					try {
						Object par = n.invoke(form, null);
						if(par != null) {
							paravail.add(Map.entry(n.getReturnType(), convertData(par, file, dependencies)));
						}
					} catch (Exception ex) {
						System.out.println("Error "+ex.getMessage());
					}
				}
			}
			
			conspar.sort((a, b) -> b.size() - a.size()); //the constructor taking the most values is tried first
			for(List<Class> c : conspar) {
				// i is shared across parameters, so matches must appear among the getter values in
				// the same relative order as the constructor parameters; e.g. values (int 5),
				// (String "x") fit ctor(int, String) and give std::make_shared<C>(5, "x").
				int i=0;
				List<String> values = new ArrayList<>();
				for(Class p : c) {
					for(;i<paravail.size(); i++) {
						if(p == paravail.get(i).getKey()) {
							values.add(paravail.get(i).getValue());
							i++;
							break;
						}
					}
				}
				// A constructor is used only when every parameter found a value; if none fits, the
				// call is emitted with empty parentheses.
				if(values.size() == c.size()) {
					try {
						boolean first = true;
						for(String v : values) {
							if(!first) {
								sb.append(", ");
							} else {
								first = false;
							}
							sb.append(v);
						}
					} catch (Exception ex) {
						System.out.println("Error "+ex.getMessage());
					}
					break;
				}
			}
			sb.append(")");
			return sb.toString();
		}
		return data.toString();
	}
}
