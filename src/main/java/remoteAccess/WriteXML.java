/*
 * Reads the request into known element keywords and then appends each wanted section to one
 * StringBuffer, reading from static registries: the current lexicon, BNLite.allBNLites and
 * Document.getAllDocuments(). Every writer shares attribute, which escapes values and drops nulls,
 * and list, which joins vectors with commas. The order of the sections is fixed by
 * respondToRemoteRequest, whatever order the request names them in. Case groups, cases and case
 * relations that are invalid or marked for deletion are left out of the answer.
 */
package remoteAccess;

import asl.expression.form.sentence.RelSent;

import document.Document;

import function.classifier.conceptmodel.BNCase;
import function.classifier.conceptmodel.BNCaseGroup;
import function.classifier.conceptmodel.BNCaseRelation;
import function.classifier.conceptmodel.BNLite;
import function.classifier.conceptmodel.BNNode;
import function.classifier.conceptmodel.BNState;

import java.util.Enumeration;
import java.util.Vector;

import lexicon.Lexicon;
import lexicon.Word;

import utilities.StrUtils;

/**
 * Answers a remote request with XML in the element and attribute names that OnyxXMLReader reads.
 * The request names the elements wanted, separated by blanks or commas: word, net, node, state,
 * case (case groups), template (cases), caserelation, or all. The answer is one onyx element
 * holding them in that order, so that each element is read after those it names by id.
 */
public class WriteXML {

	/**
	 * The accepted keywords besides "all"; a new section needs a name here and a matching branch
	 * in respondToRemoteRequest.
	 */
	static String[] ELEMENTS = { "word", "net", "node", "state", "case", "template", "caserelation" };

	public static String respondToRemoteRequest(String request) {
		Vector<String> wanted = new Vector<String>(0);
		if (request != null) {
			// The request is trimmed, lower-cased and split on runs of blanks or commas, so "Word,
			// NET" gives "word" and "net". An empty request splits into one empty string, which
			// the length check skips.
			for (String item : request.trim().toLowerCase().split("[\\s,]+")) {
				if (item.length() == 0)
					continue;
				// An unknown item is only logged and dropped; a repeated item is added twice but
				// changes nothing, since the wanted vector is only tested with contains.
				boolean known = "all".equals(item);
				for (String element : ELEMENTS)
					known = known || element.equals(item);
				if (known)
					wanted.add(item);
				else
					System.out.println("WriteXML: unknown request: " + item);
			}
		}
		// With "all" every section is written; with no known item the answer is an empty onyx
		// element.
		boolean all = wanted.contains("all");
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<onyx>\n");
		if (all || wanted.contains("word"))
			writeWords(sb);
		if (all || wanted.contains("net"))
			writeNets(sb);
		if (all || wanted.contains("node"))
			writeNodes(sb);
		if (all || wanted.contains("state"))
			writeStates(sb);
		if (all || wanted.contains("case"))
			writeCaseGroups(sb);
		if (all || wanted.contains("template"))
			writeCases(sb);
		if (all || wanted.contains("caserelation"))
			writeCaseRelations(sb);
		sb.append("</onyx>\n");
		return sb.toString();
	}

	static void writeWords(StringBuffer sb) {
		// No current lexicon means no word elements, not an error.
		if (Lexicon.currentLexicon == null)
			return;
		for (Word word : Lexicon.currentLexicon.getAllWords()) {
			sb.append("<word");
			attribute(sb, "word", word.string);
			attribute(sb, "base", word.baseString);
			// list gives null for a null or empty vector, so that attribute is left out rather
			// than written empty.
			attribute(sb, "parts-of-speech", list(word.partsOfSpeech));
			attribute(sb, "form-types", list(word.formTypes));
			attribute(sb, "form-values", list(word.formValues));
			attribute(sb, "variants", list(word.variants));
			attribute(sb, "spelling-variants", list(word.spellingVariants));
			sb.append("/>\n");
		}
	}

	static void writeNets(StringBuffer sb) {
		for (BNLite bnlite : BNLite.allBNLites) {
			sb.append("<net");
			attribute(sb, "id", String.valueOf(bnlite.getId()));
			attribute(sb, "name", bnlite.getName());
			attribute(sb, "type", (bnlite.type != null) ? bnlite.type.getName() : null);
			sb.append("/>\n");
		}
	}

	static void writeNodes(StringBuffer sb) {
		for (BNLite bnlite : BNLite.allBNLites) {
			for (BNNode node : bnlite.getNodes()) {
				// Only one parent id is written: the first linked parent, else the first stored
				// parent id, else -1 for a node with neither.
				int pid = (node.parents != null) ? node.parents.firstElement().getId()
						: ((node.parentIDs != null) ? node.parentIDs.firstElement().intValue() : -1);
				// The id of a linked stub source node wins over the stored stubSourceID.
				int sid = (node.stubSourceNode != null) ? node.stubSourceNode.getId() : node.stubSourceID;
				sb.append("<node");
				attribute(sb, "id", String.valueOf(node.getId()));
				attribute(sb, "name", node.getName());
				attribute(sb, "network", String.valueOf(bnlite.getId()));
				attribute(sb, "parent", String.valueOf(pid));
				attribute(sb, "offset", String.valueOf(node.offset));
				attribute(sb, "source", String.valueOf(sid));
				sb.append("/>\n");
			}
		}
	}

