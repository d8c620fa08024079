package function.classifier.umls;

import java.util.Enumeration;
import java.util.Vector;

import knowledge.ontology.TypeConstant;

/**
 * A UMLS semantic network record: its record type ("STY" for a semantic type), its unique id
 * (the TUI), its name and its description. A semantic type is linked to the ontology type named
 * by its TUI or by its name, which then holds it as umlsTypeInfo.
 */
public class UMLSTypeInfo {

	public String tui = null;
	public String name = null;
	public String description = null;
	public TypeConstant type = null;

	public static Vector<UMLSTypeInfo> allTypeInfos = new Vector<UMLSTypeInfo>(0);

	/**
	 * Registers the record, replacing an earlier one with the same TUI.
	 */
	public UMLSTypeInfo(String recordType, String tui, String name, String description) {
		this.tui = tui;
		this.name = name;
		this.description = description;
		UMLSTypeInfo old = findByTUI(tui);
		if (old != null)
			allTypeInfos.setElementAt(this, allTypeInfos.indexOf(old));
		else
			allTypeInfos.add(this);
		getType();
	}

	public static void initialize() {
		allTypeInfos = new Vector<UMLSTypeInfo>(0);
	}

	public static Vector<UMLSTypeInfo> getAllTypeInfos() {
		return allTypeInfos;
	}

	/**
	 * The record with the TUI (any case); null when none.
	 */
	public static UMLSTypeInfo findByTUI(String tui) {
		if (tui != null) {
			for (Enumeration<UMLSTypeInfo> e = allTypeInfos.elements(); e.hasMoreElements();) {
				UMLSTypeInfo ti = e.nextElement();
				if (tui.equalsIgnoreCase(ti.tui))
					return ti;
			}
		}
		return null;
	}

	/**
	 * The ontology type whose name is the TUI or the type's name (lower case); null when the
	 * ontology has neither.
	 */
	public TypeConstant getType() {
		if (type == null && TypeConstant.allTypeConstants != null) {
			if (tui != null)
				type = TypeConstant.findByName(tui.toLowerCase());
			if (type == null && name != null)
				type = TypeConstant.findByName(name.toLowerCase());
			if (type != null)
				type.umlsTypeInfo = this;
		}
		return type;
	}

	/**
	 * Row of the tuiInfo file: ("tui" "name").
	 */
	public String toLispString() {
		return "(" + lispString(tui) + " " + lispString(name) + ")";
	}

	static String lispString(String str) {
		if (str == null)
			str = "";
		return "\"" + str.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public String toString() {
		return "<" + tui + ":" + name + ">";
	}

}