	static void writeStates(StringBuffer sb) {
		for (BNLite bnlite : BNLite.allBNLites) {
			for (BNNode node : bnlite.getNodes()) {
				for (BNState state : node.getStates()) {
					sb.append("<state");
					attribute(sb, "id", String.valueOf(state.getId()));
					attribute(sb, "name", state.getName());
					attribute(sb, "node", String.valueOf(node.getId()));
					attribute(sb, "offset", String.valueOf(state.offset));
					if (state.synonyms != null && !state.synonyms.isEmpty())
						attribute(sb, "synonyms", list(state.synonyms));
					sb.append("/>\n");
				}
			}
		}
	}

	static void writeCaseGroups(StringBuffer sb) {
		for (Document document : Document.getAllDocuments()) {
			for (BNCaseGroup cg : document.getCaseGroups()) {
				// Only valid case groups not marked for deletion are written.
				if (cg.isValid() && !cg.isMarkedForDeletion()) {
					sb.append("<case");
					attribute(sb, "id", String.valueOf(cg.getId()));
					// With no annotator the attribute is left out.
					attribute(sb, "annotator", (cg.getAnnotator() != null) ? String.valueOf(cg.getAnnotator().getId()) : null);
					attribute(sb, "document", String.valueOf(document.getId()));
					attribute(sb, "textstart", String.valueOf(cg.getTextStart()));
					attribute(sb, "textend", String.valueOf(cg.getTextEnd()));
					attribute(sb, "comment", cg.getComment());
					sb.append("/>\n");
				}
			}
		}
	}

	static void writeCases(StringBuffer sb) {
		for (BNLite bnlite : BNLite.allBNLites) {
			for (BNCase bncase : bnlite.getCases()) {
				if (bncase.isValid() && !bncase.isMarkedForDeletion()) {
					// The state ids are joined by commas with none after the last, so states with
					// ids 5 and 9 give "5,9"; a case with no states writes states="", because
					// attribute skips only null.
					String idstr = "";
					for (Enumeration<BNState> e = bncase.getStates().elements(); e.hasMoreElements();)
						idstr += e.nextElement().getId() + (e.hasMoreElements() ? "," : "");
					sb.append("<template");
					attribute(sb, "id", String.valueOf(bncase.getId()));
					// the network comes before the states, which are looked up in it
					attribute(sb, "network", String.valueOf(bnlite.getId()));
					// A case with no case group gets no case attribute.
					attribute(sb, "case", (bncase.getCaseGroup() != null) ? String.valueOf(bncase.getCaseGroup().getId()) : null);
					attribute(sb, "states", idstr);
					attribute(sb, "offset", String.valueOf(bncase.getOffset()));
					attribute(sb, "textstart", String.valueOf(bncase.getTextStart()));
					attribute(sb, "textend", String.valueOf(bncase.getTextEnd()));
					sb.append("/>\n");
				}
			}
		}
	}

	static void writeCaseRelations(StringBuffer sb) {
		for (Document document : Document.getAllDocuments()) {
			for (BNCaseGroup cg : document.getCaseGroups()) {
				// Groups whose sentences vector is null have no relations to write.
				if (cg.isValid() && !cg.isMarkedForDeletion() && cg.getSentences() != null) {
					for (RelSent rs : cg.getSentences()) {
						BNCaseRelation cr = (BNCaseRelation) rs;
						if (cr.isValid() && !cr.isMarkedForDeletion()) {
							sb.append("<caserelation");
							attribute(sb, "id", String.valueOf(cr.getId()));
							attribute(sb, "case", String.valueOf(cg.getId()));
							// Subject and modifier are written only when present.
							if (cr.getSubject() != null)
								attribute(sb, "subject", String.valueOf(cr.getSubject().getId()));
							if (cr.getModifier() != null)
								attribute(sb, "modifier", String.valueOf(cr.getModifier().getId()));
							attribute(sb, "typerelation", cr.getTypeRelationString());
							sb.append("/>\n");
						}
					}
				}
			}
		}
	}

	/**
	 * Appends name="value", escaped; nothing for a null value.
	 */
	static void attribute(StringBuffer sb, String name, String value) {
		if (value == null)
			return;
		// The ampersand is replaced first so the entities made by the later replacements are not
		// escaped again: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
		String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		sb.append(" " + name + "=\"" + escaped + "\"");
	}

	static String list(Vector v) {
		// Elements are joined with a bare comma, so ("n" "v") gives "n,v".
		return (v != null && !v.isEmpty()) ? StrUtils.stringListConcat(v, ",") : null;
	}

}
